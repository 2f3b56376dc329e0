package com.renvifen.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.renvifen.models.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class HelperIO {

	/**
	 * Opens the gallery; the picked picture's Uri comes back as the result's data.
	 */
	public static void dispatchPickGalleryIntent(Activity activity, int reqCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, reqCode);
	}

	/**
	 * Opens the camera, which writes the photo to the returned file.
	 */
	public static File dispatchTakePictureIntent(Activity activity, int reqCode) {
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir != null && !dir.exists())
			dir.mkdirs();
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, reqCode);
		return file;
	}

	/**
	 * Puts the file's bytes, Base64, under key; a missing file puts nothing.
	 */
	public static boolean mapPutImg(File file, Map<String, Object> map, String key, Debugger debugger) {
		try {
			if (!file.exists())
				return false;
			map.put(key, Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
			return true;
		} catch (Exception e) {
			debugger.write(e);
			return false;
		}
	}

	/**
	 * Sends one request line to the server of the settings on a connection of its own and returns
	 * the reply: the first line other than hello, bye or empty (null when the server closes first).
	 */
	public static String request(Context context, String line) throws IOException {
		AppConfig config = HelperSetting.getAppConfig(context);
		try (Socket s = new Socket(config.serverIP, config.serverPort)) {
			Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			w.write(line + "\r\n");
			w.flush();
			BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String reply = null;
			for (String l; reply == null && (l = r.readLine()) != null; )
				if (!l.isEmpty() && !l.equals("hello") && !l.equals("bye"))
					reply = l;
			w.write("bye\r\n");
			w.flush();
			return reply;
		}
	}
}
