/*
 * A ScrollView with only the context-and-attributes constructor, the one used when it is inflated
 * from layout XML.
 */
package com.renvifen.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView that ScrollViewListener reports on.
 */
public class ScrollViewExt extends ScrollView {

	public ScrollViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
