package com.renvifen.activities;

import android.view.View;

/**
 * Does nothing on click. Registering it makes the view clickable, so taps stop here instead of
 * reaching views behind it.
 */
class PassengerMapNoOpClickListener implements View.OnClickListener{
	final PassengerMap    outer;

	PassengerMapNoOpClickListener(PassengerMap     outer){
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		// no-op
	}
}
