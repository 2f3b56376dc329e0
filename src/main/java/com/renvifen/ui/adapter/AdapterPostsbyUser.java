/*
 * Lists one user's posts, with an ad slot every adInterval rows (shifted by adOffset) in between.
 * Each post row uses the own-post layout, with the name drawn as a blue underlined link. Tapping
 * the name passes the post to openNewest or openMarker. When the row four places from the end is
 * bound, the next page is requested through chSend. The row icon is a play icon for media 2, a
 * cached local image, or a comment icon.
 */
package com.renvifen.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.renvifen.db.model.ShareObj;
import com.renvifen.mapchat.R;
import com.renvifen.models.Interface.IVoid_ShareObj;
import com.renvifen.models.Interface.IVoid_Str;
import com.renvifen.models.Interface.IVoid_long;

import java.io.File;
import java.util.ArrayList;

public class AdapterPostsbyUser extends AdapterNews {
    private IVoid_Str chSend;
    public String chSendHead;
    public IVoid_ShareObj openMarker;
    public IVoid_long openNewest;
    /**
     * Distance from the end of data at which the next page is requested: with 20 items, binding
     * position 16 sends the request.
     */
    private static final int lastRow2Load = 4;
    /**
     * Last position that sent a page request, so binding the same row again, for example while
     * scrolling back and forth, does not send it twice.
     */
    public int preLast = 0;

    public AdapterPostsbyUser(Context context, IVoid_Str chSend) {
        super(context, new ArrayList<ShareObj>());
        this.chSend = chSend;
        initAD2();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        try {
            //Google Ad
            if (((position + adOffset) % adInterval) == 0) {
                // Only one ad view exists, so it can sit in just one slot at a time.
                initAD2();
                // An ad already in a list (another slot on screen) leaves this slot empty.
                return adView2 == null || adView2.getParent() != null ? new View(context) : adView2;
            }
        } catch (Exception e) {
            debugger.write(e);
        }
        try {
            Holder holder = new Holder();
            // A recycled ad view or empty slot has no post holder, so a post row is inflated fresh.
            if (view == null || view instanceof AdView || view.getTag() == null) {
                view = setHolder(R.layout.row_news_own, holder, viewGroup);
                holder.con3rdline = view.findViewById(R.id.con3rdline);
                holder.txt3rdline = (TextView) view.findViewById(R.id.txt3rdline);
                holder.con3rdlineChilds= (LinearLayout) view.findViewById(R.id.con3rdlineChilds);
                // Underline and blue mark the name as tappable, matching the click listener set on
                // every bind below.
                holder.txtName.setPaintFlags(holder.txtName.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
                holder.txtName.setTextColor(Color.BLUE);

                holder.txt3rdline2=(TextView) view.findViewById(R.id.txt3rdline2);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();

                if (holder == null) {
                    holder = new Holder();

                    view = setHolder(R.layout.row_news_own, holder, viewGroup);
                }
            }
            final ShareObj p = getItem(position);

            setView(position, view, holder);

            // The listener is set again on each bind so a recycled row acts on its current item,
            // not the one it last showed. Posts with tempType -4 open by uid, and all others open
            // as a marker.
            holder.txtName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        if( p.tempType==-4 ){
                            if(openNewest!=null) openNewest.call(p.uid);
                        }else{
                            if(openMarker!=null) openMarker.open(p);
                        }
                    }catch (Exception e){
                        debugger.write(e);
                    }
                }
            });
            //---holder Reset
            holder.con3rdline.setVisibility(View.GONE);
            holder.con3rdlineChilds.removeAllViews();
            holder.txt3rdline2.setText("");
            holder.txt3rdline2.setVisibility(View.GONE);
            // Ask for the next page when a row near the end of the list is shown
            if(chSend!=null && position !=preLast &&
                    position == data.size() - lastRow2Load
                    && data.size()>=lastRow2Load+1) {
                // The request key is chSendHead, an underscore, and the last item's time2, or its
                // time when time2 is null.
                ShareObj obj = lastItem();
                preLast = position;

                chSend.call(chSendHead+"_"+
                        (obj.time2!=null?obj.time2:obj.time));
            }
        } catch (Exception e) {
            debugger.write(e);
        }
        // If an exception left no view, an empty placeholder keeps the list from receiving null.
        return (view == null) ? new View(context) : view;
    }

    @Override
    protected void setImage(int position, Holder holder, ShareObj p, String uid)
    {
        // Clearing first stops a recycled row from showing the previous post's image while the new
        // one loads.
        holder.imgHead.setImageBitmap(null);
        holder.imgHead.setVisibility(View.VISIBLE);
        File file = new File(path + uid + "_c.png");
        if( p.media==2 ){
            holder.imgHead.setImageResource(R.drawable.ic_play_circle_filled_black_48dp);
        }else if( file.exists() && file.isFile() ) {
            try {
                // The cached local file is loaded through UrlImageViewHelper with a cache lifetime
                // of 60 * 60 * 1000 ms, one hour. If loading throws, the comment icon is shown
                // instead.
                UrlImageViewHelper.setUrlDrawable(holder.imgHead, "file://" + file.getAbsolutePath(), null, 60 * 60 * 1000);
            } catch (Exception e) {
                holder.imgHead.setImageResource(R.drawable.ic_comment_black_48dp);
                debugger.write(e);
            }
        } else {
            holder.imgHead.setImageResource(R.drawable.ic_comment_black_48dp);
        }

        // Called on every path, including the play icon and fallback cases, and given the current
        // time in milliseconds.
        setPrice(holder,p, System.currentTimeMillis());
    }

    @Override
    protected void setBackground(View view, ShareObj item)
    {
    }
}
