/*
 * Static helpers that read defaults through an Android Context: remark strings from a resource
 * array, and the device's ANDROID_ID.
 */
package com.renvifen.helpers;

import android.content.Context;
import android.provider.Settings;

import com.renvifen.mapchat.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefaultValues {
	public static List<String> Remarks(Context ctx){
		// Copying into an ArrayList makes the returned list growable, unlike the fixed-size view
		// from Arrays.asList. The initial capacity of 0 just grows on addAll.
		List<String> r = new ArrayList<String>(0);
		String[] s = ctx.getResources().getStringArray(R.array.defRemarks);
		r.addAll(Arrays.asList(s));
		return r;
	}
	public static String getDeviceId(Context ctx){
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
