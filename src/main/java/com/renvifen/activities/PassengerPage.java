/*
 * Shows the passenger home screen and sends each button press to PassengerMap, or to a share
 * chooser, with extras chosen per button. onCreate and onResume both stop the screen when the
 * saved settings say the user has exited or is not logged in, and both apply the saved language
 * first. onResume restarts the activity when that language differs from the locale captured in
 * onCreate. It also restores the visibility toggle from key_cansee and holds a screen wake lock
 * until onStop. AppConfig.appType picks the title, which texts are shown and which buttons get
 * listeners.
 */
package com.renvifen.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.Helper;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.R;
import com.renvifen.models.AppConfig;

import java.util.Locale;

public class PassengerPage extends Activity {

	public Context context = null;
	public Activity activity = null;

	/**
	 * Settings wrapper created in onCreate and created again on every resume that does not
	 * restart, so appset.config is reread each time.
	 */
	HelperSetting appset = null;
	boolean cansee = false;
	private Debugger debugger;
	
	ToggleButton toggleButton = null;
	AsyncTask<String, String, String> mTask = null;
	public Locale locale;
	/**
	 * Created and acquired in onResume and released in onStop, so it is held only while the screen
	 * is visible.
	 */
	PowerManager.WakeLock wakeLock;
	ActionBar actionBar;
	boolean first = true;
    Looper looper;
	boolean mbound = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Helper.setLanguage(this);
		// Runs before setContentView, so a closed or logged-out session finishes without building
		// the layout.
		if (HelperSetting.exited(this) || !HelperSetting.logined(this)){
			finish();
			return;
		}
		// The locale is captured after Helper.setLanguage has applied the saved language. onResume
		// compares against it to detect a language change.
		locale = Locale.getDefault();
		setContentView(R.layout.activity_passenger_page);
        
		setTitle(R.string.app_name);
        if(AppConfig.appType==2){
		  setTitle(R.string.app_name_van);
	      ((TextView)findViewById(R.id.textView2)).setText(R.string.PassText2);
	      ((TextView)findViewById(R.id.textView3)).setText(R.string.PassTaxiText22);
        }
        if(AppConfig.appType==3){
    		setTitle(R.string.app_name_mini);
   	      findViewById(R.id.textView2).setVisibility(View.GONE);
   	      findViewById(R.id.textView3).setVisibility(View.GONE);
        }
        
		// Uses the static form because appset is only created on the next line.
		HelperSetting.saveSetting(this, R.string.key_mapon, 0);
		appset = new HelperSetting(this);
		
		context = this;
		activity = this;
		toggleButton = (ToggleButton) findViewById(R.id.btnCansee);
		setButton();
		appset.saveSetting(R.string.key_exit, 0);
		appset.saveSetting(R.string.key_btnHome, 0);
		// Each new instance starts visible; onResume then reads this value back, so the toggle
		// begins checked.
		appset.saveSetting(R.string.key_cansee, 1);
        
		// The setup above still runs before finish, so the saved settings are reset even for this
		// app type.
		if(AppConfig.appType==4)
			finish();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}

	@Override
	protected void onResume() {
		boolean mfound = false;
		
		super.onResume();
		// Reset on each resume, as onCreate also does.
		appset.saveSetting(R.string.key_btnHome, 0);
		if (HelperSetting.exited(this) || !HelperSetting.logined(this)){
			finish();
			return;
		}
		
        Helper.setLanguage(this);
		// Helper.setLanguage may have changed the default locale since onCreate. For example, if
		// the locale was captured as English and is now French, a fresh instance is started so the
		// layout is built again with French strings.
		if (!this.locale.equals(Locale.getDefault())){				     						
		    Intent refresh = new Intent(this, this.getClass());
		    startActivity(refresh);
		    finish();
		}else{
		    looper = Looper.myLooper();
            // Only a stored 1 gives true; any other value gives false, because mfound is never
            // changed from false.
            cansee = (HelperSetting.getInt(context, R.string.key_cansee, 1)==1 ? true : mfound);
		    // When this changes the checked state, the listener set in setButton writes the same
		    // value back to key_cansee.
		    toggleButton.setChecked(cansee);
		    
			appset = new HelperSetting(this);
            
			// With key_preventSleep at 1 (the default), a resume without a held lock creates and
			// acquires one. onStop releases it.
			if(HelperSetting.getInt(this, R.string.key_preventSleep, 1) == 1 && (wakeLock == null || !wakeLock.isHeld())){
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        	    wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Map");
        	    wakeLock.acquire();
			}

			// Built from the freshly created appset, for example "Name (Phone Number: 555)", with
			// the label taken from string resources.
			String name = (appset.config.name + " (" + getString(R.string.PhoneNumber) + ": " + appset.config.login + ")");
		    ((TextView)findViewById(R.id.txtName)).setText(name); 
		}
	}
    
	@Override
    public void onStop() {
        try{
    		// Created before anything can throw, so the catch block always has a debugger to write
    		// to.
    		debugger = new Debugger(context, getClass().getName());
        	super.onStop();
    		// Cancelled with interruption allowed, so a running task is stopped when the screen is
    		// no longer visible.
    		if(mTask!=null)
    		    mTask.cancel(true); 
    		
    		if(wakeLock!=null)
    		if(wakeLock.isHeld())
    			wakeLock.release();
        } catch (Exception er){
            debugger.write(er);
        }
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  // Applies the saved language again, since a configuration change can bring back the system
	  // locale.
	  Helper.setLanguage(this);
	}
	@Override
	public void onDestroy() {
		 try{
		   super.onDestroy();
		   HelperSetting.getInt(context, R.string.key_cansee, 1);
	 		  Debug.stopMethodTracing();		 
		 } catch (Exception er){
				debugger = new Debugger(this, getClass().getName());
				debugger.write(er);
		 }
	}
		 
	private void setButton(){
		findViewById(R.id.btnCall).setOnClickListener (new View.OnClickListener(){
			public void onClick(View v){
				// Each button keeps its own press counter in settings; a stored 2 becomes 3 before
				// PassengerMap is opened with no extras.
				HelperSetting.saveSetting(context, "btnMap", HelperSetting.getInt(context, "btnMap", 0) + 1);
				Intent intent = new Intent(activity, PassengerMap.class);
				startActivity(intent);
			}
		});			

		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
                // Stores 1 or 0 so onResume can restore the toggle later.
                if (isChecked){
					HelperSetting.saveSetting(context, R.string.key_cansee, 1);
                }else
					HelperSetting.saveSetting(context, R.string.key_cansee, 0);
			}
		});

		findViewById(R.id.btnRecom).setOnClickListener (new View.OnClickListener(){
			public void onClick(View v){
				HelperSetting.saveSetting(context, "btnreff", HelperSetting.getInt(context, "btnreff", 0) + 1);
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ShareSubject));
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.ShareText));
				activity.startActivity(Intent.createChooser(sendIntent, getString(R.string.Sharevia)));
			}
		});
		// With appType 3 these three buttons get no listeners, so tapping them does nothing.
		if(AppConfig.appType!=3){
			findViewById(R.id.btnFlag).setOnClickListener (new View.OnClickListener(){
				public void onClick(View v){
					HelperSetting.saveSetting(context, "btnFlag", HelperSetting.getInt(context, "btnFlag", 0) + 1);
					Intent intent = new Intent(activity, PassengerMap.class);
					// Passed as a char extra, so PassengerMap has to read it as a char and not as
					// a string.
					intent.putExtra("init", 'F');
					startActivity(intent);
				}
			});			

			findViewById(R.id.btnList).setOnClickListener (new View.OnClickListener(){
				public void onClick(View v){
					HelperSetting.saveSetting(context, "btnList", HelperSetting.getInt(context, "btnList", 0) + 1);
					Intent intent = new Intent(activity, PassengerMap.class);
					// The list mode opens PassengerMap with flaguserid -1 and Flaglist 0, and with
					// no "init" extra.
					intent.putExtra("operate", "flag");
					intent.putExtra("flaguserid", -1);
					intent.putExtra("Flaglist", 0);
					startActivity(intent);
				}
			});

			findViewById(R.id.btnWalkie).setOnClickListener (new View.OnClickListener(){
				public void onClick(View v){
					HelperSetting.saveSetting(context, "btnWalkie", HelperSetting.getInt(context, "btnWalkie", 0) + 1);
					Intent intent = new Intent(activity, PassengerMap.class);
					intent.putExtra("init", 'W');
					startActivity(intent);
				}
			});
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return Helper.createOptionsMenu(this, menu, actionBar);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    return Helper.onOptionsItemSelected(this, item);
	}    
}
