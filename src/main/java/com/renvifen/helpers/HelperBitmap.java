/*
 * Decodes images from content URIs, files, byte arrays and raw resources into Bitmaps bounded by a
 * pixel size while limiting memory, and adds crops, circular masks and borders, overlays,
 * EXIF-based rotation and temp JPEG export. Most decoders follow one two-pass path: a bounds-only
 * decode reads the dimensions, a power-of-two inSampleSize is chosen from them, lessRam switches
 * to RGB_565, a second decode reads the pixels, and a final scale fits the bound. Decoders that
 * catch exceptions log them through Debugger and return null, while the drawing helpers log and
 * return whatever output exists. Temp files are created in the app cache directory through
 * tmpFile.
 */
package com.renvifen.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class HelperBitmap
{
	public static final int usrVer = 20;
	public static final int picVer = 20;

	/**
	 * Decodes the URI near size with the two-pass sampling, opening the stream twice because the
	 * bounds pass consumes and closes it. Example: 4000x3000 at size 500 gives scale 4 (at scale 4
	 * the test sees 500 and 375, and 375 < 500), so pixels decode at about 1000x750 and resize
	 * makes them 500x375. A 300x200 source at 500 is enlarged to 500x333.
	 */
	public static Bitmap decodeFile3(Context context, Uri uri, int size)
	{
		Bitmap resizedBitmap = null;
		while (true)
		{
			try
			{
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				decodeAndClose(context.getContentResolver().openInputStream(uri), o);
				final int REQUIRED_SIZE = size;
				int width_tmp = o.outWidth, height_tmp = o.outHeight;
				int scale = 1;
				while (true)
				{
					// Doubling stops as soon as halving again would put either side below the
					// bound, so the sampled decode keeps both sides at or above size when the
					// source allows; a source smaller than size leaves scale at 1.
					if (width_tmp / scale / 2 < REQUIRED_SIZE || height_tmp / scale / 2 < REQUIRED_SIZE)
						break;
					scale *= 2;
				}				
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				lessRam(o2);
				// If the data cannot be decoded, decodeStream returns null and getWidth below
				// throws, which the catch turns into a null result.
				resizedBitmap = decodeAndClose(context.getContentResolver().openInputStream(uri), o2);
				int width = resizedBitmap.getWidth();
				int height = resizedBitmap.getHeight();
				// always rescaled, even when already small enough
				resizedBitmap = resize(REQUIRED_SIZE, resizedBitmap, width, height);
				break;
			}
			catch (Exception e)
			{
				Debugger.log(HelperBitmap.class.getName(), e);
				return null;
			}
		}
		return resizedBitmap;
	}

	/**
	 * Same two-pass sampling as decodeFile3 but from memory, and it returns the sampled bitmap
	 * unchanged when both sides already fit within size.
	 */
	public static Bitmap decodeArray(Context context, byte[] array, int size)
	{
		Bitmap resizedBitmap = null;
		while (true)
		{
			try
			{
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;

				try
				{
					BitmapFactory.decodeByteArray(array, 0, array.length, o);
				}
				catch (Exception e)
				{
					// If the bounds decode throws, the bytes are written to a fresh cache temp
					// file and decoded through decodeFile(File, size); the temp file stays in the
					// cache directory.
					File tmp = tmpFile(context);
					FileOutputStream f = new FileOutputStream(tmp);
					f.write(array);
					f.close();
					return decodeFile(tmp, size);
				}
				final int REQUIRED_SIZE = size;
				int width_tmp = o.outWidth, height_tmp = o.outHeight;
				int scale = 1;
				while (true)
				{
					if (width_tmp / scale / 2 < REQUIRED_SIZE || height_tmp / scale / 2 < REQUIRED_SIZE)
						break;
					scale *= 2;
				}
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				lessRam(o2);
				resizedBitmap = BitmapFactory.decodeByteArray(array, 0, array.length, o2);
				int width = resizedBitmap.getWidth();
				int height = resizedBitmap.getHeight();
				// Only images larger than size on some side are rescaled: 1000x750 at 500 goes to
				// resize and comes back 500x375, while 400x300 is returned as decoded.
				if (REQUIRED_SIZE >= width && REQUIRED_SIZE >= height)
					break;
				resizedBitmap = resize(REQUIRED_SIZE, resizedBitmap, width, height);
				break;
			}
			catch (Exception e)
			{
				Debugger.log(HelperBitmap.class.getName(), e);
				return null;
			}
		}
		return resizedBitmap;
	}

	/**
	 * Decodes a content URI bounded by size and returns images that already fit without rescaling
	 * them.
	 */
	public static Bitmap decodeFile(Context context, Uri uri, int size)
	{
		Bitmap resizedBitmap = null;
		while (true)
		{
			try
			{
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				try
				{
					decodeAndClose(context.getContentResolver().openInputStream(uri), o);
				}
				catch (Exception e)
				{
					// When the resolver cannot open the URI, its path is treated as a local file
					// path and the whole job is handed to decodeFile(File, size).
					String path = uri.getPath();
					return decodeFile(new File(path), size);
				}

				final int REQUIRED_SIZE = size;
				int width_tmp = o.outWidth, height_tmp = o.outHeight;
				int scale = 1;
				while (true)
				{
					if (width_tmp / scale / 2 < REQUIRED_SIZE
							|| height_tmp / scale / 2 < REQUIRED_SIZE)
						break;
					scale *= 2;
				}
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				lessRam(o2);
				resizedBitmap = decodeAndClose(context.getContentResolver().openInputStream(uri), o2);
				int width = resizedBitmap.getWidth();
				int height = resizedBitmap.getHeight();
				if (REQUIRED_SIZE >= width && REQUIRED_SIZE >= height)
					break;
				resizedBitmap = resize(REQUIRED_SIZE, resizedBitmap, width, height);
				break;
			}
			catch (Exception e)
			{
				Debugger.log(HelperBitmap.class.getName(), e);
				return null;
			}
		}
		return resizedBitmap;
	}

	/**
	 * Unlike the square-bound decoders, this one forces the exact width and height, so aspect
	 * ratio is not kept. Example: 1600x1200 to 200x200 samples with scale 4 (the test sees 200 and
	 * 150) to about 400x300, then stretches to 200x200.
	 */
	public static Bitmap decodeFile(Context context, Uri uri, int width, int height)
	{
		Bitmap resizedBitmap = null;
		try
		{
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			decodeAndClose(context.getContentResolver().openInputStream(uri), o);
			final int REQUIRED_SIZE_X = width;
			final int REQUIRED_SIZE_Y = height;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true)
			{
				// Each axis is tested against its own bound, so sampling stops when either would
				// fall below its target.
				if (width_tmp / scale / 2 < REQUIRED_SIZE_X	|| height_tmp / scale / 2 < REQUIRED_SIZE_Y)
					break;
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			lessRam(o2);
			resizedBitmap = decodeAndClose(context.getContentResolver().openInputStream(uri), o2);
			int x = resizedBitmap.getWidth();
			int y = resizedBitmap.getHeight();
			// The scaling step is skipped only when sampling already produced both sizes exactly.
			if (width == x	&& height == y)
				return resizedBitmap;
			resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap, width, height, false);
		}
		catch (Exception e)
		{
			Debugger.log(HelperBitmap.class.getName(), e);
			return null;
		}
		return resizedBitmap;
	}

	/**
	 * Public entry to the private resize: a bitmap within size on both sides is returned as is,
	 * otherwise the longer side is scaled to size; on an exception it logs and returns the input
	 * bitmap.
	 */
	public static Bitmap resize(Bitmap bitmap, int size)
	{
		Bitmap resizedBitmap = bitmap;
		try
		{
			while (true)
			{
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				if (size >= width && size >= height)
					break;
				resizedBitmap = resize(size, bitmap, width, height);
				break;
			}
		}
		catch (Exception e)
		{
			Debugger.log(HelperBitmap.class.getName(), e);
		}
		return resizedBitmap ;
	}
	
	/**
	 * Like decodeFile(Context, Uri, int), but each pass falls back to reading uri.getPath() as a
	 * file, and the scaling maps the shorter side to size instead of the longer, so the result
	 * covers a size by size square.
	 */
	public static Bitmap decodeFile2(Context context, Uri uri, int size)
	{
		Bitmap resizedBitmap = null;
		while (true)
		{
			try
			{
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				try
				{
					decodeAndClose(context.getContentResolver().openInputStream(uri), o);
				}
				catch (Exception e)
				{
					String path = uri.getPath();
					decodeAndClose(new FileInputStream(path), o);
				}
				final int REQUIRED_SIZE = size;
				final int width_tmp = o.outWidth, height_tmp = o.outHeight;
				int scale = 1;
				while (true)
				{
					if (width_tmp / scale / 2 < REQUIRED_SIZE
							|| height_tmp / scale / 2 < REQUIRED_SIZE)
						break;
					scale *= 2;
				}
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				lessRam(o2);
				try
				{
					resizedBitmap = decodeAndClose(context.getContentResolver().openInputStream(uri), o2);
				}
				catch (FileNotFoundException e)
				{
					// This fallback catches only FileNotFoundException; other IO errors from the
					// pixel pass go to the outer catch and yield null.
					String path = uri.getPath();
					resizedBitmap = decodeAndClose(new FileInputStream(path), o2);
				}
				int width = resizedBitmap.getWidth();
				int height = resizedBitmap.getHeight();
				if (REQUIRED_SIZE >= width && REQUIRED_SIZE >= height)
					break;
				// Example: 1000x750 at 500 makes width 666 (1000 / 1.5) and height 500, and a
				// 750x1000 source becomes 500x666.
				if (width < height)
				{
					resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap, REQUIRED_SIZE, (int) (height / ((double) width / REQUIRED_SIZE)), false);
					break;
				}
				if (width > height)
				{
					resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap, (int) (width / ((double) height / REQUIRED_SIZE)), REQUIRED_SIZE, false);
					break;
				}
				resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap, REQUIRED_SIZE, REQUIRED_SIZE,	false);
				break;
			}
			catch (Exception e)
			{
				Debugger.log(HelperBitmap.class.getName(), e);
				return null;
			}
		}
		return resizedBitmap;
	}

	/**
	 * Same flow as the URI decoder but reads through two FileInputStreams; a missing or unreadable
	 * file throws inside the try and the method returns null. decodeFile(String) and the
	 * decodeArray fallback both end here.
	 */
	public static Bitmap decodeFile(File file, int size)
	{
		Bitmap resizedBitmap = null;
		while (true)
		{
			try
			{
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;					
				decodeAndClose(new FileInputStream(file), o);
				final int REQUIRED_SIZE = size;
				int width_tmp = o.outWidth, height_tmp = o.outHeight;
				int scale = 1;
				while (true)
				{
					if (width_tmp / scale / 2 < REQUIRED_SIZE
							|| height_tmp / scale / 2 < REQUIRED_SIZE)
						break;
					scale *= 2;
				}
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				lessRam(o2);
				resizedBitmap = decodeAndClose(new FileInputStream(file), o2);
				int width = resizedBitmap.getWidth();
				int height = resizedBitmap.getHeight();
				if (REQUIRED_SIZE >= width && REQUIRED_SIZE >= height)
					break;
				resizedBitmap = resize(REQUIRED_SIZE, resizedBitmap, width, height);
				break;
			}
			catch (Exception e)
			{
				Debugger.log(HelperBitmap.class.getName(), e);
				return null;
			}
		}
		return resizedBitmap;
	}

	/**
	 * Scales so the longer side equals REQUIRED_SIZE and the other keeps the ratio, truncated
	 * toward zero; square input becomes REQUIRED_SIZE square, and 750x1000 at 500 becomes 375x500.
	 * It enlarges as well as shrinks, so callers compare against the bound first when they want no
	 * upscaling. width and height must be the bitmap's own dimensions, since they set the ratio.
	 */
	private static Bitmap resize(int REQUIRED_SIZE, Bitmap resizedBitmap, int width, int height)
	{
		if (width > height)
		{
			resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap, REQUIRED_SIZE, (int) (height / ((double) width / REQUIRED_SIZE)), false);
		}
		else if (width < height)
		{
			resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap, (int) (width / ((double) height / REQUIRED_SIZE)), REQUIRED_SIZE, false);
		}
		else
		{
			resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap, REQUIRED_SIZE, REQUIRED_SIZE,	false);
		}
		return resizedBitmap;
	}

	/**
	 * RGB_565 stores two bytes per pixel instead of four for ARGB_8888, halving decode memory; the
	 * purgeable and input-shareable flags are deprecated and ignored on recent Android releases.
	 */
	public static void lessRam(BitmapFactory.Options o2)
	{
		o2.inPreferredConfig = Bitmap.Config.RGB_565;// NO TRANSPARENCY
		o2.inPurgeable = true;
		o2.inInputShareable = true;
	}

	/**
	 * Decodes the stream with the given options and closes it, also when decoding throws.
	 */
	private static Bitmap decodeAndClose(InputStream in, BitmapFactory.Options o) throws IOException
	{
		try
		{
			// With inJustDecodeBounds set, decodeStream allocates no pixels, returns null and only
			// fills outWidth and outHeight, which is why callers ignore the result of their first
			// pass.
			return BitmapFactory.decodeStream(in, null, o);
		}
		finally
		{
			if (in != null)
				in.close();
		}
	}

	public static Bitmap decodeFile(String file, int size)
	{
		return decodeFile(new File(file), size);
	}

	/**
	 * Produces a square ARGB bitmap, with side equal to the shorter input dimension, that is
	 * transparent outside a circle. It uses the input's top-left square, not its center: a 300x200
	 * input yields 200x200 taken from x 0 to 200. On an exception it logs and returns null or a
	 * partly drawn bitmap.
	 */
	public static Bitmap cropCircle(Bitmap bitmap)
	{
		int width;
		int height;
		final int color = 0xFF424242;
		Bitmap output = null;
		final Paint paint = new Paint();
		try
		{
			if (bitmap.getWidth() > bitmap.getHeight())
				width = height = bitmap.getHeight();
			else
				width = height = bitmap.getWidth();

			output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(output);
			final Rect rect = new Rect(0, 0, width, height);

			paint.setAntiAlias(true);
			// Starts from fully transparent pixels, which SRC_IN keeps transparent outside the
			// disk.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawCircle(width / 2, height / 2, width / 2, paint);
			// The xfermode must be set after the disk is drawn and before the bitmap, so the
			// bitmap keeps its pixels only where the disk already has coverage.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
		}
		catch (Exception e)
		{
			Debugger.log(HelperBitmap.class.getName(), e);
		}
		return output;
	}

	/**
	 * Draws a green disk on a square canvas whose side is the longer input side plus 4 pixels per
	 * edge, then stretches the input into the inner square without masking. The disk shows as a
	 * 4-pixel ring only around inputs with transparent corners, such as cropCircle output: a
	 * 200x200 input gives 208x208 with the image at 4 to 204. Non-square inputs are stretched to
	 * square.
	 */
	public static Bitmap borderCircle(Bitmap bitmap)
	{
		Bitmap output = null;
		int borderSize = 4;
		try
		{
			int newWidth = bitmap.getWidth() < bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth();
			newWidth += borderSize + borderSize;
			int newHeight = newWidth;

			output = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Paint paint = new Paint();
			Rect rect = new Rect(borderSize, borderSize, newWidth - borderSize, newHeight - borderSize);

			paint.setAntiAlias(true);
			paint.setColor(Color.GREEN);
			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawCircle(newWidth / 2, newHeight / 2, newWidth / 2, paint);
			canvas.drawBitmap(bitmap, null, rect, null);
		}
		catch (Exception e)
		{
			Debugger.log(HelperBitmap.class.getName(), e);
		}
		return output;

	}

	/**
	 * Same layout as borderCircle; only the disk color differs.
	 */
	public static Bitmap borderCircle2(Bitmap bitmap)
	{
		Bitmap output = null;
		int borderSize = 4;
		try
		{
			int newWidth = bitmap.getWidth() < bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth();
			newWidth += borderSize + borderSize;
			int newHeight = newWidth;

			output = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Paint paint = new Paint();
			Rect rect = new Rect(borderSize, borderSize, newWidth - borderSize, newHeight - borderSize);

			paint.setAntiAlias(true);
			paint.setColor(Color.rgb(255, 192, 203));
			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawCircle(newWidth / 2, newHeight / 2, newWidth / 2, paint);
			canvas.drawBitmap(bitmap, null, rect, null);
		}
		catch (Exception e)
		{
			Debugger.log(HelperBitmap.class.getName(), e);
		}
		return output;

	}

	/**
	 * Exceptions from getPathFromURI, such as a URI without a data column, are not caught here and
	 * reach the caller.
	 */
	public static int getOrientation(Context context, Uri photoUri)
	{
		return getOrientation(getPathFromURI(context, photoUri));
	}

	public static int getOrientation(File photoUri)
	{
		return getOrientation(photoUri.getPath());
	}

	/**
	 * Maps the EXIF orientation tag to degrees for rotate; mirrored and transposed values, a
	 * missing tag and any read failure all give 0.
	 */
	public static int getOrientation(String photoUri)
	{
		int ret = 0;
		try
		{
			ExifInterface exif = new ExifInterface(photoUri);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation)
			{
				case ExifInterface.ORIENTATION_NORMAL:
					ret = 0;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					ret = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					ret = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					ret = 270;
					break;
				default:
					break;
			}
		}
		catch (Exception e)
		{
			Debugger.log(HelperBitmap.class.getName(), e);
		}
		return ret;
	}

	/**
	 * Returns the MediaStore DATA column of the first row. No exceptions are caught, and an empty
	 * result makes getString throw, but the finally block closes the cursor whenever one was
	 * returned.
	 */
	public static String getPathFromURI(Context context, Uri contentUri)
	{
		Cursor cursor = null;
		try
		{
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Returns the input itself when no rotation is needed or any step fails, including path lookup
	 * failures, which are swallowed here without logging; otherwise it returns a new rotated
	 * bitmap.
	 */
	public static Bitmap rotateBitmap(Context context, Uri photoUri, Bitmap inputImage)
	{
		try
		{
			int rotation = getOrientation(context, photoUri);
			if (rotation != 0)
			{
				return rotate(inputImage, rotation);
			}
		}
		catch (Exception e)
		{
		}
		return inputImage;
	}

	/**
	 * File variant of rotateBitmap with the same fallback to the input bitmap.
	 */
	public static Bitmap rotateBitmap(File photoUri, Bitmap inputImage)
	{
		try
		{
			int rotation = getOrientation(photoUri);
			if (rotation != 0)
			{
				return rotate(inputImage, rotation);
			}
		}
		catch (Exception e)
		{
		}
		return inputImage;
	}

	/**
	 * Builds a new bitmap through a rotation matrix with filtering on; 90 or 270 swaps the sides,
	 * so 400x300 becomes 300x400. The input is left as it is and is returned unchanged on an
	 * exception.
	 */
	public static Bitmap rotate(Bitmap inputImage,	int rotation)
	{
		try
		{
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			return Bitmap.createBitmap(inputImage, 0, 0, inputImage.getWidth(),
					inputImage.getHeight(), matrix, true);
		}
		catch (Exception e)
		{
			Debugger.log(HelperBitmap.class.getName(), e);
		}
		return inputImage;
	}

	/**
	 * Cuts the largest centered square: a 400x300 input starts at x = 200 - 150 = 50 and yields
	 * 300x300. A square input is returned as the same instance, so callers cannot assume a new
	 * bitmap.
	 */
	public static Bitmap cropCenter(Bitmap bmp)
	{
		try
		{
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			if (w == h)
				return bmp;			
			else if (w >= h)
				return Bitmap.createBitmap(bmp, w / 2 - h / 2, 0, h, h);
			else
				return Bitmap.createBitmap(bmp, 0, h / 2 - w / 2, w, w);
		}
		catch (Exception e)
		{
			Debugger.log(HelperBitmap.class.getName(), e);
		}
		return bmp;
	}
	
	/**
	 * The result has bmp1's size, with bmp2 drawn centered on top: a 60x40 bmp2 on a 100x100 bmp1
	 * lands at (20, 30). A larger bmp2 gets negative offsets and is clipped. Exceptions are not
	 * caught here.
	 */
	public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
	    Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bmOverlay);
	    int deltaX = (bmp1.getWidth()-bmp2.getWidth())/2;
	    int deltaY = (bmp1.getHeight()-bmp2.getHeight())/2;
	    canvas.drawBitmap(bmp1, new Matrix(), null);
	    canvas.drawBitmap(bmp2, deltaX, deltaY, null);
	    return bmOverlay;
	}
	
	/**
	 * The result takes bmp2's size; bmp1 is drawn first at the offset and bmp2 over it at the
	 * origin, so bmp1 shows only through bmp2's transparent areas, and parts of bmp1 outside
	 * bmp2's bounds are cut off.
	 */
	public static Bitmap addFrame(Bitmap bmp1, Bitmap bmp2, int deltaX, int deltaY) {
	    Bitmap bmOverlay = Bitmap.createBitmap(bmp2.getWidth(), bmp2.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bmOverlay);	    
	    canvas.drawBitmap(bmp1, deltaX, deltaY, null);	    
	    canvas.drawBitmap(bmp2, new Matrix(), null);
	    return bmOverlay;
	}
	
	/**
	 * Stacks the other way from addFrame: the canvas takes bmp1's size, bmp1 sits at the origin
	 * and bmp2 goes on top at the fixed offset (12, 24). On failure it logs and returns null or
	 * the partly drawn bitmap.
	 */
	public static Bitmap borderFrame2(Bitmap bmp1, Bitmap bmp2)
	{
		int deltaX = 12;
		int deltaY = 24;
		Bitmap bmOverlay = null;
		try
		{
			bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmOverlay);
			canvas.drawBitmap(bmp1, new Matrix(), null);
			canvas.drawBitmap(bmp2, deltaX, deltaY, null);
		}
		catch (Exception e)
		{
			Debugger.log(HelperBitmap.class.getName(), e);
		}
		return bmOverlay;
	}
	/**
	 * Decodes a raw resource at full size in RGB_565 with no sampling, so memory grows with the
	 * resource's pixel count.
	 */
	public static Bitmap readBitMap(Context context, int resId)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		lessRam(opt);

		InputStream is = context.getResources().openRawResource(resId);

		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * Resource version of the bounded decode, with the same power-of-two sampling and longer-side
	 * resize, returning the sampled bitmap when it already fits. Nothing is caught, so a resource
	 * that cannot be decoded surfaces as an exception at getWidth.
	 */
	public static Bitmap readBitMap(Context context, int picture, int size)
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(	context.getResources().openRawResource(picture), null, o);
		final int REQUIRED_SIZE = size;
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true)
		{
			if (width_tmp / scale / 2 < REQUIRED_SIZE || height_tmp / scale / 2 < REQUIRED_SIZE)
				break;
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		lessRam(o2);
		Bitmap resizedBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(picture), null, o2);
		int width = resizedBitmap.getWidth();
		int height = resizedBitmap.getHeight();
		if (REQUIRED_SIZE >= width && REQUIRED_SIZE >= height)
			return resizedBitmap;
		return resize(REQUIRED_SIZE, resizedBitmap, width, height);
	}

	/**
	 * Same as readBitMap(Context, int) for callers that hold only a Resources object.
	 */
	public static Bitmap readBitMap(Resources resources, int resId)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		lessRam(opt);
		InputStream is = resources.openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * Reads the dimensions without allocating pixels. (0, 0) means an exception was thrown, while
	 * a file that cannot be decoded leaves BitmapFactory's -1 values and gives (-1, -1).
	 */
	public static Point getSize(String file)
	{
		BitmapFactory.Options o;
		int width, height;
		width = height = 0;
		try
		{
			o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file, o);
			width = o.outWidth;
			height = o.outHeight;
		}
		catch (Exception e)
		{
			Debugger.log(HelperBitmap.class.getName(), e);
		}
		return new Point(width, height);
	}

	/**
	 * Saves the bitmap as a quality-100 JPEG in a new cache temp file and returns a file Uri to
	 * it; IO failures propagate to the caller.
	 */
	public static Uri getImageUri(Context inContext, Bitmap inImage) throws IOException
	{
		File tmp = writeTmpFile(inContext, inImage);
		return Uri.fromFile(tmp);
	}

	private static File writeTmpFile(Context inContext, Bitmap inImage) throws IOException
	{
		File file = HelperBitmap.tmpFile(inContext);
		FileOutputStream out = new FileOutputStream(file);
		try
		{
			inImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		finally
		{
			out.close();
		}
		return file;
	}
	
	/**
	 * createTempFile creates the empty file and adds its own unique part to the "IMG" plus
	 * random-long prefix, so each call yields a new file; nothing in this class removes these
	 * files.
	 */
	private static File tmpFile(Context inContext) throws IOException
	{
		File outputDir = inContext.getCacheDir();
		Random t = new Random();
		return File.createTempFile("IMG" + t.nextLong(), ".jpg", outputDir);
	}
}
