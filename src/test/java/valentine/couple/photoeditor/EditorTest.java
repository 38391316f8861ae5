/*
 * Drives the photo editor end to end under Robolectric. Before each test it starts a stub content
 * server, launches the synced app, puts a frame on storage and opens the editor with a two-colour
 * photo. Tests tap the editor's tool buttons and check the background bitmap, the strips, download
 * requests, filters, stickers and saving. Downloads never run: AppTestSupport reads the URI each
 * request asked for and plays DownloadManager's completion. The helpers click, touch and
 * background serve all tests.
 */
package valentine.couple.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

import valentine.couple.photoeditor.MaskableFrameLayout.MaskableFrameLayout;
import valentine.couple.photoeditor.Utils.CommonUtilities;
import valentine.couple.photoeditor.activities.GalleryView;
import valentine.couple.photoeditor.activities.Main2Activity;
import valentine.couple.photoeditor.courveFilters.EffectService;
import valentine.couple.photoeditor.courveFilters.FilterEffect;
import valentine.couple.photoeditor.fragments.CropResultFragment;
import valentine.couple.photoeditor.fragments.FiltersFragment;

/**
 * Native graphics mode draws real pixels, which the colour and size checks on bitmaps depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    /**
     * A new server per test, on a free port, closed after each test.
     */
    private AppTestSupport.StubServer server;
    private Main2Activity editor;

    @Before
    public void openEditor() throws Exception {
        // Started before launchSynced, which points the app's download and settings addresses at
        // its port.
        server = new AppTestSupport.StubServer();
        // The photo: red above, blue below.
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // With a stride of 64, the 64×32 block fills rows 0 to 31, the top half.
        photo.setPixels(filled(64 * 32, Color.RED), 0, 64, 0, 0, 64, 32);
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // These statics outlive an activity, so they are set before the app reads them in this
        // test.
        CommonUtilities.BlurProgress = 10;
        CropResultFragment.Counter = 0;
        android.app.Activity home = AppTestSupport.launchSynced(server);
        // frame1 is unpacked before openEditor taps the first frame row, so that frame is already
        // on storage when tapped.
        AppTestSupport.putFrame("frame1");
        editor = AppTestSupport.openEditor((valentine.couple.photoeditor.activities.MainActivity) home, file.getPath());
    }

    @After
    public void stopServer() {
        server.close();
    }

    private static int[] filled(int length, int color) {
        int[] pixels = new int[length];
        java.util.Arrays.fill(pixels, color);
        return pixels;
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        // Idling the main looper for a second runs posted and briefly delayed work before the test
        // checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Bitmap background() {
        // Read from the blur view's drawable, so it is whatever bitmap the last tool set.
        return ((BitmapDrawable) CropResultFragment.imgBlurView.getDrawable()).getBitmap();
    }

    private static void touch(View view, int action, float... xy) {
        // One pointer per x,y pair, with ids from 0 up; an odd trailing number is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Precision 1 and zero device, edge, source and flags leave the coordinates as given; the
        // event goes straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void dragMovesAndPinchScalesAndRotatesThePhoto() {
        View photo = CropResultFragment.mainImageView;
        touch(photo, MotionEvent.ACTION_DOWN, 50, 50);
        // With no transform yet, moving from (50,50) to (80,90) gives a translation of 30 by 40.
        touch(photo, MotionEvent.ACTION_MOVE, 80, 90);
        assertEquals(30, photo.getTranslationX(), 0.01);
        assertEquals(40, photo.getTranslationY(), 0.01);
        // The pointer index shifted into the action marks pointer 1 as the one going down.
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 150, 50);
        // The fingers start 100 apart at 0° and end 200 apart at 90°, hence scale 2 and rotation
        // 90.
        touch(photo, MotionEvent.ACTION_MOVE, 50, 50, 50, 250);
        assertEquals(2, photo.getScaleX(), 0.01);
        assertEquals(90, photo.getRotation(), 0.01);
    }

    @Test
    public void blurSeekBarReblursAndClearRestoresTen() throws Exception {
        CropResultFragment fragment = (CropResultFragment) editor.getSupportFragmentManager().findFragmentById(R.id.Container);
        click(R.id.LL_Blur);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.fragment_Blur).getVisibility());
        SeekBar seekBar = editor.findViewById(R.id.sat_value);
        TextView value = editor.findViewById(R.id.txtProgressValue);
        seekBar.setProgress(0);
        // Called directly, since setProgress alone does not fire onStopTrackingTouch.
        fragment.onStopTrackingTouch(seekBar);
        // Progress 0 shows the original bitmap itself rather than a blurred copy.
        assertSame(CropResultFragment.originalBitmap, background());
        assertEquals("0", value.getText().toString());

        seekBar.setProgress(5);
        fragment.onStopTrackingTouch(seekBar);
        // The re-blur may finish later, so the test idles until the background is no longer the
        // original.
        AppTestSupport.idleUntil(() -> background() != CropResultFragment.originalBitmap);
        assertEquals(5, CommonUtilities.BlurProgress);
        assertEquals("5", value.getText().toString());

        click(R.id.ic_clear);
        // Clear puts 10 back into the static field, the bar and the label alike.
        assertEquals(10, CommonUtilities.BlurProgress);
        assertEquals(10, seekBar.getProgress());
        assertEquals("10", value.getText().toString());
    }

    @Test
    public void rotateTurnsTheBackgroundNinetyDegrees() {
        Bitmap before = background();
        // One size serves both axes, so the background is taken to be square.
        int size = before.getWidth();
        assertEquals(Color.RED, before.getPixel(size / 2, 2));
        click(R.id.LL_Rotate);
        Bitmap after = background();
        // Red starts on top; after the turn it is on the right and blue on the left, a clockwise
        // quarter turn.
        assertEquals(Color.RED, after.getPixel(size - 3, size / 2));
        assertEquals(Color.BLUE, after.getPixel(2, size / 2));
    }

    @Test
    public void backgroundImagesShowOrDownloadInTheirCategory() throws Exception {
        // bg1 is on storage beforehand, so of the two Backgrounds items only bg2 still needs a
        // download.
        File bg1 = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + "Backgrounds/bg1.jpg");
        bg1.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/Backgrounds/bg1.jpg").toPath(), bg1.toPath());
        click(R.id.LL_Back);
        RecyclerView strip = editor.findViewById(R.id.background_recycler);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(2, strip.getAdapter().getItemCount());
        Bitmap before = background();
        AppTestSupport.clickRow(strip, 0, R.id.imgPIPFramePreview);
        // Tapping an image already on storage swaps in a new background bitmap.
        assertNotSame(before, background());

        AppTestSupport.clickRow(strip, 1, R.id.imgPIPFramePreview);
        // The test's first download request has id 0; the texture request later gets id 1.
        assertEquals("http://127.0.0.1:" + server.port + "/Backgrounds/bg2.jpg", AppTestSupport.requestedUri(0).toString());
        AppTestSupport.finishDownload(0, "Backgrounds/bg2.jpg");
        assertTrue(CommonUtilities.isFileFound("Backgrounds", "bg2.jpg"));
        // Once its file is on storage, the row's download icon is hidden.
        assertEquals(View.GONE, strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.download_icon).getVisibility());

        click(R.id.imgButtonImage);
        click(R.id.LL_patterns);
        // The patterns button refills the same recycler with one item, whose tap asks for
        // Textures/texture1.jpg.
        assertEquals(1, strip.getAdapter().getItemCount());
        AppTestSupport.clickRow(strip, 0, R.id.imgPIPFramePreview);
        assertEquals("http://127.0.0.1:" + server.port + "/Textures/texture1.jpg", AppTestSupport.requestedUri(1).toString());
    }

    @Test
    public void colourBecomesABackgroundThatRotates() {
        click(R.id.LL_Color);
        RecyclerView colours = editor.findViewById(R.id.color_recycler);
        // One row per entry of the BackColor array.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.BackColor).length, colours.getAdapter().getItemCount());
        AppTestSupport.clickRow(colours, 2, 0);
        // The tapped colour fills a new bitmap as wide as the original.
        assertEquals(0xFFE91E63, background().getPixel(0, 0));
        assertEquals(CropResultFragment.originalBitmap.getWidth(), background().getWidth());
        Bitmap colour = background();
        click(R.id.LL_Rotate);
        // Rotate makes a new bitmap even for a plain colour.
        assertNotSame(colour, background());
    }

    @Test
    public void nextClosesTheOpenStripElseOpensFilters() {
        // Each pair is a tool button and the panel it shows; four tools share background_recycler.
        int[][] strips = {{R.id.LL_Blur, R.id.fragment_Blur}, {R.id.LL_Back, R.id.background_recycler},
                {R.id.LL_patterns, R.id.background_recycler}, {R.id.LL_texture, R.id.background_recycler},
                {R.id.LL_Gradient, R.id.background_recycler}, {R.id.LL_Color, R.id.color_recycler}};
        for (int[] strip : strips) {
            click(strip[0]);
            assertEquals(View.VISIBLE, editor.findViewById(strip[1]).getVisibility());
            click(R.id.imgButtonImage);
            // While a strip is open, next only closes it and brings back the main menu.
            assertEquals(View.GONE, editor.findViewById(strip[1]).getVisibility());
            assertEquals(View.VISIBLE, editor.findViewById(R.id.LL_MainMenu).getVisibility());
        }
        click(R.id.LL_Themes);
        click(R.id.imgButtonImage);
        assertEquals(View.GONE, editor.findViewById(R.id.Theme_recycler_view).getVisibility());
        // For themes the main menu is checked through the fragment's static field.
        assertEquals(View.VISIBLE, CropResultFragment.MainMenu.getVisibility());

        int width = editor.findViewById(R.id.FL_ImageFinal).getWidth();
        click(R.id.imgButtonImage);
        // With no strip open, next replaces the Container fragment with FiltersFragment, and
        // FinalBitmap takes FL_ImageFinal's width.
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.Container) instanceof FiltersFragment);
        assertEquals(width, CommonUtilities.FinalBitmap.getWidth());
    }

    /**
     * Opens the filter screen from the editor's starting state, where no strip is open.
     */
    private FiltersFragment openFilters() {
        click(R.id.imgButtonImage);
        return (FiltersFragment) editor.getSupportFragmentManager().findFragmentById(R.id.Container);
    }

    @Test
    public void filterTapBuildsItsCurveFilterForGpuImage() {
        FiltersFragment fragment = openFilters();
        RecyclerView filters = editor.findViewById(R.id.filter_recycler);
        assertEquals(46, filters.getAdapter().getItemCount());
        // Rows are labelled with numbers starting at 1.
        assertEquals("1", ((TextView) filters.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        AppTestSupport.clickRow(filters, 2, 0);
        // The render itself needs OpenGL ES, which the host lacks: the picture stays as it was.
        assertTrue(ReflectionHelpers.getField(fragment, "filter") instanceof GPUImageToneCurveFilter);
        // The view still shows FinalBitmap itself, unchanged.
        assertSame(CommonUtilities.FinalBitmap, ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imgFilterView)).getDrawable()).getBitmap());
    }

    @Test
    public void filterToolsGiveThePlainFilterForNormalAndCurvesForTheRest() {
        // For every local effect, NORMAL gives a plain GPUImageFilter and each other type a
        // tone-curve filter built with its raw file.
        for (FilterEffect effect : EffectService.getInst().getLocalFilters()) {
            GPUImageFilter filter = GPUImageFilterTools.createFilterForType(editor, effect.getType(), effect.getFilterfileRaw());
            assertEquals(effect.getType() == GPUImageFilterTools.FilterType.NORMAL ? GPUImageFilter.class : GPUImageToneCurveFilter.class, filter.getClass());
        }
    }

    @Test
    public void stickersDownloadInTapOrderThenGoOnThePictureAndMove() throws Exception {
        openFilters();
        RecyclerView stickers = editor.findViewById(R.id.sticker_recycler);
        assertEquals(2, stickers.getAdapter().getItemCount());
        AppTestSupport.clickRow(stickers, 1, R.id.imgPIPFramePreview);
        AppTestSupport.clickRow(stickers, 0, R.id.imgPIPFramePreview);
        assertEquals("http://127.0.0.1:" + server.port + "/Stickers/sticker2.png", AppTestSupport.requestedUri(0).toString());
        // The second tap waits: no request exists for id 1 until the first download ends.
        assertEquals(null, AppTestSupport.requestedUri(1));
        AppTestSupport.finishDownload(0, "Stickers/sticker2.png");
        // Finishing sticker2 makes the waiting request for sticker1, as id 1.
        assertEquals("http://127.0.0.1:" + server.port + "/Stickers/sticker1.png", AppTestSupport.requestedUri(1).toString());
        AppTestSupport.finishDownload(1, "Stickers/sticker1.png");
        assertEquals(View.GONE, stickers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download_icon).getVisibility());

        FrameLayout picture = editor.findViewById(R.id.FL_Filtered);
        AppTestSupport.clickRow(stickers, 0, R.id.imgPIPFramePreview);
        // The tapped sticker goes on top of the picture as FL_Filtered's second child.
        assertEquals(2, picture.getChildCount());
        View sticker = picture.getChildAt(1);
        touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
        touch(sticker, MotionEvent.ACTION_MOVE, 30, 10);
        // A drag from (10,10) to (30,10) moves the sticker 20 to the right.
        assertEquals(20, sticker.getTranslationX(), 0.01);
    }

    /** Taps two missing items of a strip, fails the first download and finishes the next one. */
    private void failFirstOfTwo(RecyclerView strip, int id, int first, int second, long failed, String next) throws Exception {
        AppTestSupport.clickRow(strip, first, id);
        AppTestSupport.clickRow(strip, second, id);
        // A failed end with no body must still start the waiting download, which takes the next
        // id.
        AppTestSupport.endDownload(failed, null, DownloadManager.STATUS_FAILED);
        assertEquals("http://127.0.0.1:" + server.port + "/" + next, AppTestSupport.requestedUri(failed + 1).toString());
        AppTestSupport.finishDownload(failed + 1, next);
        // When both have ended, no completion receiver stays registered.
        assertEquals(0, AppTestSupport.downloadReceivers());
    }

    @Test
    public void aFailedThemeOrStickerDownloadLetsTheNextStart() throws Exception {
        click(R.id.LL_Themes);
        // Theme downloads take ids 0 and 1, so the sticker ids continue at 2 and 3.
        failFirstOfTwo(editor.findViewById(R.id.Theme_recycler_view), R.id.ThemePreviewImage, 1, 2, 0, "frame3.zip");
        click(R.id.imgButtonImage);
        openFilters();
        failFirstOfTwo(editor.findViewById(R.id.sticker_recycler), R.id.imgPIPFramePreview, 1, 0, 2, "Stickers/sticker1.png");
    }

    @Test
    public void saveWritesThePictureIntoMyWork() {
        openFilters();
        View picture = editor.findViewById(R.id.FL_Filtered);
        click(R.id.btnSave);
        File[] saved = GalleryView.getSavedFolder().listFiles();
        // Save writes exactly one file into the folder GalleryView lists, as wide as the picture
        // on screen, and toasts where it went.
        assertEquals(1, saved.length);
        Bitmap image = android.graphics.BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(picture.getWidth(), image.getWidth());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved to "));
    }

    @Test
    public void fastblurBlursAndKeepsTheSize() {
        Bitmap stripes = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            // Alternating 1-pixel columns: even x black, odd x white.
            stripes.setPixels(filled(10, x % 2 == 0 ? Color.BLACK : Color.WHITE), 0, 1, x, 0, 1, 10);
        }
        Bitmap blurred = CommonUtilities.fastblur(stripes, 1, 2);
        assertEquals(20, blurred.getWidth());
        assertEquals(10, blurred.getHeight());
        int grey = Color.red(blurred.getPixel(10, 5));
        // Blurring mixes neighbours, so the centre's red value falls between the two extremes.
        assertTrue(grey > 60 && grey < 200);
        // The input keeps its black column, so fastblur leaves its source unchanged.
        assertEquals(Color.BLACK, stripes.getPixel(10, 5));
    }

    @Test
    public void maskShowsChildrenOnlyWhereOpaque() {
        MaskableFrameLayout layout = new MaskableFrameLayout(editor, null);
        View child = new View(editor);
        child.setBackgroundColor(Color.RED);
        layout.addView(child, new FrameLayout.LayoutParams(40, 40));
        Bitmap mask = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Only the 20×20 square at (10,10) is opaque; the rest of the new bitmap is transparent.
        mask.setPixels(filled(20 * 20, Color.BLACK), 0, 20, 10, 10, 20, 20);
        layout.setMask(new BitmapDrawable(editor.getResources(), mask));
        // Measured and laid out by hand, as the layout is not attached to a window.
        layout.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 40, 40);
        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        layout.draw(new android.graphics.Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(20, 20));
        // The child shows at (20,20) inside the opaque square and is clear at (2,2) outside it.
        assertEquals(0, Color.alpha(drawn.getPixel(2, 2)));
    }
}
