package com.renvifen.services;

import android.app.NotificationManager;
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

public class StopNotification extends Service{

	private Debugger debugger;

	private HandlerThread thread;

	/**
	 * A variable to maintain context
	 */
	public Context context = null;

	/**
	 * A variable to maintain current activity
	 */
	public Service activity = null;

	/**
	 * Class that implements binder service
	 */
	public class LocalBinder extends Binder {
		public StopNotification getService() {
			return StopNotification.this;
		}
	}

	/**
	 * Return the communication channel to the service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Override the service onCreate
	 */
	@Override
	public void onCreate() {
		try {
			debugger = new Debugger(this,getClass().getName());

			thread = new HandlerThread(
					"ServiceStartArguments",
					Process.THREAD_PRIORITY_BACKGROUND
					);

			thread.start();

			// Once created, context and activity both refer to this service itself.
			this.context = this;
			this.activity = this;

		} catch (Exception e) {
			debugger.write(e);
		}
	}

	@Override
	public void onDestroy() {
		if (thread != null)
			thread.quit();
		super.onDestroy();
	}

	/**
	 * Clears the notification setting for the given type, cancels the notification and stops the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try
		{
			debugger = new Debugger(this,getClass().getName());
			// A missing "type" extra counts as 0; any other value clears key_noti1 instead.
			int type=intent.getIntExtra("type", 0);
			if(type==0)
				HelperSetting.saveSetting(context, R.string.key_noti0, 0);
			else
				HelperSetting.saveSetting(context, R.string.key_noti1, 0);

	        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        // Notification id 1 is cancelled whichever setting was cleared.
	        mNotifyMgr.cancel(1);

			stopSelf();
			debugger.write("stop passenger notification");
		}
		catch (Exception e)
		{
			debugger.write(e);
		}
		return START_STICKY_COMPATIBILITY;
	}

	/**
	 * Handle binder.
	 */
	private final IBinder mBinder = new LocalBinder();

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes later binds call onRebind.
		return true;
	}
}
