/*
 * Tests MyService end to end through the push server and directly through its socket callback.
 * start builds a service for a named session. standIn talks to the push server's HTTP endpoint,
 * which reports a session's socket count and relays posted events. sendNotification posts only
 * after its background photo fetch, so await and waitFor poll while idling the main looper.
 * Notifications are read from Robolectric's shadow NotificationManager.
 */
package dating.messenger.bc;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Runs with the server stand-in up (README). Each test uses a session of its own. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Uses the same preferences file the app reads, so the language written here and the url the
     * service stores are shared with the code under test.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("example.com", Context.MODE_PRIVATE);

    /**
     * Each test starts from English texts, so titles do not depend on a language left behind by an
     * earlier test.
     */
    @Before
    public void english() {
        prefs.edit().putString("language", "en").apply();
    }

    @Test
    public void createShowsOngoingNotificationWithDisconnectAction() {
        Robolectric.buildService(MyService.class).create();
        Notification ongoing = notification(-1);
        assertEquals("Messenger", text(ongoing, Notification.EXTRA_TITLE));
        assertEquals("Connected", text(ongoing, Notification.EXTRA_TEXT));
        assertEquals("CHANNEL_0", ongoing.getChannelId());
        assertEquals("Disconnect", ongoing.actions[0].title.toString());
    }

    @Test
    public void storedLanguagePicksTheTexts() {
        prefs.edit().putString("language", "fr").apply();
        Robolectric.buildService(MyService.class).create();
        // Each newly created service takes the language stored just before it. The second create
        // replaces notification -1 with the English text.
        assertEquals("Connecté", text(notification(-1), Notification.EXTRA_TEXT));
        prefs.edit().putString("language", "en").apply();
        Robolectric.buildService(MyService.class).create();
        assertEquals("Connected", text(notification(-1), Notification.EXTRA_TEXT));
    }

    @Test
    public void sessionSocketTurnsPostedEventIntoNotification() throws Exception {
        ServiceController<MyService> service = start("socket");
        // Waits until the server counts one socket for this session, meaning the service has
        // connected, before posting an event.
        waitFor(() -> standIn("GET", "socket", null) == 1);
        // The POST also returns the session's socket count, which is 1 here, and the relayed event
        // must become notification 1.
        assertEquals(1, standIn("POST", "socket/message", message("ann", "message", "12", "1")));
        assertEquals("New message", text(await(1), Notification.EXTRA_TITLE));
        service.destroy();
        // After destroy the service must have disconnected, so the server's count for the session
        // falls back to 0.
        waitFor(() -> standIn("GET", "socket", null) == 0);
    }

    @Test
    public void killedServiceIsRestartedWithItsSession() {
        Intent intent = new Intent(app, MyService.class).putExtra("session", "restart");
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, intent).create();
        // The system hands a restarted service its intent again only in this mode.
        assertEquals(Service.START_REDELIVER_INTENT, service.get().onStartCommand(intent, 0, 1));
        service.destroy();
    }

    @Test
    public void eachActionPostsItsNotification() throws Exception {
        // Each case goes straight into the callback. The message cases get distinct ladate values
        // (d0, d1, and so on), so none counts as a repeat, and the postings take ids 1 to 9 in
        // order.
        ClientNode.ClientCallback callback = start("actions").get().monSocket.clientCallback;
        // event, action, title, text, small icon, stored url
        Object[][] cases = {
                {"message", "connexion", "Online", "ann just came online", R.drawable.ic_favorite_black_24dp, "rencontre/ann"},
                {"message", "message", "New message", "ann sent you a message", R.drawable.ic_mail_outline_black_24dp, "messagerie/ann"},
                {"message", "partage", "Shared photos", "ann shares their photos with you", R.drawable.ic_collections_black_24dp, "rencontre/ann"},
                {"message", "partagea", "Sharing request", "ann asks to see your photos", R.drawable.ic_collections_black_24dp, "photos/wait/"},
                {"message", "crac", "Crush", "ann has a crush on you", R.drawable.ic_favorite_black_24dp, "rencontre/ann"},
                {"message", "visite", "Visit", "ann visited your profile", R.drawable.ic_visibility_black_24dp, "rencontre/ann"},
                {"message", "interets", "Interest", "ann is interested in you", R.drawable.ic_thumb_up_black_24dp, "rencontre/ann"},
                {"alerte", "msg", "Chat", "ann is writing to you on the chat", R.drawable.ic_chat_black_24dp, "rencontre/ann"},
                {"alerte", "invitation", "Invitation", "ann invites you to chat", R.drawable.ic_chat_black_24dp, "rencontre/ann"},
        };
        for (int i = 0; i < cases.length; i++) {
            Object[] c = cases[i];
            if (c[0].equals("message")) callback.onMessage(message("ann", (String) c[1], "12", "d" + i));
            else callback.onAlerte("{\"p\":\"ann\",\"action\":\"" + c[1] + "\",\"from\":\"12\"}");
            // The url is checked before waiting for the notification, so the service must store it
            // as soon as the event arrives, not after the photo fetch.
            assertEquals(c[5], prefs.getString("url", null));
            Notification posted = await(i + 1);
            assertEquals(c[2], text(posted, Notification.EXTRA_TITLE));
            assertEquals(c[3], text(posted, Notification.EXTRA_TEXT));
            assertEquals(c[4], posted.getSmallIcon().getResId());
            assertNotNull("ann's photo on the stand-in", posted.getLargeIcon());
        }
        // The server has no photo for bob, so the fetch yields a null bitmap and notification 10
        // has no large icon.
        callback.onMessage(message("bob", "visite", "12", "1"));
        assertNull("no photo of bob on the stand-in", await(cases.length + 1).getLargeIcon());
    }

    @Test
    public void droppedEventsPostNothing() throws Exception {
        MyService service = start("drops").get();
        ClientNode.ClientCallback callback = service.monSocket.clientCallback;
        // Only the first of these six events may post. The others are dropped: to equal to 0, an
        // exact repeat of the first, an unknown action, a message without ladate, and an alerte
        // without from.
        callback.onMessage(message("ann", "visite", "12", "1"));
        callback.onMessage(message("ann", "visite", "0", "2"));
        callback.onMessage(message("ann", "visite", "12", "1"));
        callback.onMessage(message("ann", "unknown", "12", "3"));
        callback.onMessage("[{\"pseudo\":\"ann\",\"action\":\"visite\",\"to\":\"12\"}]");
        callback.onAlerte("{\"p\":\"ann\",\"action\":\"msg\"}");
        assertEquals(1, (int) service.nbNotifs);
        await(1);
        // The same user and action with a new ladate posts again, as id 2.
        callback.onMessage(message("ann", "visite", "12", "4"));
        await(2);
    }

    /**
     * Builds, creates and starts the service with the session in its intent as start id 1, the
     * same steps MainActivityTest and Start use.
     */
    static ServiceController<MyService> start(String session) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyService.class).putExtra("session", session);
        return Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Builds a payload in the shape the server sends: a JSON array holding one object. ladate is
     * what tells otherwise equal events apart.
     */
    static String message(String pseudo, String action, String to, String ladate) {
        return "[{\"pseudo\":\"" + pseudo + "\",\"action\":\"" + action + "\",\"to\":\"" + to + "\",\"ladate\":\"" + ladate + "\"}]";
    }

    static Notification notification(int id) {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(id);
    }

    static String text(Notification notification, String key) {
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    /** Waits for notification id, which sendNotification posts once the photo is fetched. */
    static Notification await(int id) throws Exception {
        waitFor(() -> notification(id) != null);
        return notification(id);
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Polls up to 200 times, 50 ms apart (about ten seconds), idling the main looper each round so
     * AsyncTask results and broadcasts are delivered. The final assert fails the test if the check
     * never held.
     */
    static void waitFor(Check check) throws Exception {
        for (int i = 0; i < 200 && !check.holds(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(check.holds());
    }

    /** GET or POST to the push server stand-in; answers how many sockets the session has. */
    static int standIn(String method, String path, String body) throws Exception {
        // The path names the session. With /message appended and a body, the body is relayed as an
        // event to that session's sockets.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://www.example.com:8333/" + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(UTF_8));
        }
        // Returns the sockets field of the JSON response. An HTTP error status makes
        // getInputStream throw, which fails the test.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), UTF_8)).getInt("sockets");
    }
}
