/*
 * Clears the signed-in user's stored settings on logout and downloads an avatar image over HTTP
 * into a file under a given folder. download resolves 301 and 302 responses itself, then streams a
 * 200 body through readStreamBmp into the target file.
 */
package com.renvifen.helpers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renvifen.mapchat.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HelperHttp
{
	/**
	 * Marks the user as logged out by saving 0 under key_logined rather than removing it, removes
	 * the other stored user preferences, then asks the C2DM service to unregister, with the
	 * PendingIntent in the "app" extra identifying this app. Any exception is written through a
	 * Debugger instance instead of being thrown.
	 */
	public void logout(Context context)
	{
		try
		{
			HelperSetting.saveSetting(context, R.string.key_logined, 0);
			HelperSetting.removeSetting(context, R.string.key_DefRemarks);
			HelperSetting.removeSetting(context, R.string.key_Remarks);
			HelperSetting.removeSetting(context, R.string.key_carNos);
			HelperSetting.removeSetting(context, R.string.key_carNo);
			HelperSetting.removeSetting(context, R.string.key_model);	
			HelperSetting.removeSetting(context, R.string.key_color);
			HelperSetting.removeSetting(context, R.string.key_cansee);
			HelperSetting.removeSetting(context, R.string.key_maxhist);
			HelperSetting.removeSetting(context, R.string.key_preventSleep);
			HelperSetting.removeSetting(context, R.string.key_taxi);
			
			Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
			unregIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
			context.startService(unregIntent);
			
		}
		catch (Exception e)
		{
			new Debugger(context).write(e);
		}
		
	}
	
	/**
	 * Copies the stream to the file path in 8 KB chunks; both streams are closed in the finally
	 * block, the file first, even if a read or write fails.
	 */
	public static Uri readStreamBmp(Activity activity,InputStream is, String file, final int lenghtOfFile) throws IOException
	{
		BufferedInputStream in;
		FileOutputStream f;
		byte[] buffer;
		int len1;
		in = new BufferedInputStream(is);
		f = new FileOutputStream(file);
		buffer = new byte[ 8192];
		try
		{
			while ( (len1 = in.read(buffer)) != - 1)
				f.write(buffer, 0, len1);
		}
		finally
		{
			f.close();
			in.close();
		}
		return Uri.fromFile(new File(file));
	}
	
	/**
	 * mkdir creates only the Avatars folder, not missing parents, and its result is ignored; every
	 * download overwrites the same temp.jpg.
	 */
	public static boolean downloadAvatar(String url,String AppFolder,Activity act) throws IOException
	{
		new File(AppFolder + "/Avatars/").mkdir();
		return download(url,act, AppFolder + "/Avatars/temp.jpg");
	}
	
	/**
	 * Returns true only after a 200 response body has been written to fileName; any other final
	 * status returns false, and IO errors propagate.
	 */
	private static boolean download(String url,Activity act,String fileName) throws IOException
	{
        HttpURLConnection conn =null;
		// follow redirects manually until a non-redirect response arrives
		while (true)
		{
			URL myFileUrl = new URL(url);
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() == 302 	|| conn.getResponseCode()== 301)
			{
				// The Location value replaces url, and the loop opens a new connection to it.
				url = conn.getHeaderField("Location");
				conn.disconnect();
			}
			else
				break;
		}
		if (conn.getResponseCode() != 200)
		{
			conn.getResponseCode();
			conn.disconnect();
			return false;
		}
		else
			readStreamBmp(act,conn.getInputStream(), fileName, conn.getContentLength());
		conn.disconnect();
		return true;
	}
}
