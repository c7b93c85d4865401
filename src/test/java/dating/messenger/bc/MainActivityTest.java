/*
 * Runs MainActivity and MyService together. launch builds the activity with a session extra, then
 * builds the service from the very intent the activity started, reproducing the system's wiring.
 * Events are fed straight into the service's socket callback. Results are read from posted
 * notifications, the pending intents they carry and the WebView's last loaded URL.
 */
package dating.messenger.bc;

import static android.os.Looper.getMainLooper;
import static dating.messenger.bc.MyServiceTest.await;
import static dating.messenger.bc.MyServiceTest.message;
import static dating.messenger.bc.MyServiceTest.notification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Runs with the server stand-in up (README). Each test uses a session of its own. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> activity;
    private ServiceController<MyService> service;

    /** Launches the app as the launcher would, then starts the service it asks for as the system would. */
    private void launch(String session) {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("session", session)).setup();
        // getNextStartedService returns the intent MainActivity passed to startForegroundService
        // or startService. startCommand(0, 1) delivers it with no flags as start id 1.
        service = Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void launchStartsServiceWithItsSession() {
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("session", "launch")).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        assertEquals("launch", started.getStringExtra("session"));
    }

    @Test
    public void eventsWaitWhileAppIsInFront() throws Exception {
        launch("front");
        ClientNode.ClientCallback callback = service.get().monSocket.clientCallback;
        // While the activity is resumed, running is true, so this event posts nothing and nbNotifs
        // stays 0. After pause, the second event, which has a new ladate, must appear as
        // notification id 1.
        callback.onMessage(message("ann", "message", "12", "1"));
        assertEquals(0, (int) service.get().nbNotifs);
        activity.pause();
        callback.onMessage(message("ann", "message", "12", "2"));
        await(1);
    }

    @Test
    public void tapOnEventNotificationOpensItsPage() throws Exception {
        launch("tap");
        activity.pause().stop();
        service.get().monSocket.clientCallback.onMessage(message("ann", "message", "12", "1"));
        // Robolectric records the activity start instead of delivering it, so the test passes the
        // recorded intent to the existing activity with newIntent itself.
        await(1).contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.newIntent(tap).restart().resume();
        // The message action stored the url messagerie/ann, and showPage appends it to the site
        // built from the app_url string.
        assertEquals("https://www.example.com/messagerie/ann", shadowOf(activity.get().webView).getLastLoadedUrl());
    }

    @Test
    public void disconnectActionStopsServiceAndClosesApp() throws Exception {
        launch("deco");
        activity.pause().stop();
        service.get().monSocket.clientCallback.onMessage(message("ann", "message", "12", "1"));
        await(1);
        // Notification -1 is the ongoing one, and its first action is Disconnect. Sending it must
        // stop the service and reach the activity's StopActivity receiver, which calls finish.
        // Idling the main looper lets that broadcast run.
        notification(-1).actions[0].actionIntent.send();
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(activity.get().isFinishing());
        service.destroy();
        // Once the service is destroyed, no notification may remain: neither the ongoing one nor
        // event notification 1.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }
}
