/*
 * Downloads a list of items on a background AsyncTask into folders named after the app under the
 * public Pictures (type 0) or Movies directories, skipping any target file that already exists.
 * Progress is reported to DownloadListener.onProgress as a percent of the current item, and at the
 * end onDownloadComplete or onDownloadFailed runs with the notificationId given to the
 * constructor. Each newly written file is passed to FileOpener with an image or video type.
 */
package fr.raltenex.fdownloaderliteen.services;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import fr.raltenex.fdownloaderliteen.R;
import fr.raltenex.fdownloaderliteen.b.DownloadItem;
import fr.raltenex.fdownloaderliteen.d.FileOpener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class FileDownloader {

    /**
     * All set once by the constructor; notificationId is passed back unchanged in every listener
     * call.
     */
    DownloadListener listener;
    Context context;
    int notificationId;
    String fileBaseName;
    String fileExtension;

    public FileDownloader(Context context, String fileBaseName, String fileExtension, DownloadListener listener, int notificationId) {
        this.listener = listener;
        this.context = context;
        this.notificationId = notificationId;
        this.fileBaseName = fileBaseName;
        this.fileExtension = fileExtension;
    }

    public void downloadAll(final ArrayList<DownloadItem> downloadItems) {
        // THREAD_POOL_EXECUTOR lets several downloads run at once instead of queueing on
        // AsyncTask's serial default; each Integer[] progress value is {item number from 1, item
        // count, percent}.
        new AsyncTask<Void, Integer[], Boolean>() {
            // Reset for each item; a percent is published only when it rises above the last one
            // published.
            float lastProgress = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Both folders are created on every run, whatever the item types.
                File photoDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES) + "/" + context.getString(R.string.app_name));
                if (!photoDir.exists()) {
                    photoDir.mkdirs();
                }
                File videoDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_MOVIES) + "/" + context.getString(R.string.app_name));
                if (!videoDir.exists()) {
                    videoDir.mkdirs();
                }
                int progress = 0;
                int listSize = downloadItems.size();
                try {
                    for (int i = 0; i < listSize; i++) {
                        DownloadItem downloadItem = downloadItems.get(i);
                        URL url = new URL(downloadItem.url);
                        URLConnection connection = url.openConnection();
                        connection.connect();
                        // Returns -1 when the server sends no length; see the percent formula
                        // below.
                        int lengthOfFile = connection.getContentLength();
                        InputStream input = new BufferedInputStream(url.openStream(), 8192);
                        // type 0 is a photo, anything else a video
                        File downloadDir = downloadItem.type == 0 ? photoDir : videoDir;
                        // Cuts the name just after the first ".jpg", so "a.jpg?x=1" becomes
                        // "a.jpg". A name without ".jpg" is kept whole.
                        if (downloadItem.type == 0 && downloadItem.fileName.contains(".jpg"))
                            downloadItem.fileName = downloadItem.fileName.substring(0, (downloadItem.fileName.indexOf(".jpg") + 4));
                        // The saved path is fileBaseName, then "_" + i after the first item, then
                        // "." + fileExtension; the item's fileName is not part of it.
                        File outputFile = new File(downloadDir + "/" + fileBaseName + (i > 0 ? "_" + i : "") + "." +
                                fileExtension);
                        if (!outputFile.exists()) {
                            OutputStream output = new FileOutputStream(outputFile);
                            byte data[] = new byte[1024];
                            long total = 0;
                            int count;
                            lastProgress = progress = 0;

                            // Each new file starts by reporting 0 percent.
                            publishProgress(new Integer[]{i + 1, listSize, progress});
                            while ((count = input.read(data)) != -1) {
                                total += count;
                                // For 512 of 2048 bytes read, 51200 / 2048 gives 25. A length of
                                // -1 makes every percent negative, so nothing is published after
                                // the first 0, and a length of 0 throws ArithmeticException, which
                                // fails the run.
                                progress = (int) ((total * 100) / lengthOfFile);
                                if (progress - lastProgress > 0) {
                                    publishProgress(new Integer[]{i + 1, listSize, progress});
                                    lastProgress = progress;
                                }
                                output.write(data, 0, count);
                            }
                            if (downloadItem.type == 0) {
                                FileOpener.open(context, outputFile, "image/*");
                            } else {
                                FileOpener.open(context, outputFile, "video/*");
                            }

                            output.flush();
                            output.close();
                            input.close();
                        } else {
                            input.close();
                            // An existing file is left untouched and reported as 100 at even
                            // positions and 0 at odd ones, so a single-item list shows 100.
                            publishProgress(new Integer[]{i + 1, listSize, i % 2 == 0 ? 100 : 0});
                        }
                    }
                    // True only after every item; any exception stops the remaining items and
                    // yields false.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onProgressUpdate(Integer[]... values) {
                // Only the percent is forwarded; item number and count are dropped.
                listener.onProgress(notificationId, values[0][2]);
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Exceptions from the listener are swallowed so super.onPostExecute still runs.
                try {
                    if (success) {
                        listener.onDownloadComplete(notificationId);
                    } else {
                        listener.onDownloadFailed(notificationId);
                    }
                } catch (Exception e) {

                }
                super.onPostExecute(success);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Its methods are called on the main thread, where AsyncTask delivers progress and results, so
     * they may show toasts or update notifications.
     */
    public interface DownloadListener {
        public void onDownloadComplete(int notificationId);

        public void onProgress(int notificationId, int percentage);

        public void onDownloadFailed(int notificationId);

    }
}
