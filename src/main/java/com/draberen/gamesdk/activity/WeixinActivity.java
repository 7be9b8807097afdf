/*
 * Drives one payment through a web page. The intent must carry an order and a request URL; the URL
 * is loaded in an IXWebView while a cancelable progress dialog is shown. When the page reports
 * that payment was launched, the next onResume starts a PayQueryTask for the order, and its answer
 * decides the outcome. Every exit goes through finishWithResult, which hands a status of ok, fail
 * or pending to PayManager and finishes.
 */
package com.draberen.gamesdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.draberen.gamesdk.pay.manager.PayManager;
import com.draberen.gamesdk.pay.task.PayQueryTask;
import com.draberen.gamesdk.pay.util.DialogUtil;
import com.draberen.gamesdk.webview.IXWebView;

public class WeixinActivity extends Activity {
	/**
	 * Set by the web view listener once payment starts; onResume resets it, so each launch starts
	 * one query.
	 */
	private boolean payLaunched = false;
	private String requestUrl;
	private String order;
	private Dialog startDialog;
	private IXWebView webView;
	private PayQueryTask queryTask = null;
	private Dialog queryDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null == getIntent()) {
			finishWithResult("fail", "支付失败.");
			return;
		}

		order = getIntent().getStringExtra("order");
		requestUrl = getIntent().getStringExtra("requestUrl");
		if (TextUtils.isEmpty(order) || TextUtils.isEmpty(requestUrl)) {
			finishWithResult("fail", "支付失败.");
			return;
		}

		startPayment();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Once a query has started the outcome is unknown, so the order is reported as pending
		// rather than as a cancellation.
		if (null == queryTask) {
			finishWithResult("fail", "支付取消.");
		} else {
			finishWithResult("pending", order);
		}
	}

	private void startPayment() {
		payLaunched = false;
		startDialog = DialogUtil.showProgressDialog(WeixinActivity.this, "正在启动微信支付，\n请稍候...",
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						webView.destroyWebView();
						finishWithResult("fail", "支付失败.");
					}
				});

		webView = new IXWebView(WeixinActivity.this);
		webView.setPayListener(new IXWebView.PayListener() {
			@Override
			public void onPayStarted() {
                // Both listener callbacks post to the UI thread, where onResume and onPause also
                // read payLaunched.
                WeixinActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        payLaunched = true;
                    }
				});
			}
			
			@Override
			public void onPayFailed() {
                WeixinActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        finishWithResult("fail", "支付失败.");
                    }
				});
			}
		});
		webView.loadUrl(requestUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (payLaunched) {
			payLaunched = false;
			queryPayResult();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != startDialog) {
			// After launch, or once finishing has reported, the start dialog is closed quietly.
			// Pausing before launch cancels it instead, which runs its cancel listener and reports
			// failure.
			if (payLaunched || isFinishing()) {
				startDialog.dismiss();
				startDialog = null;
			} else {
				startDialog.cancel();
			}
		}
	}

	private void queryPayResult() {
		queryTask = new PayQueryTask(WeixinActivity.this, new PayQueryTask.ResultListener() {
			@Override
			public void onResult(String result) {
				if (null != queryDialog) {
					queryDialog.dismiss();
				}
				// An empty result means the query gave no answer, so it is reported as pending
				// with the order. Only "ok" counts as paid; any other text counts as failed.
				if (TextUtils.isEmpty(result)) {
					finishWithResult("pending", order);
					return;
				}
				if (result.equals("ok")) {
					finishWithResult("ok", order);
				} else {
					finishWithResult("fail", "支付失败.");
				}
			}
		});
		queryTask.execute(order);

		queryDialog = DialogUtil.showProgressDialog(WeixinActivity.this, "查询支付结果中，\n请稍候...",
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling stops the task and reports failure. Because queryTask is
						// cleared, a second cancel does not report again.
						if (null != queryTask) {
							queryTask.cancel(true);
							queryTask = null;
							finishWithResult("fail", "支付失败.");
						}
					}
				});
	}

	private void finishWithResult(String status, String reason) {
		PayManager.getInstance().notifyResult(status, reason);
		finish();
	}
}
