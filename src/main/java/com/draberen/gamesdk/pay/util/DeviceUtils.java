/*
 * Collects device identifiers (telephony ID, serial, Android ID, Wi‑Fi MAC) and turns them into
 * MD5 hex keys, caching each in a static field so it is computed once per process. It also offers
 * small helpers: package and manifest lookups, a time‑seeded 8‑digit number, XOR‑plus‑Base64
 * string encoding, UTF‑8 file read/write, and a network check that warns the user. The hidden-file
 * helpers at the end build on the file helpers and a storage path fixed when the class loads.
 */
package com.draberen.gamesdk.pay.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Random;

public class DeviceUtils {

    private static String TAG = "Utils";
    /**
     * Lazily filled caches shared by the getters below; a getter only re-queries while its field
     * is still null.
     */
    private static String cachedDeviceHash = null;
    private static String cachedSerialNo = null;
    private static String cachedAndroidId = null;
    private static String cachedDeviceKey = null;
    private static String cachedMacAddress = null;
    private static String cachedExtra = "";
    private static String cachedImei = null;

    /**
     * 查询包名是否已经安装
     */
    public static boolean isPackageInstalled(Context ctx, String packagename) {
        try {
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(packagename, 0);
            return info != null && packagename.equalsIgnoreCase(info.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getDeviceId2(Context ctx) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) ctx
                    .getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
            if (null == deviceId) {
                deviceId = "";
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return deviceId;
    }

    /**
     * Returns the MD5 digest of the platform-default-charset bytes as 32 upper-case hex
     * characters, or null if hashing fails. For example, digest byte 0xA7 (int -89): (b >>> 4) &
     * 0xf = 0xA gives 'A' and b & 0xf = 7 gives '7', so "A7".
     */
    public static String hashHex(String input) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        try {
            byte[] bytes = input.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            bytes = md.digest();
            int j = bytes.length;
            char[] chars = new char[j * 2];
            int k = 0;
            for (int i = 0; i < bytes.length; i++) {
                byte b = bytes[i];
                chars[k++] = hexDigits[b >>> 4 & 0xf];
                chars[k++] = hexDigits[b & 0xf];
            }
            return new String(chars);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns null if called first with a null context. Once a hash is stored, later calls return
     * it without touching the context.
     */
    public static String getImeiHash(Context context) {
        try {
            if (cachedDeviceHash == null && context != null) {
                cachedDeviceHash = hashHex(getDeviceId2(context))
                        .toLowerCase();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return cachedDeviceHash;
    }

    public static String getSerialNo() {
        if (cachedSerialNo == null) {
            try {
                // Calls the static SystemProperties.get by reflection; the receiver passed to
                // invoke is ignored for a static method. Failures, including Errors such as
                // linkage errors, cache "" so the lookup is not retried.
                Class clazz = Class.forName("android.os.SystemProperties");
                Method getSerial = clazz.getMethod("get", String.class);
                cachedSerialNo = (String) getSerial.invoke(clazz, "ro.serialno");
            } catch (Exception e) {
                Logger.logException(TAG, e);
                cachedSerialNo = "";
            } catch (Error e) {
                Logger.logException(TAG, e);
                cachedSerialNo = "";
            }
        }
        return cachedSerialNo;
    }

    public static String getAndroidId(ContentResolver cr) {
        if (cachedAndroidId == null) {
            cachedAndroidId = android.provider.Settings.System.getString(cr, "android_id");
        }
        return cachedAndroidId;
    }

    /**
     * Hashes the telephony ID, serial and Android ID joined in that order; a null Android ID is
     * appended as the text "null". Any failure caches "", which is non-null, so the key is never
     * recomputed in this process.
     */
    public static String getDeviceKey(Context context) {
        try {
            if (cachedDeviceKey == null) {
                cachedDeviceKey = hashHex(
                        getDeviceId2(context) + getSerialNo() + getAndroidId(context.getContentResolver())
                ).toLowerCase();
            }
        } catch (Exception e) {
            cachedDeviceKey = "";
            Logger.logException(TAG, e);
        } catch (Error e) {
            cachedDeviceKey = "";
            Logger.logException(TAG, e);
        }
        return cachedDeviceKey;
    }

    public static String getMacAddress2(Context context) {
        // A null MAC result leaves the cache null, so the Wi‑Fi service is queried again on the
        // next call.
        if (null == cachedMacAddress) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            cachedMacAddress = wifiInfo.getMacAddress();
        }
        return cachedMacAddress;
    }

    /**
     * Produces an 8-digit, zero-padded decimal string from a Random seeded with the current time
     * in milliseconds, so calls within the same millisecond yield the same value.
     */
    static public String generateRandomNumber() {
        String ret = "";
        Date d = new Date();

        long a = new Random(d.getTime()).nextLong();
        // Taking the remainder keeps l within 0 to 99,999,999; the branches then pad to 8
        // characters, e.g. l = 42 becomes "00000042".
        long l = Math.abs(a) % 100000000;

        if (l < 10) {
            ret = "0000000" + l;
        } else if (l < 100) {
            ret = "000000" + l;
        } else if (l < 1000) {
            ret = "00000" + l;
        } else if (l < 10000) {
            ret = "0000" + l;
        } else if (l < 100000) {
            ret = "000" + l;
        } else if (l < 1000000) {
            ret = "00" + l;
        } else if (l < 10000000) {
            ret = "0" + l;
        } else {
            ret = "" + l;
            // Here l has exactly 8 digits, so the substring keeps the whole number.
            ret = ret.substring(ret.length() - 8);
        }

        return ret;
    }

    /**
     * XORs each content byte with the key char at i mod key length, keeping the low 8 bits, then
     * emits URL-safe Base64 without padding or line breaks. Example: key "ab", content "cd" gives
     * 0x63^0x61 = 0x02 and 0x64^0x62 = 0x06. An empty key with non-empty content throws on the
     * modulo, is logged, and "" is returned.
     */
    public static String xorEncode(String key, String content) {
        String ret = "";
        try {
            char[] keyB = new char[key.length()];

            for (int i = 0; i < key.length(); i++) {
                keyB[i] = key.charAt(i);
            }

            byte[] content_src = content.getBytes();
            // The XOR writes back into the same array returned by getBytes.
            byte[] content_enc = content_src;

            for (int i = 0; i < content_src.length; i++) {
                content_enc[i] = (byte) (content_src[i] ^ keyB[i % keyB.length]);
            }

            ret = Base64.encodeToString(content_enc, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return ret;
    }

    /**
     * Inverse of xorEncode with the same key: Base64-decode with the same flags, XOR again, decode
     * the bytes with the default charset. Unlike the encoder, nothing is caught here, so bad
     * Base64 or an empty key propagates an exception.
     */
    public static String xorDecode(String key, String content) {

        char[] keyB = new char[key.length()];

        for (int i = 0; i < key.length(); i++) {
            keyB[i] = key.charAt(i);
        }

        byte[] content_enc = Base64.decode(content, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        byte[] content_dec = content_enc;

        for (int i = 0; i < content_enc.length; i++) {
            content_dec[i] = (byte) (content_enc[i] ^ keyB[i % keyB.length]);
        }

        return new String(content_dec);
    }

    /**
     * Reads a value from the app's manifest meta-data and returns its toString form, or "" when
     * the key is absent or the lookup fails.
     */
    public static String getMetaData(Context ctx, String key) {
        String ret = "";
        try {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && null != appInfo.metaData
                    && null != appInfo.metaData.get(key)) {
                ret = ret + appInfo.metaData.get(key).toString();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return ret;
    }

    /**
     * Returns 0 if the package lookup fails or yields nothing.
     */
    public static int getVersionCode(Context ctx) {
        int ret = 0;
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            if (info == null) {
                return ret;
            } else {
                return info.versionCode;
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return ret;
    }

    /**
     * Returns "" on lookup failure, but the manifest's versionName itself may be null.
     */
    public static String getVersionName(Context ctx) {
        String ret = "";
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            if (info == null) {
                return ret;
            } else {
                return info.versionName;
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return ret;
    }

    /**
     * Needs a Context that can show a Toast; when there is no available active network, the user
     * is shown a short message before false is returned.
     */
    public static boolean checkNetwork(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                return true;
            }
        }
        Toast.makeText(ctx, "无法连接到网络，请检查您的手机网络设置！", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Returns "" when the file is missing or reading fails. The buffer is sized from the file
     * length and filled with a single read call, then decoded as UTF-8.
     */
    public static String readFileText(File file) {
        String ret = "";
        FileInputStream fis = null;
        try {
            if (!file.exists()) {
                return ret;
            }
            fis = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            fis.read(buffer);
            ret = new String(buffer, 0, buffer.length, "UTF-8");
            // Closing here and nulling the reference keeps the finally block from closing the
            // stream a second time.
            fis.close();
            fis = null;
        } catch (Exception e) {
            Logger.error("getFileContent", e.toString());
        } finally {
            try {
                if (null != fis) {
                    fis.close();
                    fis = null;
                }
            } catch (Exception e) {
                Logger.error("getFileContent", e.toString());
            }
        }
        return ret;
    }

    /**
     * Empty or null content is skipped with a warning, so an existing file is left unchanged;
     * otherwise the file is overwritten with the UTF-8 bytes.
     */
    public static void writeFileText(String content, File file) {
        if (TextUtils.isEmpty(content)) {
            Logger.warn("Warning! content is empty!");
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            byte[] buffer = content.getBytes("UTF-8");
            fos.write(buffer, 0, buffer.length);
            fos.close();
            fos = null;
        } catch (Exception e) {
            Logger.error("saveFile", e.toString());
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                    fos = null;
                }
            } catch (Exception e) {
                Logger.error("saveFile", e.toString());
            }
        }
    }

    /**
     * Subscription counts exist only from API 22, so older devices always report false.
     */
    @SuppressLint("NewApi")
    public static boolean hasMultipleSims(Context context) {
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager =
                    (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            if (null != subscriptionManager) {
                ret = subscriptionManager.getActiveSubscriptionInfoCount() > 1;
            }
        }
        return ret;
    }

    /**
     * Tries the static TelephonyManager.getDefault by reflection, using the slot‑0
     * getDeviceId(int) overload when more than one subscription is active. A null result or any
     * exception falls back to getDeviceId2, whose "" result is non-null and so is cached
     * permanently.
     */
    public static String getReflectedDeviceId(Context ctx) {
        if (null == cachedImei) {
            try {
                Class clazz = Class.forName("android.telephony.TelephonyManager");
                Method getDefaultTm = clazz.getMethod("getDefault");
                Object tm = getDefaultTm.invoke(clazz);
                if (hasMultipleSims(ctx)) {
                    Method getDeviceId = clazz.getMethod("getDeviceId", int.class);
                    cachedImei = (String) getDeviceId.invoke(tm, 0);
                } else {
                    Method getDeviceId = clazz.getMethod("getDeviceId");
                    cachedImei = (String) getDeviceId.invoke(tm);
                }
                if (null == cachedImei) {
                    cachedImei = getDeviceId2(ctx);
                }
            } catch (Exception e) {
                cachedImei = getDeviceId2(ctx);
            }
        }
        return cachedImei;
    }

    /**
     * Resolved once when the class is initialised, so a later change in external storage location
     * is not seen.
     */
    private static final String sdCardPath = Environment.getExternalStorageDirectory().getPath();

    /**
     * Returns "" if the hidden file does not exist; writeSmuid ignores empty values, so the pair
     * round-trips only non-empty strings.
     */
    public static String readSmuid() {
        File file = new File(sdCardPath, ".smuid");
        return DeviceUtils.readFileText(file);
    }

    public static void writeSmuid(String smuid) {
        File file = new File(sdCardPath, ".smuid");
        DeviceUtils.writeFileText(smuid, file);
    }
}
