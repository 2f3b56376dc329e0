/*
 * Feeds a list with news posts and puts one shared ad view in every tenth row. getCount and
 * getItem map list positions to data indexes around the ad slots. getView returns one of three
 * things: the ad, a hidden placeholder for missing or blocked posts, or a row whose Holder setView
 * fills. setView fills the text, the time and counts, the pictures (setImage, which also calls
 * setUHead and setPrice) and the background, reading pictures from two folders on external
 * storage. The ad views are static and shared by all instances, so pauseAD, destroyAD or onDestroy
 * must be called to pause or release them.
 */
package com.renvifen.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.renvifen.constants.HelperMob;
import com.renvifen.db.DBJson;
import com.renvifen.db.model.ShareObj;
import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.R;
import com.renvifen.models.Interface.IVoid_Str;
import com.renvifen.models.TUser;
import com.renvifen.ui.view.PrdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

// setView() > setImage() > new File(path, picids)
public class AdapterNews extends BaseAdapter {
	/**
	 * Static, so every adapter instance shares these maps and they outlive any one adapter until
	 * onDestroy clears them.
	 */
	public static HashMap<String, List<TUser>> postto = new HashMap<>();
	public static HashMap<String, TUser> postby = new HashMap<>();
	protected Context context;
	protected LayoutInflater inflater = null;
	/**
	 * Read by index on each getCount, getItem and sort call; sort reorders this list in place.
	 */
	public List<ShareObj> data;
	/**
	 * Current user's id from settings, -1 when none is stored.
	 */
	long meID;
	/**
	 * path holds post pictures named by picids, path2 holds avatars named by uid; both end in a
	 * slash so a file name can be appended.
	 */
	String path, path2;
	protected SimpleDateFormat sdf;
	protected Gson gson = new Gson();
	protected Debugger debugger;
	/**
	 * Optional callback that setImage uses to request a missing icon; when null, no request is
	 * sent.
	 */
	public IVoid_Str chSend;
	public Comparator<ShareObj> comparator;
	/**
	 * Read again on each call, so each getView sees the current block list.
	 */
	protected long[] blockList() {return DBJson.getBlockList(context);}

	public AdapterNews(Context context, List<ShareObj> data) {
		super();
		try {
			// Created first so that the catch below can log failures of the later steps.
			debugger = new Debugger(context, getClass().getName());
			this.context = context;
			this.data = data;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Date pattern comes from a string resource and is formatted with Chinese locale
			// names.
			sdf = new SimpleDateFormat(context.getString(R.string.format_TimeDate), Locale.CHINESE);
			this.meID = HelperSetting.getLong(context, R.string.key_IDuser, -1L);
			path = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/imgs/";
			path2 = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/Avatars/";
			//***********************adview***************************
			initAD();
		} catch (Exception e) {debugger.write(e);}
	}

	@Override
	public int getCount() {
		// Adds one row per ad slot: 5 posts give 5 + (5+5)/10 = 6 rows, with the ad last at
		// position 5; 15 posts give 15 + 2 = 17 rows, with ads at 5 and 15.
		int n = data.size();
		return n+adsCount(n);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * An ad slot falls wherever (position + adOffset) is a multiple of adInterval, that is at
	 * positions 5, 15, 25 and so on.
	 */
	int adInterval = 10;
	int adOffset = 5;
	private int adsCount(int n) {
		// Integer division counts the ad slots at or below position n; a negative n could give a
		// negative count, so it is clamped to 0.
		n = (n+adOffset)/adInterval;
		return n < 0 ? 0 : n;
	}

	@Override
	public ShareObj getItem(int position) {
		// Subtracts the ads at or before the position: position 16 has slots 5 and 15 before it,
		// so it maps to data index 14. An ad position maps to the post just before it, which is
		// why getView handles ad slots before calling this.
		int ads = adsCount(position);
		return data.get(position - ads);
	}

	/** get last item inserted**/
	ShareObj lastItem() {
		// Returns null on an empty list instead of throwing.
		if(this.data.size() > 0) {
			return data.get(data.size()-1);
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// Positions 5, 15, 25 and so on are ad slots, since (position + 5) is a multiple of
			// 10. Every slot gets the same static AdView. If no ad view could be made, or it is
			// already in a list (another slot on screen), an empty View fills the slot.
			if((position+adOffset)%adInterval == 0) {
				// Builds the shared ad view if it was never made or was destroyed.
				initAD();
				return adView == null || adView.getParent() != null ? new View(context) : adView;
			} // (position+adOffset
		}catch (Exception e) {debugger.write(e);}

		ShareObj item;
		// A position past the data or a failing lookup yields a zero-size hidden row rather than a
		// crash.
		try {item = getItem(position);}
		catch (Exception e) {debugger.write(e); debugger.write(gson.toJson((Object) null)); return hiddenView();}
		// Posts whose uid, ouid or, when set, uid2 matches a blocked id collapse to a hidden row.
		try {if(item == null
				|| Arrays.stream(blockList()).anyMatch(l -> l == item.uid || l == item.ouid || (item.uid2 != null && l == item.uid2))
		) return hiddenView();
		} catch (Exception e) {debugger.write(e); debugger.write(gson.toJson(item)); return hiddenView();}

		try {
			Holder holder = null;
			// An AdView handed back for reuse is not a news row, so a fresh row is inflated
			// instead of reading its tag.
			if(convertView == null || convertView instanceof AdView) {
				holder = new Holder();
				convertView = setHolder(R.layout.row_news, holder, parent);
				setView(position, convertView, holder);
			} else {
				holder = (Holder) convertView.getTag();
				// A recycled hidden placeholder has no Holder tag and is replaced by a freshly
				// inflated row.
				if(holder == null) {
					holder = new Holder();
					convertView = setHolder(R.layout.row_news, holder, parent);
					setView(position, convertView, holder);
				} else
					setView(position, convertView, holder);
			} // (convertView == null
		} catch (Exception e) {debugger.write(e);} // try
		// If inflation failed, an empty View is returned, since the list cannot take null.
		return convertView == null ? new View(context) : convertView;
	}

	protected View hiddenView()
	{
		View res = new View(context);
		// GONE with zero minimum height makes the row take no space in the list.
		res.setVisibility(View.GONE); res.setMinimumHeight(0);
		return res;
	}

	protected TUser setView(int position, View convertView, Holder holder) {
		TUser user = null;
		try {
			ShareObj item = getItem(position);
			// If item.user is null, user stays null; the name line then throws inside its own try
			// and only logs. A JSON syntax error skips the rest of this method, while other
			// exceptions reach getView's handler.
			user = gson.fromJson(item.user, TUser.class);
			setContText(holder, item);
			holder.txtName.setVisibility(View.VISIBLE);
			try {holder.txtName.setText(user.Name);} catch (Exception e) {debugger.write(item.user); debugger.write(e);}
			long time = System.currentTimeMillis();
			// Without a positive time2, the post shows its own time with view, like and comment
			// counts. With time2, only that time is shown and the counts are hidden. A time later
			// than now is shown as now.
			if(item.time2 == null || item.time2 <= 0L ) {
				setCounts(holder, item, time);
			} else {//ex: profile
				if(time < item.time2) holder.txtTime.setText(sdf.format(new Date(time)));
				else holder.txtTime.setText(sdf.format(new Date(item.time2)));
				holder.conViewCount.setVisibility(View.GONE);
				holder.conLikeCount.setVisibility(View.GONE);
				holder.conCmmtCount.setVisibility(View.GONE);
			}
			setImage(position, holder, item, item.picids);
			// Rows of tempType -4 are always transparent; other rows are highlighted until read.
			if(item.tempType != -4) setBackground(convertView, item);
			else convertView.setBackgroundColor(Color.argb(0, 255, 255, 255));
		} catch (JsonSyntaxException e) {debugger.write(e);}
		return user;
	}

	private void setContText(Holder holder, ShareObj item) {
		// data2 wins unless it is empty, "_" or "dummy"; then data; then a label by media type: 2
		// is Voice, 3 is Video, otherwise Photo, or empty text for tempType -4. This last branch
		// runs only when data is empty, so the label is always the text used.
		if(item.data2 != null && !TextUtils.isEmpty(item.data2) && !"_".equalsIgnoreCase(item.data2) && !"dummy".equalsIgnoreCase(item.data2)) {//is caption
			holder.txtContent.setText(item.data2);
		} else if(item.data != null && !TextUtils.isEmpty(item.data)) {
			holder.txtContent.setText(item.data);
		} else {
			switch (item.media) {
				case 2: holder.txtContent.setText(TextUtils.isEmpty(item.data) ? context.getString(R.string.Voice) : item.data);break;
				case 3: holder.txtContent.setText(TextUtils.isEmpty(item.data) ? context.getString(R.string.Video) : item.data);break;
				default:
					if(item.tempType == -4) holder.txtContent.setText("");
					else holder.txtContent.setText(TextUtils.isEmpty(item.data) ? context.getString(R.string.Photo) : item.data);
			}
		}
	}

	protected void setBackground(View convertView, ShareObj item) {
		// A lastRead of 0 or less marks the post unread and gives it a pale yellow row.
		if(item.lastRead <= 0L)
			convertView.setBackgroundColor(Color.rgb(255, 255, 210));//get not-readed
		else
			convertView.setBackgroundColor(Color.argb(0, 255, 255, 255));
	}

	protected void setImage(int position, Holder holder, ShareObj item, String picids) {//item is message, picids is icon
		boolean sameTime = false;
		// A row joins the previous row's group when both have the same uid and time and neither
		// has tempType 4. For example, two posts sent together show the picture and price only on
		// the first row.
		if(item.tempType != 4 && position >= 1) { //same group: same uid & same time
			try {
				ShareObj prevItem = getItem(position-1);
				sameTime = prevItem != null
						&& prevItem.uid == item.uid
						&& prevItem.time == item.time
						&& prevItem.tempType != 4;
			} catch (Exception e) {debugger.write(e);}
		}

		// hide msgImg for samegroup
		if(sameTime && item.media != 2) holder.imgHead.setVisibility(View.GONE);

		File imgFile = new File(path+picids+".jpg");
		// Clears what a recycled row may still show before choosing which picture to display.
		holder.imgHead.setImageBitmap(null);
		holder.frameBig.setVisibility(View.GONE);
		holder.imgChead.setVisibility(View.GONE);
		// Voice posts (media 2) always show the play icon, even inside a group.
		if(item.media == 2)
		{
			holder.imgHead.setImageResource(R.drawable.ic_play_circle_filled_black_48dp);
			holder.imgHead.setVisibility(View.VISIBLE);
		}
		else if(!sameTime && imgFile.exists()  && imgFile.isFile()) {
			// A downloaded full picture <picids>.jpg takes the large frame and hides the small
			// head image; the last argument is a one-hour cache time in milliseconds.
			holder.imgHead.setVisibility(View.GONE);
			holder.frameBig.setVisibility(View.VISIBLE);
			UrlImageViewHelper.setUrlDrawable(holder.imgBig, "file://"+imgFile.getAbsolutePath(), null, 3600000L);
        } else if(!sameTime) {
			// Without the full picture, a text post (media 0) asks through chSend for the icon
			// named by picids2 plus "_o". Of the "_c.png" thumbnails, only a video's (media 3) is
			// then shown.
			if(item.media == 0 && chSend != null) chSend.call("soc_getIcon2 "+item.picids2+"_o");
			imgFile = new File(path+ picids +"_c.png");
			if(imgFile.exists()  && imgFile.isFile()) {
				if(item.media == 3) {
					try {
						UrlImageViewHelper.setUrlDrawable(holder.imgHead, "file://"+ imgFile.getAbsolutePath(), null, 3600000L);
						holder.imgHead.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
						holder.imgHead.setVisibility(View.GONE);
						debugger.write(e);
					}
				}else holder.imgHead.setVisibility(View.GONE);
			}else holder.imgHead.setVisibility(View.GONE);
		}
		// The poster's avatar is set for every row, grouped or not.
		setUHead(holder, item);

		/** highlight by price tag**/
		if(!sameTime) {
			setPrice(holder, item, System.currentTimeMillis());
		} else if(holder.rowPName != null && holder.rowPPric != null && holder.rowPDesc != null) {
			// the group's first row shows the price; a recycled row may still show another one
			holder.rowPName.setVisibility(View.GONE);
			holder.rowPPric.setVisibility(View.GONE);
			holder.rowPDesc.setVisibility(View.GONE);
		}
	}

	private void setUHead(Holder holder, ShareObj item) {
		// Avatar file is <uid>_c.png under the Avatars folder; a missing file or a load failure
		// hides it.
		File imgFile = new File(path2+ item.uid +"_c.png");
		if(imgFile.exists()  && imgFile.isFile()) {
			try {
				UrlImageViewHelper.setUrlDrawable(holder.imgChead, "file://"+ imgFile.getAbsolutePath(), null, 3600000L);
				holder.imgChead.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				holder.imgChead.setVisibility(View.GONE);
				debugger.write(e);
			}
		}else holder.imgChead.setVisibility(View.GONE);
	}

	View setHolder(int layoutID, Holder holder, ViewGroup parent) {
		// A null holder gets a new one, but the caller can reach it only through the view's tag.
		View view = inflateView(layoutID, parent);
		if (holder == null) holder = new Holder();
		try {
			holder.con_news_row = view.findViewById(R.id.con_news_row);
			holder.imgHead = view.findViewById(R.id.imgHead);
			holder.imgBig = view.findViewById(R.id.imgBig);
			holder.txtName = view.findViewById(R.id.txtName);
			holder.txtContent = view.findViewById(R.id.txtContent);
			holder.txtTime = view.findViewById(R.id.txtTime);
			holder.txtViewCount = view.findViewById(R.id.txtViewCount);
			holder.txtLikeCount = view.findViewById(R.id.txtLikeCount);
			holder.txtCmmtCount = view.findViewById(R.id.txtCmmtCount);
			holder.conViewCount = view.findViewById(R.id.conViewCount);
			holder.conLikeCount = view.findViewById(R.id.conLikeCount);
			holder.conCmmtCount = view.findViewById(R.id.conCmmtCount);
			holder.imgChead = view.findViewById(R.id.imgChead);
			holder.frameBig = view.findViewById(R.id.frameBig);
			holder.rowPName = view.findViewById(R.id.rowPName);
			holder.rowPPric = view.findViewById(R.id.rowPPric);
			holder.rowPDesc = view.findViewById(R.id.rowPDesc);
			holder.txtPName = view.findViewById(R.id.txtPName);
			holder.txtPPric = view.findViewById(R.id.txtPPric);
			holder.txtPDesc = view.findViewById(R.id.txtPDesc);
			// The tag lets getView reuse the bound views when this row is recycled.
			view.setTag(holder);
		} catch (Exception e) {debugger.write(e);}
		return view;
	}

	/**
	 * Caches a row's child views so a recycled row is filled without repeated findViewById. A
	 * layout may lack the price rows, which setPrice and setImage check before use.
	 */
	protected static class Holder {
		CardView con_news_row; ImageView imgHead, imgBig; ImageView imgChead; View frameBig;
		TextView txtName, txtContent, txtTime, txtViewCount, txtLikeCount, txtCmmtCount;
		TextView txt3rdline, txt3rdline2;
		LinearLayout con3rdlineChilds;
		View con3rdline;
		View conViewCount, conLikeCount, conCmmtCount;
		View rowPName, rowPPric, rowPDesc;
		TextView txtPName, txtPPric, txtPDesc;
	}

	private View inflateView(int layoutID, ViewGroup viewGroup) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The parent supplies layout params only; attachToRoot is false because the list attaches
		// rows itself.
		return inflater.inflate(layoutID, viewGroup, false);
	}

	public void sort() {
		try {
			// No comparator leaves the order unchanged. The list is not told to redraw, so the
			// caller must notify it.
			if(comparator != null && data != null)
				Collections.sort(data, comparator);
		} catch (Exception e) {debugger.write(e);}
	}

	/**
	 * Clears the static maps and releases the shared ads; because they are static, this affects
	 * every adapter instance.
	 */
	public static void onDestroy() {
		try {
			if(postto != null) postto.clear();
			if(postby != null) postby.clear();
		} catch (Exception ignored) {}
		destroyAD();
	}

	//***********new ad*****************
	private static AdView adView;
	static AdView adView2;
	public static void destroyAD() {
		try {
			// Setting the field to null lets the next initAD build a new ad view.
			if(adView != null) {
				adView.destroyDrawingCache();
				adView.destroy();
				adView = null;
			}
		} catch (Exception ignored) {}
		try {
			if(adView2 !=null) {
				adView2.destroyDrawingCache();
				adView2.destroy();
				adView2 = null;
			}
		} catch (Exception ignored) {}
	}
	/**
	 * Pauses both shared ad views; each step ignores its own failure.
	 */
	public static void pauseAD(){
		try {if(adView != null) adView.pause();} catch (Exception ignored) {}
		try {if(adView2 != null) adView2.pause();} catch (Exception ignored) {}
	}
	private void initAD() {
		try {
			// One ad view serves all ad slots and all instances, so it is built once.
			// HelperMob.newADView may give null, which leaves the slots as empty views.
			if(adView != null) return;
			adView = HelperMob.newADView(context);
			if(adView == null) return;
			adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			// AbsListView params are needed because getView returns this view directly as a list
			// row.
			android.widget.AbsListView.LayoutParams p = new android.widget.AbsListView.LayoutParams(
					android.widget.AbsListView.LayoutParams.MATCH_PARENT,
					android.widget.AbsListView.LayoutParams.WRAP_CONTENT);
			adView.setLayoutParams(p);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception e) {debugger.write(e);}
	}
	/**
	 * Same steps as initAD for the second static ad view, with the larger banner size.
	 */
	void initAD2() {
		try {
			if(adView2 != null) return;
			adView2 = HelperMob.newADView(context);
			if(adView2 == null) return;
			adView2.setAdSize(AdSize.LARGE_BANNER);
			adView2.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			android.widget.AbsListView.LayoutParams p = new android.widget.AbsListView.LayoutParams(
					android.widget.AbsListView.LayoutParams.MATCH_PARENT,
					android.widget.AbsListView.LayoutParams.WRAP_CONTENT);
			adView2.setLayoutParams(p);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView2.loadAd(adRequest);
		} catch (Exception e) {debugger.write(e);}
	}

    void setPrice(Holder holder, ShareObj item, long now) {
        // Layouts that lack any of the three price rows skip price handling.
        if(holder.rowPName != null && holder.rowPPric != null && holder.rowPDesc != null) {
            // An empty pricetx hides the price rows. Otherwise the rows show the name, the price
            // from PrdView.getPrice and the description from item.data, plus time and counts.
            if(TextUtils.isEmpty(item.pricetx)) {
				holder.rowPName.setVisibility(View.GONE);
				holder.rowPPric.setVisibility(View.GONE);
				holder.rowPDesc.setVisibility(View.GONE);
			} else{
				// see setContText, txtContent is image caption
				holder.rowPName.setVisibility(View.VISIBLE);
				holder.rowPPric.setVisibility(View.VISIBLE);
				holder.rowPDesc.setVisibility(View.VISIBLE);
				holder.txtPName.setText(item.pname);
				holder.txtPDesc.setText(item.data);
				holder.txtPPric.setText(PrdView.getPrice(item));

				// show caption
				holder.txtContent.setVisibility(View.VISIBLE);

				// time & comments
				setCounts(holder, item, now);
            }
        }
    }

	private void setCounts(Holder holder, ShareObj item, long now) {
		// A post time later than now is shown as now.
		if(now < item.time) holder.txtTime.setText(sdf.format(new Date(now)));
		else holder.txtTime.setText(sdf.format(new Date(item.time)));
		holder.conViewCount.setVisibility(View.VISIBLE);
		holder.conLikeCount.setVisibility(View.VISIBLE);
		holder.conCmmtCount.setVisibility(View.VISIBLE);
		// The English locale keeps ASCII digits, giving for example "(12)".
		holder.txtViewCount.setText(String.format(Locale.ENGLISH, "(%d)", item.vc));
		holder.txtLikeCount.setText(String.format(Locale.ENGLISH, "(%d)", item.lc));
		holder.txtCmmtCount.setText(String.format(Locale.ENGLISH, "(%d)", item.cc));
	}
}
