package com.renvifen.constants;

import android.content.Context;

import com.google.android.gms.ads.AdView;

public class HelperMob {
	/** A new banner view for the context. */
	public static AdView newADView(Context context) {
		return new AdView(context);
	}
}
