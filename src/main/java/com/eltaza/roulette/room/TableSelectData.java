/*
 * Holds one table's listing fields and the state of its face-picture fetch, which moves from idle
 * through queue, player-list wait and download to done. The adapter's worker drives the early
 * states and the static native calls. startDownload hands the ids to a download manager, whose
 * onAllDownload callback fills the bitmaps and marks the table done.
 */
package com.eltaza.roulette.room;

import android.graphics.Bitmap;

import com.eltaza.roulette.common.Coins7Log;
import com.eltaza.roulette.common.PlayerFaceImageDownloadManager;

class TableSelectData implements PlayerFaceImageDownloadManager.PlayerFaceImageDownloadManagerInterface
{
	public static final int STATE_IDLE = 0;
	public static final int STATE_QUEUE = 1;
	public static final int STATE_WAIT_PLAYER_LIST = 2;
	public static final int STATE_WAIT_DOWNLOAD = 3;
	public static final int STATE_DONE = 4;
	
	public String name;
	public int rule; // 0: American 1: European
	public char bRoomIn;
	public char enableRoomIn;
	public int playerCount;
	public int sitDownPlayerCount;

    public int port;
	public String hostName;
	
	/**
	 * Seat-indexed arrays of six; a null id means the seat has no player to download.
	 */
	public String	facebookId[] = new String[6];
	public Bitmap	playerImage[] = new Bitmap[6];
	
	public int state;
	PlayerFaceImageDownloadManager downloadManager;

	public TableSelectData()
	{
		super();
		for(int i = 0; i < 6; i++)
		{
			facebookId[i] = null;
			playerImage[i] = null;
		}
		state = STATE_IDLE;
	}
	
	/**
	 * Recycles the bitmaps and returns to idle, so the next getView queues the table again.
	 */
	public void clear()
	{
		for(int i = 0; i < 6; i++)
		{
			facebookId[i] = null;
			if(null != playerImage[i])
			{
				playerImage[i].recycle();
				playerImage[i] = null;
			}
		}
		state = STATE_IDLE;
	}

	public void startDownload()
	{
		Coins7Log.e("TableSelectData", "startDownload");
		downloadManager = new PlayerFaceImageDownloadManager(this);
		for(int i = 0; i < 6; i++)
		{
			if(null != facebookId[i])
			{
				downloadManager.addDownloadFacebookImage(facebookId[i]);
			}
		}
		state = STATE_WAIT_DOWNLOAD;
	}

	@Override
	public void onAllDownload()
	{
		Coins7Log.e("TableSelectData", "onAllDownload");
		int numPlayer = 0;
		for(int i = 0; i < 6; i++)
		{
			if(null != facebookId[i])
			{
				// The seated count is reset to the number of ids found, so the row's count and
				// frames match the downloaded list. For example, four ids give a count of 4.
				playerImage[i] = downloadManager.getFacebookImage(facebookId[i]);
				numPlayer++;
			}
		}
		sitDownPlayerCount = numPlayer;
		state = STATE_DONE;
	}

	/**
	 * These are static, so every table shares one native data client.
	 */
	public static native void dataClientInitialize(String hostName, int port);
	public static native boolean isPlayerListReceived();
	public static native void requestPlayerInfo(int port);
	public static native void destroyDataClient();
	public static native String getPlayerListInfo(int index);
}
