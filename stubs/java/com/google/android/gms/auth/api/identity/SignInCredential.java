// Stand-in for Google Identity's sign-in credential (play-services-auth, a sign-in service not
// rebuilt here): the signed-in account's id (its e-mail) and display name.
package com.google.android.gms.auth.api.identity;

public final class SignInCredential {

    private final String id;
    private final String displayName;

    public SignInCredential(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
