package valentine.couple.photoeditor.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Shared settings, the pictures being edited and the helpers the screens use.
 */
public class CommonUtilities {
    // The app's folder under external storage; frames, backgrounds and stickers sit in folders below it.
    public static String SDCardPath = "/ValentineCouplePhotoEditor/";
    // Placeholder ad ids: the ad SDKs are stand-ins here (stubs/).
    public static String AM_BANNER_ON_HOME = "banner-placeholder";
    public static String BG_Intertitial_KEY = "interstitial-placeholder";
    public static String TestDeviceID = "test-device-placeholder";
    public static String TestDeviceFB = "test-device-placeholder";
    public static String PublisherName = "Valentine Couple Apps";
    // The settings JSON on the content server; DownloadService appends amid=... to it.
    public static String SettingUrl = AppPrefs.DEFAULT_DOWNLOAD_URL + "settings.json?";
    public static int BlurProgress = 10;
    public static Bitmap bitmap, FinalBitmap;

    public static boolean isFileFound(String folderName, String fileName) {
        return new File(Environment.getExternalStorageDirectory() + SDCardPath + folderName + "/" + fileName).exists();
    }

    /**
     * Unpacks every entry of the zip under targetDirectory, keeping the folders it holds.
     */
    public static void unzip(File zipFile, String targetDirectory) throws IOException {
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File file = new File(targetDirectory, zipEntry.getName());
                File directory = zipEntry.isDirectory() ? file : file.getParentFile();
                if (!directory.isDirectory() && !directory.mkdirs()) {
                    throw new IOException("Cannot create " + directory);
                }
                if (zipEntry.isDirectory()) {
                    continue;
                }
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    int count;
                    while ((count = zipInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, count);
                    }
                }
            }
        }
    }

    /**
     * Returns a blurred copy of the bitmap, scaled by scale: a box blur of the given radius across the
     * rows, then down the columns.
     */
    public static Bitmap fastblur(Bitmap sentBitmap, float scale, int radius) {
        int width = Math.round(sentBitmap.getWidth() * scale);
        int height = Math.round(sentBitmap.getHeight() * scale);
        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, false).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boxBlur(pixels, width, height, 1, width, radius);
        boxBlur(pixels, height, width, width, 1, radius);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours up to radius away along its line. A line has length
     * pixels, step apart in the array; lineStep separates the starts of the lines.
     */
    private static void boxBlur(int[] pixels, int length, int lines, int step, int lineStep, int radius) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[l * lineStep + i * step];
            }
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - radius), to = Math.min(length - 1, i + radius);
                int alpha = 0, red = 0, green = 0, blue = 0;
                for (int k = from; k <= to; k++) {
                    alpha += line[k] >>> 24;
                    red += (line[k] >> 16) & 0xff;
                    green += (line[k] >> 8) & 0xff;
                    blue += line[k] & 0xff;
                }
                int count = to - from + 1;
                pixels[l * lineStep + i * step] = (alpha / count) << 24 | (red / count) << 16 | (green / count) << 8 | blue / count;
            }
        }
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Opens the store's page of the app's publisher.
     */
    public static void moreApps(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + PublisherName)));
    }

    /**
     * Asks for a rating; the positive button opens this app's store page.
     */
    public static void ratingDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate us")
                .setMessage("If you enjoy this app, please rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
