package valentine.couple.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLegacyTypeface;

import valentine.couple.photoeditor.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void homeScreenShowsTitleAndTilesInHaringtonFont() {
        MainActivity activity = launch();
        String[] labels = {"Valentine Couple Photo Editor", "Frames", "My Work", "Rate Us", "More Apps"};
        int[] ids = {R.id.txtTitle, R.id.pipname, R.id.mywork, R.id.rateus, R.id.moreapp};
        for (int i = 0; i < ids.length; i++) {
            TextView text = activity.findViewById(ids[i]);
            assertEquals(labels[i], text.getText().toString());
            ShadowLegacyTypeface typeface = (ShadowLegacyTypeface) org.robolectric.shadow.api.Shadow.extract(text.getTypeface());
            assertEquals("fonts/harington.TTF", typeface.getFontDescription().getFamilyName());
        }
        assertNotNull(activity.findViewById(R.id.ic_setting).getAnimation());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adViewContainer)).getChildCount());
    }
}
