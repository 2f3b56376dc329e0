/*
 * Builds an AlertDialog from a layout the caller passes in, offering ways to get an image:
 * gallery, camera, optional Facebook and Google sources, and video choices when the host is a
 * PassengerMap whose share is not yet published. The constructor inflates the layout and creates
 * the dialog once. The buttons are found and wired in the show listener, after the dialog has
 * installed its content view. A null callback hides its button, except for gallery and camera,
 * which fall back to HelperIO intents using reqCode1 and reqCode2. Exceptions in any handler are
 * written to the Debugger instead of propagating.
 */
package com.renvifen.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvifen.activities.PassengerMap;
import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.HelperIO;
import com.renvifen.mapchat.R;
import com.renvifen.models.Interface.IVoid_Obj;
import com.renvifen.ui.adapter.AdapterCategory;
import com.renvifen.ui.drawer.NavItem;

public class DialogSelectImg implements AdapterCategory.OnOverViewClick {
	public int layout;
	Debugger d;
	public AlertDialog.Builder builder;
	public AlertDialog dia;
	/**
	 * Request code for the gallery intent used when select_PIC is null; the host activity's result
	 * handling has to match it.
	 */
	public int reqCode1;
	/**
	 * Request code for the camera intent used when takePic is null.
	 */
	public int reqCode2;
	public View vi;
	/**
	 * Each source callback is invoked with null as its argument.
	 */
	private final IVoid_Obj select_PIC;
	private final IVoid_Obj takePic;
	private final IVoid_Obj showFB_AVT;
	private final IVoid_Obj showFF_AVT;
	private final IVoid_Obj showGO_AVT;
	private final IVoid_Obj takeVideo;
	private final IVoid_Obj select_Video;
	Activity act;
	LayoutInflater inflater;


	public DialogSelectImg(Activity act, LayoutInflater inflater, Debugger d, int layout, int reqCode1, int reqCode2
			, IVoid_Obj select_PIC, IVoid_Obj takePic, IVoid_Obj showFB_AVT, IVoid_Obj showFF_AVT, IVoid_Obj showGO_AVT, IVoid_Obj select_Video, IVoid_Obj takeVideo) {

		this.act = act;
		this.inflater=inflater;
		this.reqCode1 = reqCode1;
		this.reqCode2 = reqCode2;
		this.layout=layout;
		this.select_PIC = select_PIC;
		this.takePic = takePic;
		this.showFB_AVT = showFB_AVT;
		this.showFF_AVT = showFF_AVT;
		this.showGO_AVT = showGO_AVT;
		this.takeVideo = takeVideo;
		this.select_Video = select_Video;
		this.d = d;

		// The view is inflated with a null parent, so the root's own layout params are dropped and
		// AlertDialog supplies the container.
		View view= inflater.inflate(layout, null);
		builder = new AlertDialog.Builder(act).setView(view);

		dia = builder.create();

		// Wiring waits for onShow because the dialog's views cannot be found before it is shown;
		// the listener runs again on each show and replaces the click listeners.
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

		// Each lookup assumes the layout defines the id; a missing one gives null, and the
		// exception from using it is logged by the onShow catch.
		TextView txtPickLib = (TextView) dia.findViewById(R.id.imgLib);
		TextView txtFB = (TextView) dia.findViewById(R.id.fbfrd);
		TextView txtTakePic = (TextView) dia.findViewById(R.id.imgCam);
		TextView txtGoogle = (TextView) dia.findViewById(R.id.txtGoogle);
		TextView txtFBimg = (TextView) dia.findViewById(R.id.fbimg);
		View conFB = dia.findViewById(R.id.conFB);
		View conGoo = dia.findViewById(R.id.conGoo);

		// Video options appear only when the host class is exactly PassengerMap (a subclass fails
		// this check), at least one video callback exists, and the share exists and is
		// unpublished; otherwise conVideo keeps its layout visibility.
		if (act.getClass() == PassengerMap.class && (select_Video != null || takeVideo != null)
		&& ((PassengerMap) act).myShare != null && !((PassengerMap) act).myShare.published) {
			dia.findViewById(R.id.conVideo).setVisibility(View.VISIBLE);

			TextView btnVlib = dia.findViewById(R.id.btnVlib);
			TextView btnVcam = dia.findViewById(R.id.btnVcam);
			if (select_Video == null) {
				btnVlib.setVisibility(View.GONE);
			}else{
				btnVlib.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							select_Video.call(null);
							dia.dismiss();
						} catch (Exception e) {
							d.write(e);
						}
					}
				});
			}
			if (takeVideo == null) {
				btnVcam.setVisibility(View.GONE);
			}else{
				btnVcam.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							takeVideo.call(null);
							dia.dismiss();
						} catch (Exception e) {
							d.write(e);
						}
					}
				});
			}
		}
		txtPickLib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Gallery and camera dismiss before acting, while the video, Facebook and
					// Google buttons call first and dismiss afterwards, so a throwing callback
					// leaves the dialog open.
					dia.dismiss();
					if(select_PIC!=null){
						select_PIC.call(null);
					}else {
						HelperIO.dispatchPickGalleryIntent(act, reqCode1);
					}

				} catch (Exception e) {
					d.write(e);
				}
			}
		});


		txtTakePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					dia.dismiss();

					if(takePic!=null){
						takePic.call(null);
					}else {
						dispatchTakePictureIntent();
					}
				} catch (Exception e) {
					d.write(e);
				}
			}
		});


		// The Facebook container shows if either Facebook callback exists; its two buttons are
		// then shown or hidden separately.
		if (showFB_AVT != null || showFF_AVT != null) {
			conFB.setVisibility(View.VISIBLE);
			if (showFB_AVT != null) {
				txtFBimg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							showFB_AVT.call(null);
							dia.dismiss();
						} catch (Exception e) {
							d.write(e);
						}
					}
				});
				txtFBimg.setVisibility(View.VISIBLE);
			} else
				txtFBimg.setVisibility(View.GONE);

			if (showFF_AVT != null) {
				txtFB.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							showFF_AVT.call(null);
							dia.dismiss();
						} catch (Exception e) {
							d.write(e);
						}
					}
				});
				txtFB.setVisibility(View.VISIBLE);
			} else
				txtFB.setVisibility(View.GONE);
		} else
			conFB.setVisibility(View.GONE);

		// The Google container and its button are always toggled together.
		if (showGO_AVT != null) {
			txtGoogle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						showGO_AVT.call(null);
						dia.dismiss();
					} catch(Exception e) {
						d.write(e);
					}
				}
			});
			conGoo.setVisibility(View.VISIBLE);
			txtGoogle.setVisibility(View.VISIBLE);
		} else {
			conGoo.setVisibility(View.GONE);
			txtGoogle.setVisibility(View.GONE);
		}

	}

	/**
	 * Errors starting the camera intent are logged here, so the calling click handler never sees
	 * them.
	 */
	private void dispatchTakePictureIntent() {
		try {
			HelperIO.dispatchTakePictureIntent(act, reqCode2);
		} catch (Exception e) {
			d.write(e);
		}
	}

	/**
	 * Required by AdapterCategory.OnOverViewClick; this dialog builds no adapter, so the method
	 * does nothing.
	 */
	@Override
	public void onOverViewSelected(NavItem item) {
	}

}
