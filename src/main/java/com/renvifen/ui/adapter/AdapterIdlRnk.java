/*
 * Lists Rank entries, each showing a rank number, a vote count, a name and an image. The image is
 * looked up under the external imgs folder as <uid>/<time>.jpg, then as <uid>/<time>_c.png. If
 * neither exists, the row shows a placeholder, sends a "soc_getIcon2" request through chSend, and
 * schedules a redraw three seconds later. The redraw runs through a Handler that calls
 * notifyDataSetChanged. The caller fills the list through setData, add and clear, can order it
 * with sort, and must assign chSend before rows without images are bound.
 */
package com.renvifen.ui.adapter;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.renvifen.constants.Comparators;
import com.renvifen.db.model.Rank;
import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.R;
import com.renvifen.models.Interface.IVoid_Str;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AdapterIdlRnk extends BaseAdapter {

	private class Holder {
		public TextView txtRank;
		public TextView txtName;
		public TextView txtCounts;
		public ImageView imgHead;
	}

	/**
	 * setData replaces this reference, so later add and clear calls change the caller's own list.
	 */
	public List<Rank> data = new ArrayList<Rank>();
	public IVoid_Str chSend;
	Context context;
	Long meID;
	private static LayoutInflater inflater = null;
	SimpleDateFormat sdf;
	Debugger d;
	String path;
	/**
	 * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
	 * that built the adapter; every message triggers a full redraw.
	 */
	Handler notify;
	AdapterIdlRnk self;
	boolean autoRequery;
	public AdapterIdlRnk(Context context) {
		try {
			d = new Debugger(context, getClass().getName());
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			sdf = new SimpleDateFormat(context.getString(R.string.format_TimeDate), Locale.CHINESE);
			meID = HelperSetting.getLong(context, R.string.key_IDuser, -1L);
			path = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/imgs/";
			self = this;
			
			notify = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					try {
						self.notifyDataSetChanged();
					} catch (Exception e) {
						d.write(e);
					}
				}

			};
		} catch (Exception e) {
			d.write(e);
		}
	}
	public List<Rank> getData() {
		return data;
	}
	public boolean add(Rank rnk) {
		return data.add(rnk);
	}
	public void clear() {
		data.clear();
	}
	public void setData(List<Rank> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Rank getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	Gson g = new Gson();

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		Holder viewHolder = new Holder();

		try {
			if (row == null) {

				row = inflater.inflate(R.layout.row_rank_idl, null);
				viewHolder.imgHead = (ImageView) row.findViewById(R.id.imgHead);
				viewHolder.txtRank = (TextView) row.findViewById(R.id.txtRank);
				viewHolder.txtName = (TextView) row.findViewById(R.id.txtName);
				viewHolder.txtCounts = (TextView) row.findViewById(R.id.txtCounts);

				row.setTag(viewHolder);
			} else {
				viewHolder = (Holder) row.getTag();
			}

			final Rank item = data.get(position);
			// A rank of zero or less is shown blank.
			if (item.rnk > 0)
				viewHolder.txtRank.setText(item.rnk + "");
			else
				viewHolder.txtRank.setText("");

			viewHolder.txtCounts.setText(item.wins + " " + context.getString(R.string.votes));
			viewHolder.txtName.setText(item.name);
			
			// Example: uid 42 and time 1000 try imgs/42/1000.jpg, then imgs/42/1000_c.png, and if
			// both are missing send "soc_getIcon2 42_1000_s".
			String img = item.uid + "/" + item.time;
			viewHolder.imgHead.setImageBitmap(null);
			File file = new File(path + img + ".jpg");
			if ( !file.exists() || !file.isFile()) {

				file = new File(path + img + "_c.png");
				if( !file.exists() || !file.isFile()){
					chSend.call("soc_getIcon2 " + item.uid + "_" + item.time + "_s");
					viewHolder.imgHead.setImageResource(R.drawable.ic_comment_black_48dp);
					// Pending messages are dropped first, so many missing images in one pass
					// collapse into one redraw 3000 ms after the last. That redraw binds the rows
					// again and re-requests any image still missing, so the cycle repeats every
					// three seconds until the files appear.
					notify.removeCallbacksAndMessages(null);
					notify.sendEmptyMessageDelayed(0, 3000);
				}else{
					try{						
						UrlImageViewHelper.setUrlDrawable(viewHolder.imgHead, "file://" + file.getAbsolutePath(), null, 3600000);
						
					}catch(Exception e){
						viewHolder.imgHead.setImageResource(R.drawable.ic_comment_black_48dp);
						d.write(e);
					}	
				}
			} else {
				try{
					UrlImageViewHelper.setUrlDrawable(viewHolder.imgHead, "file://" + file.getAbsolutePath(), null, 3600000);

				}catch(Exception e){
					viewHolder.imgHead.setImageResource(R.drawable.ic_comment_black_48dp);
					d.write(e);
				}	
			}
		} catch (Exception e) {
			d.write(e);
		}

		return row == null ? new View(context) : row;
	}

	/**
	 * Sorts data in place with the rank comparator; it does not notify, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void sort() {
		try {
			Collections.sort(data, Comparators.compRnk());
		} catch (Exception e) {
			d.write(e);
		}
	}
}
