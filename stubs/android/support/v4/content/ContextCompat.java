/*
 * Stand-in for the support library's ContextCompat, which the served support-v4 r7 lacks. Only the
 * member the app calls.
 */
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ContextCompat {
    /** Starts a service that must call startForeground, on the releases that have the rule. */
    public static void startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
