// Stand-in for the Facebook SDK (an ad and sign-in service, not rebuilt here): it only remembers the context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context;
    }
}
