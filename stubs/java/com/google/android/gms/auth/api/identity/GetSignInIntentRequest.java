// Stand-in for Google Identity's sign-in request (play-services-auth, a sign-in service not rebuilt
// here): carries the server client id the app asks for. builder().setServerClientId(id).build().
package com.google.android.gms.auth.api.identity;

public final class GetSignInIntentRequest {

    private final String serverClientId;

    private GetSignInIntentRequest(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public static final class Builder {
        private String serverClientId;

        private Builder() {
        }

        public Builder setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GetSignInIntentRequest build() {
            return new GetSignInIntentRequest(serverClientId);
        }
    }
}
