package fr.raltenex.fdownloaderliteen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

public final class Waits {
    // Runs the main looper until the condition holds, ten seconds at most.
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    // The app's folder in a public directory, where FileDownloader saves.
    public static File appDir(String publicDirectory) {
        return new File(Environment.getExternalStoragePublicDirectory(publicDirectory),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
