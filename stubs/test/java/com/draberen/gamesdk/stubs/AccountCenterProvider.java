package com.draberen.gamesdk.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the device's account service (a sign-in service, another app on the phone). Runs
 * register it under content://com.smartisanos.cloudsync.accountcenter with
 * Robolectric.setupContentProvider and set signedIn as the phone's account would be.
 */
public class AccountCenterProvider extends ContentProvider {
	public static final String NICKNAME = "player";
	public boolean signedIn;
	/** The code of the last silent OAuth this service granted. */
	public String lastCode;
	/** Makes the silent OAuth call fail as a broken service would. */
	public boolean oauthBroken;

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle reply = new Bundle();
		if ("request_support_oauth".equals(method)) {
			reply.putInt("result", 1);
		} else if ("request_account_islogin".equals(method)) {
			reply.putBoolean("result", signedIn);
		} else if ("request_account_oauth".equals(method)) {
			if (oauthBroken) {
				throw new IllegalStateException("account service error");
			}
			lastCode = UUID.randomUUID().toString();
			reply.putInt("result", 0);
			reply.putString("state", extras.getString("state"));
			reply.putString("code", lastCode);
			reply.putString("nickname", NICKNAME);
		}
		return reply;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
