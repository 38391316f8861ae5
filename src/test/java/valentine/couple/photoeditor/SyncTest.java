/*
 * Robolectric tests of the content sync that DownloadService runs against a local StubServer. Each
 * test points the app at the server's port with AppTestSupport.useServer, starts the service and
 * lets AppTestSupport.runSync carry the sync through. It then counts rows per table and category
 * with DatabaseAdapter and checks the request lines the server saw. The last stored app id, kept
 * in AppPrefs, links one sync to the next.
 */
package valentine.couple.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import valentine.couple.photoeditor.Utils.AppPrefs;
import valentine.couple.photoeditor.adapter.DatabaseAdapter;
import valentine.couple.photoeditor.services.DownloadService;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * The first sync fills Directories, the Backgrounds categories, AppMaster and
     * TodayTrandingMaster from the stub content. It also stores the highest app id, "2", as
     * LastAMID.
     */
    @Test
    public void syncFillsTheTablesAndSendsTheLastAmid() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        try (AppTestSupport.StubServer server = new AppTestSupport.StubServer()) {
            AppTestSupport.useServer(application, server.port);
            application.startService(new android.content.Intent(application, DownloadService.class));
            AppTestSupport.runSync(application);

            DatabaseAdapter db = new DatabaseAdapter(application);
            assertEquals(3, db.getNoOfRecord("Directories"));
            assertEquals("frame1.zip", db.getAllData().get(0).getDirName());
            assertEquals(2, db.getNoOfRecordByCategory("Backgrounds", "Backgrounds"));
            assertEquals(1, db.getNoOfRecordByCategory("Backgrounds", "Textures"));
            assertEquals(1, db.getNoOfRecordByCategory("Backgrounds", "Patterns"));
            assertEquals(1, db.getNoOfRecordByCategory("Backgrounds", "Gradiants"));
            assertEquals(2, db.getNoOfRecordByCategory("Backgrounds", "Stickers"));
            assertEquals(2, db.getNoOfRecord("AppMaster"));
            assertEquals(1, db.getNoOfRecord("TodayTrandingMaster"));
            assertEquals("2", new AppPrefs(application).getLastAMID());
            // The trailing space is the one after the path in the request line, so amid=0 cannot
            // also match a longer value such as amid=02.
            assertTrue(server.requests().contains("GET /settings.json?amid=0 "));

            // The next sync asks only for apps after the last one it stored.
            application.startService(new android.content.Intent(application, DownloadService.class));
            AppTestSupport.runSync(application);
            assertTrue(server.requests().contains("GET /settings.json?amid=2 "));
            // A second sync leaves Directories at three, so synced frames are not added twice.
            assertEquals(3, db.getNoOfRecord("Directories"));
        }
    }

    /**
     * The served content.json is a copy in which every "Texture": key is renamed to "Name":, so
     * the textures section no longer decodes. Textures then store nothing, while the other
     * sections and the apps still sync.
     */
    @Test
    public void aSectionThatFailsToDecodeLeavesTheOthersSyncing() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        File directory = Files.createTempDirectory("server").toFile();
        String content = new String(Files.readAllBytes(Paths.get("stubs/server/content.json")));
        Files.write(new File(directory, "content.json").toPath(), content.replace("\"Texture\":", "\"Name\":").getBytes());
        Files.copy(Paths.get("stubs/server/settings.json"), new File(directory, "settings.json").toPath());
        // The server serves from the temporary folder instead of the default stubs, so
        // settings.json is copied there too.
        try (AppTestSupport.StubServer server = new AppTestSupport.StubServer(directory.getPath())) {
            AppTestSupport.useServer(application, server.port);
            application.startService(new android.content.Intent(application, DownloadService.class));
            AppTestSupport.runSync(application);
            DatabaseAdapter db = new DatabaseAdapter(application);
            assertEquals(0, db.getNoOfRecordByCategory("Backgrounds", "Textures"));
            assertEquals(1, db.getNoOfRecordByCategory("Backgrounds", "Patterns"));
            assertEquals(2, db.getNoOfRecordByCategory("Backgrounds", "Stickers"));
            assertEquals(2, db.getNoOfRecord("AppMaster"));
        }
    }

    /**
     * Opening and closing a StubServer yields the port of a server that is gone, so the service
     * reaches nothing. The service is built and started directly. The loop idles the main looper
     * for three seconds with short sleeps, so work from other threads can post back. Afterwards no
     * table has rows, and the service has stopped itself.
     */
    @Test
    public void unreachableServerWritesNothing() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        int port;
        try (AppTestSupport.StubServer server = new AppTestSupport.StubServer()) {
            port = server.port;
        }
        AppTestSupport.useServer(application, port);
        DownloadService service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
        long until = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        DatabaseAdapter db = new DatabaseAdapter(application);
        assertEquals(0, db.getNoOfRecord("Directories"));
        assertEquals(0, db.getNoOfRecord("Backgrounds"));
        assertEquals(0, db.getNoOfRecord("AppMaster"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
