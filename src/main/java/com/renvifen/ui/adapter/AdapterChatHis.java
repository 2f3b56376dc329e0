/*
 * List adapter for chat history. Each Chat's data, after its first four characters, is parsed as
 * JSON with "user", "to", "c" and "msg" entries. When the sender is the current user, the row
 * shows the recipient, the previous-item arrow and a delivery tick; otherwise it shows the sender
 * and the next-item arrow. Rows whose other party is in the DBJson block list are replaced by a
 * hidden empty view. Rows with a time of 0 show friend-request status instead of a message, and a
 * BadgeView on the content text shows the unread count.
 */
package com.renvifen.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.readystatesoftware.viewbadger.BadgeView;
import com.renvifen.db.DBChats;
import com.renvifen.db.DBJson;
import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.HelperBitmap;
import com.renvifen.helpers.HelperFrd;
import com.renvifen.helpers.HelperSetting;
import com.renvifen.mapchat.R;
import com.renvifen.models.Chat;
import com.renvifen.models.TUser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AdapterChatHis extends BaseAdapter {

    private static LayoutInflater inflater = null;
    private Bitmap ic_action_next_item;
    private Bitmap ic_action_previous_item;
    private Gson g = new Gson();
    Debugger d;
    private IconicsDrawable tick1;
    private IconicsDrawable tick2;
    private IconicsDrawable tick0;
    private SimpleDateFormat sdf;
    private Long meID;
    Context context;
    public List<Chat> data;
    private String path;


    public AdapterChatHis(Context context, List<Chat> lst) {
        try {
            this.d = new Debugger(context, getClass().getName());
            this.context = context;
            data = lst;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            sdf = new SimpleDateFormat(context.getString(R.string.format_TimeDate), Locale.CHINESE);
            meID = HelperSetting.getLong(context, R.string.key_IDuser, -1l);
            path = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/Avatars/";

            ic_action_next_item = HelperBitmap.readBitMap(context, R.drawable.ic_action_next_item);
            ic_action_previous_item = HelperBitmap.readBitMap(context, R.drawable.ic_action_previous_item);
            tick1=new IconicsDrawable(context)
                    .icon(GoogleMaterial.Icon.gmd_done)
                    .color(Color.GREEN)
                    .sizeDp(12);
            tick2=new IconicsDrawable(context)
                    .icon(GoogleMaterial.Icon.gmd_done_all)
                    .color(Color.GREEN)
                    .sizeDp(12);
            tick0=new IconicsDrawable(context)
                    .icon(GoogleMaterial.Icon.gmd_schedule)
                    .color(Color.GRAY)
                    .sizeDp(12);
        } catch (Exception ex) {
            d.write(ex);
        }

    }

    /**
     * Re-read from DBJson on every call, and getView calls it once per row; it is protected so
     * subclasses can supply another list.
     */
    protected long[] blockList(){
        return DBJson.getBlockList(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Chat getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = new Holder();
        View rowView = convertView;
        try {
            // A recycled hidden row carries no Holder, so a fresh row is built instead.
            if (convertView == null || convertView.getTag() == null) {
                rowView = holder.init();
            } else
                holder = (Holder) convertView.getTag();

            Chat chat = getItem(position);
            // A string shorter than four characters throws here, and the exception is caught and
            // logged below.
            String tmpCon = chat.data.substring(4);
            HashMap hm = g.fromJson(tmpCon, HashMap.class);
            TUser user = g.fromJson(hm.get("user").toString(), TUser.class);
            holder.icotick.setVisibility(View.GONE);
            // For an outgoing message, user is swapped to the "to" entry, so the name and avatar
            // below show the other party.
            if (user.IDUser == meID) {
                holder.imgDir.setImageBitmap(ic_action_previous_item);
                user = g.fromJson(hm.get("to").toString(), TUser.class);
                final TUser toUser = user;
                // The lambda needs an effectively final copy of user. A blocked row returns a
                // fresh hidden view, so the inflated or recycled rowView is discarded.
                if (Arrays.stream(blockList()).anyMatch(l-> l == toUser.IDUser))
                    return hiddenView();
                try{
                    holder.icotick.setVisibility(View.VISIBLE);
                    // sent -1 hides the tick and 2 shows the double tick. Other values are re-read
                    // from DBChats by chat.time and written back into the Chat, so later redraws
                    // skip the query once it reaches 2; a value other than 0, 1 or 2 keeps the
                    // icon a recycled row already had.
                    if (chat.sent==-1) {
                        holder.icotick.setVisibility(View.GONE);
                    } else if (chat.sent==2) {
                        holder.icotick.setIcon(tick2);
                    } else {
                        DBChats dbChats=new DBChats(context);
                        chat.sent=dbChats.getSent(chat.time);
                        dbChats.close();
                        if (chat.sent==2){
                            holder.icotick.setIcon(tick2);
                        }else if(chat.sent==0){
                            holder.icotick.setIcon(tick0);
                        }else if(chat.sent==1){
                            holder.icotick.setIcon(tick1);
                        }
                    }
                }catch (Exception ex){
                    d.write(ex);
                }
            } else {
                final TUser fromUser = user;
                if (Arrays.stream(blockList()).anyMatch(l-> l == fromUser.IDUser))
                    return hiddenView();
                holder.imgDir.setImageBitmap(ic_action_next_item);
            }

            // Type "3" shows the Photo label, and msg is only written for other types.
            String strCType = (String) hm.get("c");
            if ("3".equals(strCType))
                holder.txtContent.setText(R.string.Photo);

            holder.txtName.setText(user.Name);
            // A positive time marks a message row; otherwise the row shows friend status: when
            // HelperFrd reports a nonzero status, fstatus 11 or 10 picks the text and any other
            // value leaves it empty, and a zero status hides time, arrow and content.
            if (chat.time > 0) {
                holder.txtTime.setVisibility(View.VISIBLE);
                holder.txtTime.setText(sdf.format(new Date(chat.time)));
                holder.imgDir.setVisibility(View.VISIBLE);

                String msg = (String) hm.get("msg");
                if (!"3".equals(strCType))
                    holder.txtContent.setText(msg);
                holder.txtContent.setVisibility(View.VISIBLE);
            } else {
                if (HelperFrd.getStatus(chat.id) != 0) {
                    holder.txtTime.setVisibility(View.GONE);
                    holder.imgDir.setVisibility(View.GONE);
                    holder.txtContent.setVisibility(View.VISIBLE);
                    String statusInfo = "";
                    if (chat.fstatus == 11) {
                        statusInfo = context.getString(R.string.ConfirmFriend);
                    }
                    if (chat.fstatus == 10)
                        statusInfo = context.getString(R.string.WaitingConfirm);
                    holder.txtContent.setText(statusInfo);
                } else {
                    holder.txtTime.setVisibility(View.GONE);
                    holder.imgDir.setVisibility(View.GONE);
                    holder.txtContent.setVisibility(View.GONE);
                }
            }

            File imgFile = new File(path, user.IDUser + ".png");
            holder.imgHead.setImageBitmap(null);
            if (imgFile.exists() && imgFile.isFile()) {
                // 1000 * 60 * 60 = 3,600,000 ms, the same one-hour cache duration as in
                // AdapterByLoc.
                UrlImageViewHelper.setUrlDrawable(holder.imgHead, "file://" + imgFile.getAbsolutePath(), null, 1000 * 60 * 60);
            } else
                holder.imgHead.setImageResource(R.drawable.noimg);

            try {
                // badge is null if BadgeView failed in init; the resulting exception is logged
                // here so the row is still returned.
                if (chat.count > 0) {
                    holder.badge.setText(String.valueOf(chat.count));
                    holder.badge.show();
                } else
                    holder.badge.hide();
            } catch (Exception ex) {
                d.write(ex);
            }

        } catch (Exception ex) {
            d.write(ex);
        }

        return (rowView == null) ? new View(context) : rowView;
    }

    /**
     * Created fresh each time with no Holder tag, which is why getView rebuilds a row when a
     * recycled view has no tag.
     */
    protected View hiddenView(){
        View myView =new View(context);
        myView.setVisibility(View.GONE);
        myView.setMinimumHeight(0);
        return myView;
    }

    private class Holder {
        ImageView imgDir;
        ImageView imgHead;
        public TextView txtName;
        public TextView txtTime;
        TextView txtContent;
        BadgeView badge;
        IconicsImageView icotick;

        /**
         * Inflates row_chathis, fills the fields and tags the view with this Holder so that
         * recycled calls reuse it.
         */
        View init() {
            View tmpView = inflater.inflate(R.layout.row_chathis, null);
            imgDir = (ImageView) tmpView.findViewById(R.id.imgDir);
            imgHead = (ImageView) tmpView.findViewById(R.id.imgHead);
            txtName = (TextView) tmpView.findViewById(R.id.txtName);
            txtContent = (TextView) tmpView.findViewById(R.id.txtContent);
            txtTime = (TextView) tmpView.findViewById(R.id.txtTime);
            icotick = (IconicsImageView) tmpView.findViewById(R.id.icotick);
            try{
                badge = new BadgeView(context, txtContent);
                badge.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
            }catch (Exception ex){
                d.write(ex);
            }
            tmpView.setTag(this);
            return tmpView;
        }
    }
}
