/*
 * Click listener that hides the PassengerMap's con_picFav container and logs any failure through
 * the map's Debugger.
 */
package com.renvifen.activities;

import android.view.View;

class PassengerMapFavImageCloseListener implements View.OnClickListener{
	final PassengerMap    outer;

	PassengerMapFavImageCloseListener(PassengerMap     outer){
		this.outer = outer;
	}

	@Override
	public final void onClick(final View v) {
		try{
			outer.con_picFav.setVisibility(View.GONE);
		}catch(Exception e){outer.d.write(e);}
	}
}
