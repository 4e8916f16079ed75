/*
 * Loads images by path from a soft-reference memory cache, then from a file on external storage,
 * and otherwise queues a download for one background thread started in the constructor. The thread
 * drains the shared task list, fetches bytes with HttpUtils, and decodes them. It then posts the
 * task through a Handler so the Callback runs on the constructing thread, and after that fills the
 * memory cache and saves a file. quit stops the thread.
 */
package com.miviren.voyager.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

public class AsyncImageLoader {
	boolean sdCardExist = Environment.getExternalStorageState().equals("mounted");
	private boolean isLoop = true;
	private HttpUtils httpUtils = new HttpUtils();
	private ArrayList<ImageLoadTask> tasks = new ArrayList<ImageLoadTask>();
	/**
	 * Soft references let the runtime clear a bitmap under memory pressure; loadImage then drops
	 * the entry and loads the image again.
	 */
	private HashMap<String, SoftReference<Bitmap>> caches = new HashMap<String, SoftReference<Bitmap>>();
	private Thread thread = new Thread() {
		public void run() {
			Log.i("info", "start Thread");
			while (isLoop) {
				while (isLoop && tasks.size() > 0) {
					try {
						ImageLoadTask task;
						synchronized (tasks) {
							task = tasks.remove(0);
						}
						ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
						// An IOException here drops the task and sends message 1; a null result
						// skips the task with no callback.
						byte[] resut = httpUtils.getBytes(task.path,list,1);
						if(null==resut||"".equals(resut)){
							continue;
						}
						task.bitmap = BitmapUtils.getBitmap(resut, 200, 200);
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = task;
						handler.sendMessage(msg);
						caches.put(task.path, new SoftReference<Bitmap>(task.bitmap));
						// The continue statements below only skip the disk write; the callback and
						// the memory cache are already done.
						if(sdCardExist){
							String name = task.path;
							if(name==null||"".equals(name)){
								continue;
							}
								if(task.bitmap==null){
									continue;
								}
								// cache file name: URL with separators flattened, only the part after '?'
								name = name.replace("/", "_").replace(".", "_").replace(":", "_");
								// Example: a/b.png?id=7 becomes a_b_png?id=7, then id=7; with no
								// '?', indexOf gives -1, so the whole a_b_png is kept.
								name = name.substring(name.indexOf("?") + 1, name.length());
								BitmapUtils.saveBitmap(task.bitmap, Environment.getExternalStorageDirectory().getPath() + "/ontheway/"+name);
						}
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				}
				// Here this is the thread object, the same monitor that loadImage and quit lock
				// when they notify.
				synchronized (this) {
					try {
						if (isLoop && tasks.isEmpty()) {
							wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			Log.i("info", "end thread");
		};
	};
	private Handler handler;
	public AsyncImageLoader(){
		thread.start();
		// The no-argument Handler binds to the constructing thread's Looper, so callbacks run on
		// that thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					try {
						ImageLoadTask t = (ImageLoadTask) msg.obj;
						t.callback.imageLoaded(t.path, t.bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					Log.i("info", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5931\u951f\u65a4\u62f7");
					break;

				default:
					break;
				}
			}

		};
	}
	public interface Callback {
		public void imageLoaded(String path, Bitmap bitmap);
	}

	public class ImageLoadTask {
		private String path;
		private Bitmap bitmap;
		private Callback callback;

		public ImageLoadTask(String path, Bitmap bitmap, Callback callback) {
			super();
			this.path = path;
			this.bitmap = bitmap;
			this.callback = callback;
		}
		public ImageLoadTask() {
			super();
		}
		@Override
		public boolean equals(Object o) {
			ImageLoadTask temp = (ImageLoadTask) o;
			if(((path!=null) && (temp.path!=null))){
				return path.equals(temp.path);
			}
			return false;
		}
	}

	public Bitmap loadImage(String path, Callback callback) {
		Bitmap bitmap = null;
		if (path == null) {
			return bitmap;
		}
		if (caches.containsKey(path)) {
			bitmap = caches.get(path).get();
			if (bitmap != null) {
				return bitmap;
			} else {
				caches.remove(path);
			}
		}
		if (sdCardExist) {
			String name = path;
			name = name.replace("/", "_").replace(".", "_").replace(":", "_");
			name = name.substring(name.indexOf("?") + 1, name.length());
			File file = new File(Environment.getExternalStorageDirectory().getPath() + "/ontheway/" + name);
			if (file.exists()) {
				// A disk hit is not put into the memory cache, so later calls for the same path
				// read the file again.
				bitmap = BitmapUtils.decodeFile1(file);
			}
		}
		if (bitmap == null) {
			ImageLoadTask task = new ImageLoadTask(path, bitmap, callback);
			boolean added;
			synchronized (tasks) {
				// A second request for a path still in the list is dropped, so only the first
				// caller's callback fires.
				added = !tasks.contains(task) && tasks.add(task);
			}
			if (added) {
				synchronized (thread) {
					thread.notify();
				}
			}
		}
		return bitmap;
	}
	

	/**
	 * A download already running still finishes and posts its callback before the loop exits.
	 */
	public void quit(){
		isLoop = false;
		synchronized (thread) {
			thread.notify();
		}
	}
}
