/*
 * Loads images by path from a soft-reference memory cache and otherwise queues a download for one
 * worker thread started in the constructor. It never reads the disk, though the worker still saves
 * each downloaded bitmap under external storage. The worker decodes bytes with the one-argument
 * BitmapUtils.getBitmap and posts the task to a Handler so the two-argument Callback runs on the
 * constructing thread. It then fills the memory cache. Queue changes and the worker's sleep share
 * the thread object's monitor.
 */
package com.miviren.voyager.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

public class AsyncImageLoaderRecommed {
	boolean sdCardExist = Environment.getExternalStorageState().equals("mounted");
	private boolean isLoop = true;
	private HttpUtils httpUtils = new HttpUtils();
	private ArrayList<ImageLoadTask> tasks = new ArrayList<ImageLoadTask>();
	private HashMap<String, SoftReference<Bitmap>> caches = new HashMap<String, SoftReference<Bitmap>>();
	private Thread thread = new Thread() {
		public void run() {
			Log.i("info", "start Thread");
			while (isLoop) {
				// This loop ends when quit clears isLoop or the list is empty, then control falls
				// to the wait below.
				while (isLoop && tasks.size() > 0) {
					try {
						ImageLoadTask task;
						synchronized (this) {
							task = tasks.remove(0);
						}
						ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
						byte[] resut = httpUtils.getBytes(task.path,list,1);
						// A null download result drops the task with no callback and no error
						// message.
						if(null==resut||"".equals(resut)){
							continue;
						}
						task.bitmap = BitmapUtils.getBitmap(resut);
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = task;
						handler.sendMessage(msg);
						caches.put(task.path, new SoftReference<Bitmap>(task.bitmap));
						if(sdCardExist){
							String name = task.path;
							if(name==null||"".equals(name)){
								continue;
							}
								// Only a non-null bitmap is written to disk; a null decode has
								// still been cached and posted above.
								if(task.bitmap==null){
									continue;
								}
								// cache file name: URL with separators flattened, only the part after '?'
								name = name.replace("/", "_").replace(".", "_").replace(":", "_");
								name = name.substring(name.indexOf("?") + 1, name.length());
								BitmapUtils.saveBitmap(task.bitmap, Environment.getExternalStorageDirectory().getPath() + "/ontheway/"+name);
						}
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				}
				// Sleeps only while running with nothing queued, and wakes on the notify from
				// loadImage or quit.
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
	public AsyncImageLoaderRecommed(){
		thread.start();
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					ImageLoadTask t = (ImageLoadTask) msg.obj;
					t.callback.imageLoaded(t.path, t.bitmap);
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
			// Path equality alone makes a repeat request for a queued path a duplicate; path is
			// non-null because loadImage returns early on null.
			return path.equals(temp.path);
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
		// This is always true here, since a cache hit has already returned.
		if (bitmap == null) {
			ImageLoadTask task = new ImageLoadTask(path, bitmap, callback);
			synchronized (thread) {
				// A duplicate is dropped, so its callback never receives the image.
				if (!tasks.contains(task)) {
					tasks.add(task);
					thread.notify();
				}
			}
		}
		return bitmap;
	}

	public void quit(){
		isLoop = false;
		synchronized (thread) {
			thread.notify();
		}
	}
}
