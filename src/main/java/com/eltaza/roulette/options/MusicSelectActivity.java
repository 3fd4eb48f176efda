/*
 * Lets the user pick a background music file from external storage, or turn the music off.
 * onCreate warns when storage is not mounted, then scans it on a worker thread. updateList puts an
 * "off" row, which has a null file, first; getList adds every .mp3, .wma and .wav file by
 * recursing into each directory; and the adapter is set on the UI thread through mHandler. A
 * tapped row is confirmed and written as bgm_enable and bgm_path to the "config" preferences, and
 * the screen then returns to SettingsActivity.
 */
package com.eltaza.roulette.options;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.eltaza.roulette.R;
import com.eltaza.roulette.common.BaseActivity;

import java.io.File;
import java.io.FileFilter;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BGM設定.<br/>
 * ・バックグラウンド・ミュージックの選択をするアクティビティ.
 */
public class MusicSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener,
    View.OnClickListener {
  private ListView mListView;

  private File mSDdir;

  private File mFile;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, MusicSelectActivity.class.getSimpleName());
    setContentView(R.layout.music_select);

    mSDdir = Environment.getExternalStorageDirectory();

    String SDstatus = Environment.getExternalStorageState();
    // Mounted and read-only both count as readable. Otherwise a dialog leads back, though the scan
    // below still starts.
    if (!SDstatus.equals(Environment.MEDIA_MOUNTED)
        && !SDstatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
      confirmDialog(R.string.system_sdcard_title, R.string.system_sdcard_msg,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              backActivity();
            }
          }, null);
    }

    mListView = (ListView) findViewById(R.id.select_file);
    mListView.setOnItemClickListener(this);
    Button back = (Button) findViewById(R.id.back_button);
    back.setOnClickListener(this);

    // A recursive walk of all of storage can be slow, so it runs off the UI thread, and the
    // progress calls are made from that worker thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        startProgress();
        updateList(mSDdir);
        dismissProgress();
      }
    }).start();
  }

  private void updateList(File dir) {
    final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    Map<String, Object> temp = new HashMap<String, Object>();
    temp.put("name", getString(R.string.music_select_off));
    // A null file is what marks this row as "off" in onItemClick.
    temp.put("file", null);
    list.add(temp);
    // Rows follow the order listFiles returns, with a directory's files inserted at the point the
    // walk reaches that directory.
    getList(list, dir);

    // Listの作成.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        SimpleAdapter adapter = new SimpleAdapter(MusicSelectActivity.this, list,
            android.R.layout.simple_list_item_1, new String[] {
              "name"
            }, new int[] {
              android.R.id.text1
            });
        mListView.setAdapter(adapter);
      }
    });
  }

  private void getList(List<Map<String, Object>> result, File dir) {
    final FileFilter filter = new FileFilter() {
      @Override
      public boolean accept(File pathname) {
        // Directories pass so they can be recursed into. The extension test is case-sensitive, so
        // "song.MP3" is left out.
        return (pathname.isDirectory() ? true : (pathname.getName().endsWith(".mp3") ? true
            : (pathname.getName().endsWith(".wma") ? true : pathname.getName().endsWith(".wav"))));
      }
    };

    File[] lists = dir.listFiles(filter);
    // listFiles returns null for an unreadable path or a path that is not a directory, and such a
    // branch is skipped silently.
    if (lists == null) {
      return;
    }

    for (File file : lists) {
      if (file.isDirectory()) {
        getList(result, file);
      } else {
        Map<String, Object> temp = new HashMap<String, Object>();
        temp.put("name", file.getName());
        temp.put("file", file);
        result.add(temp);
      }
    }
  }

  private static final Comparator<Map<String, Object>> sDisplayNameComparator = new Comparator<Map<String, Object>>() {
    private final Collator collator = Collator.getInstance();

    @Override
    public int compare(Map<String, Object> map1, Map<String, Object> map2) {
      return collator.compare(map1.get("name"), map2.get("name"));
    }
  };

  @Override
  public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
    Map<String, Object> map = (Map<String, Object>) adapter.getItemAtPosition(position);
    // The choice is kept in a field because the dialog listener runs later and reads it from
    // there.
    mFile = (File) map.get("file");
    if (mFile == null) {
      confirmDialog(R.string.music_confirm_title, R.string.music_confirm_off,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              // Turning music off leaves any earlier bgm_path stored.
              getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                  .putBoolean("bgm_enable", false).commit();
              backActivity();
            }
          }, null);
    } else {
      confirmDialog(getString(R.string.music_confirm_title),
          MessageFormat.format(getString(R.string.music_confirm_msg), mFile.getName()),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              SharedPreferences pref = getSharedPreferences("config", Context.MODE_PRIVATE);
              SharedPreferences.Editor editor = pref.edit();
              editor.putBoolean("bgm_enable", true);
              editor.putString("bgm_path", mFile.getAbsolutePath());
              editor.commit();
              backActivity();
            }
          }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              // キャンセルの場合.
            }
          });
    }
  }

  @Override
  public void onClick(View view) {
    backActivity();
  }

  @Override
  protected void backActivity() {
    // A new SettingsActivity is started because SettingsActivity finishes itself when it opens
    // this screen.
    Intent intent = new Intent(this, SettingsActivity.class);
    if (intent != null) {
      startActivity(intent);
    }
    finish();
  }
}
