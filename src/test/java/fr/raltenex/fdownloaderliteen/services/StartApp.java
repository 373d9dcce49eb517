/*
 * A manual run that asserts nothing and prints what the app does, as a phone would show it. It
 * grants storage, launches VideosActivity, builds ClipboardService from the intent the activity
 * started, and points the Graph and story urls at the host in the "facebook" system property. It
 * then copies each whitespace-separated link from the "copy" property, follows any manual-download
 * screen the service opens by pressing download there, prints the notifications and saved files,
 * and finally presses STOP on the service notification.
 */
package fr.raltenex.fdownloaderliteen.services;

import static fr.raltenex.fdownloaderliteen.Waits.appDir;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import fr.raltenex.fdownloaderliteen.R;
import fr.raltenex.fdownloaderliteen.Waits;
import fr.raltenex.fdownloaderliteen.ui.DownloadManual;
import fr.raltenex.fdownloaderliteen.ui.VideosActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The start example (see README), which "mvn test" leaves out: runs the app as a phone would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication phone = shadowOf(app);

    private void waitForToast() throws InterruptedException {
        int shown = ShadowToast.shownToastCount();
        Waits.until(() -> ShadowToast.shownToastCount() > shown);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void run() throws Exception {
        // The user accepts the storage prompt.
        phone.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideosActivity home = Robolectric.setupActivity(VideosActivity.class);
        // Building from the started intent runs the same start the activity asked for; create and
        // then startCommand reproduce what the system would do.
        ClipboardService service = Robolectric.buildService(ClipboardService.class, phone.getNextStartedService())
                .create().startCommand(0, 1).get();
        String facebook = System.getProperty("facebook");
        service.facebookGraphUrl = facebook;
        service.facebookStoryUrl = facebook + "story.php?story_fbid=";
        TextView status = home.findViewById(R.id.service_status);
        System.out.println("screen: " + status.getText());
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        for (String link : System.getProperty("copy").trim().split("\\s+")) {
            System.out.println("copy: " + link);
            app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("link", link));
            // The wait notice 111 is posted at once for a story link.
            if (shadowOf(notificationManager).getNotification(111) == null) {
                System.out.println("ignored: not a story link");
                continue;
            }
            // Waits for any new toast, whatever its text.
            waitForToast();
            // Takes every started activity in turn; a manual-download screen is built from its own
            // intent and clicked, and the others, such as the video viewer, are only printed.
            for (Intent started; (started = phone.getNextStartedActivity()) != null; ) {
                System.out.println("started: " + started + " " + started.getData() + " " + started.getExtras());
                if (started.getComponent() != null && started.getComponent().getClassName().equals(DownloadManual.class.getName())) {
                    Robolectric.buildActivity(DownloadManual.class, started).setup().get()
                            .findViewById(R.id.download).performClick();
                    waitForToast();
                }
            }
        }
        for (Notification notification : shadowOf(notificationManager).getAllNotifications())
            System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.get(Notification.EXTRA_TEXT));
        File[] saved = appDir(Environment.DIRECTORY_MOVIES).listFiles();
        // listFiles gives null when nothing was ever saved, so the folder does not exist.
        for (File file : saved == null ? new File[0] : saved)
            System.out.println("saved: " + file + " (" + file.length() + " bytes)");
        // Notification 103's first action is STOP; sending it and idling the main looper delivers
        // the stop, so the printed screen should read off.
        shadowOf(notificationManager).getNotification(103).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("STOP pressed; screen: " + status.getText());
    }
}
