/*
 * Robolectric tests that drive ClipboardService through the clipboard: each copy reaches the
 * service, a story link has its story_fbid looked up on a MockWebServer standing in for the Graph
 * API through facebookGraphUrl, and results are read from toasts, log lines, notifications,
 * started activities and the files in the Movies app folder. Each test gets a fresh service and
 * server, and the server is shut down after each test. The permission test calls onStartCommand
 * directly to check its return value with and without storage permission.
 */
package fr.raltenex.fdownloaderliteen.services;

import static fr.raltenex.fdownloaderliteen.Waits.appDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import fr.raltenex.fdownloaderliteen.Waits;
import fr.raltenex.fdownloaderliteen.ui.DownloadManual;
import fr.raltenex.fdownloaderliteen.ui.VideosActivity;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClipboardServiceTest {
    private static final String storyLink = "https://m.facebook.com/story.php?story_fbid=123&id=4";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
    private final MockWebServer server = new MockWebServer();
    private final ClipboardService service = Robolectric.buildService(ClipboardService.class).create().get();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private void copy(String text) {
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("copied", text));
    }

    @Test
    public void startCommandNeedsStoragePermission() {
        // Without storage permission the service asks not to be restarted and opens
        // VideosActivity, where the prompt is shown; once the permission is granted it returns
        // START_STICKY and opens nothing.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
        assertEquals(VideosActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void copiedStoryLinkDownloadsItsVideo() throws Exception {
        // The Graph answer points source back at this same server, so the video download is served
        // by the next two queued answers.
        server.enqueue(new MockResponse().setBody("{\"id\": \"123\", \"source\": \"" + server.url("/v.mp4") + "\"}"));
        // FileDownloader connects twice to the video.
        server.enqueue(new MockResponse().setBody("video bytes"));
        server.enqueue(new MockResponse().setBody("video bytes"));
        // Set after create and before any copy; the service reads the field when a link arrives.
        service.facebookGraphUrl = server.url("/").toString();
        copy("not a link");
        copy("https://m.facebook.com/watch?v=123");
        copy(storyLink);
        Waits.until(() -> "Video is saved".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("/123", server.takeRequest().getPath());
        // Three requests: one Graph lookup and two connections to the video. "not a link" and the
        // watch link made none.
        assertEquals(3, server.getRequestCount());
        File[] saved = appDir(Environment.DIRECTORY_MOVIES).listFiles();
        assertEquals(1, saved.length);
        // The saved name is a number, possibly negative, that the next lines parse back into the
        // id of the completion notification.
        assertTrue(saved[0].getName().matches("-?\\d+\\.mp4"));
        assertEquals("video bytes", new String(Files.readAllBytes(saved[0].toPath())));
        Notification done = shadowOf(notificationManager).getNotification(Integer.parseInt(saved[0].getName().replace(".mp4", "")));
        assertEquals("Download Completed", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(saved[0]), opened.getData());
        assertEquals("video/*", opened.getType());
    }

    @Test
    public void unreachableGraphIsRetriedFiveTimesThenGivenUp() throws Exception {
        // Nothing listens on port 1 of the loopback address, so every attempt fails quickly.
        service.facebookGraphUrl = "http://127.0.0.1:1/";
        copy(storyLink);
        Waits.until(() -> "Check your internet and try again.".equals(ShadowToast.getTextOfLatestToast()));
        // Five log lines under the tag "retry" come before the give-up toast, and the wait notice
        // 111 posted for the story link is not left showing.
        assertEquals(5, ShadowLog.getLogsForTag("retry").size());
        assertNull(shadowOf(notificationManager).getNotification(111));
    }

    @Test
    public void answerWithoutSourceOpensManualDownload() throws Exception {
        service.facebookGraphUrl = server.url("/").toString();
        // An HTTP 400 and a 200 answer without "source" both lead to the manual screen. In the
        // second round the same link is copied again and must still be handled.
        for (MockResponse answer : new MockResponse[]{new MockResponse().setResponseCode(400), new MockResponse().setBody("{\"id\": \"123\"}")}) {
            server.enqueue(answer);
            copy(storyLink);
            // peek waits without taking the intent; get then takes it, so the next round starts
            // with no started activity pending.
            Waits.until(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent manual = shadowOf(app).getNextStartedActivity();
            assertEquals(DownloadManual.class.getName(), manual.getComponent().getClassName());
            assertEquals(storyLink, manual.getStringExtra("COPIED URL"));
            assertEquals("You have to download this link manually.", ShadowToast.getTextOfLatestToast());
        }
    }
}
