/*
 * Inflates dialog_type2 and reads its radio group as a number: 1 for radio1, 2 for radio2, and 0
 * when nothing is checked (getCheckedRadioButtonId returns -1) or another button is checked.
 */
package com.renvifen.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.google.android.gms.maps.model.LatLng;
import com.renvifen.mapchat.R;

public class DialogType2View {

	public RadioGroup gradio;
	public LatLng ll;
	public View view;

	public DialogType2View(Context context, LayoutInflater inflater) {
		view = inflater.inflate(R.layout.dialog_type2, null);
		gradio = (RadioGroup) view.findViewById(R.id.radioGroup1);
	}

	public int getType2() {
		int res = 0;
		switch (gradio.getCheckedRadioButtonId()) {
			case R.id.radio1:
				res = 1;
				break;
			case R.id.radio2:
				res = 2;
				break;
			default:
				break;
		}
		return res;
	}

}
