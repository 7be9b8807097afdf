/*
 * A process-wide entry point for the game SDK: getInstance creates one object on first use, and
 * every other method passes its arguments unchanged to the stats agent, UserManager or PayManager
 * singleton. init only starts the stats agent. login, pay and setPlayerData return nothing, so
 * their results reach the caller only through the listeners it supplies.
 */
package com.draberen.gamesdk;

import android.app.Activity;
import android.content.Context;

import com.common.stat.AStatAgent;
import com.draberen.gamesdk.bean.SmartisanPlayerData;
import com.draberen.gamesdk.login.listener.SmartisanLoginListener;
import com.draberen.gamesdk.login.manager.UserManager;
import com.draberen.gamesdk.pay.listener.SmartisanPayListener;
import com.draberen.gamesdk.pay.manager.PayManager;

public class SmartisanApi {
	/**
	 * Version text exposed to callers; nothing in this class reads it.
	 */
	public static final String SDK_VER = "1.5";
	private static SmartisanApi instance = null;
	public static SmartisanApi getInstance(){
		if(instance == null){
			synchronized (SmartisanApi.class){
				instance = new SmartisanApi();
			}
		}
		return instance;
	}
	
    private SmartisanApi() {
    }

	public void init(Activity activity) {
		AStatAgent.init(activity);
	}
    
    public void login(Activity activity, SmartisanLoginListener listener){
    	UserManager.getInstance().userlogin(activity, listener);
    }
    
    public void pay(Activity activity, String userId, String token, String goodsId,
			String goodsName, int goodsPrice, String extraInfo, SmartisanPayListener callback) {
		PayManager.getInstance().pay2(activity, userId, token, goodsId, goodsName, goodsPrice,
				extraInfo, callback);
	}

	public void setPlayerData(Context context, String dataType, String openId,
			SmartisanPlayerData playerData) {
		UserManager.getInstance().setPlayerData(context, dataType, openId, playerData);
	}
}
