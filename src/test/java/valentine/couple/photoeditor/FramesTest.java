/*
 * Robolectric tests of the frame grid on the home screen and of frame handling in the editor, run
 * against a local StubServer. Each test first launches MainActivity through
 * AppTestSupport.launchSynced. It then seeds frame folders on external storage with putFrame or
 * frameFile, and only after that opens the grid, so the rows see those files. Taps go through
 * AppTestSupport.clickRow, and downloads are ended by hand with finishDownload or endDownload, so
 * each test decides when a queued download completes. Native graphics mode gives real bitmap
 * decoding, which the width and mask checks rely on.
 */
package valentine.couple.photoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import valentine.couple.photoeditor.Utils.AppPrefs;
import valentine.couple.photoeditor.Utils.CommonUtilities;
import valentine.couple.photoeditor.activities.Main2Activity;
import valentine.couple.photoeditor.activities.MainActivity;
import valentine.couple.photoeditor.fragments.CropResultFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesTest {
    /**
     * Joins the external storage root, CommonUtilities.SDCardPath and the relative path by string
     * concatenation rather than File(parent, child), so any separator between the parts has to
     * come from SDCardPath or path. For example, frameFile("frame1/mask.png") names the mask
     * inside the frame1 folder.
     */
    private static File frameFile(String path) {
        return new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + path);
    }

    /**
     * Taps the Frames tile, then idles the main looper so the work the click posts has run before
     * mainPip is looked up.
     */
    private static RecyclerView openGrid(MainActivity activity) {
        activity.findViewById(R.id.ll_card).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.mainPip);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so this only
     * suits positions the grid has bound. The result is one of the View visibility constants.
     */
    private static int downloadIcon(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.download_icon).getVisibility();
    }

    /**
     * Three frames are synced and only frame1 is on storage. The grid holds all three in three
     * columns, hides the download icon for the stored frame and shows it for the others. Previews
     * are fetched only for frames not on storage, so the test waits for the frame2 and frame3
     * previews and then checks that frame1's preview was never requested.
     */
    @Test
    public void frameGridShowsEachFrameThreeARow() throws Exception {
        try (AppTestSupport.StubServer server = new AppTestSupport.StubServer()) {
            MainActivity activity = AppTestSupport.launchSynced(server);
            AppTestSupport.putFrame("frame1");
            RecyclerView grid = openGrid(activity);
            assertEquals(3, grid.getAdapter().getItemCount());
            assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            assertEquals(View.GONE, downloadIcon(grid, 0));
            assertEquals(View.VISIBLE, downloadIcon(grid, 1));
            // idleUntil keeps polling until the condition holds. requests() can throw, and an
            // exception counts as "not yet".
            AppTestSupport.idleUntil(() -> {
                try {
                    return server.requests().contains("GET /previews/frame2.jpg") && server.requests().contains("GET /previews/frame3.jpg");
                } catch (Exception e) {
                    return false;
                }
            });
            assertFalse(server.requests().contains("GET /previews/frame1.jpg"));
        }
    }

    /**
     * Two taps queue two downloads, but only the first is handed to the download manager. Each
     * finished download unpacks its zip and starts the next one, in the order the rows were
     * tapped.
     */
    @Test
    public void missingFramesDownloadOneAtATimeInTapOrder() throws Exception {
        try (AppTestSupport.StubServer server = new AppTestSupport.StubServer()) {
            MainActivity activity = AppTestSupport.launchSynced(server);
            // frame1 has its frame but no mask: it does not count as on storage.
            frameFile("frame1").mkdirs();
            Files.copy(new File("stubs/server/previews/frame1.jpg").toPath(), frameFile("frame1/frame.png").toPath());
            RecyclerView grid = openGrid(activity);
            assertEquals(View.VISIBLE, downloadIcon(grid, 0));
            // Row 2 (frame3) is tapped before row 0 (frame1), so frame3 must be the first request.
            // A frame that is not fully on storage starts a download instead of opening the
            // editor, which the null started activity confirms.
            AppTestSupport.clickRow(grid, 2, R.id.ThemePreviewImage);
            AppTestSupport.clickRow(grid, 0, R.id.ThemePreviewImage);
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
            assertEquals("http://127.0.0.1:" + server.port + "/frame3.zip", AppTestSupport.requestedUri(0).toString());
            // requestedUri(1) is null while frame3 is still running, because the second tap waits
            // in the queue.
            assertNull(AppTestSupport.requestedUri(1));

            // Finishing frame3 unpacks both images into the frame3 folder, deletes the zip from
            // temp, hands frame1 to the download manager and hides the icon on row 2.
            AppTestSupport.finishDownload(0, "frame3.zip");
            assertTrue(frameFile("frame3/frame.png").exists());
            assertTrue(frameFile("frame3/mask.png").exists());
            assertFalse(frameFile("temp/frame3.zip").exists());
            assertEquals("http://127.0.0.1:" + server.port + "/frame1.zip", AppTestSupport.requestedUri(1).toString());
            assertEquals(View.GONE, downloadIcon(grid, 2));

            AppTestSupport.finishDownload(1, "frame1.zip");
            assertEquals(View.GONE, downloadIcon(grid, 0));
            // With the queue empty, no third request is made.
            assertNull(AppTestSupport.requestedUri(2));
        }
    }

    /**
     * Row 0 fails outright and row 1 arrives as a zip cut to its first 100 bytes; neither stops
     * the queue. Once the queue is empty, the download receiver count drops to zero and the row's
     * progress view is hidden. A later tap registers exactly one receiver again.
     */
    @Test
    public void aFailedOrBrokenFrameDownloadLetsTheNextStart() throws Exception {
        try (AppTestSupport.StubServer server = new AppTestSupport.StubServer()) {
            RecyclerView grid = openGrid(AppTestSupport.launchSynced(server));
            AppTestSupport.clickRow(grid, 0, R.id.ThemePreviewImage);
            AppTestSupport.clickRow(grid, 1, R.id.ThemePreviewImage);
            // A failed download with no body still moves the queue on to frame2.
            AppTestSupport.endDownload(0, null, DownloadManager.STATUS_FAILED);
            assertEquals("http://127.0.0.1:" + server.port + "/frame2.zip", AppTestSupport.requestedUri(1).toString());
            // A zip cut short fails to unpack: the queue still moves on.
            byte[] cut = Arrays.copyOf(Files.readAllBytes(new File("stubs/server/frame2.zip").toPath()), 100);
            AppTestSupport.endDownload(1, cut, DownloadManager.STATUS_SUCCESSFUL);
            // No download is left, so no receiver stays registered.
            assertEquals(0, AppTestSupport.downloadReceivers());
            assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.LL_Progress).getVisibility());
            AppTestSupport.clickRow(grid, 2, R.id.ThemePreviewImage);
            assertEquals("http://127.0.0.1:" + server.port + "/frame3.zip", AppTestSupport.requestedUri(2).toString());
            assertEquals(1, AppTestSupport.downloadReceivers());
        }
    }

    /**
     * unzip places the archive entries under a folder named after the frame. The names are sorted
     * through a TreeSet because File.list returns them in no fixed order.
     */
    @Test
    public void unzipPutsTheFrameFilesInTheFrameFolder() throws Exception {
        File target = Files.createTempDirectory("frames").toFile();
        CommonUtilities.unzip(new File("stubs/server/frame2.zip"), target.getPath());
        assertArrayEquals(new String[]{"frame.png", "mask.png", "smallpreview.jpg"},
                new java.util.TreeSet<>(java.util.Arrays.asList(new File(target, "frame2").list())).toArray());
    }

    /**
     * Opening the editor with a picked photo stores the frame name in AppPrefs and shows
     * CropResultFragment, whose static image views are read directly. The frame image and the
     * picked photo (CommonUtilities.bitmap) are both scaled to the display width, and the blur
     * view shows the static blurBitmap.
     */
    @Test
    public void pickedPhotoOpensTheEditorMaskedIntoTheFrame() throws Exception {
        try (AppTestSupport.StubServer server = new AppTestSupport.StubServer()) {
            MainActivity activity = AppTestSupport.launchSynced(server);
            AppTestSupport.putFrame("frame1");
            Main2Activity editor = AppTestSupport.openEditor(activity, "stubs/server/Backgrounds/bg1.jpg");
            assertEquals("frame1", new AppPrefs(activity).getPipName());
            assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.Container) instanceof CropResultFragment);
            int width = editor.getWindowManager().getDefaultDisplay().getWidth();
            Bitmap frame = ((BitmapDrawable) CropResultFragment.imgPngFrame.getDrawable()).getBitmap();
            assertEquals(width, frame.getWidth());
            assertSame(CommonUtilities.bitmap, ((BitmapDrawable) CropResultFragment.mainImageView.getDrawable()).getBitmap());
            assertEquals(width, CommonUtilities.bitmap.getWidth());
            Bitmap background = ((BitmapDrawable) CropResultFragment.imgBlurView.getDrawable()).getBitmap();
            assertSame(CropResultFragment.blurBitmap, background);
            assertNotNull(background);
        }
    }

    /**
     * A one-byte mask.png cannot be decoded. After a second of idling the latest dialog must be
     * closed, so the progress dialog is also dismissed on the failure path.
     */
    @Test
    public void anUnreadableMaskStillClosesTheProgress() throws Exception {
        try (AppTestSupport.StubServer server = new AppTestSupport.StubServer()) {
            MainActivity activity = AppTestSupport.launchSynced(server);
            AppTestSupport.putFrame("frame1");
            Files.write(frameFile("frame1/mask.png").toPath(), new byte[]{1});
            AppTestSupport.openEditor(activity, "stubs/server/Backgrounds/bg1.jpg");
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /**
     * In the editor's themes strip, tapping a stored frame swaps it in at once and saves it as the
     * pip name. Tapping a frame that is not on storage goes through the same download queue as the
     * home grid.
     */
    @Test
    public void themesStripChangesOrDownloadsTheFrame() throws Exception {
        try (AppTestSupport.StubServer server = new AppTestSupport.StubServer()) {
            MainActivity activity = AppTestSupport.launchSynced(server);
            AppTestSupport.putFrame("frame1");
            AppTestSupport.putFrame("frame2");
            Main2Activity editor = AppTestSupport.openEditor(activity, "stubs/server/Backgrounds/bg1.jpg");
            editor.findViewById(R.id.LL_Themes).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            RecyclerView themes = editor.findViewById(R.id.Theme_recycler_view);
            assertEquals(View.VISIBLE, themes.getVisibility());
            Bitmap before = ((BitmapDrawable) CropResultFragment.imgPngFrame.getDrawable()).getBitmap();
            AppTestSupport.clickRow(themes, 1, R.id.ThemePreviewImage);
            // Compares references, because the swap sets a different Bitmap object.
            assertFalse(before == ((BitmapDrawable) CropResultFragment.imgPngFrame.getDrawable()).getBitmap());
            assertEquals("frame2", new AppPrefs(activity).getPipName());

            // frame3 is not on storage, so this tap makes the test's first download request, at
            // index 0.
            AppTestSupport.clickRow(themes, 2, R.id.ThemePreviewImage);
            assertEquals("http://127.0.0.1:" + server.port + "/frame3.zip", AppTestSupport.requestedUri(0).toString());
            AppTestSupport.finishDownload(0, "frame3.zip");
            assertTrue(frameFile("frame3/mask.png").exists());
            assertEquals(View.GONE, themes.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.download_icon).getVisibility());
        }
    }
}
