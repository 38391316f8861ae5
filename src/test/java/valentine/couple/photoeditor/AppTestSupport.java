package valentine.couple.photoeditor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import valentine.couple.photoeditor.Utils.AppPrefs;
import valentine.couple.photoeditor.Utils.CommonUtilities;
import valentine.couple.photoeditor.activities.Main2Activity;
import valentine.couple.photoeditor.activities.MainActivity;
import valentine.couple.photoeditor.fragments.CropResultFragment;
import valentine.couple.photoeditor.fragments.PipFragment;
import valentine.couple.photoeditor.services.DownloadService;

/**
 * The host's and the run's part in the tests: the stub content server, the service Android starts, idling.
 */
public final class AppTestSupport {

    /** python3 -m http.server serving stubs/server on a free port of 127.0.0.1; its request log is kept. */
    public static final class StubServer implements AutoCloseable {
        public final int port;
        final File log;
        private final Process process;

        public StubServer() throws Exception {
            this("stubs/server");
        }

        public StubServer(String directory) throws Exception {
            try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
                port = socket.getLocalPort();
            }
            log = File.createTempFile("stub-server", ".log");
            process = new ProcessBuilder("python3", "-m", "http.server", String.valueOf(port), "--bind", "127.0.0.1",
                    "--directory", directory).redirectErrorStream(true).redirectOutput(log).start();
            long deadline = System.currentTimeMillis() + 10000;
            while (true) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    return;
                } catch (Exception e) {
                    if (System.currentTimeMillis() > deadline) {
                        close();
                        throw e;
                    }
                    Thread.sleep(50);
                }
            }
        }

        public String requests() throws Exception {
            return new String(Files.readAllBytes(log.toPath()));
        }

        @Override
        public void close() {
            process.destroy();
            log.delete();
        }
    }

    /**
     * DownloadManager.Request as a device runs it for an app that targets SDK 28, with legacy external
     * storage: any folder under external storage may be the destination (Robolectric's shadow allows only
     * the standard ones). Set in robolectric.properties.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        DownloadManager.Request request;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File base = new File(Environment.getExternalStorageDirectory(), dirType);
            base.mkdirs();
            ReflectionHelpers.callInstanceMethod(request, "setDestinationFromBase",
                    ClassParameter.from(File.class, base), ClassParameter.from(String.class, subPath));
            return request;
        }
    }

    /** Points the app's download address and settings address at a server on this machine. */
    public static void useServer(Context context, int port) {
        String url = "http://127.0.0.1:" + port + "/";
        context.getSharedPreferences(AppPrefs.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(AppPrefs.DOWNLOAD_URL, url).commit();
        CommonUtilities.SettingUrl = url + "settings.json?";
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Starts the service the app asked for, as Android would, and idles until it stops itself. */
    public static DownloadService runSync(Application application) throws InterruptedException {
        Intent intent = shadowOf(application).getNextStartedService();
        final DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    /** Launches the app against the stub server and lets its content sync finish. */
    public static MainActivity launchSynced(StubServer server) throws InterruptedException {
        useServer(RuntimeEnvironment.getApplication(), server.port);
        // A new process reads the storage folder anew; the tests share one, but each has its own folder.
        String storage = Environment.getExternalStorageDirectory().toString();
        ReflectionHelpers.setStaticField(PipFragment.class, "path", storage);
        ReflectionHelpers.setStaticField(CropResultFragment.class, "path", storage);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The storage permission request is the host's dialog: it is taken off the started activities.
        shadowOf(activity).getNextStartedActivityForResult();
        runSync(activity.getApplication());
        return activity;
    }

    /** Puts a frame on storage as a finished download leaves it: its zip unpacked into the app's folder. */
    public static void putFrame(String name) throws Exception {
        CommonUtilities.unzip(new File("stubs/server/" + name + ".zip"), Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath);
    }

    /** Clicks the view with that id in the row of the adapter position. */
    public static void clickRow(RecyclerView list, int position, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Does DownloadManager's part: the server's file put where the request asked, then the completion broadcast. */
    public static void finishDownload(long id, String serverPath) throws Exception {
        endDownload(id, Files.readAllBytes(new File("stubs/server/" + serverPath).toPath()), DownloadManager.STATUS_SUCCESSFUL);
    }

    /** The end of a download: the bytes that arrived, if any, then the status and the completion broadcast. */
    public static void endDownload(long id, byte[] body, int status) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloadManager).getRequest(id));
        if (body != null) {
            Files.write(new File(request.getDestination().getPath()).toPath(), body);
        }
        request.setStatus(status);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many registrations wait for DownloadManager's completion broadcast. */
    public static int downloadReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size();
    }

    public static Uri requestedUri(long id) {
        DownloadManager downloadManager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloadManager).getRequest(id);
        return request == null ? null : shadowOf(request).getUri();
    }

    /** The user's way into the editor: frames tile, a frame on storage, a photo from the gallery. */
    public static Main2Activity openEditor(MainActivity activity, String photo) {
        activity.findViewById(R.id.ll_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickRow((RecyclerView) activity.findViewById(R.id.mainPip), 0, R.id.ThemePreviewImage);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo))));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        Main2Activity main2Activity = Robolectric.buildActivity(Main2Activity.class, editor).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main2Activity;
    }
}
