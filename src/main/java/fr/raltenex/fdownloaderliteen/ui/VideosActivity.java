/*
 * Launcher screen that starts ClipboardService as soon as writing to storage is allowed, either at
 * once or after the permission prompt is granted. It shows whether the service is on and offers a
 * Start/Stop button. serviceOn mirrors what the screen shows: it becomes true when this activity
 * starts the service, and false only when the service broadcasts its status after its STOP action.
 * The saved videos in the app's Movies folder are listed again on every resume, and tapping one
 * opens it in a video viewer.
 */
package fr.raltenex.fdownloaderliteen.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import fr.raltenex.fdownloaderliteen.R;
import fr.raltenex.fdownloaderliteen.d.FileOpener;
import fr.raltenex.fdownloaderliteen.services.ClipboardService;

import java.io.File;

/**
 * Launcher: starts ClipboardService once storage may be written, shows whether it is on, and lists
 * the saved videos.
 */
public class VideosActivity extends Activity {
    private static final String writePermission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private TextView statusView;
    private Button toggleButton;
    private ListView videoList;
    /**
     * Replaced on every listing; list positions index this array because the adapter is built from
     * it in the same order.
     */
    private File[] videoFiles = new File[0];
    /**
     * Written only by showStatus; the service is never asked directly, so this holds whatever was
     * last shown.
     */
    private boolean serviceOn;
    private BroadcastReceiver statusReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);
        statusView = findViewById(R.id.service_status);
        toggleButton = findViewById(R.id.service_toggle);
        videoList = findViewById(R.id.saved_videos);
        // The screen starts as off; it turns on below only if the service is started here.
        showStatus(false);
        // ClipboardService reports here when its STOP action stops it.
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showStatus(intent.getBooleanExtra("status", false));
            }
        };
        // Registered for the activity's whole life and removed in onDestroy, so a stop done while
        // the screen is paused still updates it.
        registerReceiver(statusReceiver, new IntentFilter("fr.raltenex.fdownloaderliteen.RECEIVE_SERVICESTATUS"));
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping only sends the broadcast; serviceOn stays true until the service's
                // status broadcast comes back, which VideosActivityTest waits for by idling the
                // main looper.
                if (serviceOn)
                    sendBroadcast(new Intent("fr.raltenex.fdownloaderliteen.foregroundservice.action.stopforeground"));
                else
                    startClipboardService();
            }
        });
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A file removed since the last resume is still passed to the viewer, because the
                // list is refreshed only in onResume.
                FileOpener.open(VideosActivity.this, videoFiles[position], "video/*");
            }
        });
        // The same check as ClipboardService.onStartCommand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && android.support.v4.content.a_2.b(this, writePermission) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is not checked when the result comes back.
            requestPermissions(new String[]{writePermission}, 1);
        } else {
            startClipboardService();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read; an empty array (a cancelled prompt) or a denial leaves
        // the service off. The Start button still calls startClipboardService without this check,
        // and ClipboardServiceTest shows the service then opens this activity again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startClipboardService();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        listVideos();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(statusReceiver);
        super.onDestroy();
    }

    private void startClipboardService() {
        startService(new Intent(this, ClipboardService.class));
        // The screen shows on as soon as the start is requested, without any word back from the
        // service.
        showStatus(true);
    }

    private void showStatus(boolean on) {
        serviceOn = on;
        statusView.setText(on ? "Downloader is on" : "Downloader is off");
        toggleButton.setText(on ? "Stop" : "Start");
    }

    private void listVideos() {
        // Movies/<app_name>, the folder Waits.appDir gives and where the tests find the videos
        // that FileDownloader saves.
        File videoDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MOVIES) + "/" + getString(R.string.app_name));
        File[] files = videoDir.listFiles();
        // listFiles gives null when the folder does not exist yet, which happens before any video
        // is saved, so the list is then empty; the order of the files is whatever listFiles
        // returns.
        videoFiles = files == null ? new File[0] : files;
        String[] names = new String[videoFiles.length];
        for (int i = 0; i < videoFiles.length; i++)
            names[i] = videoFiles[i].getName();
        videoList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
