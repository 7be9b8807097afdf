package com.draberen.gamesdk.pay.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class DialogUtil {
	/**
	 * Shows a cancelable progress dialog with message; cancelListener runs when it is cancelled.
	 */
	public static Dialog showProgressDialog(Activity activity, String message,
			DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
