package dating.messenger.bc;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The launcher. Shows the site page of the stored "url" preference and starts MyService with the
 * "session" extra of its launch intent. While it is in front, "running" is true and MyService
 * posts no event notifications.
 */
public class MainActivity extends Activity {
    String MY_PREFS;
    WebView webView;

    /** The ongoing notification's disconnect action closes the app too. */
    private final BroadcastReceiver stopActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MY_PREFS = getResources().getString(R.string.app_url);
        webView = new WebView(this);
        setContentView(webView);
        showPage();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationApi.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
            NotificationApi.registerReceiver(this, stopActivity, new IntentFilter("StopActivity"), Context.RECEIVER_EXPORTED);
        } else registerReceiver(stopActivity, new IntentFilter("StopActivity"));
        Intent service = new Intent(this, MyService.class);
        service.putExtra("session", getIntent().getStringExtra("session"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(service);
        else startService(service);
    }

    /** A tap on a notification while the activity exists. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRunning(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setRunning(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(stopActivity);
    }

    private void showPage() {
        webView.loadUrl("https://www." + MY_PREFS + "/" + getSharedPreferences(MY_PREFS, MODE_PRIVATE).getString("url", ""));
    }

    private void setRunning(boolean running) {
        getSharedPreferences(MY_PREFS, MODE_PRIVATE).edit().putBoolean("running", running).apply();
    }
}
