/*
 * Click listener that passes clicks to the PassengerMap's idlClickConf and writes any exception to
 * the map's Debugger.
 */
package com.renvifen.activities;

import android.view.View;

class PassengerMapIdlConfirmListener implements View.OnClickListener{
	final PassengerMap    outer;

	PassengerMapIdlConfirmListener(PassengerMap     outer){
		this.outer = outer;
	}

	@Override
	public final void onClick(final View v) {
			try{
				outer.idlClickConf();
			}catch(Exception e){outer.d.write(e);}
	}
}
