/*
 * Shows one row per roulette table with its name, rule, seated count and, when photos are enabled,
 * the seated players' face pictures, which a background worker loads. getView moves an idle table
 * with seated players into the queue through requestPlayerData. The worker then walks each queued
 * table through its states: it opens the native data client, reads up to six player ids, starts
 * the image download and, once the table reports done, posts a list refresh and drops the table
 * from the queue. stop() empties the queue so the worker ends, then waits for it.
 */
package com.eltaza.roulette.room;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltaza.roulette.R;
import com.eltaza.roulette.common.Coins7Log;
import com.eltaza.roulette.game.GameActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TableSelectAdapter extends ArrayAdapter<TableSelectData> implements Runnable
{
	private Handler handler = new Handler();
	private final int	PLAYERLIST_PORT			= 10003;
	
	private volatile Thread thread = null;
	private List<TableSelectData> request = new CopyOnWriteArrayList<TableSelectData>();
	
	/**
	 * Frame and image ids for the six seats, indexed in parallel with playerImage.
	 */
	private int FRAME_ID[] = {R.id.FaceFrame01, R.id.FaceFrame02, R.id.FaceFrame03, R.id.FaceFrame04, R.id.FaceFrame05, R.id.FaceFrame06};
	private int IMAGE_ID[] = {R.id.FaceImage01, R.id.FaceImage02, R.id.FaceImage03, R.id.FaceImage04, R.id.FaceImage05, R.id.FaceImage06};
    private List<TableSelectData> items;
    private LayoutInflater inflater;
	
	public TableSelectAdapter(Context context, int textViewResourceId, List<TableSelectData> items)
	{
		super(context, textViewResourceId, items);
		// Keeps the same list handed to the superclass so getView can index it directly.
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
        View row = convertView;		
		
        if(null == row)
        {
            row = inflater.inflate(R.layout.table_select_row, null);
        }
        
        TableSelectData item = items.get(position);
        if(null != item)
        {
            TextView textName = (TextView)row.findViewById(R.id.TextName);
            textName.setText(item.name);            

            TextView textType = (TextView)row.findViewById(R.id.TextType);
            String str;
            // Any rule value other than European is shown as American.
            if(GameActivity.RULE_EUROPEAN != item.rule)
            {
            	str = getContext().getResources().getString(R.string.american);
            }
            else
            {
            	str = getContext().getResources().getString(R.string.europian);
            }
            textType.setText(str);

            TextView textNumPlayers = (TextView)row.findViewById(R.id.TextNumPlayers);
            
            str = String.valueOf(item.sitDownPlayerCount) + "/" + 6;
            textNumPlayers.setText(str);
            
            // The context must be a TableSelectActivity for this cast to succeed.
            if(((TableSelectActivity)getContext()).isEnablePhoto() && 0 < item.sitDownPlayerCount)
            {
            	if(TableSelectData.STATE_IDLE == item.state && 0 < item.sitDownPlayerCount)
            	{
            		// Moving the table out of idle here means later redraws of the row don't queue
            		// it a second time.
            		item.state = TableSelectData.STATE_QUEUE;
                	requestPlayerData(item);
            	}

            	row.findViewById(R.id.PhotoBase).setVisibility(View.VISIBLE);
            	// Seats below the count show a frame, and seats above it are removed from the
            	// layout. For example, a count of 3 shows frames 0 to 2 and hides frames 3 to 5. A
            	// seat whose picture has not arrived keeps its frame but hides the image.
            	for(int i = 0; i < 6; i++)
            	{
            		if(i < item.sitDownPlayerCount)
            		{
	            		row.findViewById(FRAME_ID[i]).setVisibility(View.VISIBLE);
	            		ImageView img = (ImageView)row.findViewById(IMAGE_ID[i]);
	            		if(null != item.playerImage[i])
	            		{
	            			img.setImageBitmap(item.playerImage[i]);
	            			img.setVisibility(View.VISIBLE);
	            		}
	            		else
	            		{
	            			img.setVisibility(View.INVISIBLE);
	            		}
            		}
            		else
            		{
            			row.findViewById(FRAME_ID[i]).setVisibility(View.GONE);
            		}
            	}
            }
            else
            {
            	row.findViewById(R.id.PhotoBase).setVisibility(View.GONE);
            }
        }
        return row;
    }

	/**
	 * Starts the worker only when none is running. The worker drops its own reference once the
	 * queue empties, under the same lock (hasRequest).
	 */
	synchronized void requestPlayerData(TableSelectData data)
	{
		Coins7Log.e("TableSelectActivity", "requestPlayerData: " + data.name);
		request.add(data);
		if(null == thread)
		{
			thread = new Thread(this);
			thread.start();
		}
	}
	
	@Override
	public void run()
	{
		while(hasRequest())
		{
			// Each pass stops at the first table that is queued or waiting for its list. Tables
			// further down therefore wait until that one reaches the download state, so the shared
			// static data client serves one table at a time.
			for(TableSelectData data : request)
			{
				// The pass runs over a copy of the queue, so it ends here once stop() has cleared it.
				if(!request.contains(data))
				{
					break;
				}
				if(TableSelectData.STATE_QUEUE == data.state)
				{
					data.state = TableSelectData.STATE_WAIT_PLAYER_LIST;
					// The client connects on the fixed player-list port, while the table's own
					// port is sent with the request.
					data.dataClientInitialize(data.hostName, PLAYERLIST_PORT);
					data.requestPlayerInfo(data.port);
					break;
				}
				else if(TableSelectData.STATE_WAIT_PLAYER_LIST == data.state)
				{
					if(data.isPlayerListReceived())
					{
						for(int j = 0; j < 6; j++)
						{
							// Ids are read from seat 0 upward and stop at the first null, so
							// filled seats are always contiguous.
							String id = data.getPlayerListInfo(j);
							if(null == id)
							{
								break;
							}
							data.facebookId[j] = id;
							Coins7Log.e("TableSelectActivity", "facebookId: " + id);
						}
						data.startDownload();
						// The ids are copied before the client is destroyed, because the client is
						// what answers getPlayerListInfo.
						data.destroyDataClient();
					}
					break;
				}
				else if(TableSelectData.STATE_WAIT_DOWNLOAD == data.state)
				{
					
				}
				else if(TableSelectData.STATE_DONE == data.state)
				{
					// The refresh is posted to the handler made with the adapter, so
					// notifyDataSetChanged runs on that thread's looper and not on the worker.
					handler.post(new Runnable() {
						@Override
						public void run()
						{
							notifyDataSetChanged();
						}
					});
					request.remove(data);
				}
				try
				{
					Thread.sleep(100);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			try
			{
				Thread.sleep(100);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	private synchronized boolean hasRequest()
	{
		if(0 < request.size())
		{
			return true;
		}
		thread = null;
		return false;
	}

	public void stop()
	{
		Thread worker = thread;
		if(null != worker)
		{
			// Emptying the queue makes hasRequest return false, which clears the thread field and
			// lets run() return. join then blocks the caller until the worker's current sleep or
			// native call ends.
			request.clear();
			try
			{
				worker.join();
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
}
