// Stand-in for Google Identity's account-picker screen (play-services-auth, a sign-in service not
// rebuilt here). Opened by the PendingIntent from SignInClient.getSignInIntent; it finishes at once:
// RESULT_OK with the device account (Identity.setDeviceAccount) in its result extras, or
// RESULT_CANCELED when the run gave no account. Must be registered in the app manifest.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] account = Identity.deviceAccount();
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent()
                    .putExtra(SignInClient.EXTRA_ID, account[0])
                    .putExtra(SignInClient.EXTRA_DISPLAY_NAME, account[1]);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
