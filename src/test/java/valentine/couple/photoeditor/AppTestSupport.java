package valentine.couple.photoeditor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import valentine.couple.photoeditor.Utils.AppPrefs;
import valentine.couple.photoeditor.Utils.CommonUtilities;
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
            try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
                port = socket.getLocalPort();
            }
            log = File.createTempFile("stub-server", ".log");
            process = new ProcessBuilder("python3", "-m", "http.server", String.valueOf(port), "--bind", "127.0.0.1",
                    "--directory", "stubs/server").redirectErrorStream(true).redirectOutput(log).start();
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
}
