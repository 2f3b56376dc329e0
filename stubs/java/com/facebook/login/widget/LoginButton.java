// Stand-in for Facebook's login button widget (sign-in service, not rebuilt here): a plain Button
// labelled "Facebook". A click logs in with the device account (LoginManager.setDeviceAccount) and
// reports to the callback given to registerCallback: onSuccess with the new token, or onCancel when
// the run gave no account.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

    private List<String> permissions;
    private FacebookCallback<LoginResult> callback;
    private OnClickListener extraListener;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Facebook");
        setAllCaps(false);
        super.setOnClickListener(this::clicked);
    }

    private void clicked(View v) {
        if (extraListener != null)
            extraListener.onClick(v);
        LoginManager.getInstance().logInWithDeviceAccount(getPermissions(), callback);
    }

    /** A listener set by the app runs before the login the click starts. */
    @Override
    public void setOnClickListener(OnClickListener l) {
        extraListener = l;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions == null ? null : new ArrayList<>(permissions);
    }

    public List<String> getPermissions() {
        return permissions == null ? Collections.emptyList() : Collections.unmodifiableList(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
