// Stand-in for the shrunk support-library class android.support.v4.content.a_2: b() checks a permission.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class a_2 {
    public static int b(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
