// Stand-in for Google's sign-in button widget (play-services-base, not rebuilt here): a plain
// Button labelled "Google". The app inflates it from a layout and sets its click listener.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Google");
        setAllCaps(false);
    }
}
