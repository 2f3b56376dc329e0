/*
 * Shows a list of TUser rows with an avatar, a name, gender and an action label. It keeps the
 * caller's list by reference. Avatars come only from local <IDUser>.png files, and a placeholder
 * stays until such a file exists. Other users get a blue Profile label. Your own row gets a green
 * Leave label only when showRemove is true; otherwise the label is hidden. The time field is
 * always hidden. Click handling is left to the caller.
 */
package com.renvifen.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.renvifen.constants.Colors;
import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.R;
import com.renvifen.models.TUser;

import java.io.File;
import java.util.List;

public class AdapterLikes extends BaseAdapter {

	private class Holder {
		public TextView txtName;
		public TextView txtCountry;
		public TextView txtGender;
		public TextView txtChatNow;
		public TextView txtTime;
		public ImageView imgHead;
	}

	public List<TUser> data;
	Context context;
	Long meID;
	private static LayoutInflater inflater = null;
	Debugger d;
	String path;
	public AdapterLikes(Context context, List<TUser> data) {
		try {
			init(context, data);
			
		} catch (Exception e) {
			d.write(e);
		}
	}
	/**
	 * The field initializer for showRemove runs before this constructor body, so the value passed
	 * here is the one that stays.
	 */
	public AdapterLikes(Context context, List<TUser> data, boolean showRemove) {
		try {
			init(context, data);
			this.showRemove = showRemove;
		} catch (Exception e) {
			d.write(e);
		}
	}
	/**
	 * Shared by both constructors; it also overwrites the static inflater used by every instance.
	 */
	private void init(Context context, List<TUser> data){
		d = new Debugger(context, getClass().getName());
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		meID = HelperSetting.getLong(context, R.string.key_IDuser, -1L);
		path = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/Avatars/";
	}
	boolean showRemove = false;

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public TUser getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Label colors: blue for Profile and green for Leave.
	 */
	int blue = Color.BLUE;
	int green = Colors.green_009933;

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		Holder viewHolder = new Holder();

		try {
			if (row == null) {

				row = inflater.inflate(R.layout.row_user, null);
				viewHolder.imgHead = (ImageView) row.findViewById(R.id.imgHead);
				viewHolder.txtName = (TextView) row.findViewById(R.id.txtUname);
				viewHolder.txtCountry = (TextView) row.findViewById(R.id.txtCountry);
				viewHolder.txtGender = (TextView) row.findViewById(R.id.txtGender);
				viewHolder.txtChatNow = (TextView) row.findViewById(R.id.txtChatNow);
				viewHolder.txtTime = (TextView) row.findViewById(R.id.txtTime);

				row.setTag(viewHolder);
			} else {
				viewHolder = (Holder) row.getTag();
			}

			TUser item = getItem(position);
			viewHolder.txtName.setText(item.Name);

			// Unlike the following list, a missing avatar triggers no download request here.
			File file = new File(path, item.IDUser + ".png");
			viewHolder.imgHead.setImageBitmap(null);
			if (file == null || !file.exists() || !file.isFile()) {
				viewHolder.imgHead.setImageResource(R.drawable.noimg);
			} else {
				UrlImageViewHelper.setUrlDrawable(viewHolder.imgHead, "file://" + file.getAbsolutePath(), null, 3600000);
			}
			// The txtCountry view shows GCMKey; null or "dummy" leaves it blank.
			if (item.GCMKey == null || "dummy".equals(item.GCMKey))
				viewHolder.txtCountry.setText("");
			else
				viewHolder.txtCountry.setText(item.GCMKey);
			// Type 5 is shown as Female; every other value is shown as Male.
			if (item.Type == 5)
				viewHolder.txtGender.setText(R.string.Female);
			else
				viewHolder.txtGender.setText(R.string.Male);

			// If no user id is stored, meID defaults to -1, so every row gets the Profile label.
			if (item.IDUser != meID.longValue()) {
				viewHolder.txtChatNow.setText(R.string.Profile);
				viewHolder.txtChatNow.setVisibility(View.VISIBLE);
				viewHolder.txtChatNow.setTextColor(blue);
			} else {
				if(showRemove){
					viewHolder.txtChatNow.setText(R.string.Leave);
					viewHolder.txtChatNow.setVisibility(View.VISIBLE);
					viewHolder.txtChatNow.setTextColor(green);
				}else{
					viewHolder.txtChatNow.setVisibility(View.GONE);
				}
			}

			// Hidden on every bind, so recycled rows never show a stale time.
			viewHolder.txtTime.setVisibility(View.GONE);
		} catch (Exception e) {
			d.write(e);
		}

		// Returns an empty View if inflation failed, so the list never receives null.
		return row == null ? new View(context) : row;
	}
}
