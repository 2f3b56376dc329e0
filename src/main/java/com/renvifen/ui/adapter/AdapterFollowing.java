/*
 * Shows FollowingData rows with an avatar, a name and a formatted time, and pages in more rows as
 * the user scrolls. Avatars are read from files named <id>.png in the app's external Avatars
 * folder. When a file is missing, a placeholder is shown and the id goes to the reqIcon callback.
 * When the row five places from the end is bound, getView sends a next-page request through
 * chSend. The request is built from chSendHead plus either the last item's time or an incremented
 * page number, and preLast stops it repeating for the same position. The caller owns data, appends
 * results to it, and must set chSendHead before paging starts; a row click passes the item id to
 * openNewest.
 */
package com.renvifen.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.R;
import com.renvifen.models.FollowingData;
import com.renvifen.models.Interface.IVoid_Str;
import com.renvifen.models.Interface.IVoid_TUser;
import com.renvifen.models.Interface.IVoid_long;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdapterFollowing extends BaseAdapter implements AdapterView.OnItemClickListener {

	/**
	 * Caches one row's subviews in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private class Holder {
		public TextView txtName;
		public TextView txtTime;
		public ImageView imgHead;
		public TextView txtAddFrd;

		/**
		 * Ignores its argument and always inflates a new row_following layout, tagging it with
		 * this holder.
		 */
		public View init(View row) {
			row = inflater.inflate(R.layout.row_following, null);
			imgHead = (ImageView) row.findViewById(R.id.imgHead);
			txtName = (TextView) row.findViewById(R.id.txtName);
			txtTime = (TextView) row.findViewById(R.id.txtTime);
			txtAddFrd = (TextView) row.findViewById(R.id.txtAddFrd);
			row.setTag(this);
			return row;
		}
	}

	// rows before the end of the list at which the next page is requested
	private static final int lastRow2Load = 5;
	public List<FollowingData> data;
	public IVoid_Str chSend;
	public IVoid_long reqIcon;
	Context context;
	Long meID;
	/**
	 * Static, so each new adapter overwrites the inflater shared by all instances.
	 */
	private static LayoutInflater inflater = null;
	SimpleDateFormat sdf;
	Debugger d;
	String path;

	public AdapterFollowing(Context context, IVoid_Str send, IVoid_long reqIcon, IVoid_TUser chatNow) {
		try {
			d = new Debugger(context, getClass().getName());
			this.context = context;
			data = new ArrayList<FollowingData>();
			this.chSend = send;
			this.reqIcon = reqIcon;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			sdf = new SimpleDateFormat(context.getString(R.string.format_TimeDate), Locale.CHINESE);
			meID = HelperSetting.getLong(context, R.string.key_IDuser, -1L);
			path = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/Avatars/";
		} catch (Exception e) {
			d.write(e);
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public FollowingData getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Returns null on an empty list; its time serves as the paging cursor for "flw_" requests.
	 */
	private FollowingData lastItem(){
		if(data.size() > 0)
			return data.get(data.size() - 1);
		else
			return null;
	}
	@Override
	public View getView(int position, View row, ViewGroup parent) {

		Holder viewHolder = new Holder();

		try {
			if (row == null) {
				row = viewHolder.init(row);
			} else {
				viewHolder = (Holder) row.getTag();
			}
			final FollowingData item = getItem(position);

			File file = new File(path, item.id + ".png");
			// Clears the previous image first so a recycled row never shows another user's avatar.
			viewHolder.imgHead.setImageBitmap(null);
			if (file == null || !file.exists() || !file.isFile()) {
				viewHolder.imgHead.setImageResource(R.drawable.noimg);
				// Fires on every bind while the file is missing, so scrolling past a row again
				// repeats the request.
				if (reqIcon != null) {
					reqIcon.call(item.id);
				}
			} else {
				UrlImageViewHelper.setUrlDrawable(viewHolder.imgHead, "file://" + file.getAbsolutePath(), null, 3600000);
			}
			viewHolder.txtName.setText(item.name);

			// Other users' names are underlined blue; your own row is reset only if a recycled
			// view still carries the underline.
			if (item.id != meID.longValue()) {
				viewHolder.txtName.setPaintFlags(viewHolder.txtName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				viewHolder.txtName.setTextColor(Color.BLUE);
			} else if ((viewHolder.txtName.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) > 0) {
				viewHolder.txtName.setPaintFlags(viewHolder.txtName.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
				viewHolder.txtName.setTextColor(Color.BLACK);
			}

			// A time of zero or less clears the field instead of formatting the epoch.
			if (item.time > 0)
				viewHolder.txtTime.setText(sdf.format(new Date(item.time)));
			else
				viewHolder.txtTime.setText("");

			// Example: with 20 items the trigger is position 15; a list of 5 or fewer never pages;
			// preLast=15 stops rebinds of row 15 from resending, and once data grows to 40 the
			// trigger moves to 35.
			if (position == data.size() - lastRow2Load && data.size() > lastRow2Load && position != preLast) {//to load more
				FollowingData tmp = lastItem();
				preLast = position;
				page++;
				// Heads starting with "flw_" page by the last item's time (head_<time>); other
				// heads page by number, so the first request sends head_2.
				if(chSendHead.startsWith("flw_")) {
					chSend.call( chSendHead + "_" + tmp.time);
				}else {
					chSend.call( chSendHead + "_" + page);
				}
			}
		} catch (Exception e) {
			d.write(e);
		}

		// Returns an empty View if inflation failed, so the list never receives null.
		return row == null ? new View(context) : row;
	}
	/**
	 * Starts at 1 and is incremented before the first request, so the first page requested is 2.
	 */
	public int page = 1;
	public String chSendHead;
	public int preLast = 0;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (openNewest != null) {
			FollowingData obj = getItem(position);
			openNewest.call(obj.id);
		}
	}
	public IVoid_long openNewest;
}
