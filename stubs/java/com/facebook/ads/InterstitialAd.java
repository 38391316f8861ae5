// Stand-in for the Facebook Audience Network SDK: an interstitial that never loads, so it is never shown
// and its listener is never called.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
        // No ad network here: nothing loads.
    }

    public boolean show() {
        return false;
    }
}
