// Stand-in for the Google Mobile Ads SDK: an empty banner view that never loads an ad, so its listener
// is never called; where the app adds it to a layout it takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
        // No ad network here: nothing loads.
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no ad loaded the banner takes no room.
        setMeasuredDimension(0, 0);
    }
}
