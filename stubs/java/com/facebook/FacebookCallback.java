// Stand-in for Facebook's login SDK (sign-in service, not rebuilt here): the login outcome
// callback the app registers on the LoginButton.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
