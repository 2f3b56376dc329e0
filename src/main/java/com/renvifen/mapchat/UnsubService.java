package com.renvifen.mapchat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvifen.db.DBShare;
import com.renvifen.helpers.HelperSetting;

/**
 * The "stop receiving" action of a marker notification (extras PUID owner, PTID marker time):
 * records this user as not following the marker, so GCMIntentService holds back its next ones.
 */
public class UnsubService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DBShare db = new DBShare(this);
		db.unsub(HelperSetting.getLong(this, R.string.key_IDuser, 0),
				intent.getLongExtra("PUID", 0), intent.getLongExtra("PTID", 0));
		db.close();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
