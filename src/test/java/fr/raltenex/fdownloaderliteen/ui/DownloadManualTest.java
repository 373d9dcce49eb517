/*
 * Robolectric tests of DownloadManual against MockWebServer, plus a direct test of
 * FacebookVideoParser. download() queues answers in the order they will be requested, opens the
 * screen with a COPIED URL on that server, presses download, waits for the expected toast and
 * checks that the first request was the copied page. The parser test shows which source wins when
 * a page has both a data-store and a video tag.
 */
package fr.raltenex.fdownloaderliteen.ui;

import static fr.raltenex.fdownloaderliteen.Waits.appDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Environment;

import fr.raltenex.fdownloaderliteen.R;
import fr.raltenex.fdownloaderliteen.Waits;
import fr.raltenex.fdownloaderliteen.d.FacebookVideoParser;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadManualTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Serves the answers in turn, the copied page first, presses download and waits for the toast.
     */
    private void download(String toast, String... answers) throws Exception {
        for (String answer : answers)
            server.enqueue(new MockResponse().setBody(answer));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadManual.class)
                .putExtra("COPIED URL", server.url("/story.php?story_fbid=7&id=1").toString());
        DownloadManual screen = Robolectric.buildActivity(DownloadManual.class, intent).setup().get();
        screen.findViewById(R.id.download).performClick();
        Waits.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // takeRequest gives the earliest request, so the page must have been fetched before
        // anything else.
        assertEquals("/story.php?story_fbid=7&id=1", server.takeRequest().getPath());
    }

    @Test
    public void downloadsTheVideoThePageNames() throws Exception {
        String video = server.url("/v.mp4").toString();
        // The data-store's src points back at the server, and the two "video bytes" answers cover
        // FileDownloader's two connections to the video.
        download("Video is saved", "<div data-store='{\"videoID\": \"7\", \"src\": \"" + video + "\"}'></div>",
                "video bytes", "video bytes");
        File[] saved = appDir(Environment.DIRECTORY_MOVIES).listFiles();
        assertEquals(1, saved.length);
        assertEquals("video bytes", new String(Files.readAllBytes(saved[0].toPath())));
    }

    @Test
    public void pageWithoutVideoSaysSo() throws Exception {
        download("No video found in this link", "<p>no video here</p>");
        // null means the Movies app folder was never created, so nothing at all was saved.
        assertNull(appDir(Environment.DIRECTORY_MOVIES).listFiles());
    }

    @Test
    public void parserTakesDataStoreFirstThenTheVideoTag() {
        FacebookVideoParser parser = new FacebookVideoParser();
        // data-store wins even though the video tag comes first in the page.
        assertEquals("a.mp4", parser.parseVideoUri(Jsoup.parse(
                "<video src='b.mp4'></video><div data-store='{\"videoID\": 1, \"src\": \"a.mp4\"}'></div>")).toString());
        // A data-store that mentions videoID but is not JSON is passed over in favour of the video
        // tag.
        assertEquals("b.mp4", parser.parseVideoUri(Jsoup.parse(
                "<div data-store='videoID, not JSON'></div><video src='b.mp4'></video>")).toString());
    }
}
