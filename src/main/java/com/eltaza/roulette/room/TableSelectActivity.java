/*
 * Table list screen. onCreate binds the tables list to a TableSelectAdapter and calls getData,
 * which shows progress and fetches the list on a worker thread. The worker posts a
 * WorkerThreadResult to mHandler; its run calls onWorkerThreadResult on the UI thread, which
 * closes the progress and, for flag 0, copies the parser's tables into the shared list. The parser
 * field is written by the worker and read on the UI thread after that post. The list and photo
 * buttons set enablePhoto and redraw the rows.
 */
package com.eltaza.roulette.room;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.eltaza.roulette.R;
import com.eltaza.roulette.common.BaseActivity;
import com.eltaza.roulette.common.CommonConst;
import com.eltaza.roulette.common.HttpLoginRequestHelper;
import com.eltaza.roulette.common.OnWorkerThreadResultListener;
import com.eltaza.roulette.common.ParameterConst;
import com.eltaza.roulette.common.WorkerThreadResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * TableSelectActivityクラス
 * 
 * テーブル一覧画面です。写真モードでは着席プレイヤーの写真を表示します。
 * 
 */
public class TableSelectActivity extends BaseActivity implements View.OnClickListener,
		OnWorkerThreadResultListener {

	static {
		System.loadLibrary("roulette");
	}

	/**
	 * Backing list shared with the adapter; it is filled only on the UI thread, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<TableSelectData> tables = new ArrayList<TableSelectData>();

	private TableSelectAdapter adapter;

	private TableSelectXmlParser parser;

	/** 写真表示フラグ */
	private boolean enablePhoto = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "TableSelectActivity");
		setContentView(R.layout.table_select);

		adapter = new TableSelectAdapter(this, R.layout.table_select_row, tables);
		((ListView) findViewById(R.id.table_list)).setAdapter(adapter);
		((Button) findViewById(R.id.list_button)).setOnClickListener(this);
		((Button) findViewById(R.id.photo_button)).setOnClickListener(this);
		((Button) findViewById(R.id.back_button)).setOnClickListener(this);

		getData();
	}

	@Override
	protected void onDestroy() {
		adapter.stop();
		super.onDestroy();
	}

	public boolean isEnablePhoto() {
		return enablePhoto;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_button) {
			backActivity();
		} else {
			// Any other button here is list or photo: photo sets true, list sets false, then the
			// rows are redrawn.
			enablePhoto = view.getId() == R.id.photo_button;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * テーブル一覧をサーバーから取得します。
	 */
	private void getData() {
		startProgress();
		new Thread() {
			@Override
			public void run() {
				WorkerThreadResult result = new WorkerThreadResult(TableSelectActivity.this, TableSelectActivity.this);
				HttpLoginRequestHelper helper = new HttpLoginRequestHelper(CommonConst.SERVER_URL_LOGIN);
				helper.setParameter(ParameterConst.KEY_PAGE_ID, ParameterConst.VALUE_PAGE_TABLE);
				if (helper.execute()) {
					try {
						parser = new TableSelectXmlParser(new BufferedReader(new InputStreamReader(helper.getResponse())));
						parser.BasicParse();
						// Code 0 means success, and the tables are parsed here on the worker, so
						// the UI thread only copies them.
						if (parser.getCODE() == 0) {
							parser.parse();
						} else {
							// Server error: code 1 is not ERROR_RETRY, so the dialog offers only
							// OK and notifies flag 1.
							result.setErrorInfo(1, parser.getERRORMESSAGE());
						}
					} catch (Exception e) {
						// A parse or number error, including the RuntimeException from parse, ends
						// here with the generic connection message.
						result.setErrorInfo(1, getString(R.string.common_connect_fail_error_msg));
					}
				} else {
					// Code 6 marks a failed request; it too gets an OK-only dialog.
					result.setErrorInfo(6, getString(R.string.common_connect_fail_error_msg));
				}
				// Posted on every path, so the progress is dismissed once the listener is
				// notified, whether the fetch worked or not.
				mHandler.post(result);
			}
		}.start();
	}

	@Override
	public void onWorkerThreadResult(int flag, int mode, String errorMessage) {
		dismissProgress();
		if (flag == 0) {
			// Flag 0 is sent only when no error was set, which needs parse() to have finished, so
			// getTableList is not null here.
			tables.addAll(parser.getTableList());
			adapter.notifyDataSetChanged();
		}
	}
}
