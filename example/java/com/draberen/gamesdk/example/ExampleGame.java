/*
 * Plays one whole game session under Robolectric. It registers the account provider as signed in,
 * starts the local pay server, logs in, reports the player's role to stats, and then starts a
 * payment that the player abandons. Each SDK step starts an activity from the game activity, and
 * the run builds that activity itself from the next started intent. The listener callbacks all
 * write into one text buffer, and Phone.waitUntil polls that buffer to know when an asynchronous
 * step has ended.
 */
package com.draberen.gamesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.draberen.gamesdk.Phone;
import com.draberen.gamesdk.SmartisanApi;
import com.draberen.gamesdk.activity.LoginActivity;
import com.draberen.gamesdk.activity.WeixinActivity;
import com.draberen.gamesdk.bean.SmartisanPlayerData;
import com.draberen.gamesdk.login.listener.SmartisanLoginListener;
import com.draberen.gamesdk.pay.listener.SmartisanPayListener;
import com.draberen.gamesdk.stubs.AccountCenterProvider;
import com.draberen.gamesdk.stubs.PayServer;
import com.draberen.gamesdk.webview.IXWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * A game using the SDK on a phone played by Robolectric: mvn test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
	/**
	 * Filled only through print; the waits below check its length or look for "pay " in it.
	 */
	private final StringBuilder callbacks = new StringBuilder();

	@Test
	public void play() throws Exception {
		// The phone: a signed-in account service, the pay server, the game's signature and app id.
		Robolectric.setupContentProvider(AccountCenterProvider.class,
				"com.smartisanos.cloudsync.accountcenter").signedIn = true;
		// The server must exist before pay is called, because its constructor points the JVM's
		// http proxy at itself so the SDK's order request reaches it.
		PayServer payServer = new PayServer();
		final Activity game = Phone.game();

		SmartisanApi.getInstance().init(game);
		SmartisanApi.getInstance().login(game, new SmartisanLoginListener() {
			public void onLoginSuccess(String code) {
				print("login ok, code " + code);
			}

			public void onLoginFail(String msg) {
				print("login failed: " + msg);
			}
		});
		// LoginActivity is built from the intent that login started; without this step no login
		// result would ever arrive.
		Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		// Waits for the first callback, success or failure alike; the run prints it but does not
		// check which one came.
		Phone.waitUntil(() -> callbacks.length() > 0);

		SmartisanPlayerData player = new SmartisanPlayerData();
		player.setRoleId("10086");
		player.setRoleName("剑客");
		player.setRoleLevel("30");
		player.setServerId("1");
		player.setServerName("一区");
		// The stats event is logged under the AStatAgent tag, which the loop below reads back from
		// Robolectric's log.
		SmartisanApi.getInstance().setPlayerData(game, "enterServer", "open-10086", player);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AStatAgent")) {
			System.out.println("stats: " + item.msg);
		}

		// A price of 6 passes the pay server's rule that goodsPrice be at least 1; the empty
		// extraInfo is sent as an empty form value.
		SmartisanApi.getInstance().pay(game, "10086", "token", "gem-60", "六十宝石", 6, "",
				new SmartisanPayListener() {
					public void onPayResult(String status, String reason) {
						print("pay " + status + ": " + reason);
					}
				});
		// The order is requested on a worker thread, so WeixinActivity's intent only appears after
		// some main-looper time.
		Phone.waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
		ActivityController<WeixinActivity> pay =
				Robolectric.buildActivity(WeixinActivity.class, shadowOf(game).getNextStartedActivity())
						.setup();
		// The browser follows the page to WeChat; the player comes back without paying.
		IXWebView page = ReflectionHelpers.getField(pay.get(), "webView");
		WebView view = (WebView) page.getChildAt(0);
		// Asks the server where the loaded order page redirects, then hands that target to the
		// page's WebViewClient as the browser would.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
				PayServer.redirectOf(shadowOf(view).getLastLoadedUrl()));
		// Pausing and resuming plays leaving for the payment app and coming back; the pay result
		// follows this.
		pay.pause().resume();
		Phone.waitUntil(() -> callbacks.indexOf("pay ") >= 0);
		payServer.stop();
	}

	/**
	 * Records each callback line for the waits and echoes it to standard output.
	 */
	private void print(String line) {
		callbacks.append(line).append('\n');
		System.out.println(line);
	}
}
