/*
 * Callback contract taking an intent, an int source type and an output file Uri.
 */
package com.renvifen.models.Interface;

import android.content.Intent;
import android.net.Uri;

public interface IVoid_StartAviary {
	public void startAviary(Intent myIntent, int srcType, Uri outputFileUri);
}
