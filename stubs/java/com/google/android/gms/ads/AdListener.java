// Stand-in for the Google Mobile Ads SDK: the banner callbacks (the stand-in calls none).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
