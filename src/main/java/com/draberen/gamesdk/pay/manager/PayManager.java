package com.draberen.gamesdk.pay.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.draberen.gamesdk.activity.WeixinActivity;
import com.draberen.gamesdk.pay.listener.SmartisanPayListener;
import com.draberen.gamesdk.pay.util.Logger;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Asks the pay server for an order, opens WeixinActivity on it and hands WeixinActivity's outcome
 * to the game's callback.
 */
public class PayManager {
	private static final String TAG = "PayManager";
	private static final String PAY_SERVER = "http://payment.example/";
	private static PayManager instance = null;
	private SmartisanPayListener payCallback;

	public static PayManager getInstance(){
		if(instance == null){
			synchronized (PayManager.class){
				instance = new PayManager();
			}
		}
		return instance;
	}

	private PayManager() {
	}

	/**
	 * The order request runs on a worker thread; WeixinActivity gets the order and requestUrl as
	 * the server gave them, empty when it refused or could not be reached.
	 */
	public void pay2(final Activity activity, String userId, String token, String goodsId,
			String goodsName, int goodsPrice, String extraInfo, SmartisanPayListener callback) {
		payCallback = callback;
		final String form = "userId=" + Uri.encode(userId) + "&token=" + Uri.encode(token)
				+ "&goodsId=" + Uri.encode(goodsId) + "&goodsName=" + Uri.encode(goodsName)
				+ "&goodsPrice=" + goodsPrice + "&extraInfo=" + Uri.encode(extraInfo);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject reply;
				try {
					reply = new JSONObject(post("order", form));
				} catch (Exception e) {
					reply = new JSONObject();
				}
				final Intent intent = new Intent(activity, WeixinActivity.class);
				intent.putExtra("order", reply.optString("order"));
				intent.putExtra("requestUrl", reply.optString("requestUrl"));
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.startActivity(intent);
					}
				});
			}
		}).start();
	}

	/**
	 * Posts form to the pay server's path and returns the reply, or "" when the server can't be
	 * reached or does not answer 200.
	 */
	public static String post(String path, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(PAY_SERVER + path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String reply = scanner.hasNext() ? scanner.next() : "";
			in.close();
			return reply;
		} catch (Exception e) {
			Logger.logException(TAG, e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public void notifyResult(String status, String reason) {
		if (payCallback != null) {
			payCallback.onPayResult(status, reason);
		}
	}
}
