package dating.messenger.bc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Static-only helpers, so the class cannot be instantiated. The builder, channel and flagged
 * registerReceiver calls need API 26 or higher.
 */
public final class NotificationApi {
    private NotificationApi() {}

    /**
     * Builder tied to a channel id. Notifications built with it only show if that channel exists.
     */
    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannel createChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }

    /**
     * Each overload forwards to the Context method that takes flags. There is one per calling
     * component type.
     */
    public static Intent registerReceiver(GoogleLogin factory, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return factory.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(FacebookLogin factory, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return factory.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(MainActivity factory, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return factory.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(MyService factory, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return factory.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(MyLocation factory, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return factory.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(GoogleBilling factory, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return factory.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(FrontpageActivity factory, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return factory.registerReceiver(receiver, filter, flags);
    }

    /**
     * Runtime permission request, which needs API 23 or higher. The result goes to the activity's
     * callback with requestCode.
     */
    public static void requestPermissions(MainActivity factory, String[] permissions, int requestCode) {
        factory.requestPermissions(permissions, requestCode);
    }
}
