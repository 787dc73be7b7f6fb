/*
 * Stand-in for Facebook's SDK (a sign-in service, not part of this project). The app only calls
 * FacebookSdk.sdkInitialize; this project has no social sign-in, so it does nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
