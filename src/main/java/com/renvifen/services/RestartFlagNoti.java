/*
 * Android service that can be both started and bound. Each start command writes settings: the two
 * notification keys and NewStart are set to 1, OffWork is set to 0, and then the service asks to
 * stop. onCreate starts a background HandlerThread, which onDestroy quits. Bound clients get the
 * service instance through LocalBinder.
 */
package com.renvifen.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.R;

public class RestartFlagNoti extends Service {

	public Context context = null;
	public Service activity = null;
	private final IBinder mBinder = new LocalBinder();
	private Debugger d;
	private HandlerThread thread;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// All clients have unbound with unbindService()
		return true; // Rebind
	}

	@Override
	public void onCreate() {
		// The service is being created
		try {
			d = new Debugger(this, getClass().getName());
			thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
			thread.start();
			this.context = this;
			this.activity = this;
		} catch (Exception e) {
			d.write(e);
		}
	}

	@Override
	public void onDestroy() {
		if (thread != null)
			thread.quit();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			d = new Debugger(this, getClass().getName());
			// The settings are written before stopSelf, so they are saved before the stop request.
			HelperSetting.saveSetting(context, R.string.key_noti0, 1);
			HelperSetting.saveSetting(context, R.string.key_noti1, 1);
			HelperSetting.saveSetting(context, "NewStart", 1);
			HelperSetting.saveSetting(context, "OffWork", 0);
			stopSelf();
			// This log still runs because stopSelf only asks the system to stop the service later.
			d.write("start working");
		} catch (Exception e) {
			d.write(e);
		}
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	public class LocalBinder extends Binder {
		public RestartFlagNoti getService() {
			// Return this service instance so clients can call public methods
			return RestartFlagNoti.this;
		}
	}
}
