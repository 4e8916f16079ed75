/*
 * Shows one banner slide. newInstance packs a page index and several parallel lists (image URL,
 * type, user id, trip status, mileage id, title) into the fragment arguments. onCreateView reads
 * them back, loads the image at that index into the banner view, and wires a click that opens a
 * different activity depending on the slide's type. onActivityCreated then sets up an ImageFetcher
 * with a cache. LoadImageTask is a separate path: it fetches the banner list from the server,
 * refills urlList and typeList, loads a resized banner through a small disk folder on external
 * storage, and rebinds the click for type 1.
 */
package com.miviren.voyager.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.miviren.voyager.DarenActivity;
import com.miviren.voyager.FootInfoActivity;
import com.miviren.voyager.PersonalDataActivity;
import com.miviren.voyager.R;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.photo.ImageCache;
import com.miviren.voyager.photo.ImageFetcher;
import com.miviren.voyager.photo.ImageService;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.utils.LoadingBanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DaRenFragment1 extends Fragment {
	/**
	 * Index shared by every parallel list below; each lookup uses get(page), so every list must
	 * hold more than page entries.
	 */
	private int page;// 当前页的编号，页面
	private String imageurlString;
	private ArrayList<String> urlList;
	private ArrayList<Integer> typeList;
	private ArrayList<Integer> idList;
	private ArrayList<Integer> tripStatusList;
	private ArrayList<Integer> mileageIdList;
	private ArrayList<String> contentList;
	private ArrayList<String> titleList;
	private ImageFetcher mImageFetcher;
	private int mImageThumbSize;

	private ImageView bannerImageView;
	private AsyncImageLoader loader;
	private AsyncImageLoader.Callback callback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * The lists are parallel: entry num of each describes the same slide. They go into the
	 * arguments under fixed keys that onCreateView reads back.
	 */
	public static DaRenFragment1 newInstance(int num,
			ArrayList<String> imagepUrls, ArrayList<Integer> types,
			ArrayList<Integer> ids, ArrayList<String> contentUrl,
			ArrayList<Integer> tripStatus, ArrayList<Integer> arridS,
			ArrayList<String> title) {
		DaRenFragment1 daRenFragment = new DaRenFragment1();
		Bundle args = new Bundle();
		args.putInt("num", num);
		args.putStringArrayList("URL", imagepUrls);
		args.putIntegerArrayList("TYPE", types);
		args.putIntegerArrayList("IDLIST", ids);
		args.putStringArrayList("CONTENTURL", contentUrl);
		args.putIntegerArrayList("TRIPSTATUS", tripStatus);
		args.putIntegerArrayList("MILEID", arridS);
		args.putStringArrayList("TITLE", title);
		daRenFragment.setArguments(args);
		return daRenFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.daren_1, container, false);
		bannerImageView = (ImageView) view.findViewById(R.id.index_banner);
		page = getArguments().getInt("num");// 获取当前页 的页号
		urlList = getArguments().getStringArrayList("URL");// 获取当前页的image
															// 的url链接
		typeList = getArguments().getIntegerArrayList("TYPE");// 获取type类型
		idList = getArguments().getIntegerArrayList("IDLIST");// 获取用户id
		tripStatusList = getArguments().getIntegerArrayList("TRIPSTATUS");// 游记状态
		mileageIdList = getArguments().getIntegerArrayList("MILEID");// 游记id
		titleList = getArguments().getStringArrayList("TITLE");
		// Every value below indexes the argument lists at page; a list shorter than page + 1
		// throws IndexOutOfBoundsException here or a few lines down.
		final String urlString = urlList.get(page);
		Log.e("URL", urlString);
		final LoadingBanner loadingBanner = new LoadingBanner(this.getClass());
		loadingBanner.showImageAsyn(bannerImageView, urlString, 0);
		final int type = typeList.get(page);
		final int id = idList.get(page);
		final int tripStatus = tripStatusList.get(page);
		final int arrid = mileageIdList.get(page);
		final String title = titleList.get(page);
		// The slide's type picks the click target: 2 opens DarenActivity with the title, 1 opens
		// FootInfoActivity, 0 opens PersonalDataActivity flagged as daRen. Any other type leaves
		// the banner without a click listener.
		if (type == 2) {
			bannerImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							DarenActivity.class);
					intent.putExtra("title", title);
					startActivity(intent);
				}
			});
		}
		if (type == 1) {
			bannerImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							FootInfoActivity.class);
					// FootInfoActivity receives the user id and the MILEID value wrapped in a
					// Usermanage, plus the title.
					Usermanage user = new Usermanage();
					user.id = id;
					user.journeyId = arrid;
					intent.putExtra("user", user);
					intent.putExtra("title", title);
					startActivity(intent);
				}
			});
		}
		if (type == 0) {
			bannerImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Usermanage user = new Usermanage();
					user.id = id;
					Intent intent = new Intent(getActivity(),
							PersonalDataActivity.class);
					intent.putExtra("daRen", true);
					intent.putExtra("user", user);
					intent.putExtra("daRenId", id);
					intent.putExtra("title", title);
					startActivity(intent);
				}
			});
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Replaces the lists read from the arguments with empty ones, so from here on only
		// LoadImageTask's parsing fills them. onCreateView has already taken its values by this
		// point.
		urlList = new ArrayList<String>();
		typeList = new ArrayList<Integer>();

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
				"thumbs");
		// The cache parameters carry the "thumbs" name and a 0.25f memory share, and are attached
		// through the activity's fragment manager.
		cacheParams.setMemCacheSizePercent(0.25f);
		mImageFetcher = new ImageFetcher(getActivity(), 100);
		mImageFetcher.setLoadingImage(R.drawable.bannerbackground);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(),
				cacheParams);
	}

	// 拿取待定位图片
	private class LoadImageTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// Posts an empty JSON body to findAllabsHome.action on the background thread; a null
			// or empty result is handled in onPostExecute.
			String result = null;
			JSONObject json = new JSONObject();
			result = HttpUtils.getResult(getActivity(), "findAllabsHome.action",
					json);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int error = jsonObject.getInt("error");
						// Only error == 0 fills the lists. Each entry appends its imageUrl and
						// type, so urlList and typeList stay index-aligned with the server's list
						// order.
						if (error == 0) {
							JSONArray array = jsonObject.getJSONArray("list");
							int length = array.length();
							Log.e("Length", "length=" + length);
							for (int i = 0; i < array.length(); i++) {
								JSONObject ob = array.getJSONObject(i);
								String imgUrl = ob.getString("imageUrl");
								String title = ob.getString("title");
								int type = ob.getInt("type");
								long mileageId = ob.getLong("mileageId");
								String contnetUrl = ob.getString("contentUrl");
								int tripStatus = ob.getInt("tripStatus");
								urlList.add(imgUrl);
								typeList.add(type);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Requires urlList to hold at least page + 1 entries after parsing.
				imageurlString = urlList.get(page);

				// Cuts the last four characters, a four-character extension such as .jpg, and
				// appends a size suffix: "banner.jpg" becomes "banner_320x568.jpg".
				String imageUrl = imageurlString.substring(0,
						imageurlString.length() - 4)
						+ "_320x568.jpg";

				Log.e("TAG", imageUrl);

				try {
					// The disk file name is the hash of the sized URL, so each banner variant maps
					// to one file in xzcache.
					String key = ImageCache.hashKeyForDisk(imageUrl);

					File xzcache = new File(Environment
							.getExternalStorageDirectory()
							+ "/sys/xzcache");
					if (!xzcache.exists()) {
						xzcache.mkdirs();
					}

					// 从缓存文件夹检索
					Bitmap bitmap;
					File file = new File(xzcache, key);
					if (file.exists()) {
						bitmap = BitmapFactory.decodeFile(file
								.getAbsolutePath());
					} else {// 缓存中不存在
						File[] listFiles = xzcache.listFiles(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String filename) {
								return filename.endsWith(".jpg");
							}
						});
						// Pruning happens only on a miss. When exactly three .jpg files are
						// present, all of them are deleted before the new download; with two or
						// four files nothing is removed.
						if (listFiles.length == 3) {
							for (int i = 0; i <listFiles.length; ++i) {
								listFiles[i].delete();
							}
						}
						// Downloads and decodes the image. A failed decode yields null, so nothing
						// is written, and setImageBitmap below still receives that null.
						byte[] image = ImageService.getImage(imageUrl);
						bitmap = BitmapFactory.decodeByteArray(image, 0,
								image.length);
						if (bitmap != null) {
							// Written as JPEG at quality 100 under the hashed name, so the next
							// request for the same URL takes the file.exists() branch.
							FileOutputStream output = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
						}

					}
					bannerImageView.setImageBitmap(bitmap);
				} catch (IOException e) {
					// An IOException from the download or the file write shows a long toast
					// instead of the banner.
					Toast.makeText(getActivity(), "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u63a5\u7b79\u62f7\u65f6", Toast.LENGTH_LONG)
							.show();
				}

			}

			// Runs even when result was empty. For type 1 it replaces the listener set in
			// onCreateView with one that opens DarenActivity without a title.
			int type = typeList.get(page);
			if (type == 1) {
				bannerImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								DarenActivity.class);
						startActivity(intent);
					}
				});
			}

		}

	}

}
