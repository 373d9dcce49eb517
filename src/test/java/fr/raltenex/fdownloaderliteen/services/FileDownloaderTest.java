/*
 * Robolectric tests of FileDownloader against MockWebServer, always with base name "saved",
 * extension "jpg" and notification id 7. download() passes the items to downloadAll and blocks
 * until the listener has reported once, recording each completion or failure in outcomes. The
 * tests cover where photos and videos land, how videos are numbered, that an existing file is
 * kept, and failure on a refused connection.
 */
package fr.raltenex.fdownloaderliteen.services;

import static fr.raltenex.fdownloaderliteen.Waits.appDir;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import fr.raltenex.fdownloaderliteen.Waits;
import fr.raltenex.fdownloaderliteen.b.DownloadItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    /**
     * One entry per listener call; the checks expect a single entry for the whole batch, not one
     * per item.
     */
    private final List<String> outcomes = new ArrayList<>();

    private void download(DownloadItem... items) throws InterruptedException {
        new FileDownloader(RuntimeEnvironment.getApplication(), "saved", "jpg", new FileDownloader.DownloadListener() {
            @Override
            public void onDownloadComplete(int notificationId) {
                outcomes.add("complete " + notificationId);
            }

            @Override
            public void onProgress(int notificationId, int percentage) {
            }

            @Override
            public void onDownloadFailed(int notificationId) {
                outcomes.add("failed " + notificationId);
            }
        }, 7).downloadAll(new ArrayList<>(Arrays.asList(items)));
        Waits.until(() -> !outcomes.isEmpty());
    }

    @Test
    public void photoGoesToPicturesAndAnExistingVideoIsKeptAndEachVideoHasItsFile() throws Exception {
        MockWebServer server = new MockWebServer();
        // Each item is connected to twice, the existing file too.
        for (int i = 0; i < 6; i++)
            server.enqueue(new MockResponse().setBody("new bytes"));
        File videoDir = appDir(Environment.DIRECTORY_MOVIES);
        videoDir.mkdirs();
        // A file already in the place the first video would take.
        Files.write(new File(videoDir, "saved_1.jpg").toPath(), "old".getBytes());

        // The photo's file name keeps its query string, yet the file is saved as "saved.jpg" from
        // the constructor's base name and extension.
        download(new DownloadItem(server.url("/p.jpg?x=1").toString(), "", "p.jpg?x=1", 0),
                new DownloadItem(server.url("/v").toString(), "", "v", 1),
                new DownloadItem(server.url("/w").toString(), "", "w", 1));
        server.shutdown();
        assertEquals("[complete 7]", outcomes.toString());
        assertEquals("new bytes", new String(Files.readAllBytes(new File(appDir(Environment.DIRECTORY_PICTURES), "saved.jpg").toPath())));
        // Videos are numbered from 1 in list order: v's target saved_1.jpg already exists and
        // keeps "old" although v was still fetched, and w lands in saved_2.jpg.
        assertEquals("old", new String(Files.readAllBytes(new File(videoDir, "saved_1.jpg").toPath())));
        assertEquals("new bytes", new String(Files.readAllBytes(new File(videoDir, "saved_2.jpg").toPath())));
    }

    @Test
    public void unreachableUrlEndsInFailure() throws Exception {
        // Port 1 on the loopback address refuses the connection, which is reported once as failed
        // with id 7.
        download(new DownloadItem("http://127.0.0.1:1/v.mp4", "", "v.mp4", 1));
        assertEquals("[failed 7]", outcomes.toString());
    }
}
