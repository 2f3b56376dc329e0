/*
 * Map fragment that wraps its map view in a TouchableWrapper, so the fragment's root view becomes
 * the wrapper while getView still hands back the inner map view.
 */
package com.renvifen.models.Interface;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class MySupportMapFragment extends SupportMapFragment {

	public View mOriginalContentView;

	public TouchableWrapper mTouchView;

	public boolean mMapIsTouched = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		// Keeps the map view the parent built, so getView can return it instead of the wrapper.
		mOriginalContentView = super
				.onCreateView(inflater, parent, savedInstanceState);

		mTouchView = new TouchableWrapper(getActivity());
		mTouchView.addView(mOriginalContentView);

		return mTouchView;
	}

	@Override
	public View getView() {
		return mOriginalContentView;
	}
}
