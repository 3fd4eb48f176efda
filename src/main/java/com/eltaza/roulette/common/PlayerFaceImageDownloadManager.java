package com.eltaza.roulette.common;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Fetches profile images one at a time on a single background thread, then tells the listener once
 * the queue is empty.
 */
public class PlayerFaceImageDownloadManager implements Runnable{
	
	public static interface PlayerFaceImageDownloadManagerInterface {
		public void onAllDownload();
	}
	
	private HashMap<String, String> facebookIdMap;
	private HashMap<String, Bitmap> facebookImages;
	private PlayerFaceImageDownloadManagerInterface listener;
	
	private boolean loop;
	private Thread thread;
	
	public PlayerFaceImageDownloadManager(PlayerFaceImageDownloadManagerInterface listener){
		
		this.listener = listener;
		
		facebookImages = new HashMap<String, Bitmap>();
		facebookIdMap = new HashMap<String, String>();
		
		loop = false;
		thread = null;
	}
	
	public void stop(){
		loop = false;
	}
	
	public void addDownloadFacebookImage(String facebookId){
		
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
				loop = false;
			}
		}
		
		// Called on the worker thread, before thread is cleared.
		listener.onAllDownload();
		thread = null;
	}
	
}
