// Stand-in for android-viewbadger (com.readystatesoftware.viewbadger, not served by the build's
// repositories), with the members AdapterChatHis calls: a TextView laid over its target. The
// target is wrapped in a FrameLayout in its place; the badge sits in a corner of it, hidden until
// show().
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
        setPadding(8, 0, 8, 0);
        setVisibility(GONE);
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout frame = new FrameLayout(context);
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(frame, index, lp);
        }
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBadgePosition(POSITION_TOP_RIGHT);
    }

    public void setBadgePosition(int position) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.gravity = (position == POSITION_BOTTOM_RIGHT ? Gravity.BOTTOM : Gravity.TOP) | Gravity.RIGHT;
        setLayoutParams(lp);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
