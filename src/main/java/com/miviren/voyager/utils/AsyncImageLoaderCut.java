/*
 * Loads images by path from a soft-reference memory cache, then from a file under external
 * storage, and otherwise queues a download for one worker thread started in the constructor. Each
 * request also carries a bitmap list, which the loader never reads and hands back unchanged to the
 * three-argument Callback. The worker downloads with HttpUtils, decodes, posts the task to a
 * Handler on the constructing thread, and then caches the bitmap and saves a file. Adding tasks,
 * taking them and sleeping all lock the thread object.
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

public class AsyncImageLoaderCut {
	boolean sdCardExist = Environment.getExternalStorageState().equals("mounted");
	private boolean isLoop = true;
	private HttpUtils httpUtils = new HttpUtils();
	private ArrayList<ImageLoadTask> tasks = new ArrayList<ImageLoadTask>();
	private HashMap<String, SoftReference<Bitmap>> caches = new HashMap<String, SoftReference<Bitmap>>();
	private Thread thread = new Thread() {
		public void run() {
			Log.i("info", "start Thread");
			while (isLoop) {
				while (isLoop && tasks.size() > 0) {
					try {
						ImageLoadTask task;
						// Here this is the worker thread, the same monitor loadImage locks when
						// adding, so an add and a remove never overlap.
						synchronized (this) {
							task = tasks.remove(0);
						}
						ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
						byte[] resut = httpUtils.getBytes(task.path,list,1);
						// An IOException sends message 1 and drops the task; a null result drops
						// it silently.
						if(null==resut||"".equals(resut)){
							continue;
						}
						task.bitmap = BitmapUtils.getBitmap(resut);
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = task;
						handler.sendMessage(msg);
						// The bitmap is cached only after posting, so the callback may run before
						// this entry exists.
						caches.put(task.path, new SoftReference<Bitmap>(task.bitmap));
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
								// Example: a/b.png?id=7 flattens to a_b_png?id=7 and keeps id=7;
								// without a '?' the whole flattened string stays.
								name = name.substring(name.indexOf("?") + 1, name.length());
								BitmapUtils.saveBitmap(task.bitmap, Environment.getExternalStorageDirectory().getPath() + "/ontheway/"+name);
						}
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				}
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
	public AsyncImageLoaderCut(){
		thread.start();
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					ImageLoadTask t = (ImageLoadTask) msg.obj;
					// An exception thrown by the callback is not caught here and leaves
					// handleMessage.
					t.callback.imageLoaded(t.path, t.bitmap, t.bms);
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
		public void imageLoaded(String path, Bitmap bitmap, ArrayList<Bitmap> bms);
	}

	public class ImageLoadTask {
		private String path;
		private Bitmap bitmap;
		private Callback callback;
		private ArrayList<Bitmap> bms;

		public ImageLoadTask(String path, Bitmap bitmap, Callback callback,ArrayList<Bitmap> bms) {
			super();
			this.path = path;
			this.bitmap = bitmap;
			this.callback = callback;
			this.bms = bms;
		}
		public ImageLoadTask() {
			super();
		}
		@Override
		public boolean equals(Object o) {
			ImageLoadTask temp = (ImageLoadTask) o;
			// Matching only on path lets loadImage skip a request whose path is already queued;
			// path is non-null because loadImage returns early on null.
			return path.equals(temp.path);
		}
	}

	public Bitmap loadImage(String path, Callback callback,ArrayList<Bitmap> bms) {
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
			// No existence check is made here; whatever BitmapUtils.getBitmap returns for a
			// missing file decides whether a download is queued.
			bitmap = BitmapUtils.getBitmap(Environment.getExternalStorageDirectory().getPath() + "/ontheway/" + name);
		}
		if (bitmap == null) {
			ImageLoadTask task = new ImageLoadTask(path, bitmap, callback,bms);
			synchronized (thread) {
				// The check, the add and the notify share one lock, so the worker cannot miss the
				// wakeup; for a duplicate path only the first callback and bms list are kept.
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
