/*
 * On click, calls the PassengerMap's displayInterstitial and then getNextIdl; if the first throws,
 * the second is skipped and the error is logged.
 */
package com.renvifen.activities;

import android.view.View;

class PassengerMapNextIdlListener implements View.OnClickListener{
	final PassengerMap    outer;

	PassengerMapNextIdlListener(PassengerMap     outer){
		this.outer = outer;
	}


	@Override
	public final void onClick(final View v) {
			try{
				outer.displayInterstitial();
				outer.getNextIdl();
			}catch(Exception e){outer.d.write(e);}
	}
}
