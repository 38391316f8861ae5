// Stand-in for the Facebook SDK's event logger: it logs nothing and sends nothing.
package com.facebook.appevents;

import android.app.Activity;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Activity activity) {
        Log.d("AppEventsLogger", "stand-in: no events are sent for " + activity.getClass().getSimpleName());
    }
}
