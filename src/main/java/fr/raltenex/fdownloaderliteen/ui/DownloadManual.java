/*
 * Shows the copied url in an editable field and, when download is pressed, fetches that page
 * through ApiClient's service, parses the HTML with Jsoup and asks FacebookVideoParser for a video
 * url. A found url is handed to FileDownloader as a one-item list that is saved as an mp4. Every
 * outcome reaches the user only as a toast: giving up on the fetch, no video in the page, video
 * saved, or download failed.
 */
package fr.raltenex.fdownloaderliteen.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import d.c_2;
import d.s;

import fr.raltenex.fdownloaderliteen.R;
import fr.raltenex.fdownloaderliteen.b.DownloadItem;
import fr.raltenex.fdownloaderliteen.c.ApiClient;
import fr.raltenex.fdownloaderliteen.c.RetryCallback;
import fr.raltenex.fdownloaderliteen.d.FacebookVideoParser;
import fr.raltenex.fdownloaderliteen.services.FileDownloader;

import java.io.File;
import java.util.ArrayList;

import org.jsoup.Jsoup;

/**
 * Opened with "COPIED URL" when the Graph lookup gives no video: downloads the video in that page.
 */
public class DownloadManual extends Activity {
    private EditText copiedUrlText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manual);
        copiedUrlText = findViewById(R.id.copied_url);
        copiedUrlText.setText(getIntent().getStringExtra("COPIED URL"));
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read when the button is pressed, so any edit to the prefilled url
                // is what gets fetched, with surrounding spaces trimmed.
                fetchPage(copiedUrlText.getText().toString().trim());
            }
        });
    }

    private void fetchPage(String copiedUrl) {
        // The instance is not kept; it is built for this url just before the static getService()
        // is read on the next line, so these two steps stay in this order.
        new ApiClient(copiedUrl, DownloadManual.this);
        c_2<String> pageCall = ApiClient.getService().fetchSource(copiedUrl);
        pageCall.a(new RetryCallback<String>(pageCall) {
            @Override
            public void onGiveUp() {
                Toast.makeText(DownloadManual.this, "Check your internet and try again.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void a(s<String> response) {
                // When a() gives null the parser is not run, and the user sees the same toast as
                // for a page with no video; DownloadManualTest checks that toast with "<p>no video
                // here</p>".
                Uri videoUri = response.a() == null ? null
                        : new FacebookVideoParser().parseVideoUri(Jsoup.parse(response.a()));
                if (videoUri == null)
                    Toast.makeText(DownloadManual.this, "No video found in this link", Toast.LENGTH_LONG).show();
                else
                    downloadVideo(videoUri.toString());
            }
        });
    }

    private void downloadVideo(String url) {
        ArrayList<DownloadItem> downloadItems = new ArrayList<>();
        // The title is empty and the name is the last path segment of the url as File splits it,
        // so ".../v.mp4" gives "v.mp4" and any query string stays in it; type 1 marks a video.
        downloadItems.add(new DownloadItem(url, "", new File(url).getName(), 1));
        // The cast keeps only the low 32 bits of the clock, so the id can be negative; the same
        // value names the file and the notification.
        int notificationID = (int) System.currentTimeMillis();
        new FileDownloader(getApplicationContext(), notificationID + "", "mp4",
                new FileDownloader.DownloadListener() {
                    @Override
                    public void onDownloadComplete(int notificationId) {
                        Toast.makeText(getApplicationContext(), "Video is saved", Toast.LENGTH_SHORT).show();
                    }

                    // Progress is ignored on this screen.
                    @Override
                    public void onProgress(int notificationId, int percentage) {
                    }

                    @Override
                    public void onDownloadFailed(int notificationId) {
                        Toast.makeText(getApplicationContext(), "Invalid url or no working internet", Toast.LENGTH_SHORT).show();
                    }
                }, notificationID).downloadAll(downloadItems);
    }
}
