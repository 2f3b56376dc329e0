/*
 * Makes the two favourite checkboxes work as a pair. Clicking one checks it, unchecks the other
 * and shows only its own text. The listener then calls checkEnableIDLcon on the map.
 */
package com.renvifen.activities;

import android.view.View;

class PassengerMapFavSelectListener implements View.OnClickListener{
	final PassengerMap    outer;

	PassengerMapFavSelectListener(PassengerMap    outer){
		this.outer = outer;
	}


	@Override
	public final void onClick(final View v) {
		try{
			if(outer.cbFav1 == v){
				outer.cbFav1.setChecked(true);
				outer.cbFav2.setChecked(false);
				outer.txtFav1.setVisibility(View.VISIBLE);
				outer.txtFav2.setVisibility(View.INVISIBLE);
			}else if(outer.cbFav2 == v){
				outer.cbFav2.setChecked(true);
				outer.cbFav1.setChecked(false);
				outer.txtFav1.setVisibility(View.INVISIBLE);
				outer.txtFav2.setVisibility(View.VISIBLE);
			}
			// Runs for any clicked view, even one that is neither checkbox.
			outer.checkEnableIDLcon();
		}catch(Exception e){outer.d.write(e);}
	}
}
