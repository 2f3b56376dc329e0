/*
 * Translates numeric codes for categories, levels and media types into drawable resource ids, with
 * one static switch for each family of codes. Every method has a default branch, so any int
 * returns a valid drawable and no code throws.
 */
package com.renvifen.helpers;

import com.renvifen.mapchat.R;

public class HelperIcons {

    /**
     * Two code ranges are recognised, 1 to 9 and 100 to 109. Anything else, such as 0, 10 or 99,
     * shows the generic other icon.
     */
    public static int getCat(int IDcat) {
        switch (IDcat)    {
            case 1:       return R.drawable.beauty;
            case 2:       return R.drawable.handsome;
            case 3:       return R.drawable.fun;
            case 4:       return R.drawable.child;
            case 5:       return R.drawable.pet;
            case 6:       return R.drawable.place;
            case 7:       return R.drawable.food;
            case 8:       return R.drawable.life;
            case 9:       return R.drawable.buddy;
            case 100: return R.drawable.cat100;
            case 101: return R.drawable.cat101;
            case 102: return R.drawable.cat102;
            case 103: return R.drawable.cat103;
            case 104: return R.drawable.cat104;
            case 105: return R.drawable.cat105;
            case 106: return R.drawable.cat106;
            case 107: return R.drawable.cat107;
            case 108: return R.drawable.cat108;
            case 109: return R.drawable.cat109;
            default:                    return R.drawable.other;
        }
    }

    /**
     * Only 2 and 3 get their own drawables; 1, 0, negative values and anything above 3 all show
     * level1.
     */
    public static int getLevel(int IDlevel) {
        switch (IDlevel)    {
            case 2:     return R.drawable.level2;
            case 3:     return R.drawable.level3;
            default:            return R.drawable.level1;
        }
    }

    public static int getLevel2(int IDlevel) {
        switch (IDlevel)    {
            case 1:    return R.drawable.slevel1;
            case 2:    return R.drawable.slevel2;
            case 3:    return R.drawable.slevel3;
            // Values outside 1 to 3 fall back to the plain level1 drawable that getLevel also
            // uses, not to an s-prefixed one.
            default:            return R.drawable.level1;
        }
    }

    /**
     * -1 maps to the comment icon, 2 to mic and 3 to video; 0, 1 and every other value show photo.
     */
    public static int getMedia(int type) {
        switch (type)    {
            case -1: return R.drawable.comment;
            case 2: return R.drawable.mic;
            case 3: return R.drawable.video;
            default:    return R.drawable.photo;
        }
    }
}
