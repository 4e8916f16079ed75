/*
 * Lets the user write a message, attach up to six photos and publish it. Photos come from the
 * camera (request 1) or a multi-select picker (request 10), and onActivityResult appends their
 * file paths to fileSelectorList. That list is the one state shared by the grid adapter, which
 * shows and removes entries, and by AddLogTask, which runs Post off the main thread. Post builds a
 * multipart request from the paths, the text, the stored location, the user id and the token, and
 * returns the raw response body. onPostExecute parses that body as JSON with an error code, and
 * the back button asks for confirmation before finishing.
 */
package com.miviren.voyager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miviren.voyager.photoselection.PhotoSelectionActivity_;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.DensityUtil;
import com.talterel.library.music.http.volley.images.ImageCacheManager;
import com.talterel.library.music.http.volley.images.LocalImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageActivity extends BaseActivity1{
	private EditText et_sendmessage1;
	ImageView xiangche,tupian,ivBack;
	private ImageView ivaddMessage;
	private GridView gvBoard;
	private PhotoAdapter mAdapter;
	/**
	 * Absolute paths of the chosen photos; the grid, the six-photo checks and the upload all read
	 * this one list, so every change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<String> fileSelectorList;
	/**
	 * Default preferences, kept static so Post can read the stored user id and login token.
	 */
	static SharedPreferences sp;
	/**
	 * Output file handed to the camera, held until the camera result arrives and is appended to
	 * the list.
	 */
	private String takePhotoName;
	private TextView tvNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		   setContentView(R.layout.sendmessage);
		   xiangche = (ImageView)findViewById(R.id.xiangcei1);
 		   tupian = (ImageView)findViewById(R.id.tupian1);
 		   tvNum = (TextView)findViewById(R.id.tvNum);

 		   ivBack = (ImageView)findViewById(R.id.ivBack);
 		   ivaddMessage = (ImageView)findViewById(R.id.ivaddMessage);
 		   et_sendmessage1 = (EditText)findViewById(R.id.et_sendmessage1);
 		   fileSelectorList = new ArrayList<String>();
	       sp = PreferenceManager.getDefaultSharedPreferences(this);
	    	fileSelectorList = new ArrayList<String>();
	    	mAdapter = new PhotoAdapter(SendMessageActivity.this, fileSelectorList);
	    	gvBoard = (GridView)findViewById(R.id.gvboard);
	    	gvBoard.setAdapter(mAdapter);
 		   ivaddMessage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Publishing needs both non-blank text and at least one photo; if either is
					// missing the same prompt is shown.
					if(!"".equals(et_sendmessage1.getText().toString().trim()) && fileSelectorList.size() != 0){
						new AddLogTask().execute("");
					}
					else{
						Toast.makeText(SendMessageActivity.this, "请填写留言信息后再提交...", Toast.LENGTH_LONG).show();
					}
				}
			});
 		  xiangche.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				// Six photos is the cap; at or above it the camera is not launched.
 				if(fileSelectorList != null && fileSelectorList.size() >= 6){
 					Toast.makeText(SendMessageActivity.this, R.string.yipianliouyanzuiduo, Toast.LENGTH_LONG).show();
 				}else{
 					// Elapsed-realtime milliseconds give each capture its own file name under the
 					// ontheway folder of external storage.
 					long curTime = SystemClock.elapsedRealtime();
 					 Intent getImageByCamera= new Intent("android.media.action.IMAGE_CAPTURE");
 					File tempName = new File(Environment.getExternalStorageDirectory().getPath()+"/ontheway/"+curTime+".jpg");
 					takePhotoName = tempName.getAbsolutePath();
 							 getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempName));
 							 startActivityForResult(getImageByCamera, 1);
 							
 				}
 				
 			}
 		});
 		  tupian.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				if(fileSelectorList != null && fileSelectorList.size() >= 6){
 					Toast.makeText(SendMessageActivity.this, R.string.yipianliouyanzuiduo, Toast.LENGTH_LONG).show();
 				}else{
 					// The picker is limited to the free slots, e.g. with four photos already
 					// chosen it allows at most 6 - 4 = 2 more; request code 10 routes its result
 					// in onActivityResult.
 					PhotoSelectionActivity_.intent(SendMessageActivity.this).mMaxSe(6 - fileSelectorList.size()).startForResult(10);
 				}
 			}
 		});
 		  ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The positive button only closes the dialog; the negative one finishes the
				// activity and discards the draft.
				Dialog alertDialog = new AlertDialog.Builder(SendMessageActivity.this).
		                setMessage("您要放弃发布吗？").
		                setPositiveButton("继续编辑", null).
		                setNegativeButton("放弃", new DialogInterface.OnClickListener() {
		                @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                       finish();
		                    }
		                }).
		                create();
				alertDialog.show();
			}
		});
 		  
	
	}
	
 	/**
	 * 删除重复照片
	 */
	private void delRepeatPhoyo(){
		// Copies the list, clears it and re-adds each path only on its first sight, so
		// first-occurrence order is kept, e.g. [a, b, a] becomes [a, b]; the adapter is not
		// notified here.
		ArrayList<String> temp = new ArrayList<String>() ;
		temp.addAll(fileSelectorList);
		fileSelectorList.clear();
		for (String str : temp) {
			if(!fileSelectorList.contains(str)){
				fileSelectorList.add(str);
			}
			
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
	
	
	
 /*
  * 上传文件和内容
  */
 private String Post(ArrayList<String> path,String content) {
     StringBuffer stringBuffer=new StringBuffer();
     /*
      * post请求
      */
	 ArrayList<File> fileList = new ArrayList<File>();
	 // A null path list yields a request that carries only the text fields.
	 if(path != null){
		 for (int i = 0; i < path.size(); i++) {
			 File pic = new File(path.get(i));
	    	 fileList.add(pic);
		}
	 }
     String targetURL="http://upload.example:8088/onTheWay/publishMessage.action";// 目标地址
     PostMethod filePost = new PostMethod(targetURL);
     try {
         // FilePart：用来上传文件的类,file即要上传的文件
    	 Part[] parts = new Part[fileList.size()+6];
    	 for (int i = 0; i < fileList.size(); i++) {
    		 fileList.get(i).exists();
    		 // Every file is sent under the same field name, images, so the server receives them
    		 // as a repeated field.
    		 parts[i] = new FilePart("images", fileList.get(i).getName(), fileList.get(i),"image/jpeg","UTF-8");
		}
    	 parts[fileList.size()] = new StringPart("messageBoard.content",content,"UTF-8");
    	 // The user id falls back to 0 and the token to an empty string when nothing is stored.
    	 int uerid = sp.getInt(ContastUtil.userManageId, 0);
		 String token = sp.getString(ContastUtil.TOKEN, "");
		 // When no location is recorded, the literal 200 is sent in place of that coordinate.
		 if (OnthewayApp.lat == null) {
			 parts[fileList.size()+1] = new StringPart("messageBoard.lat","200");
		 }else{
			 parts[fileList.size()+1] = new StringPart("messageBoard.lat",""+OnthewayApp.lat);
		 }
		 if(OnthewayApp.lon == null){
			 parts[fileList.size()+2] = new StringPart("messageBoard.lng", "200");
		 }
		 else
		 {
		 	parts[fileList.size()+2] = new StringPart("messageBoard.lng", "" + OnthewayApp.lon);
		 }

		parts[fileList.size()+3] = new StringPart("messageBoard.city",""+OnthewayApp.city,"UTF-8");
		parts[fileList.size()+4] = new StringPart("user.userId",""+uerid);
		parts[fileList.size()+5] = new StringPart("parameter.successLoginToken", token);
		filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
        HttpClient client = new HttpClient();
        // Only the connect timeout is set; reading the response has no limit here.
        client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
        client.executeMethod(filePost);
        BufferedReader rd = new BufferedReader(new InputStreamReader(
                filePost.getResponseBodyAsStream(),"UTF-8"));
        // Any exception while building, sending or reading lands in the catch and leaves the
        // buffer empty, so the caller receives an empty string as its failure signal.
        stringBuffer = new StringBuffer();
        String tempLine = " ";
        while ((tempLine = rd.readLine()) != null) {
            stringBuffer.append(tempLine);           
        }
        rd.close();
    } catch (Exception ex) {
        ex.printStackTrace();
    }finally{
    	// Released on every path so the connection goes back to the connection manager.
    	filePost.releaseConnection();
    }
    return stringBuffer.toString();
 }


 //发送留言
	private class AddLogTask extends AsyncTask<String, String, String> {
		 private ProgressDialog progressDialog;
		
		 @Override
		 protected void onPreExecute() {
			 super.onPreExecute();

			 // Not cancelable, so the user cannot leave the screen or send again while the upload
			 // runs.
			 progressDialog = new ProgressDialog(SendMessageActivity.this);
			 progressDialog.setMessage("正在发布...");
	         progressDialog.setCancelable(false);
	         progressDialog.setIndeterminate(true);
	         progressDialog.show();
		 }
		
		 @Override
		 protected String doInBackground(String... params) {
			 // Reads the shared list and the text field from the background thread.
			 String result = Post(fileSelectorList, et_sendmessage1.getText().toString());
			 return result;
		 }
		
		 @Override
		 protected void onPostExecute(String result) {
			 progressDialog.dismiss();
			 // An empty string from Post means the request failed.
			 if (!"".equals(result) && null != result) {
				 try {
					JSONObject obj = new JSONObject(result);
					// An error of 0 means success and closes the screen; otherwise the server's
					// error_msg is shown when present, else a generic failure text. A body that is
					// not JSON or has no error field is only logged.
					if (obj.getInt("error") == 0) {
						Toast.makeText(SendMessageActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						if (obj.has("error_msg")) {
							String error_msg = obj.getString("error_msg");
							Toast.makeText(SendMessageActivity.this, error_msg, Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(SendMessageActivity.this, "留言发布失败", Toast.LENGTH_SHORT).show();
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				Toast.makeText(SendMessageActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	if (10 == requestCode) {
		if (Activity.RESULT_OK == resultCode) {
			// The picker returns its paths in the Selection extra, and they are added after any
			// earlier picks rather than replacing them.
			fileSelectorList.addAll(data.getStringArrayListExtra("Selection"));
			mAdapter.notifyDataSetChanged();
		}
	}
	else {
	if(requestCode == 1){
	  if(resultCode == Activity.RESULT_OK){
		  // takePhotoName is cleared after use, so a repeated result cannot add the same capture
		  // twice.
		  if(takePhotoName != null){
			  try
			  {
				  String fileTemp = takePhotoName;
				  fileSelectorList.add(fileTemp);
				  mAdapter.notifyDataSetChanged();
		       	  takePhotoName = null;
			  }
			  catch (Exception e)
			  {
				  e.printStackTrace();
			  }
		  }
	  }
	}
	super.onActivityResult(requestCode, resultCode, data);
	}
}
	 	/**
	 	 * Grid adapter that reads fileSelectorList directly, not the list passed to its
	 	 * constructor, so it always shows the activity's current selection.
	 	 */
	 	private class PhotoAdapter extends BaseAdapter{
			
			private Context context;
			
			
			public PhotoAdapter(Context context, ArrayList<String> selectedPhoto){
				this.context = context;
			}

			@Override
			public int getCount() {
				return fileSelectorList.size();
			}

			@Override
			public Object getItem(int position) {
				return fileSelectorList.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Every item reports id 0.
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				LocalImageView imageView;
					// New cells are 70dp squares converted to pixels; recycled cells are reused as
					// they are.
					if(convertView == null){
						imageView = new  LocalImageView(context);
						AbsListView.LayoutParams params = new AbsListView.LayoutParams(DensityUtil.dip2px(context, 70), DensityUtil.dip2px(context, 70));
						imageView.setLayoutParams(params);
						imageView.setAdjustViewBounds(false);
					}
					else{
						imageView = (LocalImageView)convertView;
					}
				// The image is reloaded from the local path through the shared loader on every
				// bind, because a recycled cell may have shown another photo.
				imageView.setDefaultImageResId(0);
				imageView.setImageUrl(fileSelectorList.get(position),
						ImageCacheManager.getInstance().getImageLoader());
					// A tap removes the photo at this cell's position and refreshes the grid,
					// which frees a slot under the six-photo cap.
					imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							  fileSelectorList.remove(position);
							  notifyDataSetChanged();
						}
					});
				return imageView;
			}
			
		}
}
