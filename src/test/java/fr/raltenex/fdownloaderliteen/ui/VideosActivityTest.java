/*
 * Robolectric tests of VideosActivity covering the permission prompt, turning the service off
 * through its notification and on again with the button, and listing and opening a saved video.
 * startedService() takes the next service intent the app issued, checks that it targets
 * ClipboardService, and runs create and startCommand on it, so that the service's own effects,
 * such as notification 103, exist for the checks that follow.
 */
package fr.raltenex.fdownloaderliteen.ui;

import static fr.raltenex.fdownloaderliteen.Waits.appDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import fr.raltenex.fdownloaderliteen.R;
import fr.raltenex.fdownloaderliteen.services.ClipboardService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideosActivityTest {
    private static final String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);

    private ClipboardService startedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ClipboardService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(ClipboardService.class, started).create().startCommand(0, 1).get();
    }

    @Test
    public void launchAsksForStorageThenStartsTheService() {
        VideosActivity activity = Robolectric.setupActivity(VideosActivity.class);
        // Without permission the activity asks and starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(writePermission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Granted before the callback because the service checks the permission again in
        // onStartCommand; the callback is called directly, as the prompt would.
        shadowOf(app).grantPermissions(writePermission);
        activity.onRequestPermissionsResult(1, new String[]{writePermission}, new int[]{PackageManager.PERMISSION_GRANTED});
        startedService();
        // 103 is the notification of a running service, and its first action is STOP.
        Notification on = shadowOf(notificationManager).getNotification(103);
        assertEquals("Downloader for Facebook is on", on.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("STOP", on.actions[0].title.toString());
    }

    @Test
    public void stopActionStopsTheServiceAndShowsItOff() throws Exception {
        shadowOf(app).grantPermissions(writePermission);
        VideosActivity activity = Robolectric.setupActivity(VideosActivity.class);
        ClipboardService service = startedService();
        TextView status = activity.findViewById(R.id.service_status);
        assertEquals("Downloader is on", status.getText().toString());

        // Sending STOP and idling the main looper lets the service stop itself, remove 103 and
        // broadcast its status back to the screen.
        shadowOf(notificationManager).getNotification(103).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Downloader is off", status.getText().toString());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(notificationManager).getNotification(103));

        // With serviceOn now false, the button starts the service again, and startedService takes
        // that new intent.
        activity.findViewById(R.id.service_toggle).performClick();
        startedService();
        assertEquals("Downloader is on", status.getText().toString());
    }

    @Test
    public void savedVideoIsListedAndOpens() throws Exception {
        // Created before the activity so that the listing in onResume finds it.
        File video = new File(appDir(Environment.DIRECTORY_MOVIES), "5.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();
        VideosActivity activity = Robolectric.setupActivity(VideosActivity.class);
        ListView videoList = activity.findViewById(R.id.saved_videos);
        assertEquals("5.mp4", videoList.getAdapter().getItem(0));

        videoList.performItemClick(null, 0, 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(video), opened.getData());
        assertEquals("video/*", opened.getType());
    }
}
