/*
 * Loads a picked or captured image as a Bitmap scaled by size and rotated by HelperBitmap. Call
 * invoke first; getUri and getBitmap then return what that call produced.
 */
package com.renvifen.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public class GetIntentBitmap {
	private boolean camera;

	private Intent imageReturnedIntent = null;

	private Uri uri;
	private Bitmap bitmap;
	private int size;

	public GetIntentBitmap(Intent imageReturnedIntent, boolean camera, int size) {
		this.imageReturnedIntent = imageReturnedIntent;
		this.camera = camera;
		this.size = size;
	}

	public Uri getUri() {
		return uri;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public GetIntentBitmap invoke(File tempFile, Context mainActivity) {
		bitmap = null;
		// The returned intent's URI is used only for a gallery pick; a camera shot, or a missing
		// intent, falls back to tempFile.
		if (!camera && imageReturnedIntent != null) {
			uri = imageReturnedIntent.getData();
			bitmap = HelperBitmap.decodeFile(mainActivity, uri, size);
			bitmap = HelperBitmap.rotateBitmap(mainActivity, uri, bitmap);
		} else {

			bitmap = HelperBitmap.decodeFile(tempFile, size);
			bitmap = HelperBitmap.rotateBitmap(tempFile, bitmap);
			uri = Uri.parse("file://" + tempFile);
		}
		return this;
	}

}
