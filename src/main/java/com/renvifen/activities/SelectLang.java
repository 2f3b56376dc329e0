/*
 * Language picker: tapping a row saves the code at that row's index in the lancode array and
 * applies it as the locale, then asks whether to restart. Yes schedules Main to open half a second
 * later through AlarmManager, saves the exit setting and closes. No only clears ShareObj's list
 * and closes. Errors in these steps are swallowed.
 */
package com.renvifen.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.renvifen.db.model.ShareObj;
import com.renvifen.helpers.Helper;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.Main;
import com.renvifen.mapchat.R;
import com.renvifen.ui.BaseCompatActivity;

import java.util.Locale;

public class SelectLang extends BaseCompatActivity {

	ActionBar actionBar;
	boolean fromMap = false;
	
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		try {
			fromMap = this.getIntent().getBooleanExtra("MAP", false);
			setContentView(R.layout.activity_select_lang);
			this.loadToolbar();
		
			((ListView) findViewById(R.id.list_lang)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						setLanguage(position);
						restartDialog();
					} catch (Exception ex) { }
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * poss indexes the lancode array; an index outside it throws, and the click handler swallows
	 * the exception, so no dialog appears.
	 */
	public void setLanguage(int poss) {
		Resources resource = getResources();
		String localName = resource.getTextArray(R.array.lancode)[poss].toString();
		HelperSetting.saveSetting(this, R.string.key_language, localName);
		// The saved code and HelperSetting.defLoc go into Helper.getLoc, and the Locale it returns
		// becomes both the JVM default and the resources' configuration locale.
		Locale myLocale = Helper.getLoc(HelperSetting.defLoc, localName);
		Configuration config = resource.getConfiguration();
		Locale.setDefault(myLocale);
		config.locale = myLocale;
		resource.updateConfiguration(config, resource.getDisplayMetrics());
	}

	/**
	 * Both dialog answers end here, so the ShareObj list is cleared before the activity closes
	 * either way.
	 */
	private void fin() {
		try {
			ShareObj.clearList();
			finish();
		} catch (Exception e) {
		}
	}

	private void restart() {
		try {
			PendingIntent intent = PendingIntent.getActivity(SelectLang.this, 123456, new Intent(SelectLang.this, Main.class),
					Helper._FLAG());
			AlarmManager alm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
			// The RTC alarm fires 500 ms after the current wall-clock time; without an alarm
			// service no relaunch is scheduled, but the exit setting is still saved and the page
			// still closes.
			if (alm != null) alm.set(AlarmManager.RTC, System.currentTimeMillis() + 500, intent);
			HelperSetting.saveSetting(this, R.string.key_exit, 1);
			fin();
		} catch (Exception e) {
		}
	}

	private void restartDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.RestartQuestion)
				.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						fin();
					}
				}).setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						restart();
					}
				})

				.show();
	}
}
