/*
 * Reads and writes the app's key-value settings in one private SharedPreferences file named by
 * filename, and assembles the stored login and server fields into an AppConfig. Keys are usually
 * passed as string-resource ids and resolved with getString, so the resource text, not the id, is
 * the stored key. The int-id overloads, the Context-taking statics and the instance methods that
 * use ctx all end in the same String-key readers and writers. Readers catch every exception, while
 * writers commit with apply, which updates the in-memory map at once and writes to disk in the
 * background. The token section stores a messaging token and its flags under literal keys.
 */
package com.renvifen.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.renvifen.mapchat.R;
import com.renvifen.models.AppConfig;

import java.io.IOException;
import java.util.Locale;

public class HelperSetting {
    public static final String filename = "Setting";
    public static Locale defLoc;

    /**
     * Filled by the constructor and replaced by each getAppConfig() call, so a reference taken
     * earlier keeps the older snapshot.
     */
    public AppConfig config = new AppConfig();
    private final Context ctx;

    public HelperSetting(Context appContext) {
        ctx = appContext;
        // Loads the stored configuration at once, so config reflects storage as of construction.
        getAppConfig();
    }

    public static String getString(Context context, int resString, String defString) {
        return getString(context, context.getString(resString), defString);
    }

    public String getString(int resString, String defString) {
        return getString(ctx, ctx.getString(resString), defString);
    }
    public static int getInt(Context context, int resString, int defInt) {
        return getInt(context, context.getString(resString), defInt);
    }

    public int getInt(int resString, int defInt) {
        return getInt(ctx, ctx.getString(resString), defInt);
    }

    public static long getLong(Context context, int resString, long defLong) {
        return getLong(context, context.getString(resString), defLong);
    }

    public static float getFloat(Context context, int resString, float defFloat) {
        try {
            SharedPreferences storage = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            if (storage != null) {
                // Unlike the String, int and long readers, this one returns defFloat when an
                // exception is thrown.
                defFloat = storage.getFloat(context.getString(resString), defFloat);
            }
        } catch (Exception e) {
        }
        return defFloat;
    }

    public long getLong(int resString, long defLong) {
        return getLong(ctx, ctx.getString(resString), defLong);
    }

    public static String getString(Context context, String key, String vDefault) {
        // Stays "" if getSharedPreferences or the lookup throws, so vDefault comes back only when
        // the key is simply missing. A key holding a value of another type makes getString throw
        // ClassCastException, which also ends here with "".
        String result = "";
        try {
            SharedPreferences storage = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            if (storage != null) {
                result = storage.getString(key, vDefault);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static int getInt(Context context, String key, int vDefault) {
        // As in getString, a failure yields 0 rather than vDefault.
        int result = 0;
        try {
            SharedPreferences storage = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            if (storage != null) {
                result = storage.getInt(key, vDefault);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static long getLong(Context context, String key, long vDefault) {
        // Also 0 on failure, for example when the key holds an int written by the int overload of
        // saveSetting.
        long result = 0;
        try {
            SharedPreferences storage = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            if (storage != null) {
                result = storage.getLong(key, vDefault);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static void removeSetting(Context context, int resString) {
        try {
            SharedPreferences storage = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = storage.edit();
            editor.remove(context.getString(resString));
            editor.apply();
        } catch (Exception e) {
        }
    }

    public void removeSetting(int resString) {
        removeSetting(ctx, resString);
    }

    public static void saveSetting(Context context, String key, String value) {
        // Writers, unlike readers, let exceptions reach the caller.
        SharedPreferences storage = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveSetting(Context context, String key, int value) {
        SharedPreferences storage = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void saveSetting(Context context, String key, long value) {
        SharedPreferences storage = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void saveSetting(Context context, int resString, String value) {
        saveSetting(context, context.getString(resString), value);
    }

    public static void saveSetting(Context context, int resString, Long value) {
        // The Long is unboxed and routed to the long writer, so the value is stored with putLong
        // and must be read back with getLong.
        saveSetting(context, context.getString(resString), value);
    }

    public static void saveSetting(Context context, int resString, int value) {
        saveSetting(context, context.getString(resString), value);
    }

    public void saveSetting(int resString, String value) {
        saveSetting(ctx, ctx.getString(resString), value);
    }

    public void saveSetting(int resString, Long value) {
        saveSetting(ctx, ctx.getString(resString), value);
    }

    public void saveSetting(int resString, int value) {
        saveSetting(ctx, ctx.getString(resString), value);
    }

    public static AppConfig getAppConfig(Context context){
        AppConfig result = new AppConfig();
        // Each field falls back to the value a fresh AppConfig already holds, so a missing key
        // leaves AppConfig's own default in place; logined and type fall back to 0 instead.
        result.login = HelperSetting.getString(context, R.string.key_login, result.login);
        result.pw = HelperSetting.getString(context, R.string.key_password, result.pw);
        result.IDUser = HelperSetting.getLong(context, R.string.key_IDuser, result.IDUser);
        // The flag is stored as an int: 1 means true, while 0, a missing key or any other number
        // means false.
        result.logined = HelperSetting.getInt(context, R.string.key_logined, 0) == 1;
        result.type = HelperSetting.getInt(context, R.string.key_type, 0);
        result.name = HelperSetting.getString(context, R.string.key_name, result.name);
        result.email = HelperSetting.getString(context, R.string.key_email, result.email);
        result.phone = HelperSetting.getString(context, R.string.key_phone, result.phone);
        result.backupIP = HelperSetting.getString(context, R.string.key_backupip, result.backupIP);
        result.backupPort = HelperSetting.getInt(context, R.string.key_backupPort, result.backupPort);
        result.serverIP = HelperSetting.getString(context, R.string.key_ServerIP, result.serverIP);
        result.serverPort = HelperSetting.getInt(context, R.string.key_ServerPort, result.serverPort);
        return result;
    }

    /**
     * Uses the same field mapping as the static getAppConfig but assigns into the shared config
     * field; both must change together when fields are added.
     */
    public AppConfig getAppConfig(){
        config = new AppConfig();
        config.login = HelperSetting.getString(ctx, R.string.key_login, config.login);
        config.pw = HelperSetting.getString(ctx, R.string.key_password, config.pw);
        config.IDUser = HelperSetting.getLong(ctx, R.string.key_IDuser, config.IDUser);
        config.logined = HelperSetting.getInt(ctx, R.string.key_logined, 0) == 1;
        config.type = HelperSetting.getInt(ctx, R.string.key_type, 0);
        config.name = HelperSetting.getString(ctx, R.string.key_name, config.name);
        config.email = HelperSetting.getString(ctx, R.string.key_email, config.email);
        config.phone = HelperSetting.getString(ctx, R.string.key_phone, config.phone);
        config.backupIP = HelperSetting.getString(ctx, R.string.key_backupip, config.backupIP);
        config.backupPort = HelperSetting.getInt(ctx, R.string.key_backupPort, config.backupPort);
        config.serverIP = HelperSetting.getString(ctx, R.string.key_ServerIP, config.serverIP);
        config.serverPort = HelperSetting.getInt(ctx, R.string.key_ServerPort, config.serverPort);
        return config;
    }

    public static boolean logined(Context context) {
        return HelperSetting.getInt(context, R.string.key_logined, 0) == 1;
    }

    public static boolean exited(Context context) {
        return HelperSetting.getInt(context, R.string.key_exit, 0) == 1;
    }

    public static boolean homed(Context context) {
        return HelperSetting.getInt(context, R.string.key_btnHome, 0) == 1;
    }

    public static String getDeviceId(Context context) {
        // null is passed as the default so that a missing key can be detected. The first call
        // copies Settings.Secure.ANDROID_ID into storage, and later calls return the stored copy.
        String result = HelperSetting.getString(context, R.string.key_androidid, null);
        if (result == null) {
            result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            saveSetting(context, R.string.key_androidid, result);
        }
        return result;
    }

    public static LatLng getLastLatLng(Context context) {
        return new LatLng(getLat(context), getLng(context));
    }

    public static float getLng(Context context) {
        // Fallback coordinates for when no position has been saved; with getLat they form the
        // default of getLastLatLng.
        return getFloat(context, R.string.key_lastlng, 114.17241f);
    }

    public static float getLat(Context context) {
        return getFloat(context, R.string.key_lastlat, 22.297571f);
    }

    public static void saveSetting(Context context, LatLng latLng) {
        SharedPreferences storage = context.getSharedPreferences(HelperSetting.filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();
        // Coordinates are stored as floats, so the doubles keep only about seven significant
        // digits; getLat and getLng read them back with getFloat from the same keys.
        editor.putFloat(context.getString(R.string.key_lastlat), (float) latLng.latitude);
        editor.putFloat(context.getString(R.string.key_lastlng), (float) latLng.longitude);
        editor.apply();
    }

    public static void saveSetting(Context context, int resString, float value){
        SharedPreferences storage = context.getSharedPreferences(HelperSetting.filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();
        editor.putFloat(context.getString(resString), value);
        editor.apply();
    }

    public static boolean sholdUploadFB(Context context) {
        // Defaults to 1, so uploading counts as enabled until a 0 is stored.
        return HelperSetting.getInt(context, R.string.key_uploadFB, 1) == 1;
    }

    public static boolean sholdUploadWB(Context context) {
        return HelperSetting.getInt(context, R.string.key_uploadWB, 1) == 1;
    }

    /*   Firebase GCM    *************************************************************************/

    private static final String[] TOPICS = {"global", };
    public static class QuickstartPreferences {
        public static final String REGISTRATION_COMPLETE = "registrationComplete";
        public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    }

    public static void sendRegistrationToServer(Context context, String token) {
        try {
            // Only stores the token locally and sets GCMChanged to 1 and GCMRemoved to 0; no
            // network call is made here, and the try block swallows any write failure.
            HelperSetting.saveSetting(context, "GCM", token);
            HelperSetting.saveSetting(context, "GCMChanged", 1);
            HelperSetting.saveSetting(context, "GCMRemoved", 0);
        } catch (Exception e) {
        }
    }

    public static void tokonComplete(Context context, Task<String> task, Debugger debugger) throws IOException {
        // On success, the token is written through the debugger, stored, and passed to
        // subscribeTopics; on failure, only the task's exception is written.
        if (task.isSuccessful()) {
            String token = task.getResult();
            debugger.write("Firebase token: " + token);
            sendRegistrationToServer(context, token);
            subscribeTopics(context, token);
        } else {
            debugger.write(task.getException());
        }
    }

    public static void subscribeTopics(Context context, String token) throws IOException {
    }
}
