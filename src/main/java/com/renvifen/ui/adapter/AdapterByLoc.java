/*
 * List adapter for users found by location. Each row shows the user's name, an avatar from the
 * app's local Avatars folder or a fallback drawable, how long ago the user's time was, and a
 * rounded distance. getView uses a tagged Holder to reuse recycled rows, and getTime and getDist
 * turn the raw values into localized strings. The constructor reads the shared inflater, the
 * Avatars path and the current user id from the context.
 */
package com.renvifen.ui.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.R;
import com.renvifen.models.UserDist;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class AdapterByLoc extends BaseAdapter {

    /**
     * Static, so each new adapter replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater = null;
    Gson g = new Gson();
    Debugger d;
    SimpleDateFormat sdf;
    Long meID;
    Context context;
    public List<UserDist> data;
    String path;
    /**
     * All spans are in milliseconds; week is 604,800,000 and still fits in an int, but month is
     * 2,592,000,000, so its first factor is 30L to keep the product from overflowing.
     */
    static final long half = 30 * 60 * 1000;
    static final long hour = 60 * 60 * 1000;
    static final long day = 24 * 60 * 60 * 1000;
    static final long week = 7 * 24 * 60 * 60 * 1000;
    static final long month = 30L * 24 * 60 * 60 * 1000;

    public AdapterByLoc(Context context, List<UserDist> lst) {
        try {
            this.d = new Debugger(context, getClass().getName());
            this.context = context;
            this.data = lst;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            sdf = new SimpleDateFormat(context.getString(R.string.format_TimeDate), Locale.CHINESE);
            meID = HelperSetting.getLong(context, R.string.key_IDuser, -1l);
            path = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/Avatars/";
        } catch (Exception ex) {
            d.write(ex);
        }
    }

    public int getCount() {
        return data.size();
    }

    public UserDist getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A new Holder is created on every call but is replaced by the row's tag when convertView is
     * recycled.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView = convertView;
        try {
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.row_byloc, null);
                holder.imgHead = (ImageView) rowView.findViewById(R.id.imgHead);
                holder.txtName = (TextView) rowView.findViewById(R.id.txtName);
                holder.txtContent = (TextView) rowView.findViewById(R.id.txtContent);
                holder.txtTime = (TextView) rowView.findViewById(R.id.txtTime);
                rowView.setTag(holder);
            } else
                holder = (Holder) convertView.getTag();

            UserDist chat = getItem(position);
            holder.txtName.setText(chat.Name);

            File imgFile = new File(path, chat.IDUser + ".png");
            // Cleared first so that a recycled row does not briefly show the previous user's
            // avatar.
            holder.imgHead.setImageBitmap(null);
            if (imgFile.exists() && imgFile.isFile()) {
                // The avatar is loaded as a file URL with hour, one hour in milliseconds, as the
                // cache duration.
                UrlImageViewHelper.setUrlDrawable(holder.imgHead, "file://" + imgFile.getAbsolutePath(), null, hour);
            } else
                holder.imgHead.setImageResource(R.drawable.noimg);

            holder.txtTime.setText(getTime(chat.time));
            holder.txtContent.setText(getDist(chat.distance));
        } catch (Exception ex) {
            d.write(ex);
        }
        // If inflation failed, an empty View is returned so the list never receives null.
        return (rowView == null) ? new View(context) : rowView;
    }

    /**
     * Age buckets by dr = now − t: under 30 min; under 1 h; over 30 days gives whole months (45
     * days → 1); over 7 days gives weeks; over 1 day gives days. Between 1 h and 1 day, hr is
     * whole hours and an odd half-hour count picks the "30" string, so 2 h 40 min gives hh = 5 and
     * Hour30Ago with 2, while 2 h 10 min gives hh = 4 and HourAgo with 2. The comparisons are
     * strict, so exactly 30 days falls to weeks and gives 4.
     */
    String getTime(long t) {
        long nowM = System.currentTimeMillis();
        long dr = nowM - t;
        if (dr < half)
            return context.getString(R.string.WinthHalfHour);
        if (dr < hour)
            return String.format(context.getString(R.string.Hour30Ago), 0);

        String retStr = "";
        if (dr > month) {
            int cm = (int) (dr / month);
            retStr = context.getString(R.string.MonthAgo);
            return String.format(retStr, cm);
        } else if (dr > week) {
            int cw = (int) (dr / week);
            retStr = context.getString(R.string.WeekAgo);
            return String.format(retStr, cw);
        } else if (dr > day) {
            int cd = (int) (dr / day);
            retStr = context.getString(R.string.DayAgo);
            return String.format(retStr, cd);
        } else {
            int hr = (int) (dr / hour);
            int hh = (int) (dr / half);
            boolean h30 = hh % 2 == 0;
            if (h30) {
                retStr = context.getString(R.string.HourAgo);
                return String.format(retStr, hr);
            } else {
                retStr = context.getString(R.string.Hour30Ago);
                return String.format(retStr, hr);
            }
        }
    }

    /**
     * Rounds the whole metres up: to the next 100 above 1000 (1234.7 → 1333 → 1300) and to the
     * next 50 otherwise (120.3 → 169 → 150). The result is capped at 10000, and 0 or negative
     * input becomes 50.
     */
    String getDist(double in) {
        int d = 50;
        int i = (int) in;
        if (in > 1000) {
            i += 99;
            d = i / 100 * 100;
        } else {
            i += 49;
            d = i / 50 * 50;
        }
        if (d > 0) {
            if (d > 10000)
                d = 10000;
        } else
            d = 50;
        return String.format(context.getString(R.string.WinthMeter), d);
    }

    private class Holder {
        public ImageView imgHead;
        public TextView txtName;
        public TextView txtTime;
        TextView txtContent;
    }
}
