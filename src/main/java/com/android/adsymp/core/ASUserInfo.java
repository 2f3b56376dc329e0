/*
 * Gathers device and user identifiers into string maps and keeps identifier values in two
 * preference stores. A UUID sits in the private "UserUUID" preferences. The advertising id and
 * opt-out flag sit in the default shared preferences: setAndroidIfaAndOptout writes them together,
 * and getAndroidIfa, getOptOut and isAndroidIfaAndOptoutPopulated read them back. userInfoHashes
 * and userInfoAll both add the MAC address and its SHA1 when one is available, plus the stored
 * advertising id and a "1"/"0" opt-out flag. Only when no advertising id is stored do they fall
 * back to values based on the Android ID.
 */
package com.android.adsymp.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;

public class ASUserInfo {
    private static final String INSTALLATION = "INSTALLATION";
    private static final String TAG = "ASUserInfo";
    private static final String PREFS_NAME = "UserUUID";
    private static String sID = null;

    /**
     * Returns null until setUUID has stored a value; mode 0 opens the preferences as private to
     * the app.
     */
    public static String getUUID(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);

        return settings.getString("uuid", null);
    }

    public static void setUUID(String uuid, Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("uuid",uuid);
        // commit writes the change to storage before returning, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * Any exception, such as a null service or a missing permission, gives null, and callers then
     * leave out both MAC keys.
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            if (ASConstants.DEBUG) {
                Log.i(TAG, " MacAddress : " + wifiInf.getMacAddress());
            }
            return wifiInf.getMacAddress();
        } catch (Exception e) {
            if (ASConstants.DEBUG) {
                Log.e(TAG, "Cannot get MacAddress");
            }
            return null;
        }
    }

    /**
     * Fails to the empty string rather than null, so userInfoAll still records an "_imei" key on
     * failure.
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDeviceId();
        } catch (Exception e) {
            if (ASConstants.DEBUG) {
                Log.e(TAG, "Cannot get IMEI");
            }
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    /**
     * Gives the literal "android" when the Android ID is null or hashing throws a
     * NullPointerException; otherwise gives the "SHA1" hash of the ID.
     */
    public static String deviceHash(Context context) {
        String deviceId = getDeviceId(context);
        try {
            if (deviceId != null) {
                return ASUtils.hash(deviceId, "SHA1");
            }
        } catch (NullPointerException e) {
            if (ASConstants.DEBUG) {
                Log.e(TAG, e.getMessage());
            }
        }   
        return "android";
    }

    public static HashMap<String, String> userInfoHashes(Context context) {
        HashMap<String, String> userInfo = new HashMap<String, String>();
        String macAddrString = getMacAddress(context);

        if (macAddrString != null) {
            userInfo.put("_macsha1", ASUtils.hash(macAddrString, "SHA1"));
            userInfo.put("_macaddr", macAddrString);
        }

        // The key is stored even when no advertising id is saved, so it maps to null and the check
        // below reads null.
        userInfo.put("_androidifa", getAndroidIfa(context));
        Boolean optOutVal = getOptOut(context);
        // Autoboxing true yields the cached Boolean.TRUE, so this identity test works: a stored
        // true gives "1", and false or a missing key gives "0".
        userInfo.put("_optout", optOutVal == Boolean.TRUE ? "1" : "0");

        if(ASConstants.DEBUG) {
            Log.i(TAG, "Raw Android Idfa : " + userInfo.get("_androidifa"));
            Log.i(TAG, "optOut : " + optOutVal);
        }

        // The device-id fallback runs only when no advertising id is stored.
        if (userInfo.get("_androidifa") == null) {
            userInfo.put("_udid", deviceHash(context));
            if (ASConstants.DEBUG) {
                Log.i(TAG, "Raw UDID : " + getDeviceId(context));
                // The unhashed Android ID enters the map only in debug builds.
                userInfo.put("_rawudid", getDeviceId(context));
            }
        }

        return userInfo;
    }

    /**
     * Adds the stored UUID (possibly null) on top of the fields above; its fallback also adds the
     * raw Android ID as "_dpid" and the IMEI.
     */
    public static HashMap<String, String> userInfoAll(Context context) {
        HashMap<String, String> userInfo = new HashMap<String, String>();
        userInfo.put("_uuid", getUUID(context));
        String macAddrString = getMacAddress(context);

        if (macAddrString != null) {
            userInfo.put("_macsha1", ASUtils.hash(macAddrString, "SHA1"));
            userInfo.put("_macaddr", macAddrString);
        }

        userInfo.put("_androidifa", getAndroidIfa(context));
        Boolean optOutVal = getOptOut(context);
        userInfo.put("_optout", optOutVal == Boolean.TRUE ? "1" : "0");

        if(ASConstants.DEBUG) {
            Log.i(TAG, "Raw Android Idfa : " + userInfo.get("_androidifa"));
            Log.i(TAG, "optOut : " + optOutVal);
        }

        if (userInfo.get("_androidifa") == null) {
            userInfo.put("_dpid", getDeviceId(context));
            userInfo.put("_imei", getIMEI(context));
            userInfo.put("_udid", deviceHash(context));
            if (ASConstants.DEBUG) {
                Log.i(TAG, "Raw UDID : " + getDeviceId(context));
            }
        }

        return userInfo;
    }

    /**
     * @return AndroidIfa saved in Shared Preferences or null
     */
    public static String getAndroidIfa(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("_androidifa", null);
    }

    /**
     * Writes AndroidIfa and OptOut values to Shared Preferences.
     */
    public static void setAndroidIfaAndOptout(String androidIfa, Boolean optout, Context context) {
        // Both values go in one commit. A null androidIfa removes the key, so
        // isAndroidIfaAndOptoutPopulated then stays false, and a null optout throws on unboxing.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("_androidifa", androidIfa).putBoolean("_optout", optout).commit();
    }

    public static boolean isAndroidIfaAndOptoutPopulated(Context context) {
        SharedPreferences dsp = PreferenceManager.getDefaultSharedPreferences(context);
        // ASGpsHelper skips its background fetch when this is true, so both keys must have been
        // written at least once.
        return dsp.contains("_androidifa") && dsp.contains("_optout");
    }

    /**
     * @return The stored value of Advertising.isLimitAdTrackingEnabled
     */
    public static Boolean getOptOut(Context context) {
        // Defaults to false when nothing has been fetched, so "never fetched" looks the same as
        // "not limited".
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("_optout", false);
    }
}
