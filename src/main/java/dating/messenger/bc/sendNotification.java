/*
 * Posts one notification in two stages. The background stage downloads and decodes the photo at
 * params[2]. The main-thread stage builds and posts the notification. The params array is kept in
 * a field so that onPostExecute, which receives only the bitmap, can still read the title, text,
 * icon and id.
 */
package dating.messenger.bc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Posts one event notification. Parameters in order: title, text, photo URL, small icon resource
 * id, notification id. The photo is fetched in the background; without it the notification has
 * no large icon.
 */
public class sendNotification extends AsyncTask<String, Void, Bitmap> {
    private final Context mContext;
    private String[] params;

    public sendNotification(Context context) {
        mContext = context;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        this.params = params;
        // Any IOException, including a malformed or unreachable URL, returns null, so the
        // notification is still posted, just without a large icon. decodeStream also gives null
        // for data it cannot decode.
        try (InputStream in = new URL(params[2]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap photo) {
        int id = Integer.parseInt(params[4]);
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The notification id is also the request code, so each id gets its own PendingIntent
        // instead of every notification sharing one.
        PendingIntent pending = PendingIntent.getActivity(mContext, id, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? NotificationApi.createBuilder(mContext, "CHANNEL_0")
                : new Notification.Builder(mContext);
        builder.setContentTitle(params[0])
                .setContentText(params[1])
                .setSmallIcon(Integer.parseInt(params[3]))
                .setColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                .setContentIntent(pending)
                .setAutoCancel(true);
        if (photo != null) builder.setLargeIcon(photo);
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again under an id that is already shown replaces that notification.
        manager.notify(id, builder.build());
    }
}
