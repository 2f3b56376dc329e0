package com.renvifen.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.File;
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
}
