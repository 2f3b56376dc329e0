package com.renvifen.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvifen.mapchat.R;
import com.renvifen.ui.drawer.NavItem;

import java.util.ArrayList;

/**
 * Cards of NavItems; a tap hands the item to OnOverViewClick.
 */
public class AdapterCategory extends RecyclerView.Adapter<AdapterCategory.Holder> {

	public interface OnOverViewClick {
		void onOverViewSelected(NavItem item);
	}

	private final ArrayList<NavItem> items;
	private final Activity activity;
	private final OnOverViewClick listener;

	public AdapterCategory(ArrayList<NavItem> items, Activity activity, OnOverViewClick listener) {
		this.items = items;
		this.activity = activity;
		this.listener = listener;
	}

	public void setModeAndNotify(int mode) {
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(activity).inflate(R.layout.row_category, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull Holder holder, int position) {
		final NavItem item = items.get(position);
		holder.txtTitle.setText(item.title);
		holder.imgIcon.setImageResource(item.iconDrawable);
		holder.itemView.setBackgroundResource(item.bgDrawable);
		holder.itemView.setOnClickListener(v -> listener.onOverViewSelected(item));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		final ImageView imgIcon;
		final TextView txtTitle;

		Holder(View v) {
			super(v);
			imgIcon = v.findViewById(R.id.imgIcon);
			txtTitle = v.findViewById(R.id.txtTitle);
		}
	}
}
