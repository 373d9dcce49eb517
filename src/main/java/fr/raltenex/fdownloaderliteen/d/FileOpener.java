package fr.raltenex.fdownloaderliteen.d;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FileOpener {
    /**
     * Opens the file in the app that views its mime type, in a new task.
     */
    public static void open(Context context, File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
