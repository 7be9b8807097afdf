package com.draberen.gamesdk.login.listener;

/**
 * Implemented by the game; UserManager hands it the outcome of a login.
 */
public interface SmartisanLoginListener {
	void onLoginSuccess(String code);

	void onLoginFail(String msg);
}
