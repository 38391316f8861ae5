/*
 * Robolectric tests of the home screen and of the screens its tiles and icons open. launch builds
 * MainActivity and idles the main looper. click taps a view, idles again and returns the next
 * activity the home screen started, which a test then builds to follow the flow further. Only the
 * settings-list test syncs with a StubServer first; the others run without a sync, and that
 * difference decides whether the settings icon opens the store or the list of apps.
 */
package valentine.couple.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;

import java.io.File;
import java.nio.file.Files;

import valentine.couple.photoeditor.activities.GalleryView;
import valentine.couple.photoeditor.activities.MainActivity;
import valentine.couple.photoeditor.exit.SettingActivity;
import valentine.couple.photoeditor.fragments.MainFragment;
import valentine.couple.photoeditor.fragments.PrivacyPolicyFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * setup drives create, start and resume, and the idle then runs anything those steps posted to
     * the main thread.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * labels and ids are matched by index, so the two arrays must keep the same length and order.
     * The typeface is read through its Robolectric shadow, where the family name is the asset path
     * the font was loaded from.
     */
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
        // The settings icon has an animation set, and no view is added to the ad container.
        assertNotNull(activity.findViewById(R.id.ic_setting).getAnimation());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adViewContainer)).getChildCount());
    }

    /**
     * getNextStartedActivity returns null when nothing was started and removes the intent it
     * returns, so each click sees only its own.
     */
    private static Intent click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Native graphics let the copied JPEG be decoded for the grid. The gallery is built from the
     * intent the My Work tile started, and it must list exactly the one file in the saved folder,
     * as a File item.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myWorkListsTheSavedPictures() throws Exception {
        MainActivity activity = launch();
        GalleryView.getSavedFolder().mkdirs();
        File saved = new File(GalleryView.getSavedFolder(), "IMG_1.jpg");
        Files.copy(new File("stubs/server/Backgrounds/bg1.jpg").toPath(), saved.toPath());
        Intent intent = click(activity, R.id.ll_mywork);
        GalleryView gallery = Robolectric.buildActivity(GalleryView.class, intent).setup().get();
        GridView grid = gallery.findViewById(R.id.gridGallery);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(saved, grid.getAdapter().getItem(0));
    }

    /**
     * The rate dialog's positive button opens the store page for this app's package.
     */
    @Test
    public void rateUsDialogOpensTheStorePage() {
        MainActivity activity = launch();
        click(activity, R.id.ll_rateus);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=valentine.couple.photoeditor", store.getDataString());
    }

    /**
     * With no synced apps, the settings icon opens a publisher search in the store, and the More
     * Apps tile opens the same URI. Each call to launch gives a fresh activity.
     */
    @Test
    public void settingsIconWithoutSyncedAppsOpensMoreApps() {
        Intent store = click(launch(), R.id.ic_setting);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://search?q=pub:"));
        assertEquals(store.getData(), click(launch(), R.id.ll_moreapp).getData());
    }

    /**
     * The sync runs in its own block, and the server is closed before the home screen launches, so
     * the app list comes from stored data. With apps present, the settings icon finishes the home
     * screen and opens SettingActivity. A back press there finishes it and starts MainActivity
     * again.
     */
    @Test
    public void settingsIconListsTheSyncedAppsAndBackReturnsHome() throws Exception {
        try (AppTestSupport.StubServer server = new AppTestSupport.StubServer()) {
            AppTestSupport.launchSynced(server);
        }
        MainActivity activity = launch();
        Intent intent = click(activity, R.id.ic_setting);
        assertTrue(activity.isFinishing());
        assertEquals("OnClick", intent.getStringExtra("Exit Dialog"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        ListView apps = settings.findViewById(R.id.listApps);
        // populateItems lays out the list's rows so getChildAt can reach them; row 1 is the second
        // synced app.
        shadowOf(apps).populateItems();
        assertEquals(2, apps.getCount());
        assertEquals("Sample App Two", ((TextView) apps.getChildAt(1).findViewById(R.id.txtAppName)).getText().toString());
        shadowOf(apps).performItemClick(1);
        assertEquals("market://details?id=com.example.sample.two", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The privacy icon replaces the fragment in MainContainer with PrivacyPolicyFragment. After
     * back, the idle lets the change finish before MainFragment is checked.
     */
    @Test
    public void privacyIconShowsThePolicyAndBackReturnsHome() {
        MainActivity activity = launch();
        click(activity, R.id.ic_privacy);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.MainContainer);
        assertTrue(shown instanceof PrivacyPolicyFragment);
        assertTrue(((TextView) shown.getView().findViewById(R.id.txtPrivacyPolicy)).getText().toString().startsWith("Privacy Policy"));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.MainContainer) instanceof MainFragment);
    }
}
