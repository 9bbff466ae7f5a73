// Stand-in for the Facebook SDK's CallbackManager: the SDK signs in to a service that is not here, so a plain stand-in takes its place.
// The stand-in login answers at once (see LoginManager), so no activity result is ever its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
