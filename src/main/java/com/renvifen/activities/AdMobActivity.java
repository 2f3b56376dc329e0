/*
 * Keeps a static reference to the latest instance, set in both the constructor and onCreate. Each
 * lifecycle callback builds the Debugger lazily if it is still null, so onDestroy can log even
 * when onCreate never created it.
 */
package com.renvifen.activities;

import android.app.Activity;
import android.os.Bundle;

import com.renvifen.constants.HelperMob;
import com.renvifen.helpers.Debugger;

/**
 * Activity that only logs its lifecycle timing and finishes right after creation.
 */
public final class AdMobActivity extends Activity {
	
	public static AdMobActivity mobActivity;
	Debugger d;
	
	public AdMobActivity() {
		mobActivity = this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mobActivity = this;
	    if (d == null) {
	    	d = new Debugger(this, HelperMob.class.getName());
	    }
	    d.timeLog("onCreate");
	    finish();
	}
	
	@Override
	protected void onDestroy() {
	    if (d == null) {
	    	d = new Debugger(this, HelperMob.class.getName());
	    }
	    d.timeLog("onDestroy");
		super.onDestroy();
	}
}
