package com.android.adsymp.core;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * For AsGpsHelper methods, first check to see if the Google Play Services jar
 * is available
 * If so, reflect Google Play Services code
 * Do not crash if GPS is not found
 * Use a Listener callback pattern so developers can chain their initializing code.
 */
public class ASGpsHelper {
    public static final int GOOGLE_PLAY_SUCCESS_CODE = 0;
    private static final String TAG = "ASGpsHelper";
    private static String GPlayServicesUtilClassName = "com.google.android.gms.common.GooglePlayServicesUtil";
    private static String GAdvertisingIdClientClassName = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
    private static String GAdvertisingIdClientInfoClassName = "com.google.android.gms.ads.identifier.AdvertisingIdClient$Info";

    /**
     * Used to respond to the completion of tasks that need Google Play Services (GSP) but might be run asynchronously.
     * Clients can ensure that their GSP task do not execute prematurely by executing them inside the callback.
     */
    public interface AsGpsHelperListener {
        /**
         * May never be called if the task's weak reference to the listener is cleared first, so
         * the caller must keep its own reference to the listener until the callback arrives.
         */
        public void onFetchAdInfoCompleted();
    }

    /**
     * Uses reflection to deal with the reality that many apps do not have access to the GPS library.
     */
    static boolean isGpsAvailable(Context context) {
        boolean isGpsAvailable = true;

        // Any failure, such as a missing class or method or a non-Integer result, counts as
        // unavailable instead of crashing.
        try
        {
            Class<?> gPlayServicesUtilClass = Class.forName(GPlayServicesUtilClassName);
            Method isGooglePlayServicesAvailableMethod = methodReflector(gPlayServicesUtilClass, "isGooglePlayServicesAvailable", Context.class);
            Object result = isGooglePlayServicesAvailableMethod.invoke(null, context);
            // A null result is treated as unavailable; only GOOGLE_PLAY_SUCCESS_CODE counts as
            // success.
            if (result != null && (Integer) result == GOOGLE_PLAY_SUCCESS_CODE) {
                isGpsAvailable = true;
            } else {
                isGpsAvailable = false;
            }
        } catch (Exception e) {
            isGpsAvailable = false;
        }

        return isGpsAvailable;
    }

    /**
     * Reads only the cached value and never starts a fetch; it is null until a fetch has stored an
     * id.
     */
    static String getAdvertisingId(Context context) {
        String advertisingId = null;

        if(isGpsAvailable(context)) {
            advertisingId = ASUserInfo.getAndroidIfa(context);
        }

        return advertisingId;
    }

    /**
     * @return Optout value, false if Google Play Services is not available.
     */
    public static boolean isLimitAdTrackingEnabled(Context context) {
        boolean isLimitAdTrackingEnabled = false;
        if(isGpsAvailable(context)) {
            isLimitAdTrackingEnabled = ASUserInfo.getOptOut(context);
        }

        return isLimitAdTrackingEnabled;
    }

    /**
     * The listener must be non-null here. It runs synchronously when the fetch is skipped,
     * otherwise later from onPostExecute.
     */
    public static void asyncFetchAdvertisingInfoIfNotCached(Context context, AsGpsHelperListener asGpsHelperListener) {
        // The fetch is skipped only when both keys are stored. If a fetch stored a null id, the id
        // key is absent, so every call fetches again.
        if(!isGpsAvailable(context) || ASUserInfo.isAndroidIfaAndOptoutPopulated(context)) {
            asGpsHelperListener.onFetchAdInfoCompleted();
            return;
        }

        asyncFetchAdvertisingInfo(context, asGpsHelperListener);
    }

    public static void asyncFetchAdvertisingInfo(Context context) {
        asyncFetchAdvertisingInfo(context, null);
    }

    /**
     * Calls FetchAdvertisingInfoTask, which retrieves Advertising related Ids.
     * After completion, calls the Listener, if any.
     */
    public static void asyncFetchAdvertisingInfo(Context context, AsGpsHelperListener asGpsHelperListener) {
        // When the client class is missing, this returns before any task is created and completes
        // the listener at once.
        if(classFound(GAdvertisingIdClientClassName) == false) {
            if(asGpsHelperListener != null) {
                asGpsHelperListener.onFetchAdInfoCompleted();
            }
            return;
        }
        try {
            FetchAdvertisingInfoTask fetchAdvertisingInfoTask = new FetchAdvertisingInfoTask(context, asGpsHelperListener);
            fetchAdvertisingInfoTask.execute();
        } catch (Exception e) {
            Log.d(TAG, "Error executing FetchAdvertisingInfoTask", e);
            if(asGpsHelperListener != null) {
                asGpsHelperListener.onFetchAdInfoCompleted();
            }
        }
    }

    /**
     * Reflected method used to get AdInfo.getId()
     */
    static String reflectedGetAdvertisingId(Object adInfo, String advertisingId) {
        // The advertisingId argument is the fallback, returned unchanged when reflection fails or
        // getId returns null.
        try {
            Class<?> classAdInfo = Class.forName(GAdvertisingIdClientInfoClassName);
            Method getIdMethod = methodReflector(classAdInfo, "getId");
            Object result = getIdMethod.invoke(adInfo);
            if ((String) result != null) {
                advertisingId = (String) result;

            }
        } catch (Exception e) {
            Log.d(TAG, "Error retrieving AdvertisingId: ", e);
        }

        return advertisingId;
    }

    /**
     * Reflected method used to get AdInfo.isLimitAdTrackingEnabled()
     */
    static boolean reflectedIsLimitAdTrackingEnabled(Object adInfo, boolean isLimitAdTrackingEnabled) {
        // The isLimitAdTrackingEnabled argument is the fallback, returned unchanged on failure or
        // a null result.
        try {
            Class<?> classAdInfo = Class.forName(GAdvertisingIdClientInfoClassName);
            Method isLimitAdTrackingEnabledMethod = methodReflector(classAdInfo, "isLimitAdTrackingEnabled");
            Object result = isLimitAdTrackingEnabledMethod.invoke(adInfo);
            if ((Boolean) result != null) {
                isLimitAdTrackingEnabled = (Boolean) result;
            }
        } catch (Exception e) {
            Log.d(TAG, "Error retrieving AdvertisingId Optout value: ", e);
        }

        return isLimitAdTrackingEnabled;
    }

    static boolean classFound(String fullyQualifiedClassName) {
        boolean classFound;

        try
        {
            Class.forName(fullyQualifiedClassName);
            classFound = true;
        }
        catch(ClassNotFoundException e) {
            classFound = false;
        }

        return classFound;
    }

    /**
     * Looks for a method with the same name and parameters in the class and its superclasses.
     * Private methods are found as well.  So please do not obfuscate code that contains
     * methods we are reflecting.
     * @throws NoSuchMethodException
     */
    static Method methodReflector(Class<?> classToReflect, String methodToCall, Class<?>... arguments) throws NoSuchMethodException {
        // getDeclaredMethod sees one class at a time, so this walks up the superclass chain. The
        // most derived match wins, and parameter types must match exactly.
        for (Class<?> currentClass = classToReflect; currentClass != null; currentClass = currentClass.getSuperclass()) {
            try {
                return currentClass.getDeclaredMethod(methodToCall, arguments);
            } catch (NoSuchMethodException e) {
                continue; // Keep iterating to the next class
            }
        }

        // Reached only after Object has been searched without a match.
        throw new NoSuchMethodException();
    }

    /**
     * Performed in background thread.
     * Populate ASUserInfo with AdvertisingId and OptOut value.
     */
    private static class FetchAdvertisingInfoTask extends AsyncTask {
        /**
         * Weak references keep a pending task from holding a Context or listener alive after the
         * caller is gone.
         */
        private WeakReference<Context> contextWeakReference;
        private WeakReference<AsGpsHelperListener> asGpsHelperListenerWeakReference;

        public FetchAdvertisingInfoTask(Context context, AsGpsHelperListener asGpsHelperListener) {
            contextWeakReference = new WeakReference<Context>(context);
            asGpsHelperListenerWeakReference = new WeakReference<AsGpsHelperListener>(asGpsHelperListener);
        }

        /**
         * Fetches the actual AdvertisingId and OptOut status.
         */
        @Override
        protected Object doInBackground(Object... params) {
            try {
                Context context = contextWeakReference.get();
                if (context == null) {
                    // Bail since app has finished before finishing the async task
                    return null;
                }

                // getAdvertisingIdInfo blocks and must not run on the main thread, which is why it
                // sits in doInBackground.
                Class<?> classClientToReflect = Class.forName(GAdvertisingIdClientClassName);
                Method getAdvertisingIdInfoMethod = methodReflector(classClientToReflect, "getAdvertisingIdInfo", Context.class);
                Object adInfo = getAdvertisingIdInfoMethod.invoke(null, context);

                if (adInfo != null) {
                    // The fallbacks are a null id and opt-out false.
                    String advertisingId = reflectedGetAdvertisingId(adInfo, null);
                    boolean isLimitAdTrackingEnabled = reflectedIsLimitAdTrackingEnabled(adInfo, false);
                    // A null id removes the stored id key but still stores the opt-out, so the
                    // pair is not reported as populated.
                    ASUserInfo.setAndroidIfaAndOptout(advertisingId, isLimitAdTrackingEnabled, context);
                }
            } catch (Exception e) {
                // Every failure is swallowed, so onPostExecute still notifies the listener.
                if (ASConstants.DEBUG) {
                    Log.d("ASGpsHelper", "Unable to obtain AdvertisingIdClient.getAdvertisingIdInfo()");
                }
            }

            return null;
        }

        /**
         * After success or failure, call listener (method that executes code required after getting advertisingId)
         */
        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread after both success and failure, because doInBackground never
            // throws.
            AsGpsHelperListener asGpsHelperListener = asGpsHelperListenerWeakReference.get();
            if (asGpsHelperListener != null) {
                asGpsHelperListener.onFetchAdInfoCompleted();
            }
        }
    }
}
