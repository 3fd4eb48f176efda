package com.eltaza.roulette.common;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches profile images one at a time on a single background thread, then tells the listener once
 * the queue is empty.
 */
public class PlayerFaceImageDownloadManager implements Runnable{
	
	public static interface PlayerFaceImageDownloadManagerInterface {
		public void onAllDownload();
	}
	
	private ConcurrentHashMap<String, String> facebookIdMap;
	private ConcurrentHashMap<String, Bitmap> facebookImages;
	private PlayerFaceImageDownloadManagerInterface listener;
	
	private boolean loop;
	private Thread thread;
	
	public PlayerFaceImageDownloadManager(PlayerFaceImageDownloadManagerInterface listener){
		
		this.listener = listener;
		
		facebookImages = new ConcurrentHashMap<String, Bitmap>();
		facebookIdMap = new ConcurrentHashMap<String, String>();
		
		loop = false;
		thread = null;
	}
	
	public void stop(){
		loop = false;
	}
	
	public synchronized void addDownloadFacebookImage(String facebookId){
		
		String url = String.format("http://graph.facebook.com/%s/picture", facebookId);
		// Keyed by URL, so adding the same id twice queues it only once.
		facebookIdMap.put(url, facebookId);
		
		// A thread starts only if none is running; later ids join the running queue.
		if(thread == null){
			loop = true;
			thread = new Thread(this);
			thread.start();
		}
		
	}
	
	public Bitmap getFacebookImage(String facebookId){
		return facebookImages.get(facebookId);
	}
	
	@Override
	public void run() {
		
		while(loop){
			
			if(facebookIdMap.size() > 0){

				Iterator<String> it = facebookIdMap.keySet().iterator();
				
				if(it.hasNext()){
					String key = it.next();
					String facebookId = facebookIdMap.get(key);

					Coins7Log.d("get", "\t" + facebookId + ": "+ key);
					
					Bitmap img = CommonConfig.getBitmapServerImage(key);
					// A failed download stores a blank 50x50 bitmap, so the id is not retried and
					// getFacebookImage returns non-null.
					if(img == null){
						img = Bitmap.createBitmap(50,  50, Bitmap.Config.ARGB_8888);
					}
					
					facebookImages.put(facebookId, img);
					
					Coins7Log.d("downloaded", "\t" + facebookId + ": "+ key);
					facebookIdMap.remove(key);
				}
			}
			else{
				// The loop ends once the queue drains; stop() ends it early, and onAllDownload is
				// still called.
				// The drained queue is seen and the thread cleared under the add's lock, so an id
				// added from then on starts a new thread.
				synchronized(this){
					if(facebookIdMap.isEmpty()){
						loop = false;
						thread = null;
						break;
					}
				}
			}
		}
		
		// Called on the worker thread.
		listener.onAllDownload();
		synchronized(this){
			if(thread == Thread.currentThread()){
				thread = null;
			}
		}
	}
	
}
