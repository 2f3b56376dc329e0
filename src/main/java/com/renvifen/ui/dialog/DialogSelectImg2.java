/*
 * Shows image and video source choices as NavItem cards in a RecyclerView, inside an AlertDialog
 * built on fragment_list. The constructor creates the dialog. Each show runs attachOnShow, which
 * resets the item list and dividers, sets up an AdapterCategory, and calls loadItems. loadItems
 * uses the caller's callbacks, or HelperIO fallbacks for gallery and camera. A tapped card comes
 * back through onOverViewSelected, which runs its action only when the storage permissions check
 * passes. The camera fallback keeps the file returned by HelperIO in the public tempPicFile.
 */
package com.renvifen.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.renvifen.activities.PassengerMap;
import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.HelperIO;
import com.renvifen.helpers.HelperPermission;
import com.renvifen.mapchat.R;
import com.renvifen.models.Interface.IVoid_Obj;
import com.renvifen.ui.adapter.AdapterCategory;
import com.renvifen.ui.drawer.NavItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class DialogSelectImg2 implements AdapterCategory.OnOverViewClick {
	private final Debugger d;
	public AlertDialog.Builder builder;
	private final AlertDialog dia;
	private final int reqCode1;
	private final int reqCode2;
	public View vi;
	private final IVoid_Obj select_PIC;
	private final IVoid_Obj takePic;
	private final IVoid_Obj showFB_AVT;
	private final IVoid_Obj showFF_AVT;
	private final IVoid_Obj showGO_AVT;
	private final IVoid_Obj takeVideo;
	private final IVoid_Obj select_Video;
	private final Activity act;
	private ArrayList<NavItem> items;
	private DividerItemDecoration horizontalDec;
	private RecyclerView mRecyclerView;
	public File tempPicFile;

	public DialogSelectImg2(Activity act, LayoutInflater inflater, Debugger d, int reqCode1, int reqCode2
			, IVoid_Obj select_PIC, IVoid_Obj takePic, IVoid_Obj showFB_AVT, IVoid_Obj showFF_AVT, IVoid_Obj showGO_AVT, IVoid_Obj select_Video, IVoid_Obj takeVideo) {

		this.act = act;
		this.reqCode1 = reqCode1;
		this.reqCode2 = reqCode2;
		this.select_PIC = select_PIC;
		this.takePic = takePic;
		this.showFB_AVT = showFB_AVT;
		this.showFF_AVT = showFF_AVT;
		this.showGO_AVT = showGO_AVT;
		this.takeVideo = takeVideo;
		this.select_Video = select_Video;
		this.d = d;

		View view= inflater.inflate(R.layout.fragment_list, null);
		builder = new AlertDialog.Builder(act).setView(view);

		dia = builder.create();

		dia.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				try {
					attachOnShow();
				} catch (Exception e) {
					d.write(e);
				}
			}
		});

	}

	public void show() {
		dia.show();
	}

	private void attachOnShow() {

		mRecyclerView = (RecyclerView) dia.findViewById(R.id.list);

		// The list starts with one column; the layout listener below sets the real span count once
		// the list is measured.
		StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLayoutManager);

		// The same list object is kept between shows and cleared, so a second show does not
		// duplicate the cards.
		if (items == null)
			items = new ArrayList<NavItem>();
		else {
			items.clear();
		}

		final AdapterCategory mAdapter = new AdapterCategory(items, act, this);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.setModeAndNotify(3);

		// Choose the column count once the list has been measured
		ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				final int parentWidth = mRecyclerView.getMeasuredWidth();
				// The measured width is 0 before the first layout pass; returning here keeps the
				// listener registered for a later pass.
				if (parentWidth <= 0) return;

				mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				float desiredWidth = act.getResources().getDimension(R.dimen.card_width_overview);

				// Example: a 1000 px list with 320 px cards gives floor(3.125) = 3 columns; a list
				// narrower than one card still gets 1.
				int columnCount = Math.max(1, (int) Math.floor(parentWidth / desiredWidth));
				mLayoutManager.setSpanCount(columnCount);
				mLayoutManager.requestLayout();
				// Horizontal dividers separate columns, so they are added only when there is more
				// than one column and removed otherwise.
				if (columnCount > 1) {
					mRecyclerView.addItemDecoration(horizontalDec);
				} else {
					mRecyclerView.removeItemDecoration(horizontalDec);
				}
			}
		};
		mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

		// The list is reused on every show, so the dividers of an earlier show are removed first.
		while (mRecyclerView.getItemDecorationCount() > 0)
			mRecyclerView.removeItemDecorationAt(0);
		// horizontalDec is assigned after the listener is registered but before any layout pass
		// can fire it, so the listener uses this show's decoration.
		horizontalDec = new DividerItemDecoration(mRecyclerView.getContext(),
				RecyclerView.HORIZONTAL);
		DividerItemDecoration verticalDec = new DividerItemDecoration(mRecyclerView.getContext(),
				RecyclerView.VERTICAL);
		mRecyclerView.addItemDecoration(verticalDec);

		loadItems();

		mAdapter.setModeAndNotify(1);

	}

	private void loadItems() {
		// requireNonNullElseGet uses select_PIC when given and otherwise builds a fallback that
		// opens the gallery with reqCode1; the supplier runs only in the null case.
		items.add(new NavItem(getStr(R.string.PicFromLib), R.drawable.ic_action_picture,
				R.drawable.bg_stars_in_space, d, dia, Objects.requireNonNullElseGet(select_PIC, ()->new IVoid_Obj() {
					@Override
					public void call(Object o) {
						HelperIO.dispatchPickGalleryIntent(act, reqCode1);
					}
				})));

		items.add(new NavItem(getStr(R.string.PicFromCamera), R.drawable.ic_action_camera,
				R.drawable.bg_hot_coffee, d, dia, Objects.requireNonNullElseGet(takePic, ()->new IVoid_Obj() {
			@Override
			public void call(Object o) {
				dispatchTakePictureIntent();
			}
		})));

		// Video cards depend only on the host being exactly PassengerMap with an existing,
		// unpublished share.
		if (act.getClass() == PassengerMap.class
				&& ((PassengerMap) act).myShare != null && !((PassengerMap) act).myShare.published) {
			items.add(new NavItem(getStr(R.string.VidFromLib), R.drawable.ic_action_picture,
					R.drawable.bg_look_good, d, dia, select_Video));

			items.add(new NavItem(getStr(R.string.VidFromCamera), R.drawable.ic_action_camera,
					R.drawable.bg_game_overload, d, dia, takeVideo));
		}
		// Each optional source adds a card only when its callback is non-null, so the order is
		// fixed: gallery, camera, the two video cards, showFB_AVT, showFF_AVT, showGO_AVT.
		if (showFB_AVT != null) {
			items.add(new NavItem(getStr(R.string.Friends), R.drawable.facebooklogo_96,
					R.drawable.bg_hot_trailers, d, dia, showFB_AVT));
		}

		if (showFF_AVT != null) {
			items.add(new NavItem(getStr(R.string.Album), R.drawable.facebooklogo_96,
					R.drawable.bg_inspiring_stories, d, dia, showFF_AVT));
		}

		if (showGO_AVT != null) {
			items.add(new NavItem(getStr(R.string.GImage), R.drawable.google_96,
					R.drawable.bg_learn_something, d, dia, showGO_AVT));
		}

	}

	private String getStr(int res) {
		return act.getString(res);
	}

	private void dispatchTakePictureIntent() {
		try {
			// HelperIO returns the file the camera will write to; if the call throws, tempPicFile
			// keeps its earlier value.
			tempPicFile= HelperIO.dispatchTakePictureIntent(act, reqCode2);
		} catch (Exception e) {
			d.write(e);
		}
	}

	@Override
	public void onOverViewSelected(NavItem item) {
		// Both storage permissions are requested under request code 10101; the item's action runs
		// here only when requestPermissions returns true, otherwise nothing is called.
		String[] permissions = new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE
		};

		if(HelperPermission.requestPermissions(act, 10101, permissions))
			item.call();
	}

}
