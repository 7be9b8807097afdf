/*
 * Drives LoginActivity through its paths. These are a signed-in service, the account screen
 * answering with matching or foreign state, cancel, broken silent OAuth, and no account service at
 * all. Each test registers the provider if needed, calls login on a fresh game activity, builds
 * LoginActivity from the started intent, and checks the outcomes list the listener fills. Every
 * failing path reports the same text, held in FAIL.
 */
package com.draberen.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.draberen.gamesdk.activity.LoginActivity;
import com.draberen.gamesdk.login.listener.SmartisanLoginListener;
import com.draberen.gamesdk.stubs.AccountCenterProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private static final String FAIL = "fail 登录失败.";
	private final List<String> outcomes = new ArrayList<String>();
	/**
	 * Set by login only when a service is registered; the silent-login test reads lastCode from
	 * it.
	 */
	private AccountCenterProvider account;
	/**
	 * Copied into the provider when it is registered, so a test must set it before login runs.
	 */
	private boolean oauthBroken;

	/**
	 * With withService false, nothing answers under the account authority, which leads
	 * LoginActivity to its unsupported-device dialog.
	 */
	private LoginActivity login(boolean withService, boolean signedIn) {
		if (withService) {
			account = Robolectric.setupContentProvider(AccountCenterProvider.class,
					"com.smartisanos.cloudsync.accountcenter");
			account.signedIn = signedIn;
			account.oauthBroken = oauthBroken;
		}
		Activity game = Phone.game();
		SmartisanApi.getInstance().login(game, new SmartisanLoginListener() {
			public void onLoginSuccess(String code) {
				outcomes.add("ok " + code);
			}

			public void onLoginFail(String msg) {
				outcomes.add("fail " + msg);
			}
		});
		return Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get();
	}

	/**
	 * Not signed in, or signed in with silent OAuth broken: the account screen is opened, and
	 * answers with resultCode and reply after the screen's own timers have run.
	 */
	private LoginActivity replyFromAccountScreen(int resultCode, String state, String code)
			throws InterruptedException {
		// signedIn takes oauthBroken's value. With OAuth working, the account is signed out so the
		// screen is needed; with it broken, the account is signed in but the silent call throws.
		final LoginActivity activity = login(true, oauthBroken);
		Phone.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// The short sleep and two seconds of main-looper time let the screen's own delayed steps
		// run before its request is taken.
		Thread.sleep(100);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.smartisanos.accounts.AccountsActivity", request.getComponent().getClassName());
		// A null state echoes the request's own state so the reply matches; any other value is
		// sent as given.
		Intent reply = new Intent().putExtra("code", code)
				.putExtra("state", state == null ? request.getStringExtra("state") : state);
		// Delivers the reply to LoginActivity as the result of that exact request.
		shadowOf(activity).receiveResult(request, resultCode, reply);
		return activity;
	}

	private String shown(Activity activity, String view) {
		// The id is resolved by name at run time from the app's resources.
		int id = activity.getResources().getIdentifier(view, "id", activity.getPackageName());
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void signedInLoginGivesTheCodeTheServiceIssued() throws InterruptedException {
		login(true, true);
		Phone.waitUntil(() -> !outcomes.isEmpty());
		// The provider makes a fresh random code on each silent OAuth, so a match proves this
		// login used that call.
		assertEquals(Arrays.asList("ok " + account.lastCode), outcomes);
	}

	@Test
	public void accountScreenReplyWithTheSameStateGivesItsCode() throws InterruptedException {
		// With the request's state echoed back, the screen's code reaches the listener unchanged.
		replyFromAccountScreen(300, null, "code-from-screen");
		assertEquals(Arrays.asList("ok code-from-screen"), outcomes);
	}

	@Test
	public void brokenSilentOAuthLeavesTheAnswerToTheAccountScreen() throws InterruptedException {
		// Set before the provider is registered, so its silent OAuth call throws.
		oauthBroken = true;
		replyFromAccountScreen(300, null, "code-from-screen");
		assertEquals(Arrays.asList("ok code-from-screen"), outcomes);
	}

	@Test
	public void accountScreenReplyWithAnotherStateFails() throws InterruptedException {
		// A state other than the one sent ends in the failure text even though a code is present.
		replyFromAccountScreen(300, "not-our-state", "code-from-screen");
		assertEquals(Arrays.asList(FAIL), outcomes);
	}

	@Test
	public void cancelShowsTheCancelTextAndFails() throws InterruptedException {
		// Cancel sends neither code nor state; the state is still echoed, so only the result code
		// differs.
		LoginActivity activity = replyFromAccountScreen(Activity.RESULT_CANCELED, null, null);
		assertEquals("已取消登录", shown(activity, "sm_login_text_head"));
		assertEquals(Arrays.asList(FAIL), outcomes);
	}

	@Test
	public void withoutAccountServiceTheDialogReportsFailure() {
		// No provider is registered, so setup alone brings up the dialog.
		LoginActivity activity = login(false, false);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("此设备不支持账号登录", shadowOf(dialog).getMessage().toString());
		// The click's effect reaches the listener only after the main looper runs.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList(FAIL), outcomes);
		assertTrue(activity.isFinishing());
	}
}
