/*
 * Turns a Chats collection into list rows, one per message, from the JSON stored in each Chat.
 * getView decodes the sender, text, time and type field "c", then lays the row out as a voice
 * player, an image or a text message with optional translation. Maps keyed by "senderID_time" keep
 * player, image, download and translation state across redraws and recycled views. Image downloads
 * and translations are requested by sending command strings through iSendMsg, which the caller
 * sets along with UID and viewImageBitmap. Audio play, pause and completion update playingindex
 * and currAW, then redraw the list.
 */
package com.renvifen.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.google.api.translate.Language;
import com.google.gson.Gson;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.renvifen.db.DBChats;
import com.renvifen.db.DBTrans;
import com.renvifen.db.model.Transl;
import com.renvifen.helpers.Chats;
import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.HelperBitmap;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.R;
import com.renvifen.models.Chat;
import com.renvifen.models.Interface.IVoid_Obj;
import com.renvifen.models.Interface.IVoid_Str;
import com.renvifen.models.Interface.IVoid_int;
import com.renvifen.models.TUser;
import com.renvifen.ui.dialog.DialogUGCBottom;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import nl.changer.audiowife.AudioWife;

public class AdapterChats extends BaseAdapter {
	private FragmentActivity activity;
	private Chats data;
	/**
	 * Static, so it is shared by all instances; each constructor replaces it with an inflater from
	 * its own activity.
	 */
	private static LayoutInflater inflater = null;
	private final Gson gson = new Gson();
	/**
	 * The logged-in user's ID from settings, -1 if unset; compared with each sender to pick bubble
	 * side, colour, ticks and whether translation is offered.
	 */
	private Long meID;
	private DialogUGCBottom dialogUGCBottom;

	/***voice***/
	private String pathRec;
	/**
	 * One player per voice message, keyed by uidtime, reused on every redraw so playback state
	 * outlives view recycling.
	 */
	private final HashMap<String, AudioWife> players = new HashMap<>();

	/***IMG***/
	private SimpleDateFormat sdf;
	private String pathImg;
	private final HashMap<String, Bitmap> imgs = new HashMap<>();
	/**
	 * True after a download was requested for that key, so a row redrawn before the image arrives
	 * shows its spinner again; reset to false once a bitmap is found.
	 */
	private final HashMap<String, Boolean> loadings = new HashMap<>();

	/**
	 * Called with the bitmap when a loaded image is tapped; while null, taps do nothing.
	 */
	public IVoid_Obj viewImageBitmap;

	/**
	 * Outgoing command channel: receives "cha_downIMG ..." and "soc_getTrans ..." strings and is
	 * handed to the UGC dialog; while null, no request is sent.
	 */
	public IVoid_Str iSendMsg;
	public long UID;

	public IVoid_int onLongClickIMG;

	/**
	 * List position of the voice row now playing, or -1; getView shows the pause view instead of
	 * play for that position only.
	 */
	public int playingindex = -1;
	/**
	 * The player now playing, paused when another row's play is pressed so that play clicks
	 * handled here leave one previous player paused.
	 */
	public AudioWife currAW;
	public boolean recording;
	
	/***translate***/
	private String LANG;
	/**
	 * uidtime to translation text, filled from DBTrans lookups and setTranslated; a non-null entry
	 * makes the row show the translation.
	 */
	public HashMap<String, String> translated = new HashMap<>();
	/**
	 * uidtime to original text for requests sent but not yet stored in translated; while present,
	 * the row shows the translation spinner.
	 */
	public HashMap<String, String> totranslat = new HashMap<>();

	/**
	 * uidtime to the position at which that message was last drawn.
	 */
	public HashMap<String, Integer> positions = new HashMap<>();

	/**
	 * The Debugger is created first so the catch below can log; if any later step throws, the
	 * remaining fields after it stay null. Null data becomes an empty Chats so getCount still
	 * works.
	 */
	public AdapterChats(FragmentActivity act, Chats data) {
		try {
			debugger = new Debugger(act,this.getClass().getName());

			activity = act;
			this.data = data;
			if(this.data == null)
				this.data = new Chats(activity, -1L);
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			sdf = new SimpleDateFormat(activity.getString(R.string.format_TimeDateShort), Locale.ENGLISH);
			meID = HelperSetting.getLong(activity, R.string.key_IDuser,-1L);

			// Voice and image files live in per-package folders on external storage, created when
			// absent.
			pathRec = Environment.getExternalStorageDirectory()
					+ "/Android/data/"
					+ activity.getPackageName()
					+ "/Recordings/";
			if(!new File(pathRec).exists() || !new File(pathRec).isDirectory())
				new File(pathRec).mkdirs();

			pathImg = Environment.getExternalStorageDirectory()
					+ "/Android/data/"
					+ activity.getPackageName()
					+ "/Images/";
			if(!new File(pathImg).exists() || !new File(pathImg).isDirectory())
				new File(pathImg).mkdirs();

			// Computed once; this language code is the target for DB lookups, server requests and
			// the Google link.
			LANG = getLang().toString();
			// Tick icons by sent state: tick0 gray clock for 0, tick1 single green check for 1,
			// tick2 double check for 2.
			tick1 = new IconicsDrawable(act)
					.icon(GoogleMaterial.Icon.gmd_done)
					.color(Color.GREEN)
					.sizeDp(12);
			tick2 = new IconicsDrawable(act)
					.icon(GoogleMaterial.Icon.gmd_done_all)
					.color(Color.GREEN)
					.sizeDp(12);
			tick0 = new IconicsDrawable(act)
					.icon(GoogleMaterial.Icon.gmd_schedule)
					.color(Color.GRAY)
					.sizeDp(12);
		}catch(Exception e){
			debugger.write(e);}
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position, not the Chat; callers must read the message from data themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null Chat returns convertView unchanged. A new Holder is built on each call, so all views
	 * are looked up again for every row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		debugger.write("load a " + position +" "+new Date().getTime());
		View vi = convertView;
		try {
			final Chat chat = data.get(position);
			if (chat == null) return vi;

			if (vi == null)
				vi = inflater.inflate(R.layout.chat_row, null);
			// The first four characters are skipped and the rest must be a JSON object with user,
			// msg, time and c; a missing user or msg throws, and the exception is logged with the
			// row left as it was.
			HashMap<String,Object> obj = gson.fromJson(chat.data.substring(4), HashMap.class);
			final TUser user = gson.fromJson(obj.get("user").toString(), TUser.class);
			final boolean ME = user.IDUser == meID;
			final String txtMsg = ((String) obj.get("msg")).trim();
			final String time = (String) obj.get("time");

			final Holder holder = new Holder();
			holder.txtMsg = (TextView) vi.findViewById(R.id.txtMsg);
			holder.txtMsgT = (TextView) vi.findViewById(R.id.txtMsgT);
			holder.btnTranslate = (ImageButton) vi.findViewById(R.id.btnTranslate);
			holder.btnIMG = (ImageView) vi.findViewById(R.id.btnIMG);
			holder.con_img = vi.findViewById(R.id.con_IMG);
			holder.pb_img = (ProgressBar) vi.findViewById(R.id.pb_IMG);
			holder.btnPlay = (ImageButton) vi.findViewById(R.id.btnPlay);
			holder.conSeekbar = vi.findViewById(R.id.conSeekbar);
			holder.media_seekbar = (SeekBar) vi.findViewById(R.id.media_seekbar);
			holder.playback_time = (TextView) vi.findViewById(R.id.playback_time);
			holder.img_tran_by_gootran = vi.findViewById(R.id.img_tran_by_gootran);
			holder.txtTranLine = vi.findViewById(R.id.txtTranLine);
			holder.pb_trans = vi.findViewById(R.id.pb_trans);
			holder.pause = vi.findViewById(R.id.pause);
			holder.padLeft = vi.findViewById(R.id.padLeft);
			holder.padRight = vi.findViewById(R.id.padRight);
			holder.conBG = (CardView) vi.findViewById(R.id.con_chat_row);
			holder.icotick = (IconicsImageView) vi.findViewById(R.id.icotick);

			if (ME) {
				holder.conBG.setCardBackgroundColor(Color.parseColor("#DEF8FF"));
				holder.padLeft.setVisibility(View.GONE);
				holder.padRight.setVisibility(View.VISIBLE);
				// For own messages txtName shows the name and txtTime the time; for others the two
				// views swap roles.
				holder.name = (TextView) vi.findViewById(R.id.txtName);
				holder.time = (TextView) vi.findViewById(R.id.txtTime);
			} else {
				holder.conBG.setCardBackgroundColor(Color.parseColor("#FFF8DE"));
				holder.padRight.setVisibility(View.GONE);
				holder.padLeft.setVisibility(View.VISIBLE);
				holder.time = (TextView) vi.findViewById(R.id.txtName);
				holder.name = (TextView) vi.findViewById(R.id.txtTime);
			}
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point screen = new Point();
			display.getSize(screen);
			// Bubble width is 80% of screen width, e.g. 1080 px gives 864.
			int twidth = (int) (screen.x * 0.8);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.conBG.getLayoutParams();
			params.width = twidth;
			holder.conBG.setLayoutParams(params);

			holder.name.setTextSize(14);
			holder.time.setTextSize(12);
			holder.name.setTextColor(Color.BLACK);
			holder.time.setTextColor(Color.DKGRAY);
			holder.name.setText(user.Name);

			// Key shared by players, translations, positions and the recording file, e.g. sender
			// 42 with time "12345" gives "42_12345".
			final String uidtime = user.IDUser + "_" + time;
			positions.put(uidtime, position);
			// Prefer the stored chat.time; otherwise parse the JSON time as epoch milliseconds,
			// and if that fails show the current time.
			if (chat.time > 0) {
				holder.time.setText(sdf.format(new Date(chat.time)));
			} else {
				try {
					holder.time.setText(sdf.format(new Date(Long.parseLong(time))));
				}catch(Exception e){holder.time.setText(sdf.format(new Date()));}
			}

			holder.txtMsg.setText(txtMsg);

			String chatMsgType = (String) obj.get("c");

			//for init
			holder.txtMsg.setVisibility(View.VISIBLE);
			holder.btnTranslate.setVisibility(View.VISIBLE);
			holder.pb_img.setVisibility(View.INVISIBLE);
			holder.btnPlay.setVisibility(View.GONE);
			holder.pause.setVisibility(View.GONE);
			holder.conSeekbar.setVisibility(View.GONE);

			if ("2".equals(chatMsgType)) { //voice

				holder.conSeekbar.setVisibility(View.VISIBLE);
				holder.txtMsg.setVisibility(View.GONE);
				holder.btnTranslate.setVisibility(View.GONE);
				if(playingindex == position) {
					holder.btnPlay.setVisibility(View.GONE);
					holder.pause.setVisibility(View.VISIBLE);
				}
				else {
					holder.btnPlay.setVisibility(View.VISIBLE);
					holder.pause.setVisibility(View.GONE);
				}
				vi.findViewById(R.id.chaRow2).setVisibility(View.VISIBLE);
				holder.con_img.setVisibility(View.GONE);
				holder.btnIMG.setOnClickListener(null);

				// init runs on each redraw even for a reused player, so it is rebound to this
				// call's play, pause, seek bar and time views.
				AudioWife aw = players.get(uidtime);
				if(aw == null) aw = new AudioWife();
				final AudioWife currAW = aw;
				// File is pathRec + "0" + uidtime + ".data", e.g. ".../Recordings/042_12345.data".
				aw.init(activity, Uri.fromFile(new File(pathRec +"0"+uidtime + ".data")))
						.setPlayView(holder.btnPlay)
						.setPauseView(holder.pause)
						.setSeekBar(holder.media_seekbar)
						.setPlaytime(holder.playback_time);
				awAddListener(position, aw, currAW);
				players.put(uidtime, aw);

			} else if ("3".equals(chatMsgType)) { //IMG

				vi.findViewById(R.id.chaRow2).setVisibility(View.GONE);
				holder.txtMsg.setVisibility(View.GONE);
				holder.btnTranslate.setVisibility(View.GONE);
				holder.con_img.setVisibility(View.VISIBLE);
				holder.btnIMG.setOnClickListener(null);
				// The image key is built from chat.time, not the JSON time used in uidtime.
				setIMG(holder.btnIMG, user.IDUser, chat.time, holder.pb_img, position);

			} else { //TXT
				vi.findViewById(R.id.chaRow2).setVisibility(View.VISIBLE);
				holder.con_img.setVisibility(View.GONE);
				holder.btnIMG.setOnClickListener(null);
			}

			//init translate
			holder.pb_trans.setVisibility(View.GONE);
			holder.txtMsgT.setVisibility(View.GONE);
			holder.txtTranLine.setVisibility(View.GONE);
			holder.img_tran_by_gootran.setVisibility(View.GONE);
			holder.btnTranslate.setVisibility(View.GONE);

			// Translation is offered only for text messages from other users.
			if (!ME && !"3".equals(chatMsgType) && !"2".equals(chatMsgType)) {

				//check db has tran
				if (translated.get(uidtime) == null) {
					DBTrans trans = new DBTrans(activity);
					if (trans.count(txtMsg, LANG) > 0) {
						Cursor c = trans.get(txtMsg, LANG);
						if (c.moveToNext()) {
							translated.put(uidtime, c.getString(c.getColumnIndex("tran")));
						}
						c.close();
					}
					trans.close();
				}

				//show action btns
				if(translated.get(uidtime) != null)
				{
					holder.txtMsgT.setVisibility(View.VISIBLE);
					holder.txtMsgT.setText(translated.get(uidtime));

					holder.btnTranslate.setVisibility(View.GONE);
					holder.txtTranLine.setVisibility(View.VISIBLE);
					holder.img_tran_by_gootran.setVisibility(View.VISIBLE);
					final String txtmsg = txtMsg.toString();
					holder.img_tran_by_gootran.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clickGoogleTranslate(txtmsg);
						}
					});
				}
				else if(totranslat.get(uidtime) != null){

					holder.btnTranslate.setVisibility(View.GONE);
					holder.pb_trans.setVisibility(View.VISIBLE);

				}else {
					holder.btnTranslate.setVisibility(View.VISIBLE);
				}

				if (holder.btnTranslate.getVisibility() == View.VISIBLE) {
					final Holder finalHolder = holder;
					final String txtmsg = txtMsg.toString();
					holder.btnTranslate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								finalHolder.pb_trans.setVisibility(View.VISIBLE);
								doTranslate(finalHolder.txtMsgT, finalHolder.btnTranslate, finalHolder.img_tran_by_gootran, finalHolder.txtTranLine, txtmsg, uidtime);
							}catch(Exception e){debugger.write(e);}
						}
					}
					);
				}
			}

			try {
				holder.icotick.setVisibility(View.GONE);
				// A state of 2 is final; otherwise it is reread from DBChats by chat.time and
				// written back into chat, so the DB is queried on redraws until it reaches 2. A
				// value other than 0, 1 or 2 leaves the recycled view's icon.
				if (ME) {
					holder.icotick.setVisibility(View.VISIBLE);
					if (chat.sent == 2) holder.icotick.setIcon(tick2);
					else {
						//get sent state from DB
						DBChats dbChats = new DBChats(activity);
						chat.sent = dbChats.getSent(chat.time);
						dbChats.close();

						if (chat.sent == 2) holder.icotick.setIcon(tick2);
						else if (chat.sent == 0) holder.icotick.setIcon(tick0);
						else if (chat.sent == 1) holder.icotick.setIcon(tick1);
					}
				}
			}catch(Exception e){debugger.write(e);}

		}catch(Exception e){debugger.write(e);}

		debugger.write("load b " + position +" "+new Date().getTime());

		// Ensures a non-null view even if inflation never ran.
		if(vi==null) vi=new View(activity);
		return vi;
	}

	/**
	 * Play pauses the previous player and records this one; pause and completion clear the playing
	 * state. Each calls notifyDataSetChanged so all rows recompute play or pause visibility from
	 * playingindex.
	 */
	private void awAddListener(final int position, AudioWife aw, final AudioWife currentWife) {
		try {
			aw.addOnPlayClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					try {
						if(currAW != null) currAW.pause();
						currAW = currentWife;
						playingindex = position;
						notifyDataSetChanged();
					}catch(Exception e){debugger.write(e);}
				}
			});
			aw.addOnPauseClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					try {
						currAW = null;
						playingindex = -1;
						notifyDataSetChanged();
					}catch(Exception e){debugger.write(e);}
				}
			});

			aw.addOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					try {
						currAW = null;
						playingindex = -1;
						notifyDataSetChanged();
					}catch(Exception e){debugger.write(e);}
				}
			});

		}catch(Exception e){debugger.write(e);}
	}

	/**
	 * Groups one row's views for a single getView call; it is not stored on the view.
	 */
	static class Holder{
		TextView name;
		TextView time;
		TextView txtMsg;
		TextView txtMsgT;

		ImageButton btnTranslate;
		View txtTranLine;
		ImageView btnIMG;
		View con_img;
		ProgressBar pb_img;
		View pb_trans;

		ImageButton btnPlay;
		View pause;
		SeekBar media_seekbar;
		TextView playback_time;

		View img_tran_by_gootran;
		CardView conBG;
		IconicsImageView icotick;
		View padLeft;
		View padRight;
		View conSeekbar;
	}

	/**
	 * Looks in the memory cache, then decodes the saved JPEG with the size argument 800 and caches
	 * it. Without a bitmap, the download icon is shown and a tap sends "cha_downIMG
	 * <uidtime>_<UID>", e.g. "cha_downIMG 42_12345_7".
	 */
	private void setIMG(final ImageView btnIMG, long userID, long time, final ProgressBar pbImg, int position) {
		final String uidtime = userID+"_"+time;
		final File fImg = new File(pathImg +uidtime+".jpg");
		Bitmap bm = imgs.get(uidtime);
		if(bm == null && fImg.exists()){
			bm = HelperBitmap.decodeFile(fImg, 800);
			if(bm!=null) imgs.put(uidtime, bm);
		}
		if(bm != null) {
			btnIMG.setImageBitmap(bm);
			final Bitmap finalBm1 = bm;
			btnIMG.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(viewImageBitmap != null) viewImageBitmap.call(finalBm1);
				}
			});
			// Returning false leaves the long press unconsumed.
			btnIMG.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			loadings.put(uidtime, false);

		}else {
			btnIMG.setImageResource(R.drawable.ic_action_download);
			btnIMG.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (iSendMsg != null) {
							pbImg.setVisibility(View.VISIBLE);
							iSendMsg.call("cha_downIMG " + uidtime + "_" + UID);
							loadings.put(uidtime, true);
						}
					}catch(Exception e){debugger.write(e);}
				}
			});
			// Keeps the spinner visible on redraws while a requested download has not yet produced
			// a bitmap.
			if(loadings.get(uidtime) != null && loadings.get(uidtime))
				pbImg.setVisibility(View.VISIBLE);
		}
	}

	Debugger debugger;
	private IconicsDrawable tick1;
	private IconicsDrawable tick2;
	private IconicsDrawable tick0;

	/**
	 * "cn" and "tw" map directly. "def" uses the device locale: Chinese with HK or TW gives
	 * Traditional, other Chinese Simplified, else the full locale such as "en_US" is tried, then
	 * the language "en". Then the setting itself is tried, finally English.
	 */
	private Language getLang() {
		Language lang = null;
		try {
			String plang = HelperSetting.getString(activity, R.string.key_language,"def");
			switch (plang){
				case "cn":
					lang = Language.CHINESE_SIMPLIFIED;
					break;
				case "tw":
					lang = Language.CHINESE_TRADITIONAL;
					break;

				case "def":
					Locale loc = Locale.getDefault();
					if("zh".equals(loc.getLanguage())) {
						if ("HK".equals(loc.getCountry()) || "TW".equals(loc.getCountry()))
							lang = Language.CHINESE_TRADITIONAL;
						else lang = Language.CHINESE_SIMPLIFIED;
					} else lang = Language.fromString(loc.toString());
					if(lang == null)
						lang = Language.fromString(loc.getLanguage());
					break;
			}
			if(lang == null) lang = Language.fromString(plang);
			if(lang == null) lang = Language.ENGLISH;

		}catch(Exception e){debugger.write(e);}
		return lang;
	}

	/**
	 * Shows the trimmed translation, caches it under uidtime and reveals the divider and the
	 * Google link for the original text.
	 */
	private void setTranslated(TextView txtMsgT, String uidtime, Transl transl, ImageButton btnTranslate, View txtTranLine
			, View img_tran_by_gootran, String txtmsg) {
		txtMsgT.setVisibility(View.VISIBLE);
		String t = transl.tran.trim();
		txtMsgT.setText(t);
		translated.put(uidtime, t);

		txtTranLine.setVisibility(View.VISIBLE);

		img_tran_by_gootran.setVisibility(View.VISIBLE);
		final String txtm = txtmsg.toString();
		img_tran_by_gootran.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickGoogleTranslate(txtm);
			}
		});
	}

	/**
	 * Checks the DB once more, then hides the button. If still untranslated, marks the key pending
	 * and sends "soc_getTrans " plus a JSON array of key, language and text, e.g.
	 * ["42_12345","en","hola"]; the spinner shown by the click stays visible.
	 */
	private void doTranslate(TextView txtMsgT, ImageButton btnTranslate,
							 View img_tran_by_gootran,
							 View txtTranLine, String txtMsg, String uidtime) {

		//Translate by server
		DBTrans dbTrans = new DBTrans(activity);
		if (dbTrans.count(txtMsg, LANG) > 0) {
			Cursor c = dbTrans.get(txtMsg, LANG);
			if (c.moveToNext()) {
				Transl transl = new Transl(c);
				setTranslated(txtMsgT, uidtime, transl, btnTranslate, txtTranLine
						,img_tran_by_gootran, txtMsg);
			}
			c.close();
		}
		btnTranslate.setVisibility(View.GONE);
		dbTrans.close();
		if (translated.get(uidtime) == null) {
			totranslat.put(uidtime, txtMsg);
			if (iSendMsg != null) {
				String[] param = {uidtime, LANG, txtMsg};
				iSendMsg.call("soc_getTrans " + gson.toJson(param));
			}
		}
	}

	private void googleTranslate(final TextView txtMsgT, final ImageButton btnTranslate, final View img_tran_by_gootran, final View txtTranLine, final String txtMsg, final String uidtime) {
	}

	/**
	 * Opens Google Translate's mobile page with automatic source, LANG as target and the text
	 * URI-encoded; a failure such as no browser to handle the link is only logged.
	 */
	private void clickGoogleTranslate(String txtMsg) {
		try {
			String sys = "https://translate.google.com/m/translate#auto/" + LANG + "/" + Uri.encode(txtMsg);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(sys));
			activity.startActivity(intent);
		}catch(Exception e){debugger.write(e);}
	}

	/**
	 * Builds a new dialog each call, wired to iSendMsg, meID and UID, and keeps it so dismissUGC
	 * can close it.
	 */
	public void openUGC() {
		dialogUGCBottom = new DialogUGCBottom(iSendMsg)
				.setMe(meID)
		;
		dialogUGCBottom.setUID(UID);
		dialogUGCBottom.show(activity.getSupportFragmentManager(), "DialogUGCBottom");
	}

	/**
	 * Does nothing when no dialog is open; clears the reference so a second call is a no-op.
	 */
	public void dismissUGC() {
		if(dialogUGCBottom == null)
			return;
		dialogUGCBottom.dismiss();
		dialogUGCBottom = null;
	}
}
