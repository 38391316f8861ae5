package valentine.couple.photoeditor.Utils;

import com.facebook.ads.InterstitialAd;

import valentine.couple.photoeditor.activities.MainActivity;

/**
 * Loads the full-screen ad that the screens ask for as they open.
 */
public class AddOptimization {

    public static void loadADAudiounce() {
        new InterstitialAd(MainActivity.activity, CommonUtilities.BG_Intertitial_KEY).loadAd();
    }
}
