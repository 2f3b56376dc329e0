package com.renvifen.mapchat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.renvifen.constants.c_;
import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.models.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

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
		AppConfig config = HelperSetting.getAppConfig(this);
		try (Socket s = new Socket(config.serverIP, config.serverPort)) {
			OutputStream out = s.getOutputStream();
			out.write(("cha_downIMG " + idtime + "_" + uid + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null && (line.isEmpty() || line.equals("hello") || line.equals("bye")))
				;
			if (line == null || line.toLowerCase().startsWith("fail"))
				return;
			File dir = new File(c_.packageDir + "/Images/");
			dir.mkdirs();
			try (FileOutputStream f = new FileOutputStream(new File(dir, idtime + ".jpg"))) {
				f.write(Base64.decode(line, Base64.DEFAULT));
			}
		} catch (Exception e) {
			new Debugger(this, getClass().getName()).write(e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
