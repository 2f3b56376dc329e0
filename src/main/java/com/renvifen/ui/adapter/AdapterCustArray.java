/*
 * Wraps ArrayAdapter to hold CharSequence items that come from a text-array resource, a list, or
 * later addall calls. On API 11 and above it uses the bulk addAll; on older versions it adds items
 * one at a time. getView restyles the android.R.id.text1 TextView using the public fields
 * fontColor, fontSize and changeColor. Positions listed in toDisable are drawn italic and gray,
 * and isEnabled reports them as not clickable. getView reads these fields on every call, so
 * changes show only on rows drawn afterwards.
 */
package com.renvifen.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Collection;
import java.util.List;

public class AdapterCustArray extends ArrayAdapter<CharSequence> {

	/**
	 * Reads the items from a text-array resource; if the resource is missing, the exception is
	 * swallowed and the adapter stays empty.
	 */
	public AdapterCustArray(Context context, int resource, int textArrayResId) {
		super(context, resource);
		try {
			CharSequence[] s = context.getResources().getTextArray(textArrayResId);
			if (s != null) {
				// ArrayAdapter.addAll exists only from Honeycomb (API 11), so older devices fall
				// back to adding items one by one.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					addAll(s);
				} else {
					for(CharSequence c:s){
						add(c);
					}
				}
			}
		} catch (Resources.NotFoundException e) {
		}
	}

	public AdapterCustArray(Context context, int resource, List<CharSequence> objects ) {
		super(context, resource);
		
		// A null list leaves the adapter empty; if adding throws, the items already added stay and
		// the rest are dropped.
		if (objects != null) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					addAll(objects);
				} else {
					for(CharSequence c:objects){
						add(c);
					}
				}
			} catch (Exception e) {
			}
		}
	}
	public AdapterCustArray(Context context, int resource) {
		super(context, resource);
	}
	/**
	 * Applied only when positive, so the default -1 keeps the text size set in the row layout.
	 */
	public int fontSize = -1;
	public int fontColor = Color.BLACK;
	/**
	 * When false, getView skips the plain color step, but if toDisable is set, enabled rows still
	 * get fontColor in the branch below.
	 */
	public boolean changeColor = true;
	/**
	 * Holds adapter positions, not item values; null means every row is enabled.
	 */
	public List<Integer> toDisable;
	public void add(CharSequence object) {
		super.add(object);
	}
	/**
	 * String values are added as CharSequence; any exception is swallowed, so a failed add only
	 * shortens the list.
	 */
	public void addall(List<String> values) {
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				super.addAll(values);
			} else {
				for(CharSequence c:values){
					super.add(c);
				}
			}
		}catch(Exception e){
			
		}
	}
	public void addall(String... values) {
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				super.addAll(values);
			} else {
				for(CharSequence c:values){
					super.add(c);
				}
			}
		}catch(Exception e){
			
		}
	}
	public void addall(Collection<String> values) {
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				super.addAll(values);
			} else {
				for(CharSequence c:values){
					super.add(c);
				}
			}
		}catch(Exception e){
			
		}
	}
	/**
	 * Builds on the ArrayAdapter row and expects it to contain a TextView with id text1; if
	 * anything here throws, the view is returned as the superclass built it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		try {
			view = super.getView(position, convertView, parent);
			TextView textView = (TextView) view.findViewById(android.R.id.text1);

			if (changeColor)
				textView.setTextColor(fontColor);

			if (fontSize > 0)
				textView.setTextSize(fontSize);

			// Both branches set the typeface and the color because rows are recycled: a view drawn
			// italic gray for disabled position 2 and reused for position 7 must be reset to
			// NORMAL and fontColor.
			if (toDisable != null) {
				if (toDisable.contains(position)) {
					textView.setTypeface(null, Typeface.ITALIC);
					textView.setTextColor(Color.GRAY);
				} else {
					textView.setTypeface(null, Typeface.NORMAL);
					textView.setTextColor(fontColor);
				}
			}
		} catch (Exception e) {
		}
		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		if (toDisable == null) {
			return true;
		} else {
			// The int position is autoboxed to an Integer, so contains matches Integer elements of
			// the list.
			return !toDisable.contains(position);
		}
	}

	/**
	 * Takes its arguments in the order of ArrayAdapter.createFromResource (array id, then view id)
	 * and reorders them for the constructor.
	 */
	public static AdapterCustArray createFromResource(Context context, int textArrayResId, int textViewResId) {
		return new AdapterCustArray(context, textViewResId, textArrayResId);
	}
}
