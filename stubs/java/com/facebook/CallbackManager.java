// Stand-in for Facebook's login SDK (sign-in service, not rebuilt here): the handle the app passes
// to LoginButton.registerCallback. The stand-in login finishes without an activity result, so the
// manager only tells the registrations apart; CallbackManager.Factory.create() makes one.
package com.facebook;

public interface CallbackManager {

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
