package dating.messenger.bc;

import android.app.Activity;

/**
 * Placeholder: holds only what NotificationApi.registerReceiver needs to compile. This
 * component's code is not part of the project and nothing starts it.
 */
public class FrontpageActivity extends Activity {
}
