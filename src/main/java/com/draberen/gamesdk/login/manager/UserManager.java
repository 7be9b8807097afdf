/*
 * Links the game to login and stats. userlogin stores the game's listener and starts
 * LoginActivity, and userLoginSuccess and userloginFail pass their result to whatever listener is
 * stored. setPlayerData turns the player's role into one stats event. The instance is shared, and
 * only the most recent listener is kept.
 */
package com.draberen.gamesdk.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.common.stat.AStatAgent;
import com.draberen.gamesdk.activity.LoginActivity;
import com.draberen.gamesdk.bean.SmartisanPlayerData;
import com.draberen.gamesdk.login.listener.SmartisanLoginListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the game's login listener while LoginActivity runs, and sends the player's data to the
 * stats agent.
 */
public class UserManager {
	private static UserManager instance = null;
	/**
	 * Replaced by each userlogin and never cleared; before the first login it is null and results
	 * are dropped.
	 */
	private SmartisanLoginListener loginListener;

	public static UserManager getInstance(){
		if(instance == null){
			synchronized (UserManager.class){
				instance = new UserManager();
			}
		}
		return instance;
	}

	private UserManager() {
	}

	public void userlogin(Activity activity, SmartisanLoginListener listener) {
		loginListener = listener;
		// The listener is stored before the screen starts, so a result from that screen finds it
		// in place.
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	public void userLoginSuccess(String code) {
		if (loginListener != null) {
			loginListener.onLoginSuccess(code);
		}
	}

	public void userloginFail(Activity activity, String msg) {
		if (loginListener != null) {
			loginListener.onLoginFail(msg);
		}
	}

	/**
	 * One stats event named by dataType, with the openId and the player's fields as its values.
	 */
	public void setPlayerData(Context context, String dataType, String openId,
			SmartisanPlayerData playerData) {
		// playerData must not be null, since every getter is read. The values go under fixed keys;
		// for example, roleId "r7" is logged as roleId=r7.
		Map<String, String> values = new HashMap<String, String>();
		values.put("openId", openId);
		values.put("roleId", playerData.getRoleId());
		values.put("roleName", playerData.getRoleName());
		values.put("roleLevel", playerData.getRoleLevel());
		values.put("serverId", playerData.getServerId());
		values.put("serverName", playerData.getServerName());
		AStatAgent.onEvent(context, dataType, values);
	}
}
