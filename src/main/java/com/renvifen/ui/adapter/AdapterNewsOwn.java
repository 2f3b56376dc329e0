/*
 * Binds the rows of the user's own news feed. An ad view is returned at fixed list positions, and
 * rows involving a blocked user are replaced by a hidden view. Other rows get a clickable third
 * line of user names: followers for start-follow entries, and recipients or sender for private
 * shares. Member lists are read from the local database and cached in the inherited postto and
 * postby maps keyed by "uid_time". When nothing is found locally, a request string is sent through
 * chSend, and a later bind picks up the result. Clicks go to openNewest with a user id, or to
 * openMarker with the whole item.
 */
package com.renvifen.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.renvifen.db.DBShare;
import com.renvifen.db.DBUser;
import com.renvifen.db.model.ShareObj;
import com.renvifen.mapchat.R;
import com.renvifen.models.Interface.IVoid_ShareObj;
import com.renvifen.models.Interface.IVoid_long;
import com.renvifen.models.TUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AdapterNewsOwn extends AdapterNews {
    /**
     * Caches name-link TextViews keyed by the post key plus "_" plus the user id, for example
     * "42_1000_7" for a private share. The same view is reused on every bind and moved into
     * whichever row shows that post.
     */
    private HashMap<String, TextView> uviews = new HashMap<>();
    /**
     * Resource format strings read once in the constructor. STARTFOLLOW is formatted with an empty
     * argument, and ANDOTHERPP with a count.
     */
    private String STARTFOLLOW, ANDOTHERPP;
    
    /**
     * Called with the whole item when a name is clicked on a row that is not a start-follow entry.
     * While it is null, those clicks do nothing.
     */
    public IVoid_ShareObj openMarker;
    /**
     * Receives the user id from name links, underlined shared content and the second head image. A
     * null value makes these clicks do nothing.
     */
    public IVoid_long openNewest;

    //<editor-fold defaultstate="collapsed" desc="override">
    public AdapterNewsOwn(Context con, List<ShareObj> datas) {
        super(con, datas);
        STARTFOLLOW = con.getString(R.string.startfollow);
        ANDOTHERPP = con.getString(R.string.andOtherPP);
        // Prepares the inherited adView2; it is prepared again at every ad slot in getView.
        initAD2();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try {
            // Ad slots fall where adOffset + position is a multiple of adInterval. With an offset
            // of 3 and an interval of 10, positions 7, 17, 27 and so on return the ad instead of
            // an item.
            int index = adOffset + position;
            if (index % adInterval == 0) {
                initAD2();
                // An ad already in a list (another slot on screen) leaves this slot empty.
                if (adView2 != null && adView2.getParent() == null) {
                    return adView2;
                } else {
                    // A bare View carries no tag, so when it is recycled the row check below
                    // inflates a fresh row instead of reusing it.
                    return new View(context);
                }
            }
        } catch (Exception ex) {
            // If preparing the ad fails, the position falls through and is bound as a normal item.
            debugger.write(ex);
        }
        try {
            Holder holder;
            // A recycled ad view, empty slot or hidden row holds no Holder in its tag, so it cannot
            // be rebound and a fresh row is inflated instead.
            if (view == null || view instanceof AdView || view.getTag() == null) {
                holder = new Holder();
                view = setHolder(R.layout.row_news_own, holder, parent);
                holder.con3rdline = view.findViewById(R.id.con3rdline);
                holder.txt3rdline = (TextView) view.findViewById(R.id.txt3rdline);
                holder.con3rdlineChilds = (LinearLayout) view.findViewById(R.id.con3rdlineChilds);

                // The underline and blue colour are applied only when the row is inflated;
                // rebinding never removes them.
                holder.txtName.setPaintFlags(holder.txtName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                holder.txtName.setTextColor(Color.BLUE);

                holder.txt3rdline2 = (TextView) view.findViewById(R.id.txt3rdline2);

                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
                if (holder == null) {
                    holder = new Holder();
                    view = setHolder(R.layout.row_news_own, holder, parent);
                }
            }

            ShareObj obj = getItem(position);
            // The row is hidden when any block-list id equals the author (uid), ouid or uid2. This
            // check returns before setView, so the holder is left untouched.
            if (Arrays.stream(blockList()).anyMatch((long x) -> x == obj.uid || x == obj.ouid || (obj.uid2 != null && x == obj.uid2))) {
                return hiddenView();
            }

            // The inherited setView fills the shared row fields and returns the user, which is
            // passed on to setStartFo.
            TUser user = setView(position, view, holder);

            OnClickListener onClickName = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Items with tempType -4 are the start-follow entries built by setStartFo,
                        // so their name opens that user's newest posts rather than the marker.
                        if (obj.tempType == -4) {
                            if(openNewest != null)
                                openNewest.call(obj.uid);
                        }
                        else {
                            if(openMarker != null)
                                openMarker.open(obj);
                        }
                    } catch (Exception ex) {
                        debugger.write(ex);
                    }
                }
            };
            holder.txtName.setOnClickListener(onClickName);

            // The third-line state is cleared on every bind because the row may be recycled.
            // Without this, names from the previous post would remain.
            holder.con3rdline.setVisibility(View.GONE);
            holder.con3rdlineChilds.removeAllViews();

            holder.txt3rdline2.setText("");
            holder.txt3rdline2.setVisibility(View.GONE);

            // Only start-follow rows make the head image clickable, so any listener left from the
            // previous post is dropped here first.
            holder.imgHead.setOnClickListener(null);
            try {
                // set StartFo
                if (obj.tempType == -4 && obj.ulist != null && obj.ulist.size() > 0) {
                    setStartFo(holder, obj, user);
                    holder.imgHead.setOnClickListener(onClickName);
                }
                else if ((obj.time2 == null || obj.time2 <= 0) && obj.idpriv > 0) { // Private Share
                    String key = obj.uid + "_" + obj.time;
                    if (obj.uid == meID) {
                        setPostto(holder, obj, key);                         // Post to
                    } else {
                        setPostby(holder, obj, key);
                    }
                }
            } catch (Exception ex) {
                debugger.write(ex);
            }
            // Share Mark
            if ((holder.txtContent.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) > 0) {
                holder.txtContent.setPaintFlags(holder.txtContent.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            }
            // Content is shown as a link only when uid2 is set, positive and not the current user.
            // Clicking it opens uid2's newest posts.
            if (obj.uid2 != null && obj.uid2 > 0 && !obj.uid2.equals(meID)) {
                holder.txtContent.setPaintFlags(holder.txtContent.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                holder.txtContent.setTextColor(Color.BLUE);
                holder.txtContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if(openNewest != null)
                                openNewest.call(obj.uid2);
                        } catch (Exception ex) {
                        }
                    }
                });
            } else {
                holder.txtContent.setOnClickListener(null);
                holder.txtContent.setTextColor(Color.BLACK);
            }

            holder.imgChead.setOnClickListener(null);
            // The second head image is shown only when uid2 differs from both the author and the
            // current user, and its cached "_c.png" file exists under path2.
            if (obj.uid2 != null && obj.uid != obj.uid2 && !obj.uid2.equals(meID)) {
                File file = new File(path2 + obj.uid2 + "_c.png");
                if (file.exists() && file.isFile()) {
                    try {
                        // The last argument is the cache duration in milliseconds: 3600000 is one
                        // hour.
                        UrlImageViewHelper.setUrlDrawable(holder.imgChead, "file://" + file.getAbsolutePath(), null, 3600000L);
                        holder.imgChead.setVisibility(View.VISIBLE);

                        holder.imgChead.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if(openNewest != null)
                                        openNewest.call(obj.uid2);
                                } catch (Exception ex) {
                                }
                            }
                        });
                    } catch (Exception ex) {
                        holder.imgChead.setImageBitmap(null);
                        holder.imgChead.setVisibility(View.GONE);
                        debugger.write(ex);
                    }
                } else {
                    holder.imgChead.setImageBitmap(null);
                    holder.imgChead.setVisibility(View.GONE);
                }
            } else {
                holder.imgChead.setImageBitmap(null);
                holder.imgChead.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            debugger.write(ex);
        }
        // Falls back to an empty View if no row could be produced, so the list never receives
        // null.
        return view == null ? new View(context) : view;
    }

    private void setStartFo(Holder holder, ShareObj obj, TUser user) {
        // The trailing "_" makes these link keys, such as "42_1000__7", distinct from the
        // private-share keys built in getView.
        String key = obj.uid + "_" + obj.time + "_";
        String names = String.format(STARTFOLLOW, "");
        holder.txtContent.setText(String.format(Locale.ENGLISH, "%s:", names));
        holder.txt3rdline.setText("");
        boolean conj = false;
        for (HashMap<String, String> map : obj.ulist) {
            // Each ulist map supplies "name" and "id". A non-numeric id throws here and is caught
            // by the try block in getView, which leaves the names added so far.
            setPostbyView(holder, map.get("name"), Long.parseLong(map.get("id")), key, conj);
            conj = true;
        }
        // Extra followers are summarised as cat - 2. For example, a cat of 5 shows the "and
        // others" text with 3.
        if (obj.cat - 2 > 0) {
            holder.txt3rdline2.setText(String.format(ANDOTHERPP, obj.cat - 2));
            holder.txt3rdline2.setVisibility(View.VISIBLE);
        }
    }

    private void setPostto(Holder holder, ShareObj obj, String key) {
        List<TUser> mems = postto.get(key);
        boolean conj = false;
        if (mems == null) {
            mems = new ArrayList<>();
            DBShare dbShare = new DBShare(context);
            // Reads at most 3 members. The "user" column of each row holds the user as JSON.
            Cursor c = dbShare.getMemsLimit(obj.uid, obj.time, 3);
            while (c.moveToNext()) {
                String str = c.getString(c.getColumnIndex("user"));
                TUser user = gson.fromJson(str, TUser.class);
                mems.add(user);
                setPostbyView(holder, user, key, conj);
                conj = true;
            }
            // An empty result is not cached, so every later bind queries the database again. Each
            // time, it also sends "soc_getMemBy <key>_0" until rows arrive.
            if (mems.size() <= 0) {
                // get on server
                if (chSend != null) {
                    chSend.call("soc_getMemBy " + key + "_0");
                }
            } else {
                postto.put(key, mems);
                holder.txt3rdline.setText(R.string.Postto);
            }
            c.close();
            dbShare.close();
        } else {
            holder.txt3rdline.setText(R.string.Postto);
            for (TUser user : mems) {
                setPostbyView(holder, user, key, conj);
                conj = true;
            }
        }
    }

    private void setPostby(Holder holder, ShareObj obj, String key) {
        TUser postby_User;
        postby_User = postby.get(key);
        // On a cache miss, the sender is taken from the IDFrom column of the first member row for
        // this post and the current user.
        if (postby_User == null) {
            DBShare dbShare = new DBShare(context);
            Cursor cMem = dbShare.getMems(obj.uid, obj.time, meID);
            if (cMem.moveToNext()) {
                TUser user1 = new TUser();
                try {
                    user1.IDUser = cMem.getLong(cMem.getColumnIndex("IDFrom"));
                } catch (Exception ex) {
                    debugger.write(ex);
                }
                if (user1.IDUser > 0) {
                    DBUser dbUser = new DBUser(context);
                    Cursor cUser = dbUser.get(user1.IDUser);
                    if (cUser.moveToNext()) {
                        user1.set(cUser);
                        postby.put(key, user1);

                        holder.txt3rdline.setText(R.string.Postby);
                        setPostbyView(holder, user1, key, false);
                    } else if (chSend != null) {
                        chSend.call("get userByID " + user1.IDUser);
                    }
                    cUser.close();
                    dbUser.close();
                }

            } else {
                TUser user1 = new TUser();
                // With no member row, IDUser -1 is cached as a marker. This stops further requests
                // for the key and shows no "posted by" line on later binds.
                user1.IDUser = -1;
                postby.put(key, user1);
                // getServer
                if (chSend != null) {
                    chSend.call("soc_getMemBy " + key + "_" + meID);
                }
            }
            cMem.close();
            dbShare.close();
        } else if (postby_User.IDUser != -1) {
            holder.txt3rdline.setText(R.string.Postby);
            setPostbyView(holder, postby_User, key, false);
        }
    }

    private void setPostbyView(Holder holder, TUser user, String key, boolean conj) {
        setPostbyView(holder, user.Name, user.IDUser, key, conj);
    }

    /**
     * The link text is set only when the view is first created, so a cached link keeps the name it
     * was built with. A new comma view is added before every name except the first.
     */
    private void setPostbyView(Holder holder, String name, long idUser, String key, boolean conj) {
        TextView txt = uviews.get(key + "_" + idUser);
        if (txt == null) {
            txt = new TextView(context);
            txt.setText(name);
            txt.setTypeface(null, Typeface.BOLD);
            txt.setTextSize(13f);

            txt.setPaintFlags(txt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            txt.setTextColor(Color.BLUE);
            txt.setPadding(4, 0, 0, 0);

            txt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if(openNewest != null)
                            openNewest.call(idUser);
                    } catch (Exception ex) {
                    }
                }
            });
            txt.setLines(1);
            txt.setMaxLines(1);
            uviews.put(key + "_" + idUser, txt);
        }
        if (conj) {
            TextView txt2 = new TextView(context);
            txt2.setTypeface(Typeface.DEFAULT);
            txt2.setText(",");
            txt2.setTextSize(13f);
            txt2.setLines(1);
            txt2.setMaxLines(1);
            holder.con3rdlineChilds.addView(txt2);
        }
        // The cached link may still sit in the row that showed this post before.
        if (txt.getParent() != null)
            ((ViewGroup) txt.getParent()).removeView(txt);
        holder.con3rdlineChilds.addView(txt);
        holder.con3rdline.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setImage(int position, Holder holder, ShareObj obj, String key) {
        holder.imgHead.setImageBitmap(null);
        holder.imgHead.setVisibility(View.VISIBLE);
        // For ordinary posts, the head shows the cached "_c.png" under path, keyed by the same key
        // setView uses.
        File file_c = new File(path + key + "_c.png");
        if (obj.tempType == -4) {
            File file_p = new File(path2 + obj.uid + "_.png");
            // Start-follow entries show the author's "_.png" from path2 only when media is 3;
            // otherwise they show the noimg placeholder.
            if (file_p.exists() && file_p.isFile() && obj.media == 3) {
                try {
                    UrlImageViewHelper.setUrlDrawable(holder.imgHead, "file://" + file_p.getAbsolutePath(), null, 3600000L);
                } catch (Exception ex) {
                    holder.imgHead.setImageResource(R.drawable.noimg);
                    debugger.write(ex);
                }
            } else {
                holder.imgHead.setImageResource(R.drawable.noimg);
            }
        } else {
            if (obj.media == 2) { // video
                holder.imgHead.setImageResource(R.drawable.ic_play_circle_filled_black_48dp);
            } else {
                File file_o = new File(path + key + "_o.png");
                // The "_c.png" image is used when it exists and either media is 3 or an "_o.png"
                // file also exists. Otherwise the comment icon is shown.
                if (file_c.exists() && file_c.isFile() && (obj.media == 3 || file_o.exists())) {
                    try {
                        UrlImageViewHelper.setUrlDrawable(holder.imgHead, "file://" + file_c.getAbsolutePath(), null, 3600000L);
                    } catch (Exception ex) {
                        holder.imgHead.setImageResource(R.drawable.ic_comment_black_48dp);
                        debugger.write(ex);
                    }
                } else {
                    holder.imgHead.setImageResource(R.drawable.ic_comment_black_48dp);
                }
            }
        }
        // Price
        setPrice(holder, obj, System.currentTimeMillis());
    }
    //</editor-fold>
}
