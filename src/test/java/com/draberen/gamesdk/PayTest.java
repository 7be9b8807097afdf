/*
 * Exercises WeixinActivity's payment outcomes against the local pay server. The cases are paid,
 * unpaid, server gone at the status query, order refused, back pressed, payment app missing, and a
 * page that goes elsewhere. Each test starts a payment on a new game activity, builds
 * WeixinActivity from the intent the worker thread started, and checks the results list the
 * listener fills. The page's move is played by asking the server for its redirect and handing the
 * target to the web view's client.
 */
package com.draberen.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.draberen.gamesdk.activity.WeixinActivity;
import com.draberen.gamesdk.pay.listener.SmartisanPayListener;
import com.draberen.gamesdk.stubs.PayServer;
import com.draberen.gamesdk.webview.IXWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * The text every failing path reports; backing out reports its own cancel text instead.
	 */
	private static final String FAIL = "fail 支付失败.";
	private final List<String> results = new ArrayList<String>();
	/**
	 * A new server for each test, so no order carries over from one test to the next.
	 */
	private PayServer server;

	@Before
	public void startPayServer() throws IOException {
		server = new PayServer();
	}

	@After
	public void stopPayServer() {
		server.stop();
	}

	/**
	 * Price feeds the server's check: 0 is refused, while 6 gets an order. The wait covers the
	 * worker thread that posts the order before starting WeixinActivity.
	 */
	private ActivityController<WeixinActivity> pay(int price) throws InterruptedException {
		final Activity game = Phone.game();
		SmartisanApi.getInstance().pay(game, "user-1", "token-1", "gem-60", "六十宝石", price, "extra",
				new SmartisanPayListener() {
					public void onPayResult(String status, String reason) {
						results.add(status + " " + reason);
					}
				});
		Phone.waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(WeixinActivity.class, shadowOf(game).getNextStartedActivity())
				.setup();
	}

	/** The page's web view; the page then moves to target, as the browser would. */
	private void pageMovesTo(WeixinActivity activity, String target) throws IOException {
		// Read by field name; the real WebView is the page's first child.
		IXWebView page = ReflectionHelpers.getField(activity, "webView");
		WebView view = (WebView) page.getChildAt(0);
		if (target == null) {
			target = PayServer.redirectOf(shadowOf(view).getLastLoadedUrl());
		}
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, target);
	}

	/** Pays through WeChat, with paid deciding the server's answer, and comes back. */
	private String payThroughWeixin(boolean paid, boolean serverGone) throws Exception {
		ActivityController<WeixinActivity> controller = pay(6);
		String order = controller.get().getIntent().getStringExtra("order");
		pageMovesTo(controller.get(), null);
		if (paid) {
			// Marks the order paid on the server only, so the next status query answers "ok".
			server.pay(order);
		}
		if (serverGone) {
			// Stopping before the resume makes the status query fail to connect.
			server.stop();
		}
		// Pause and resume play leaving for the payment app and coming back; the result arrives
		// after this.
		controller.pause().resume();
		Phone.waitUntil(() -> !results.isEmpty());
		return order;
	}

	@Test
	public void paidOrderEndsOkWithTheOrder() throws Exception {
		String order = payThroughWeixin(true, false);
		assertEquals(Arrays.asList("ok " + order), results);
	}

	@Test
	public void unpaidOrderFails() throws Exception {
		payThroughWeixin(false, false);
		assertEquals(Arrays.asList(FAIL), results);
	}

	@Test
	public void serverGoneAtQueryIsPendingWithTheOrder() throws Exception {
		String order = payThroughWeixin(false, true);
		// An unreachable server during the query yields pending with the order, not the failure
		// text.
		assertEquals(Arrays.asList("pending " + order), results);
	}

	@Test
	public void refusedOrderFailsOnceWithoutThePage() throws Exception {
		// Price 0 fails the server's goodsPrice >= 1 check, so it answers 400 and the activity
		// receives an empty order and requestUrl.
		ActivityController<WeixinActivity> controller = pay(0);
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		// No web view was ever made, and the failure arrived exactly once through the whole
		// teardown.
		assertNull(ReflectionHelpers.getField(controller.get(), "webView"));
		assertEquals(Arrays.asList(FAIL), results);
	}

	@Test
	public void backBeforeWeixinOpensFailsOnce() throws Exception {
		ActivityController<WeixinActivity> controller = pay(6);
		// Backing out before the payment app opens reports the cancel text, once.
		controller.get().onBackPressed();
		controller.pause();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("fail 支付取消."), results);
	}

	@Test
	public void weixinNotInstalledFails() throws Exception {
		ActivityController<WeixinActivity> controller = pay(6);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		pageMovesTo(controller.get(), null);
		controller.pause();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList(FAIL), results);
	}

	@Test
	public void pageMovingAnywhereButWeixinFails() throws Exception {
		ActivityController<WeixinActivity> controller = pay(6);
		pageMovesTo(controller.get(), "http://elsewhere.example/");
		controller.pause();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList(FAIL), results);
	}
}
