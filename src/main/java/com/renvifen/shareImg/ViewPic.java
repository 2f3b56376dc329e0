/*
 * Wraps the views used to show a picture: the constructor finds a small image and frame inside the
 * given parent view, plus an image container and its buttons in the activity. clickOnImg loads a
 * file into that container, reads the file's pixel size without decoding pixels, and attaches an
 * ImageTouch listener sized to the parent. hideButtons, showButtons and setListeners switch the
 * delete and camera buttons on and off. setVisibility shows or hides the small image and frame.
 * Exceptions in the constructor and clickOnImg are logged through Debugger instead of being
 * thrown.
 */
package com.renvifen.shareImg;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renvifen.helpers.Debugger;
import com.renvifen.helpers.HelperBitmap;
import com.renvifen.mapchat.R;
import com.renvifen.models.Interface.IVoid_long;
import com.renvifen.ui.i.ImageTouch;

import java.io.File;

public class ViewPic {

    public View parent;

    public ImageView imgPic;
    public View frameBig;

    public View con_viewImage;
    public ImageView viewImage;
    public ImageButton btnDeleteH;
    public ImageButton btnPicCam;
    public ImageButton btnMorePics;

    public IVoid_long setCurrOldTime;

    /**
     * con_viewImage and its children are looked up in the activity, not in v, while btnMorePics
     * comes from v; if any lookup throws, the fields after it stay null and the error is only
     * logged.
     */
    public ViewPic(View v, Activity a) {

        try {
            parent = v;
            imgPic = parent.findViewById(R.id.imgPic);
            frameBig = parent.findViewById(R.id.frameBig);

            con_viewImage = a.findViewById(R.id.con_viewImage_map);
            viewImage = con_viewImage.findViewById(R.id.viewImage);
            btnDeleteH = con_viewImage.findViewById(R.id.btnDeleteH);
            btnPicCam = con_viewImage.findViewById(R.id.btnPicCam);
            btnMorePics = parent.findViewById(R.id.btnMorePics);

            // The container ends up GONE, so nothing shows until clickOnImg makes it visible.
            con_viewImage.setVisibility(View.VISIBLE);
            con_viewImage.setVisibility(View.GONE);
        } catch (Exception e) {
            Debugger.log(ViewPic.class.getName(), e);
        }
    }

    /**
     * The bounds are read first so that ImageTouch gets the file's full width and height, while
     * the displayed bitmap comes from HelperBitmap.decodeFile with the argument 800.
     */
    public void clickOnImg(File f, long oldTime) {
        try {
            ImageDimension imageDimension = new ImageDimension(f).invoke();

            String imageURI = "file://" + f.getAbsolutePath();
            viewImage.setImageBitmap(HelperBitmap.decodeFile(f, 800));

            viewImage.setVisibility(View.VISIBLE);
            con_viewImage.setVisibility(View.VISIBLE);
            // Opening an image always hides the buttons and clears their listeners, so callers
            // must run showButtons and setListeners again to bring them back.
            hideButtons();

            Uri.parse(imageURI);
            // getWidth and getHeight of the parent are 0 until it has been laid out, and
            // ImageTouch receives those values as they stand.
            final ImageTouch imgT = new ImageTouch(parent.getWidth(), parent.getHeight(),
                    viewImage, imageDimension.getImageWidth(), imageDimension.getImageHeight());
            viewImage.setOnTouchListener(imgT);
        } catch (Exception e) {
            Debugger.log(ViewPic.class.getName(), e);
        }
    }

    /**
     * Besides hiding the buttons, this removes their click handlers, so showButtons alone leaves
     * them visible but inert until setListeners runs.
     */
    public void hideButtons() {
        btnDeleteH.setVisibility(View.GONE);
        btnPicCam.setVisibility(View.GONE);
        btnPicCam.setOnClickListener(null);
        btnDeleteH.setOnClickListener(null);
    }

    /**
     * Passing false does not hide btnDeleteH; it keeps whatever visibility it already had.
     */
    public void showButtons(boolean visibleDeleteH) {
        if (visibleDeleteH)
            btnDeleteH.setVisibility(View.VISIBLE);
        btnPicCam.setVisibility(View.VISIBLE);
    }

    public void setListeners(View.OnClickListener knowLoc,
                             View.OnClickListener deleteHead, View.OnClickListener getPicCam, View.OnClickListener morePics,
                             View.OnClickListener onMoreThings, View.OnClickListener cancel) {

        btnDeleteH.setOnClickListener(deleteHead);
        btnPicCam.setOnClickListener(getPicCam);
    }

    /**
     * Only 1 and 0 are acted on; any other value leaves both views unchanged.
     */
    public void setVisibility(int visible) {
        if (visible == 1) {
            frameBig.setVisibility(View.VISIBLE);
            imgPic.setVisibility(View.VISIBLE);
        } else if (visible == 0) {
            frameBig.setVisibility(View.GONE);
            imgPic.setVisibility(View.GONE);
        }
    }

    /**
     * invoke must run before the getters, otherwise both return 0.
     */
    private class ImageDimension {
        private File f;
        private int imageHeight;
        private int imageWidth;

        public ImageDimension(File f) {
            this.f = f;
        }

        public int getImageHeight() {
            return imageHeight;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public ImageDimension invoke() {
            //If set to true, the decoder will return null (no bitmap), but the out...
            //fields will still be set, allowing the caller to query the bitmap without having to allocate the memory for its pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), options);
            // With inJustDecodeBounds set, these are the image's stored dimensions; BitmapFactory
            // sets them to -1 when the file cannot be decoded.
            imageHeight = options.outHeight;
            imageWidth = options.outWidth;
            return this;
        }
    }
}
