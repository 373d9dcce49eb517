// Stand-in for the shrunk library class d.i: a() gives the executor that delivers callbacks on the
// main looper.
package d;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class i implements Executor {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static i a() {
        return new i();
    }

    @Override
    public void execute(Runnable command) {
        mainHandler.post(command);
    }
}
