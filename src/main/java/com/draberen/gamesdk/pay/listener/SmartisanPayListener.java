package com.draberen.gamesdk.pay.listener;

/**
 * Implemented by the game. status is "ok" or "pending" with the order as reason, or "fail" with a
 * message.
 */
public interface SmartisanPayListener {
	void onPayResult(String status, String reason);
}
