/*
 * Builds MainActivity through its whole lifecycle and runs the content sync the activity asked
 * for. It then prints the home screen's texts and the rows DatabaseAdapter reads back, and renders
 * the window to a PNG. It asserts nothing; it only reports how the launched app looks.
 */
package valentine.couple.photoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import valentine.couple.photoeditor.activities.MainActivity;
import valentine.couple.photoeditor.adapter.DatabaseAdapter;
import valentine.couple.photoeditor.bean.AppDataBeans;
import valentine.couple.photoeditor.bean.BackgroundBean;
import valentine.couple.photoeditor.bean.Directories;

/**
 * Starts the app under Robolectric, its host here, as the README says (not one of the tests): Android's
 * part is starting the service the app asks for. Prints the home screen and the synced tables, and saves
 * the home screen as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starts the service the activity queued and idles until it stops itself, so the tables
        // read below are already filled.
        AppTestSupport.runSync(activity.getApplication());

        System.out.println("== Home screen");
        for (int id : new int[]{R.id.txtTitle, R.id.pipname, R.id.mywork, R.id.rateus, R.id.moreapp}) {
            System.out.println("  " + ((TextView) activity.findViewById(id)).getText());
        }
        // A non-null animation on the settings icon is reported as its blinking.
        System.out.println("  settings icon blinking: " + (activity.findViewById(R.id.ic_setting).getAnimation() != null));
        System.out.println("  banners shown: " + ((ViewGroup) activity.findViewById(R.id.adViewContainer)).getChildCount());

        DatabaseAdapter db = new DatabaseAdapter(activity);
        System.out.println("== Directories");
        for (Directories directory : db.getAllData()) {
            System.out.println("  " + directory.getDirName() + "  " + directory.getSmallpreview());
        }
        // Each category is queried on its own and listed under its own heading.
        for (String category : new String[]{"Backgrounds", "Textures", "Patterns", "Gradiants", "Stickers"}) {
            System.out.println("== Backgrounds: " + category);
            for (BackgroundBean image : db.getAllBackgrounds(category)) {
                System.out.println("  " + image.getImageName());
            }
        }
        System.out.println("== AppMaster / TodayTrandingMaster");
        for (AppDataBeans app : db.getAllApps()) {
            System.out.println("  " + app.getAMID() + "  " + app.getAppName() + "  " + app.getPackageName() + "  TTID " + app.getTTID());
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; native graphics mode makes draw produce
        // real pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, so the target folder must already exist
        // or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Home screen saved as target/home.png");
    }
}
