package app.result.handler;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

/**
 * Receives every activity result and permission result that BaseActivity is given, after the
 * activity and its fragments have handled them, and logs them.
 */
public class ActivityResultHelper {

    private static final String TAG = "ActivityResult";
    private static final ActivityResultHelper INSTANCE = new ActivityResultHelper();

    public static ActivityResultHelper getInstance() {
        return INSTANCE;
    }

    /**
     * This only logs and does not change the result. A null data prints as "null".
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "request " + requestCode + " result " + resultCode + " data " + data);
    }

    /**
     * activity must not be null, because its class name starts the log line. Null arrays print as
     * "null".
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        Log.d(TAG, activity.getClass().getSimpleName() + " request " + requestCode + " "
                + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }
}
