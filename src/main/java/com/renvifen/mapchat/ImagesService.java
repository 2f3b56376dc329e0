package com.renvifen.mapchat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.renvifen.constants.c_;
import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.HelperIO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Fetches the picture of a pushed chat (extras idtime "&lt;from&gt;_&lt;time&gt;", uid) from the
 * server into Images/&lt;from&gt;_&lt;time&gt;.jpg, where the chat screen reads it. The server
 * answers "cha_downIMG" with the picture in Base64 on one line, or "fail ..." when it has none.
 */
public class ImagesService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForeground(6, MessageService.working(this));
		String idtime = intent.getStringExtra("idtime"), uid = intent.getStringExtra("uid");
		new Thread(() -> {
			fetch(idtime, uid);
			stopSelf(startId);
		}).start();
		return START_NOT_STICKY;
	}

	void fetch(String idtime, String uid) {
		try {
			String reply = HelperIO.request(this, "cha_downIMG " + idtime + "_" + uid);
			if (reply != null && !reply.toLowerCase().startsWith("fail"))
				save(idtime, reply);
		} catch (Exception e) {
			new Debugger(this, getClass().getName()).write(e);
		}
	}

	/** Keeps the picture (Base64) of chat idtime as Images/&lt;idtime&gt;.jpg. */
	public static void save(String idtime, String base64) throws IOException {
		File dir = new File(c_.packageDir + "/Images/");
		dir.mkdirs();
		try (FileOutputStream f = new FileOutputStream(new File(dir, idtime + ".jpg"))) {
			f.write(Base64.decode(base64, Base64.DEFAULT));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
