/*
 * Shows one of the two favourite images of the current PassengerMap entry at full size. It reuses
 * the clicked view's drawing cache and, when that is null, decodes the matching saved JPEG
 * instead. The bitmap goes into viewImageFav with an ImageTouch handler sized to the conIdeal
 * container and to the bitmap, and then con_picFav is made visible.
 */
package com.renvifen.activities;

import android.graphics.Bitmap;
import android.view.View;

import com.renvifen.constants.AppStorage;
import com.renvifen.helpers.HelperBitmap;
import com.renvifen.ui.i.ImageTouch;

import java.io.File;

class PassengerMapFavImageListener implements View.OnClickListener {
	final PassengerMap outer;

	PassengerMapFavImageListener(PassengerMap outer) {
		this.outer = outer;
	}

	@Override
	public final void onClick(final View v) {
		try {
			Bitmap b = v.getDrawingCache();
			outer.d.write("get drawing cache: " + (b != null));
			if (b == null) {

				// imgFav1 maps to iid1, and any other clicked view maps to iid2; the file is read
				// from packageDir/imgs/<id>.jpg.
				File fil = outer.imgFav1 == v ? new File(AppStorage.packageDir + "/imgs/" + outer.currIDL.iid1 + ".jpg")
						: new File(AppStorage.packageDir + "/imgs/" + outer.currIDL.iid2 + ".jpg");
				try {
					b = HelperBitmap.decodeFile(fil, 800);
				} catch (Exception e) {
					b = null;
					outer.d.write(e);
				}
			}
			// With neither a cached nor a decoded bitmap, the viewer stays hidden.
			if (b == null) return;

			outer.viewImageFav.setImageBitmap(b);
			outer.viewImageFav.setOnTouchListener(new ImageTouch(outer.conIdeal.getWidth(), outer.conIdeal.getHeight(), outer.viewImageFav,
					b.getWidth(), b.getHeight()));
			outer.con_picFav.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			outer.d.write(e);
		}
	}
}
