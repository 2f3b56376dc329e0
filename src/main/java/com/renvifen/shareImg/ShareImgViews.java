/*
 * Builds the on-screen row for one ShareImg and appends it to a container. It then posts
 * updateLastView to the manager's handler so the manager checks the rows. The manager calls
 * setContent, which shows the image if its local file exists. Otherwise setContent shows a
 * progress bar and sends a single download request through the manager's chSend. The manager's
 * requested list lets each picture be asked for only once.
 */
package com.renvifen.shareImg;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.renvifen.constants.AppStorage;
import com.renvifen.mapchat.R;
import com.renvifen.models.Interface.IVoid_long;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ShareImgViews {
    private final ShareImgsMan manager;
    private final ShareImg value;

    public View root;
    public View i_con_pic;
    public ProgressBar i_pbLoad;

    public View i_content;
    public ImageView i_imgPic;
    public TextView i_txtTime;
    public TextView i_txtName;
    public String path;
    ViewPic viewPic;
    public ShareImgViews(Activity act, LinearLayout container, LayoutInflater inflater, ShareImg value, ShareImgsMan man){
        this.value = value;
        this.manager = man;
        // Back-link so the data object can reach the row showing it.
        this.value.views = this;

        root = inflater.inflate(R.layout.frag_pic_con, null);

        i_con_pic = root.findViewById(R.id.i_con_pic);
        i_pbLoad = root.findViewById(R.id.i_pbLoad);
        i_content = root.findViewById(R.id.i_content);
        i_imgPic = root.findViewById(R.id.i_imgPic);
        i_txtName = root.findViewById(R.id.i_txtName);
        i_txtTime = root.findViewById(R.id.i_txtTime);

        // The formatter is static, so it is built once from the first activity's pattern with the
        // Chinese locale and then shared by every row.
        if(hhmmddmmyy==null)
            hhmmddmmyy=new SimpleDateFormat(act.getString(R.string.format_HHmmddMMyy), Locale.CHINESE);

        // Using getChildCount as the index appends the row below those already present.
        container.addView(root,container.getChildCount(),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // For example uid 7 and time 1000 give AppStorage.packageDir + "/imgs/7/1000.jpg".
        path=AppStorage.packageDir + "/imgs/" + value.uid+"/"+value.time+".jpg";
        // Posting updateLastView makes the manager run setContent again on every visible row,
        // including this new one.
        manager.mHandler.sendEmptyMessage(ShareImgsMan.updateLastView);
    }

    /**
     * Returns true only when the image file exists. It then drops pending handler messages and
     * posts setLastRead after 500 ms, which makes the manager add the next row. Any exception
     * yields false.
     */
    public boolean setContent(){
        boolean retVal=false;
        try {
            File file = new File(path);
            if(file.exists()) {
                showContent();
                retVal = true;
                manager.mHandler.removeCallbacksAndMessages(null);
                manager.mHandler.sendEmptyMessageDelayed(ShareImgsMan.setLastRead, 500);
            }else
                showPB();
        }catch(Exception e) {}
        return retVal;
    }
    private void showPB(){
        i_pbLoad.setVisibility(View.VISIBLE);
        i_content.setVisibility(View.GONE);

        // The key is uid_time, e.g. "7_1000". It is sent only if that key is not yet in requested,
        // which clear empties.
        String to_soc2=value.uid+"_"+value.time;
        if(!manager.requested.contains(to_soc2)){
            manager.requested.add(to_soc2);
            manager.chSend.call("soc2_get_img "+to_soc2);
        }
    }
    private void showContent(){
        i_pbLoad.setVisibility(View.GONE);
        i_content.setVisibility(View.VISIBLE);

        String file_path="file://"+new File(path).getAbsolutePath();
        UrlImageViewHelper.setUrlDrawable(i_imgPic, file_path, null, 3600000L);
        i_txtName.setText(value.name);
        // The picture time is treated as epoch milliseconds.
        i_txtTime.setText(hhmmddmmyy.format(new Date(value.time)));

        i_imgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // viewPic is assigned by the manager right after construction, so it is set before
                // any click.
                viewPic.clickOnImg(new File(path), value.time);
            }
        });
    }
    IVoid_long setCurrOldTime;
    private static SimpleDateFormat hhmmddmmyy;
}
