package valentine.couple.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valentine.couple.photoeditor.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeScreenShowsTitleAndTiles() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = activity.findViewById(R.id.txtTitle);
        assertEquals("Valentine Couple Photo Editor", title.getText().toString());
        assertEquals("Couple Frames", ((TextView) activity.findViewById(R.id.pipname)).getText().toString());
        assertNotNull(activity.findViewById(R.id.ll_moreapp));
    }
}
