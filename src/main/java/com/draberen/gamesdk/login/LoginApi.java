/*
 * Talks to the account provider package. Content-provider calls check OAuth support and sign-in
 * state and request an authorization code. sendRequest instead launches the provider's account
 * activity for a result. Each request carries the app id read from manifest metadata, the caller's
 * state string, and a sign value built from the package name and the MD5 of the signing
 * certificate. The constructor loads the app id; without it, sendRequest returns -1 and
 * requestOAuth throws.
 */
package com.draberen.gamesdk.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class LoginApi {
	private static final String accountActivity = "com.smartisanos.accounts.AccountsActivity";
	private static final String cloudSyncPackage = "com.smartisanos.cloudsync";
	private static final String originAppTagKey = "smartisan_origin_app_tag";
	private static final String toOauthKey = "to_oauth";
	private static final String appIdKey = "appid";
	private static final String responseTypeKey = "response_type";
	private static final String signKey = "sign";
	public static final String CLOUD_RESPONSE_CODE = "code";
	public static final String CLOUD_RESPONSE_STATE = "state";
	/**
	 * Stays null if reading the manifest metadata throws, which makes sendRequest return -1 and
	 * requestOAuth throw.
	 */
	String appId;
	public LoginApi(Context ctx){
		loadAppId(ctx);
	}
	/**
	 * Returns 0 once the launch is posted to the UI thread, not once it succeeds. A failed
	 * startActivityForResult is only logged, and the caller then gets no reply.
	 */
	public int sendRequest(final Activity ctx,final String state,final int requestCode){
		if(TextUtils.isEmpty(appId)){
			return -1;
		}
		ctx.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				try {
					ComponentName cn = new ComponentName(cloudSyncPackage,accountActivity);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setComponent(cn);
					// NEW_TASK together with CLEAR_TASK starts the account activity in a fresh
					// task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					Bundle b = new Bundle();
					b.putString("origin_app", ctx.getPackageName());
					b.putBoolean(originAppTagKey, true);
					b.putBoolean(toOauthKey, true);
					b.putString(appIdKey, appId);
					b.putString("state", state);
					b.putInt(responseTypeKey, 0);
					b.putString(signKey, MD5.bin2hex(ctx.getPackageName() + getSignatureMd5(ctx)));
					intent.putExtras(b);
					ctx.startActivityForResult(intent, requestCode);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		});
		return 0;
	}
	
	/**
	 * Returns the provider's bundle when its result is 0, otherwise a bundle with result 101. If
	 * the call throws, it starts the interactive request instead and returns null; that reply comes
	 * through onActivityResult.
	 */
	public Bundle requestOAuth(Activity ctx,String state,int requestCode) throws Exception{
		Bundle responseBundle = new Bundle();
		Uri authUri = Uri.parse("content://com.smartisanos.cloudsync.accountcenter");
		if(TextUtils.isEmpty(appId)){
			throw new Exception("appkey is null");
		}
		try {
			Bundle inBundle = new Bundle();
			inBundle.putString("appid", appId);
			inBundle.putString("state", state);
			inBundle.putInt("response_type", 0);
			// sign = SHA-256 of the package name followed by the MD5 of its signing certificate
			inBundle.putString("sign", MD5.bin2hex(ctx.getPackageName() + getSignatureMd5(ctx)));
			Bundle bundle = ctx.getContentResolver().call(authUri,"request_account_oauth",null,inBundle);
			// If call returns null, getInt throws, and that also leads to the interactive fallback
			// below.
			if(bundle.getInt("result") == 0){
				return bundle;
			}
			responseBundle.putInt("result",101);
		} catch (Exception e) {
			e.printStackTrace();
			sendRequest(ctx, state, requestCode);
			return null;
		}
		return responseBundle;
	}
	
	public static boolean isCloudSyncSupport(Context ctx){
		Uri authUri = Uri.parse("content://com.smartisanos.cloudsync.accountcenter");
		try{
			Bundle bundle = ctx.getContentResolver().call(authUri,"request_support_oauth",null,null);
			// Only a provider answer with result 1 counts as supported; a null answer or any
			// exception counts as unsupported.
			if(bundle != null) return bundle.getInt("result",0) == 1;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	private void loadAppId(Context ctx){
		PackageManager pm = ctx.getPackageManager();
    	try {
			ApplicationInfo appInfo =  pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			// Read with get rather than getString, so a numeric manifest value is also accepted
			// and turned into text.
			appId = String.valueOf(appInfo.metaData.get("SMARTISAN_APPID"));
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Each character is, with equal chance, an uppercase letter A-Z or a digit 0-9, drawn from
	 * SecureRandom; a length of 16 gives 16 such characters.
	 */
	public static String getRandomString(int length){
		 String base = "";     
		 Random random = new SecureRandom();     
		 for(int i=0;i<length;i++){
			 if(random.nextBoolean()){
				 base += (char)('A' + random.nextInt(26));
			 }else{
				 base += String.valueOf(random.nextInt(10));
			 }
		 }
		 return base;
	}
	
    /**
     * Scans every installed package for the caller's own entry and hashes its first signature.
     * Returns null when the package is not found.
     */
    static String getSignatureMd5(Context cxt) {
        List<PackageInfo> apps = cxt.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        PackageInfo packageInfo = null;
        byte[] signature = null;
        for (Iterator<PackageInfo> it = apps.iterator(); it.hasNext();) {
        	packageInfo = it.next();
            if (packageInfo.packageName.equals(cxt.getPackageName())) {
                signature = packageInfo.signatures[0].toByteArray();
                break;
            }
        }
        if (signature == null) {
            return null;
        }
        return MD5.toMd5(signature);
    }
    
    /**
     * Same scan as getSignatureMd5, but returns the raw bytes of the first signature.
     */
    private static byte[] getSignature(Context cxt) {
        List<PackageInfo> apps = cxt.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        PackageInfo packageInfo = null;
        for (Iterator<PackageInfo> it = apps.iterator(); it.hasNext();) {
        	packageInfo = it.next();
            if (packageInfo.packageName.equals(cxt.getPackageName())) {
                return packageInfo.signatures[0].toByteArray();
            }
        }
        return null;
    }
    
    /**
     * Reads the boolean result of the provider's sign-in query, defaulting to false when the key
     * is absent.
     */
    public static boolean isCloudLogin(Context context){
    	Uri authUri = Uri.parse("content://com.smartisanos.cloudsync.accountcenter");
    	return context.getContentResolver().call(authUri,"request_account_islogin",null,null).getBoolean("result",false);
    }
}
