/*
 * Offers five service tiles; each asks the server for a set of booking links and, when the reply's
 * error code is 0, opens HotelActivity with those links in a "urls" string array. The hotel tile
 * first runs DingWeiTask, which turns the coordinates stored in OnthewayApp into an address
 * through GoogleMapUtil and then starts MyHotelTask with the country and city. The other four
 * tiles start their own task directly. All request tasks share one ProgressDialog, shown in their
 * onPreExecute and dismissed in their onPostExecute, and each click starts a new task.
 */
package com.miviren.voyager.Fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miviren.voyager.HotelActivity;
import com.miviren.voyager.OnthewayApp;
import com.miviren.voyager.R;
import com.miviren.voyager.utils.GoogleMapUtil;
import com.miviren.voyager.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FuWuFragment extends Fragment {
	private View view;

	/**
	 * Shared by every request task; it is built at the end of onCreateView, before any tile click
	 * can start one.
	 */
	ProgressDialog mDialog;
	private RelativeLayout rlHotel,rlAir,rlTrain,rlDuJia,rlaTtractions;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fuwufragment, container, false);
		rlHotel=(RelativeLayout) view.findViewById(R.id.rlHotel);
		rlAir=(RelativeLayout) view.findViewById(R.id.rlAir);
		rlTrain=(RelativeLayout) view.findViewById(R.id.rlTrain);
		rlaTtractions=(RelativeLayout) view.findViewById(R.id.rlaTtractions);
		rlDuJia=(RelativeLayout) view.findViewById(R.id.rlDuJia);
		
		rlHotel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The hotel request waits for the address lookup, and DingWeiTask itself does not
				// show the dialog, so the dialog appears only once MyHotelTask starts.
				new DingWeiTask().execute("");
				
			}
		});
		
		rlAir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new MyPlaneTask().execute("");

			}
		});
		
		rlTrain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new MyTrainTask().execute("");

			}
		});
		
		rlaTtractions.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new MyParkTask().execute("");

			}
		});
		
		rlDuJia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new MyDuJiaTask().execute("");

			}
		});
		
		mDialog=new ProgressDialog(getActivity());
		mDialog.setMessage("正在加载中...");
		
		
		return view;
	}
	
	class DingWeiTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result=null;
			// Without a stored latitude no lookup is made, result stays null, and onPostExecute
			// sends the hotel request with no location.
			if(OnthewayApp.lat!=null&&!"".equals(OnthewayApp.lat)){
				result = GoogleMapUtil.getAddr(OnthewayApp.lat+"", OnthewayApp.lon+"");
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null&&!"".equals(result)){
				// The address is read as comma-separated parts in the order address, city,
				// country, province; for "A,B,C,D" the hotel task receives "C,D,B".
				String results[]=result.split(",");
				String address=results[0];
				if(results.length>3){
					String city=results[1];
					String country=results[2];
					String province=results[3];
					// passed on as "country,province,city"
					new MyHotelTask().execute(country+","+province+","+city);
				}
				
			}else{
				new MyHotelTask().execute("");
			}
		}
	
	}
	
   class MyHotelTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			System.out.println("resultoooooooooooooooo"+result);
			// A null reply only dismisses the dialog; an error code other than 0, a missing error
			// key, or a missing URL key (which makes getString throw JSONException) opens nothing.
			if(result!=null){
				try {
					JSONObject obj =new JSONObject(result);
					if(obj.has("error")){
						int error=obj.getInt("error");
						if(error==0){
							Intent intent =new Intent(getActivity(),HotelActivity.class);
					// The three URLs are put in a fixed order and reach HotelActivity as the
					// "urls" extra.
					String[] urls = {obj.getString("ctripURL"),obj.getString("qunarURL"),obj.getString("tongchengURL")};
					intent.putExtra("urls", urls);
					System.out.println("urls"+urls);
					startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject json=new JSONObject();
			// An empty parameter sends an empty JSON object; otherwise index 0 is the country code
			// and index 2 the city, as ordered by DingWeiTask, and the province at index 1 is not
			// sent.
			if(!"".equals(params[0])){
				String[] locals = params[0].split(",");
				try {
					json.put("countryCode", locals[0]);
					json.put("city", locals[2]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			System.out.println("json.tostring:"+json.toString());
			// HttpUtils.getResult runs here on the background thread, and its return value goes
			// straight to onPostExecute, which checks it for null.
			String result=HttpUtils.getResult(getActivity(), "hotelURL.action", json);
			System.out.println("hotelresult++++++++++++:"+result);
			
			return result;
		}
	   
   }
   
	class MyPlaneTask extends AsyncTask<String, String, String>{
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			if(result!=null){
				try {
					JSONObject obj =new JSONObject(result);
					if(obj.has("error")){
						int error=obj.getInt("error");
						if(error==0){
							Intent intent =new Intent(getActivity(),HotelActivity.class);
					String[] urls = {obj.getString("ctripURL"),obj.getString("qunarURL"),obj.getString("tongchengURL")};
					intent.putExtra("urls", urls);
					startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			JSONObject json=new JSONObject();
			try {
				// The plane, train and attractions requests send only a fixed language tag; they
				// differ in endpoint and in the keys read from the reply.
				json.put("systemLanguage", "zh-Hans");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result=HttpUtils.getResult(getActivity(), "airTicketURL", json);
			System.out.println("planeresult:"+result);
			return result;
		}
	   
   }
	
	class MyTrainTask extends AsyncTask<String, String, String>{
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			if(result!=null){
				try {
					JSONObject obj =new JSONObject(result);
					if(obj.has("error")){
						int error=obj.getInt("error");
						if(error==0){
							Intent intent =new Intent(getActivity(),HotelActivity.class);
					// The train reply supplies two URL keys instead of three, so HotelActivity
					// gets a two-element array here.
					String[] urls = {obj.getString("ctripURL"),obj.getString("linkUrl")};
					intent.putExtra("urls", urls);
					startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			JSONObject json=new JSONObject();
			try {
				json.put("systemLanguage", "zh-Hans");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result=HttpUtils.getResult(getActivity(), "trainURL", json);
			System.out.println("planeresult:"+result);
			return result;
		}
	   
   }
	
	class MyParkTask extends AsyncTask<String, String, String>{
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			if(result!=null){
				try {
					JSONObject obj =new JSONObject(result);
					if(obj.has("error")){
						int error=obj.getInt("error");
						if(error==0){
							Intent intent =new Intent(getActivity(),HotelActivity.class);
					String[] urls = {obj.getString("ctripURL"),obj.getString("qunarURL"),obj.getString("tongchengURL")};
					intent.putExtra("urls", urls);
					startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			JSONObject json=new JSONObject();
			try {
				json.put("systemLanguage", "zh-Hans");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result=HttpUtils.getResult(getActivity(), "spotsTicketUrl", json);
			System.out.println("planeresult:"+result);
			return result;
		}
	   
   }
	
	class MyDuJiaTask extends AsyncTask<String, String, String>{
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			if(result!=null){
				try {
					JSONObject obj =new JSONObject(result);
					if(obj.has("error")){
						int error=obj.getInt("error");
						if(error==0){
							Intent intent =new Intent(getActivity(),HotelActivity.class);
							String[] urls = {obj.getString("ctripURL"),obj.getString("qunarURL"),obj.getString("tongchengURL")};
							intent.putExtra("urls", urls);
							startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			JSONObject json=new JSONObject();
			// This request sends an empty JSON object, with no language tag.
			String result=HttpUtils.getResult(getActivity(), "GetVacationURL.action", json);
			System.out.println("planeresult:"+result);
			return result;
		}
		
	}
	
}
