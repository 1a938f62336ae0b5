/*
 * Fragment base for lists of Node items that come from request 10103. refresh sets a volatile
 * flag, so the next 10103 answer clears the adapter. Parsing the rows is left to subclasses. A
 * successful 10103 notifies the adapter. A handler shows one non-cancelable progress dialog on
 * message 1 and dismisses it on message 2.
 */
package com.lanbevex.android.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.lanbevex.android.dialog.ThemeProgressDialog;
import com.lanbevex.android.framework.model.Node;
import com.lanbevex.android.framework.view.BaseListFragment;

import org.json.JSONObject;

public abstract class BaseTListFragment<T extends Node> extends BaseListFragment<T> {

	protected Gson gson = new Gson();

	protected ThemeProgressDialog progressDialog;

	protected String refreshingTime;

	/**
	 * volatile makes a write on one thread visible to readers on another.
	 */
	private volatile boolean afterRefreshed;

	/**
	 * Message 2 dismisses the dialog. Once dismissed, isShowing is false, so the next message 1
	 * creates a new dialog.
	 */
	private Handler dialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (progressDialog != null && progressDialog.isShowing())
					return;
				progressDialog = new ThemeProgressDialog(activity);
				progressDialog.setCancelable(false);
				progressDialog.show();
			} else if (msg.what == 2) {
				// The dismissed dialog stays referenced, but its isShowing is then false, so
				// message 1 replaces it.
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void notifyDataChanged(int what, JSONObject response) {
		// Only clears here. A subclass that overrides this still has to parse the answer and add
		// rows.
		if (what == 10103) {
			if (afterRefreshed)
				clearList();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/** The first page after a refresh replaces the rows. */
	@Override
	protected void refresh() {
		// Set before super.refresh so that the answer that follows sees it.
		afterRefreshed = true;
		super.refresh();
	}

	protected void clearList() {
		adapter.clear();
		// Cleared so that only the first answer after a refresh empties the list.
		afterRefreshed = false;
	}

	public String getFreshtime() {
		return refreshingTime;
	}

	public void setRefreshingTime(String freshtime) {
		this.refreshingTime = freshtime;
	}

	@Override
	public int handleSuccessMessage(int what, Object msg) {
		if (what == 10103) {
			adapter.notifyDataSetChanged();
		}
		return super.handleSuccessMessage(what, msg);
	}

	@Override
	public int handleErrorMessage(int what, Object msg) {
		return super.handleErrorMessage(what, msg);
	}
}
