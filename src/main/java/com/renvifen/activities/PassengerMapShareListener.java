/*
 * Opens sharing for the current PassengerMap entry: txtBY1 selects iid1, txtBY2 selects iid2, and
 * any other view does nothing.
 */
package com.renvifen.activities;

import android.view.View;

class PassengerMapShareListener implements View.OnClickListener{
	final PassengerMap    outer;

	PassengerMapShareListener(PassengerMap outer){
		this.outer = outer;
	}


	@Override
	public void onClick(View v) {
			try{
				if(outer.currIDL == null){
					return;
				}
				String s = null;
				if(outer.txtBY1 == v){
					s = outer.currIDL.iid1;
				}else if(outer.txtBY2 == v){
					s = outer.currIDL.iid2;
				}
				if(s == null) return;

				// The id is split at the first slash: "12/345" gives sell 12 and shareID 345,
				// while "12/345/6" leaves "345/6", which fails to parse and is only logged.
				String[] split = s.split("/", 2);
				long sell = Long.parseLong(split[0]);
				long shareID = Long.parseLong(split[1]);
				outer.openShare(sell, shareID);
			}catch(Exception e){outer.d.write(e);}
	}
}
