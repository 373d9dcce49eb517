/*
 * Runs as a foreground service that watches the clipboard and turns a copied story link into a
 * video download. When plain text that is a whole URL contains facebookStoryUrl, the post ID cut
 * from it is fetched from facebookGraphUrl through ApiClient and RetryCallback; a JSON reply with
 * a source string goes to downloadVideo, and anything else opens DownloadManual with the copied
 * link. Notification 103 is the foreground notice, 111 the temporary checking notice, and each
 * download gets its own time-based id.
 */
package fr.raltenex.fdownloaderliteen.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.b.ai;
import android.util.Patterns;
import android.widget.Toast;

import d.c_2;
import d.s;

import fr.raltenex.fdownloaderliteen.R;
import fr.raltenex.fdownloaderliteen.b.DownloadItem;
import fr.raltenex.fdownloaderliteen.c.ApiClient;
import fr.raltenex.fdownloaderliteen.c.RetryCallback;
import fr.raltenex.fdownloaderliteen.ui.DownloadManual;
import fr.raltenex.fdownloaderliteen.ui.VideosActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipboardService extends Service implements ClipboardManager.OnPrimaryClipChangedListener {
    /**
     * Reassigned by every checkAndDownload, so it only describes the newest checking notice (id
     * 111).
     */
    ai.d_2 notificationBuilder;
    NotificationManager notificationManager;
    /**
     * Base URL handed to ApiClient before each lookup.
     */
    String facebookGraphUrl = "https://graph.facebook.com/";
    /**
     * A copied URL must contain this text somewhere to be handled.
     */
    String facebookStoryUrl = "https://m.facebook.com/story.php?story_fbid=";
    /**
     * Registered in onCreate and unregistered only when the stop action arrives.
     */
    BroadcastReceiver stopReceiver;

    private ClipboardManager clipboardManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Every clipboard change now reaches onPrimaryClipChanged until onDestroy removes the
        // listener.
        clipboardManager.addPrimaryClipChangedListener(this);
        //show notification
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        showForegroundNotification();
        //broadcast receiver for stop intent
        stopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter admits both actions, but the start action is ignored and only the
                // stop action does anything.
                if (!intent.getAction().equals("fr.raltenex.fdownloaderliteen.foregroundservice.action.startforeground")) {
                    if (intent.getAction().equals("fr.raltenex.fdownloaderliteen.foregroundservice.action.stopforeground")) {
                        // Status false is broadcast first so listeners learn the service is
                        // stopping; then the receiver unregisters itself, the foreground notice is
                        // removed and the service stops.
                        Intent statusIntent = new Intent("fr.raltenex.fdownloaderliteen.RECEIVE_SERVICESTATUS");
                        statusIntent.putExtra("status", false);
                        sendBroadcast(statusIntent);
                        unregisterReceiver(stopReceiver);
                        stopForeground(true);
                        stopSelf();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter("fr.raltenex.fdownloaderliteen.foregroundservice.action.startforeground");
        filter.addAction("fr.raltenex.fdownloaderliteen.foregroundservice.action.stopforeground");
        registerReceiver(stopReceiver, filter);
    }

    private void showForegroundNotification() {
        // Tapping the notice opens VideosActivity in a new task, clearing any task it already had.
        Intent notificationIntent = new Intent(this, VideosActivity.class);
        notificationIntent.setAction("fr.raltenex.fdownloaderliteen.foregroundservice.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Intent stopIntent = new Intent("fr.raltenex.fdownloaderliteen.foregroundservice.action.stopforeground");
        // The STOP button fires this broadcast, which the receiver registered in onCreate turns
        // into a shutdown.
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 0, stopIntent, 0);
        startForeground(103,
                new ai.d_2(this)
                        .a("Downloader for Facebook is on")
                        .c("Downloader for Facebook is on")
                        .b("Copy post video Url to instant download")
                        .a(R.drawable.icon30)
                        .a(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher), 128, 128, false))
                        .a(pendingIntent)
                        .a(true)
                        .a(R.drawable.stop, "STOP", stopPendingIntent)
                        .a());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (clipboardManager != null)
            clipboardManager.removePrimaryClipChangedListener(this);
    }

    @Override
    public void onPrimaryClipChanged() {
        // Only plain-text clips are considered, and only the first item of each.
        if (clipboardManager.getPrimaryClipDescription().hasMimeType("text/plain")) {
            ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
            if (item != null) {
                String copiedUrl = item.getText().toString().trim();
                // WEB_URL must match the whole trimmed text, so a link with other words around it
                // is ignored.
                if (Patterns.WEB_URL.matcher(copiedUrl).matches()) {
                    //filter facebook link
                    if (copiedUrl.contains(facebookStoryUrl)) {
                        String[] parts = copiedUrl.split("[=,&]");
                        checkAndDownload(parts[1], copiedUrl);
                    }
                }
            }
        }
    }

    /**
     * Shows notice 111 with the please-wait texts, then looks up postID and either downloads the
     * returned source or sends the user to DownloadManual with copiedUrl.
     */
    private void checkAndDownload(String postID, final String copiedUrl) {
        notificationBuilder = new ai.d_2(getApplicationContext());
        notificationBuilder.a("Please wait");
        notificationBuilder.a(R.drawable.icon30);
        notificationBuilder.b("Checking url to download");

        notificationBuilder.a(0, 0, false);
        notificationManager.notify(111, notificationBuilder.a());

        // The new instance is discarded; constructing it rebuilds the static service for
        // facebookGraphUrl, which getService then returns.
        new ApiClient(facebookGraphUrl, ClipboardService.this);
        c_2<String> responseCall = ApiClient.getService().fetchSource(postID);
        // The callback keeps responseCall so that its retries start from this same request.
        responseCall.a(new RetryCallback<String>(responseCall) {
            @Override
            public void onGiveUp() {
                // Reached after the sixth failure; it cancels the checking notice, which the first
                // failure already cancelled.
                Toast.makeText(ClipboardService.this, "Check your internet and try again.", Toast.LENGTH_SHORT).show();
                notificationManager.cancel(111);
            }

            @Override
            public void a(s<String> response) {
                if (response.a() != null) {
                    try {
                        // The constructor or getString throws JSONException when the text is not
                        // JSON or has no source key, which leads to the manual-download path
                        // below.
                        JSONObject jsonResponse = new JSONObject(response.a());
                        String videoUrl = jsonResponse.getString("source");
                        downloadVideo(videoUrl);
                    } catch (JSONException e) {
                        notificationManager.cancel(111);
                        Toast.makeText(getApplicationContext(), "You have to download this link manually.", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(ClipboardService.this, DownloadManual.class);
                        intent.putExtra("COPIED URL", copiedUrl);
                        // A service is not an activity, so the new activity needs NEW_TASK to
                        // start.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        e.printStackTrace();
                    }
                } else {
                    // Same manual-download path as the JSON failure above, taken when response.a()
                    // is null.
                    notificationManager.cancel(111);
                    Toast.makeText(getApplicationContext(), "You have to download this link manually.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ClipboardService.this, DownloadManual.class);
                    intent.putExtra("COPIED URL", copiedUrl);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public void a(Throwable t) {
                // super.a runs first, so retry() or onGiveUp has already run before notice 111 is
                // cancelled; the notice therefore disappears on the first failure even while
                // retries continue.
                super.a(t);
                notificationManager.cancel(111);
            }
        });

    }

    /**
     * Replaces the checking notice with a downloading notice under a new id and downloads url as
     * one item through FileDownloader, updating that notice from the listener.
     */
    public void downloadVideo(String url) {
        ArrayList<DownloadItem> downloadItems = new ArrayList<>();
        notificationManager.cancel(111);
        Intent defIntent = new Intent(getApplicationContext(), VideosActivity.class);
        defIntent.setAction("fr.raltenex.fdownloaderliteen.foregroundservice.action.main");
        defIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                defIntent, 0);
        final ai.d_2 notificationBuilder = new ai.d_2(getApplicationContext());
        notificationBuilder.a("Downloading video").a(pIntent).b("Downloading Video").a(R.drawable.icon30);
        notificationBuilder.a(100, 0, true);
        // The millisecond clock is cut to its low 32 bits, so the id may be negative; it is also
        // the file base name, so the saved file is the id followed by .mp4.
        final int notificationID = (int) System.currentTimeMillis();
        notificationManager.notify(notificationID, notificationBuilder.a());
        downloadItems.add(new DownloadItem(url, "", new File(url).getName(), 1));

        FileDownloader fileDownloader = new FileDownloader(getApplicationContext(), notificationID + "", "mp4",
                new FileDownloader.DownloadListener() {
                    // These callbacks keep this download's own builder, whatever a later copied
                    // link does to the field.
                    @Override
                    public void onDownloadComplete(int notificationId) {
                        Toast.makeText(getApplicationContext(), "Video is saved", Toast.LENGTH_SHORT).show();
                        // The same builder that showed progress is reused, so completion replaces
                        // that notice under the same id.
                        notificationBuilder.a("Download Completed");
                        notificationBuilder.a(R.drawable.icon30);
                        notificationBuilder.b("click to view saved gallery");
                        notificationBuilder.a(0, 0, false);
                        notificationManager.notify(notificationId, notificationBuilder.a());
                    }

                    @Override
                    public void onProgress(int notificationId, int progress) {
                        notificationBuilder.a(100, progress, false);
                        notificationManager.notify(notificationId, notificationBuilder.a());
                    }

                    @Override
                    public void onDownloadFailed(int notificationId) {
                        Toast.makeText(getApplicationContext(), "Invalid url or no working internet", Toast.LENGTH_SHORT).show();
                        // A failed run removes its notice instead of leaving a stalled one.
                        notificationManager.cancel(notificationId);
                    }
                }, notificationID);

        // Returns at once; the download runs on a background thread and the listener is called
        // back later.
        fileDownloader.downloadAll(downloadItems);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int startResult;
        //check of external storage permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without storage permission the service stops itself, returns START_NOT_STICKY and
            // opens VideosActivity; every other case returns START_STICKY.
            if (android.support.v4.content.a_2.b(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                startResult = START_NOT_STICKY;
                // The stop is requested before VideosActivity opens; NEW_TASK is needed because a
                // service, not an activity, starts it.
                stopSelf();
                Intent defIntent = new Intent(ClipboardService.this, VideosActivity.class);
                defIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(defIntent);
            } else if (intent == null || intent.getAction() == null) {
                startResult = START_STICKY;
            } else {
                startResult = START_STICKY;
            }
        } else {
            if (intent == null) {
                startResult = START_STICKY;
            } else if (intent.getAction() == null) {
                startResult = START_STICKY;
            } else {
                startResult = START_STICKY;

            }
        }

        return startResult;
    }

}
