package vault.alarmlock;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

/**
 * Image viewer setting: pref "viewerKeepScreenOn" keeps the screen on while the vault's photo
 * viewer is open (applyTo, called by the viewer as it opens).
 */
public class ImageViewSetAct extends OneSettingAct {
    /** Called by the photo viewer in onCreate. */
    public static void applyTo(Activity viewer) {
        if (PreferenceManager.getDefaultSharedPreferences(viewer).getBoolean("viewerKeepScreenOn", false)) {
            viewer.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSetting(R.string.st_image_viewer, R.string.st_keep_screen_on, 0, "viewerKeepScreenOn");
    }
}
