package com.renvifen.mapchat;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.renvifen.constants.AppStorage;
import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.HelperIO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Fetches the attachment of a pushed chat (extras idtime "&lt;from&gt;_&lt;time&gt;", uid, c) from the
 * server: a voice message (c "2") into Recordings/0&lt;from&gt;_&lt;time&gt;.data, anything else into
 * Images/&lt;from&gt;_&lt;time&gt;.jpg, where the chat screen reads them. The server answers "cha_downIMG"
 * with the attachment in Base64 on one line, or "fail ..." when it has none.
 */
public class ImagesService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForeground(6, MessageService.working(this));
		new Thread(() -> {
			fetch(this, intent);
			stopSelf(startId);
		}).start();
		return START_NOT_STICKY;
	}

	/** Fetches and keeps the attachment of the chat the intent names (the extras above); off the main thread. */
	public static void fetch(Context context, Intent intent) {
		String idtime = intent.getStringExtra("idtime");
		try {
			String reply = HelperIO.request(context, "cha_downIMG " + idtime + "_" + intent.getStringExtra("uid"));
			if (reply != null && !reply.toLowerCase().startsWith("fail"))
				save(idtime, intent.getStringExtra("c"), reply);
		} catch (Exception e) {
			new Debugger(context, ImagesService.class.getName()).write(e);
		}
	}

	/** Keeps the attachment (Base64) of chat idtime of type c under the name the chat screen reads. */
	public static void save(String idtime, String c, String base64) throws IOException {
		File file = "2".equals(c) ? new File(AppStorage.packageDir + "/Recordings/0" + idtime + ".data")
				: new File(AppStorage.packageDir + "/Images/" + idtime + ".jpg");
		file.getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(file)) {
			f.write(Base64.decode(base64, Base64.DEFAULT));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
