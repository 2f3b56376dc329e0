package com.renvifen.mapchat;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.renvifen.helpers.Chats;
import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.models.Chat;
import com.renvifen.models.TUser;

import java.util.HashMap;

/**
 * Keeps a pushed chat message (extras from, name, msg, time, c) in chattings.db while the map screen
 * is not running, so the conversation has it when the screen opens (a running map screen keeps it itself). GCMIntentService starts it
 * as a foreground service on O and later.
 */
public class MessageService extends Service {

	/** The notification a foreground start shows while the work runs. */
	static Notification working(Context context) {
		return new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_chat))
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.Loading))
				.build();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForeground(5, working(this));
		try {
			new Chats(this, intent.getLongExtra("from", 0)).add(chat(this, intent));
		} catch (Exception e) {
			new Debugger(this, getClass().getName()).write(e);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/** The unread chat row of a pushed message (the extras above). */
	public static Chat chat(Context context, Intent intent) {
		long from = intent.getLongExtra("from", 0), time = intent.getLongExtra("time", 0);
		Gson gson = new Gson();
		TUser user = new TUser(), to = new TUser();
		user.IDUser = from;
		user.Name = intent.getStringExtra("name");
		to.IDUser = HelperSetting.getLong(context, R.string.key_IDuser, 0);
		to.Name = HelperSetting.getString(context, R.string.key_name, "");
		// The data a chat row keeps: a 4-character prefix, then the message JSON.
		HashMap<String, String> m = new HashMap<>();
		m.put("user", gson.toJson(user));
		m.put("to", gson.toJson(to));
		m.put("time", time + "");
		m.put("msg", intent.getStringExtra("msg"));
		m.put("c", intent.getStringExtra("c"));
		Chat chat = new Chat();
		chat.id = from;
		chat.time = time;
		chat.data = "cha " + gson.toJson(m);
		chat.unread = true;
		return chat;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
