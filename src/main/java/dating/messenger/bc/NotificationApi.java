/*
 * Static wrappers that keep calls to newer platform APIs in one place: the channel-aware
 * Notification.Builder, NotificationChannel, the flag-taking registerReceiver and
 * Activity.requestPermissions. Each method only forwards its arguments and returns the platform
 * result. MyService reaches the builder, channel and receiver wrappers only behind SDK version
 * checks.
 */
package dating.messenger.bc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class NotificationApi {
    /**
     * Only static helpers; no instances are made.
     */
    private NotificationApi() {}

    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannel createChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }

    /**
     * Each registerReceiver overload takes one component class and forwards to that component's
     * own flag-taking registerReceiver, returning the matching sticky intent or null.
     */
    public static Intent registerReceiver(GoogleLogin component, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return component.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(FacebookLogin component, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return component.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(MainActivity component, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return component.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(MyService component, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return component.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(MyLocation component, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return component.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(GoogleBilling component, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return component.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(FrontpageActivity component, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return component.registerReceiver(receiver, filter, flags);
    }

    public static void requestPermissions(MainActivity component, String[] permissions, int requestCode) {
        component.requestPermissions(permissions, requestCode);
    }
}
