/*
 * Screen that shows the legal_info layout with its toolbar. On each resume it closes itself if the
 * settings report that the app exited or went home, or that no user is logged in.
 */
package com.renvifen.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.R;
import com.renvifen.ui.BaseCompatActivity;

public class LegalInfoActivity extends BaseCompatActivity {

	boolean fromMap=false;
	
	@Override
	protected void onCreate(Bundle b) {
		try {
			super.onCreate(b);
			setContentView(R.layout.legal_info);
			this.loadToolbar();
			fromMap=this.getIntent().getBooleanExtra("MAP", false);
			TextView lInfo = (TextView) findViewById(R.id.legal_info);
			lInfo.setText("");
		} catch (Exception e) {
			new Debugger(this).write(e);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (HelperSetting.exited(this) || HelperSetting.homed(this) || !HelperSetting.logined(this)) {
			this.finish();
		}
    }
}
