/*
 * Drives the app interactively under Robolectric. After launching MainActivity and its service and
 * sending the activity to the background, it loops: it idles the main looper, prints changes to
 * the notifications, and polls a queue that a daemon thread fills from standard input. shown is
 * the only state kept between rounds; it holds the notifications printed last, keyed by id as
 * text, and tap and deco look them up there. inFront records the activity's state so that only
 * valid lifecycle transitions are requested.
 */
package dating.messenger.bc;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The start (README): Robolectric hosts the app, and this does the host's part. It launches
 * MainActivity with the session of -Dsession, starts the service it asks for, sends the app to the
 * background and prints each notification as it is posted or removed. Commands on standard input:
 * home, tap N, deco. Not run by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    /**
     * Keys are notification ids as text, so they match the N typed after tap, for example "3" or
     * "-1".
     */
    private final Map<String, Notification> shown = new HashMap<>();

    @Test
    public void run() throws Exception {
        Intent launch = new Intent(app, MainActivity.class).putExtra("session", System.getProperty("session"));
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, launch).setup();
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Starts in the background so the service posts event notifications, which is why inFront
        // begins as false.
        activity.pause().stop();
        boolean inFront = false;
        System.out.println("started with session " + launch.getStringExtra("session") + "; commands: home, tap N, deco");
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        // Reading standard input blocks, so it runs on its own thread and the main thread stays
        // free to idle the looper. End of input or a read error queues "end", which ends the loop.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) commands.add(line.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            commands.add("end");
        });
        // A daemon thread, so a read still blocked does not keep the JVM running after the loop
        // ends.
        reader.setDaemon(true);
        reader.start();
        while (true) {
            shadowOf(getMainLooper()).idle();
            printChanges();
            // Waits at most 100 ms for a command, so notification changes are still printed about
            // ten times a second when nothing is typed.
            String command = commands.poll(100, TimeUnit.MILLISECONDS);
            if (command == null) continue;
            String[] words = command.split("\\s+");
            // Only a two-word command has a target: "tap 3" looks up id 3. A tap on an id that is
            // not shown falls through to the unknown-command message.
            Notification tapped = words.length == 2 ? shown.get(words[1]) : null;
            if (words[0].equals("end")) break;
            if (words[0].equals("home")) {
                if (inFront) activity.pause().stop();
                inFront = false;
                System.out.println("app in the background");
            } else if (words[0].equals("tap") && tapped != null) {
                tapped.contentIntent.send();
                // Sending the intent here does not clear the notification, so an auto-cancel one
                // is cancelled by hand, as a real tap would do. The next printChanges then reports
                // it removed.
                if ((tapped.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(Integer.parseInt(words[1]));
                shadowOf(getMainLooper()).idle();
                Intent tap = shadowOf(app).getNextStartedActivity();
                // A resumed activity is paused around the new intent, while a stopped one is
                // restarted before it resumes.
                if (inFront) activity.pause().newIntent(tap).resume();
                else activity.newIntent(tap).restart().resume();
                inFront = true;
                System.out.println("app in front, page " + shadowOf(activity.get().webView).getLastLoadedUrl());
            } else if (words[0].equals("deco") && shown.containsKey("-1")) {
                // Id -1 is the ongoing notification, and its first action disconnects. After
                // idling, a service that stopped itself is destroyed. A finishing activity is
                // stepped down to destroyed, and paused first only if it was in front.
                shown.get("-1").actions[0].actionIntent.send();
                shadowOf(getMainLooper()).idle();
                if (shadowOf(service.get()).isStoppedBySelf()) {
                    service.destroy();
                    System.out.println("service stopped");
                }
                if (activity.get().isFinishing()) {
                    if (inFront) activity.pause();
                    activity.stop().destroy();
                    inFront = false;
                    System.out.println("app closed");
                }
            } else {
                System.out.println("unknown command or notification: " + command);
            }
        }
    }

    /** Prints each notification posted or removed since the last call. */
    private void printChanges() {
        Map<String, Notification> now = new HashMap<>();
        // An id is printed when its Notification is not the same object seen last round, which
        // covers both new ids and reposts under an existing id.
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            now.put(String.valueOf(posted.getId()), notification);
            if (shown.get(String.valueOf(posted.getId())) != notification) {
                System.out.println("notification " + posted.getId() + ": " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                        + " | icon " + app.getResources().getResourceEntryName(notification.getSmallIcon().getResId())
                        + " | " + (notification.getLargeIcon() != null ? "large icon" : "no large icon"));
            }
        }
        // Ids present last round but absent now are reported as removed, and shown is then
        // replaced by the current set.
        for (String id : shown.keySet()) {
            if (!now.containsKey(id)) System.out.println("notification " + id + " removed");
        }
        shown.clear();
        shown.putAll(now);
    }
}
