package com.draberen.gamesdk.pay.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.draberen.gamesdk.pay.manager.PayManager;

/**
 * Asks the pay server for an order's status off the UI thread: "ok" when paid, other text when
 * not, empty when it can't be had.
 */
public class PayQueryTask extends AsyncTask<String, Void, String> {
	public interface ResultListener {
		void onResult(String result);
	}

	private final ResultListener listener;

	public PayQueryTask(Context context, ResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... orders) {
		return PayManager.post("query", "order=" + Uri.encode(orders[0]));
	}

	@Override
	protected void onPostExecute(String result) {
		listener.onResult(result);
	}
}
