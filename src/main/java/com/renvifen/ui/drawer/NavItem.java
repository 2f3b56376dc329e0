package com.renvifen.ui.drawer;

import android.app.AlertDialog;

import com.renvifen.helpers.Debugger;
import com.renvifen.models.Interface.IVoid_Obj;

/**
 * A row of a choice list: its title, icon and background, and the action a tap runs.
 */
public class NavItem {
	public final String title;
	public final int iconDrawable;
	public final int bgDrawable;
	private final Debugger d;
	private final AlertDialog dialog;
	private final IVoid_Obj action;

	public NavItem(String title, int iconDrawable, int bgDrawable, Debugger d, AlertDialog dialog, IVoid_Obj action) {
		this.title = title;
		this.iconDrawable = iconDrawable;
		this.bgDrawable = bgDrawable;
		this.d = d;
		this.dialog = dialog;
		this.action = action;
	}

	/**
	 * Closes the dialog the row is in, then runs the row's action, if it has one.
	 */
	public void call() {
		try {
			if (dialog != null)
				dialog.dismiss();
			if (action != null)
				action.call(this);
		} catch (Exception e) {
			d.write(e);
		}
	}
}
