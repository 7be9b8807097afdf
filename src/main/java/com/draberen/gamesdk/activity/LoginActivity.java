/*
 * Runs the login screen. On create it asks the account provider whether OAuth is supported and
 * whether the user is signed in. If so, it fetches an authorization code on a worker thread;
 * otherwise it launches the provider's account screen. Both paths check the reply against a random
 * state string made for this activity instance, report the code or a failure to UserManager, and
 * finish one second later through handler message 3. Handler message 1 carries a finished silent
 * request and message 2 starts the interactive request.
 */
package com.draberen.gamesdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.draberen.gamesdk.login.LoginApi;
import com.draberen.gamesdk.login.manager.UserManager;
import com.draberen.gamesdk.pay.util.Logger;

public class LoginActivity extends Activity{
	private LoginApi loginApi; 
	private View loadingView;
	TextView headText,secondText;
	/**
	 * Math.random()*12 truncates to 0..11, so the state is 16 to 27 characters long; a reply whose
	 * state does not match it exactly is treated as failed.
	 */
	private String state = LoginApi.getRandomString((int) (Math.random()*12)+16);
    private Dialog dialog;
	/**
	 * Built with the default constructor on the thread that creates the activity, so results
	 * posted from the worker thread update the views on that thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				Bundle result = (Bundle)msg.obj;
				boolean loginSuccess = false;
				String code = null;
				String nickname = null;
				// Success needs result 0, a matching state and a non-empty code. A null bundle,
				// sent by case 2 or after an exception in the worker thread, falls through to
				// failure.
				if(result != null && result.getInt("result") == 0){
					String retState = result.getString("state");
					if(TextUtils.equals(state, retState)){
						code = result.getString("code");
						if(!TextUtils.isEmpty(code)){
							loginSuccess = true;
							nickname = result.getString("nickname","");
						}
					}
				}
				if(loginSuccess){
					// sm_account_login is used as a format string with the nickname as its
					// argument.
					headText.setText(getString(getStringId("sm_account_login"),nickname));
					secondText.setVisibility(View.GONE);
					sendEmptyMessageDelayed(3,1000);
					UserManager.getInstance().userLoginSuccess(code);
				}else{
					headText.setText(getStringId("sm_account_login_fail"));
					secondText.setVisibility(View.GONE);
					sendEmptyMessageDelayed(3,1000);
					UserManager.getInstance().userloginFail(LoginActivity.this, "登录失败.");
				}
				break;
			case 2:
				// -1: no app id, so nothing opens; case 1 reports the missing reply as failure.
				if(loginApi.sendRequest(LoginActivity.this, state, 1001) != 0){
					sendEmptyMessage(1);
				}
				break;
			case 3:
				finish();
				break;
				default:
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("activity_login"));
		headText = findViewById(getViewId("sm_login_text_head"));
		secondText = findViewById(getViewId("sm_login_text_second"));
		loadingView = findViewById(getViewId("sm_login_loading_view"));
		loadingView.setVisibility(View.INVISIBLE);
		loginApi = new LoginApi(getApplicationContext());
		checkLoginState();
	}
	private void checkLoginState(){
		try{
			if(loginApi.isCloudSyncSupport(this)){
				 if(LoginApi.isCloudLogin(this)){
					headText.setText(getStringId("sm_account_logining"));
					secondText.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
					// The provider call runs off the main thread; its bundle comes back as message
					// 1 after a one-second delay.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Bundle result = null;
							try {
								result = loginApi.requestOAuth(LoginActivity.this, state, 1001);
								// null: the account screen was opened and answers through
								// onActivityResult.
								if(result == null) return;
							} catch (Exception e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							msg.obj = result;
							msg.what = 1;
							handler.sendMessageDelayed(msg, 1000);
						}
					}).start();
				 }else{
					 headText.setText(getStringId("sm_account_not_login"));
					 secondText.setVisibility(View.VISIBLE);
					 secondText.setText(getStringId("sm_account_to_login"));
					 loadingView.setVisibility(View.VISIBLE);
					 // Not signed in: after one second, message 2 opens the provider's account
					 // screen for an interactive login.
					 handler.sendEmptyMessageDelayed(2, 1000);
				 }
			}else{
				showUnsupportedDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void showUnsupportedDialog() {
		// A new dialog is built unless one is already showing; in that case show() is called on
		// the existing one.
		if (dialog == null || !dialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			// The dialog cannot be cancelled, so the confirm button is the only way out, and it
			// reports failure before finishing.
			builder.setMessage(getStringId("sm_unsupport_info")).setNegativeButton(getStringId("sm_confirm"), new DialogInterface.OnClickListener() 
			{
						public void onClick(DialogInterface dialog, int id) {
							UserManager.getInstance().userloginFail(LoginActivity.this, "登录失败.");
							LoginActivity.this.dialog.dismiss();
							LoginActivity.this.finish();
						}
					}).setCancelable(false);
			dialog = builder.create();
		}
		dialog.show();
	}
	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		Logger.log("BlankActivity", "onActivityResult result = " + result + "  request = " + request);
		final String ERROR_MESSAGE = "登录失败.";
		// Only request code 1001 is handled, the code both request paths pass. Result 300 with a
		// matching state and a non-empty code is the only success. Every other outcome, including
		// 300 with a wrong state or an empty code, reaches the failure report below.
		if(request == 1001){
			if(result == 300){
				String retState = data.getStringExtra("state");
				if(!TextUtils.isEmpty(retState) && state.equals(retState)){
					String code = data.getStringExtra("code");
					if(!TextUtils.isEmpty(code)){
						String nickname = data.getStringExtra("nickname");
						headText.setText(getString(getStringId("sm_account_login"),nickname));
						secondText.setVisibility(View.GONE);
						handler.sendEmptyMessageDelayed(3,1000);
						UserManager.getInstance().userLoginSuccess(code);
						return;
					}
				}
			}else{
				// RESULT_CANCELED shows the cancel text, but it is still reported as a failure.
				if(result == RESULT_CANCELED){
					headText.setText(getStringId("sm_account_login_cancel"));
					secondText.setText(getStringId("sm_account_login_info")); 
					secondText.setVisibility(View.VISIBLE);
				}else{
					headText.setText(getStringId("sm_account_login_fail"));
					secondText.setVisibility(View.GONE);
				}
			}
			UserManager.getInstance().userloginFail(this, ERROR_MESSAGE);
			handler.sendEmptyMessageDelayed(3,1000);
		}
	}
	/**
	 * These helpers look resources up by name at runtime, so the layout, views and strings must
	 * exist under these names in the host package; getIdentifier gives 0 for a missing name.
	 */
	private int getStringId(String name) {
        return getResources().getIdentifier(name, "string", getPackageName());
    }
    private int getViewId(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }
    private int getLayoutId(String name) {
        return getResources().getIdentifier(name, "layout", getPackageName());
    } 
  
}
