/*
 * Click listener bound to a PassengerMap whose onClick does nothing.
 */
package com.renvifen.activities;

import android.view.View;

class PassengerMapEmptyClickListener implements View.OnClickListener{
	final PassengerMap    outer;

	PassengerMapEmptyClickListener(PassengerMap     outer){
		this.outer = outer;
	}


	@Override
	public void onClick(View v) {
		// no-op
	}
}
