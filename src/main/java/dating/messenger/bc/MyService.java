/*
 * Runs a service that keeps a ClientNode socket open for the session id given in its start intent,
 * and turns server events into notifications. onCreate registers a receiver for the "StopActivity"
 * broadcast, applies the saved language and posts an ongoing notification whose action sends that
 * broadcast, so tapping it makes the service stop itself. onStartCommand stores the session id and
 * calls initSocket, which creates the socket, attaches callbacks and connects. The message and
 * alert callbacks share the preferences file named by the app_url resource: they do nothing while
 * its "running" flag is true, and they keep the last pseudo, action and date to drop repeated
 * events. onDestroy unregisters the receiver, clears notifications and disconnects the socket.
 */
package dating.messenger.bc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyService extends Service {
    /**
     * MY_PREFS is set in onCreate from the app_url resource and names the SharedPreferences file
     * that both event callbacks read and write; id_session holds the "session" extra of the latest
     * start intent.
     */
    String MY_PREFS, id_session;

    /**
     * Counts the notifications this instance has asked for; the value resets to zero whenever the
     * service object is recreated.
     */
    Integer nbNotifs = 0;

    /**
     * Stays null until initSocket receives a non-empty session id, which is why onDestroy checks
     * it before disconnecting.
     */
    ClientNode monSocket;

    /**
     * Receives the "StopActivity" broadcast, including the one sent by the disconnect action on
     * the ongoing notification, and stops this service.
     */
    private final BroadcastReceiver stopService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // From API 33 the registration takes an export flag, passed through NotificationApi;
            // older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                NotificationApi.registerReceiver(this, stopService, new IntentFilter("StopActivity"), Context.RECEIVER_EXPORTED);
            else registerReceiver(stopService, new IntentFilter("StopActivity"));
            MY_PREFS = getResources().getString(R.string.app_url);
            SharedPreferences prefs = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
            String languageToLoad  = prefs.getString("language", Locale.getDefault().getLanguage()); // your language
            Locale locale = new Locale(languageToLoad);
            // Both the process default locale and the service's resource configuration are
            // switched, so every later getString call, including the notification texts below,
            // uses the saved language.
            Locale.setDefault(locale);
            Resources res = getResources();
            Configuration config = res.getConfiguration();
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
            Intent toutVider = new Intent("StopActivity");
            // Broadcast fired by the notification's disconnect action; it reaches the stopService
            // receiver registered above.
            PendingIntent buttonPendingIntenttoutVider = PendingIntent.getBroadcast(getApplicationContext(), 0, toutVider, PendingIntent.FLAG_IMMUTABLE);
            Intent emptyIntent = new Intent(getApplicationContext(), MainActivity.class);
            emptyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Tapping the notification opens MainActivity, reusing it when it is already on top;
            // the request code is the current time cast to int.
            PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), emptyIntent, PendingIntent.FLAG_IMMUTABLE);
            // From Android O a notification needs a channel, so a low-importance channel without
            // sound is created before the builder uses its id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "CHANNEL_0";
                makeNotificationChannel(NOTIFICATION_CHANNEL_ID, getResources().getString(R.string.alert_conn), NotificationManager.IMPORTANCE_LOW);
                Notification notification = NotificationApi.createBuilder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(getResources().getString(R.string.alert_conn))
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round))
                        .setTicker(getResources().getString(R.string.alert_conn_ticker))
                        .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                        .addAction(R.drawable.ic_power_settings_new_black_24dp,
                                getResources().getString(R.string.alert_deco),
                                buttonPendingIntenttoutVider)
                        .setContentIntent(pending)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .build();
                // The service is promoted to the foreground with this notification; a foreground
                // notification id must not be zero, and -1 meets that.
                startForeground(-1, notification);
            } else {
                // Below Android O there is no channel and no call to startForeground; the same
                // notification is only posted with id 0.
                Notification notification = new Notification.Builder(getApplicationContext())
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(getResources().getString(R.string.alert_conn))
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round))
                        .setTicker(getResources().getString(R.string.alert_conn_ticker))
                        .setColor(getResources().getColor(R.color.colorAccent))
                        .addAction(R.drawable.ic_power_settings_new_black_24dp,
                                getResources().getString(R.string.alert_deco),
                                buttonPendingIntenttoutVider)
                        .setContentIntent(pending)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .build();

                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (manager != null) {
                    // Stays posted because it is ongoing and not auto-cancelled; onDestroy removes
                    // it with cancelAll.
                    manager.notify(0, notification);
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Each start command overwrites id_session and runs initSocket again, which assigns a
            // fresh ClientNode to monSocket.
            id_session = intent.getStringExtra("session");
            initSocket();
        } catch (Exception e) { e.printStackTrace(); }
        // Asks the system to recreate the service after it is killed and to hand it this intent
        // again, so the session and its socket come back.
        return START_REDELIVER_INTENT;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound; returning null refuses any bind request.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Undoes the registration made in onCreate; exceptions from this block are caught and
            // printed.
            unregisterReceiver(stopService);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                // Removes the ongoing notification and every event notification posted by the app.
                manager.cancelAll();
            }
            if (monSocket != null) {
                monSocket.deconnect();
            }
            // Passing true also removes the foreground notification.
            stopForeground(true);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Channels created here show a badge, and their sound is set to null so their notifications
     * make no sound.
     */
    void makeNotificationChannel(String id, String name, int importance)
    {
        NotificationChannel channel = NotificationApi.createChannel(id, name, importance);
        channel.setShowBadge(true);
        channel.setSound(null, null);
        NotificationManager notifManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.createNotificationChannel(channel);
    }

    private void initSocket() {
        try {
            // An empty session id creates no socket. A missing extra throws here, and the
            // exception is printed.
            if (!id_session.isEmpty())
            {
                String serverUrl = "https://www." + getResources().getString(R.string.app_url) + ":8333";
                monSocket = new ClientNode();
                // The socket is initialised with the session id and address first, then given its
                // callbacks at the end of this block, and only then connected.
                monSocket.ClientNodeInit(id_session, serverUrl);
                ClientNode.ClientCallback monClientCallback = new ClientNode.ClientCallback() {
                    @Override
                    public void onConnect() {
                        // La Connection
                    }

                    @Override
                    public void onDisconnect(String reason) {

                    }

                    @Override
                    public void onConnectError(String reason) {

                    }

                    @Override
                    public void onPing() {

                    }

                    @Override
                    public void onMessage(String message) {
                        // Expects a JSON array whose first object has the string keys pseudo,
                        // action, to and ladate; malformed text or a missing key throws
                        // JSONException, which is caught and printed, so the event is dropped.
                        try {
                            SharedPreferences prefs = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
                            // The "running" flag is read from preferences on every message, so a
                            // change made elsewhere applies to the next event.
                            if (!prefs.getBoolean("running", false)) {
                                JSONArray retourJSONArray = new JSONArray(message);
                                JSONObject retourJSONObject = retourJSONArray.getJSONObject(0);
                                String pseudo = retourJSONObject.getString("pseudo");
                                String action = retourJSONObject.getString("action");
                                String to = retourJSONObject.getString("to");
                                String urlPhoto;
                                String ladate = retourJSONObject.getString("ladate");
                                // An event counts as a repeat when pseudo, action and ladate all
                                // equal the values stored by the last accepted event; two
                                // identical "message" events from one pseudo with the same ladate
                                // thus yield one notification.
                                boolean isJustThen = prefs.getString("pseudo", "").equals(pseudo) && prefs.getString("action", "").equals(action) && prefs.getString("ladate", "").equals(ladate);
                                // A "to" of "0" marks a test event, which is never shown and does
                                // not update the stored last event.
                                boolean isTest = to.equals("0");
                                if (!(isTest | isJustThen)) {
                                    // The three keys are stored before the switch, so an event
                                    // with an unknown action still becomes the remembered last
                                    // event.
                                    prefs.edit().putString("action", action).apply();
                                    prefs.edit().putString("ladate", ladate).apply();
                                    prefs.edit().putString("pseudo", pseudo).apply();
                                    String titre, desc;
                                    int unResId;
                                    // Each known action picks an icon, a title and a description
                                    // made of the pseudo followed by a localized suffix, and
                                    // stores in "url" the path to open; for example action
                                    // "message" from pseudo "ana" stores "messagerie/ana". Any
                                    // other action returns without a notification.
                                    switch (action) {
                                        case "connexion":
                                            unResId = R.drawable.ic_favorite_black_24dp;
                                            titre = getResources().getString(R.string.notif_conn);
                                            desc = pseudo + getResources().getString(R.string.notif_conn_desc);
                                            prefs.edit().putString("url", "rencontre/" + pseudo).apply();
                                            break;

                                        case "message":
                                            unResId = R.drawable.ic_mail_outline_black_24dp;
                                            titre = getResources().getString(R.string.notif_msg);
                                            desc = pseudo + getResources().getString(R.string.notif_msg_desc);
                                            prefs.edit().putString("url", "messagerie/" + pseudo).apply();
                                            break;

                                        case "partage":
                                            unResId = R.drawable.ic_collections_black_24dp;
                                            titre = getResources().getString(R.string.notif_partage);
                                            desc = pseudo + getResources().getString(R.string.notif_partage_desc);
                                            prefs.edit().putString("url", "rencontre/" + pseudo).apply();
                                            break;

                                        case "partagea":
                                            unResId = R.drawable.ic_collections_black_24dp;
                                            titre = getResources().getString(R.string.notif_partagea);
                                            desc = pseudo + getResources().getString(R.string.notif_partagea_desc);
                                            // Unlike the other cases, this path does not contain
                                            // the pseudo.
                                            prefs.edit().putString("url", "photos/wait/").apply();
                                            break;

                                        case "crac":
                                            unResId = R.drawable.ic_favorite_black_24dp;
                                            titre = getResources().getString(R.string.notif_crac);
                                            desc = pseudo + getResources().getString(R.string.notif_crac_desc);
                                            prefs.edit().putString("url", "rencontre/" + pseudo).apply();
                                            break;

                                        case "visite":
                                            unResId = R.drawable.ic_visibility_black_24dp;
                                            titre = getResources().getString(R.string.notif_visite);
                                            desc = pseudo + getResources().getString(R.string.notif_visite_desc);
                                            prefs.edit().putString("url", "rencontre/" + pseudo).apply();
                                            break;

                                        case "interets":
                                            unResId = R.drawable.ic_thumb_up_black_24dp;
                                            titre = getResources().getString(R.string.notif_interet);
                                            desc = pseudo + getResources().getString(R.string.notif_interet_desc);
                                            prefs.edit().putString("url", "rencontre/" + pseudo).apply();
                                            break;

                                        default:
                                            return;
                                    }
                                    // extra is the new count as text: with nbNotifs at 0, extra is
                                    // "1" and nbNotifs becomes 1.
                                    String extra = String.valueOf(nbNotifs + 1);
                                    nbNotifs += 1;
                                    // Photo address: the "photos." host built from app_url, then
                                    // "/pseudo/96,96/", the to value and the pseudo with ".jpg".
                                    urlPhoto = "https://photos." + getResources().getString(R.string.app_url) + "/pseudo/96,96/" + to + "/" + pseudo + ".jpg";
                                    // Hands title, description, photo address, icon resource id as
                                    // text and the count as five strings to sendNotification,
                                    // built on the application context.
                                    new sendNotification(getApplicationContext()).execute(titre, desc, urlPhoto, String.valueOf(unResId), extra);
                                }
                            }
                        } catch (Exception e) { e.printStackTrace(); }
                    }

                    @Override
                    public void onAlerte(String message) {
                        try {
                            SharedPreferences prefs = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
                            if (!prefs.getBoolean("running", false)) {
                                // Unlike onMessage, an alert is a single JSON object with keys p,
                                // action and from, and it carries no date.
                                JSONObject retourJSONObject = new JSONObject(message);
                                String pseudo = retourJSONObject.getString("p");
                                String action = retourJSONObject.getString("action");
                                String from = retourJSONObject.getString("from");
                                String urlPhoto;
                                String titre, desc;
                                int unResId;
                                // The current time in milliseconds divided by 10000 gives a
                                // ten-second bucket; for example 1000005000 and 1000009999 both
                                // give 100000, so a second identical alert in the same bucket is
                                // dropped, while one just past the boundary is shown.
                                String ladate = Long.toString(System.currentTimeMillis() / 10000);
                                // Uses the same stored pseudo, action and ladate keys as
                                // onMessage, and has no test-event case.
                                if (!(prefs.getString("pseudo", "").equals(pseudo) && prefs.getString("action", "").equals(action) && prefs.getString("ladate", "").equals(ladate))) {
                                    prefs.edit().putString("action", action).apply();
                                    prefs.edit().putString("ladate", ladate).apply();
                                    prefs.edit().putString("pseudo", pseudo).apply();
                                    // Both known actions use the chat icon and store "rencontre/"
                                    // plus the pseudo; any other action returns without a
                                    // notification.
                                    switch (action) {
                                        case "msg":
                                            unResId = R.drawable.ic_chat_black_24dp;
                                            titre = getResources().getString(R.string.notif_chat);
                                            desc = pseudo + getResources().getString(R.string.notif_chat_desc);
                                            prefs.edit().putString("url", "rencontre/" + pseudo).apply();
                                            break;
                                        case "invitation":
                                            unResId = R.drawable.ic_chat_black_24dp;
                                            titre = getResources().getString(R.string.notif_invit);
                                            desc = pseudo + getResources().getString(R.string.notif_invit_desc);
                                            prefs.edit().putString("url", "rencontre/" + pseudo).apply();
                                            break;
                                        default:
                                            return;
                                    }
                                    String extra = String.valueOf(nbNotifs + 1);
                                    nbNotifs += 1;
                                    // Same photo address layout as in onMessage, but with the
                                    // sender's from value in place of to.
                                    urlPhoto = "https://photos." + getResources().getString(R.string.app_url) + "/pseudo/96,96/" + from + "/" + pseudo + ".jpg";
                                    new sendNotification(getApplicationContext()).execute(titre, desc, urlPhoto, String.valueOf(unResId), extra);
                                }
                            }
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                };
                // Both callbacks act only after this point; connect is called last, once the
                // callbacks are in place.
                monSocket.setClientCallback(monClientCallback);
                monSocket.connect();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
}
