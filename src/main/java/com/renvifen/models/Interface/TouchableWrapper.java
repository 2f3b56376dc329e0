package com.renvifen.models.Interface;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame MySupportMapFragment puts around the map view.
 */
public class TouchableWrapper extends FrameLayout {
	public TouchableWrapper(Context context) {
		super(context);
	}
}
