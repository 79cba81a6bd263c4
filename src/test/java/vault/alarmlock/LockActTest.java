/*
 * Tests LockAct, the screen shown over the app named by the "packageName" extra. Unlocking by
 * passcode, backup pattern or fingerprint finishes it and broadcasts ImageUtils.ACTION_REMOVE_APP
 * with that package in "packName". Going back only goes home. ConnectivityRec turns wifi or
 * bluetooth back off while its lock preference is set, then starts LockAct with a matching extra.
 * Repeated wrong codes lead to a front-camera photo that is stored in PictureDb and the
 * preferences and shown once by PreviewSelfieServ after the next unlock. All tests work through
 * the default SharedPreferences, written before the activity is opened.
 */
package vault.alarmlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.bluetooth.BluetoothAdapter;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.ixranix.ConnectivityRec;
import com.services.PreviewSelfieServ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.db.PictureDb;
import app.gallery.FileInfo;
import bellatro.lockapps.ImageUtils;
import bellatro.lockapps.lockpattern.LockPatternActivity;

@RunWith(RobolectricTestRunner.class)
public class LockActTest {

    private static final String LOCKED = "com.example.chat";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Glide is set up again to decode on the calling thread, so image loads started by the
        // screens and the photo preview finish inside the test's own calls.
        MoviePlayerActTest.glideOnThisThread();
    }

    private LockAct openLock(Intent extras) {
        return Robolectric.buildActivity(LockAct.class, extras).setup().get();
    }

    private Intent lockIntent() {
        return new Intent(app, LockAct.class).putExtra("packageName", LOCKED);
    }

    /**
     * Each character picks its button by its offset from '0', so the code may contain only digits
     * 0 to 9. OK is pressed after the last digit.
     */
    private void enter(LockAct lock, String code) {
        int[] digits = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        for (char c : code.toCharArray()) {
            lock.findViewById(digits[c - '0']).performClick();
        }
        lock.findViewById(R.id.btnOk).performClick();
    }

    /**
     * The broadcast list only grows during a test, so this keeps the last match and returns null
     * if there is none.
     */
    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(b.getAction())) found = b;
        }
        return found;
    }

    /**
     * Camera id 0 is registered as front-facing; with no camera info registered, the screen sees
     * no front camera.
     */
    private void addFrontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    @Test
    public void wrongPasscodeKeepsTheLockAndCountsRightOneLetsTheAppThrough() {
        // The stored passcode is 2468, so the "1010" entered next is wrong. vib_flag_app turns on
        // vibration for wrong entries.
        prefs.edit().putString("passcode", "2468").putBoolean("vib_flag_app", true).commit();
        LockAct lock = openLock(lockIntent());
        enter(lock, "1010");
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.wrong_passcode_lock), ((TextView) lock.findViewById(R.id.tvMessage)).getText().toString());
        assertNull(lastBroadcast(ImageUtils.ACTION_REMOVE_APP));

        // Pressing 2 and 9 and then delete leaves "2" entered. Adding 468 gives "2468", which
        // matches.
        lock.findViewById(R.id.btn2).performClick();
        lock.findViewById(R.id.btn9).performClick();
        lock.findViewById(R.id.btnDelete).performClick();
        enter(lock, "468");
        assertTrue(lock.isFinishing());
        assertEquals(LOCKED, lastBroadcast(ImageUtils.ACTION_REMOVE_APP).getStringExtra("packName"));
    }

    @Test
    public void backupPatternLetsTheAppThrough() {
        prefs.edit().putBoolean("isPatternSet", true).commit();
        LockAct lock = openLock(lockIntent());
        // at 320x470 dp the last key row and the link below it both fit
        View link = lock.findViewById(R.id.tvPattern);
        // The link must have a height and end inside its parent, so it can be tapped.
        assertTrue(link.getHeight() > 0 && link.getBottom() <= ((View) link.getParent()).getHeight());
        link.performClick();
        Intent pattern = shadowOf(lock).getNextStartedActivityForResult().intent;
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, pattern.getAction());
        // A cancelled pattern check keeps the lock; only RESULT_OK unlocks.
        shadowOf(lock).receiveResult(pattern, android.app.Activity.RESULT_CANCELED, null);
        assertFalse(lock.isFinishing());
        shadowOf(lock).receiveResult(pattern, android.app.Activity.RESULT_OK, null);
        assertTrue(lock.isFinishing());
        assertEquals(LOCKED, lastBroadcast(ImageUtils.ACTION_REMOVE_APP).getStringExtra("packName"));
    }

    @Test
    public void fingerprintUnlocksWhenTurnedOn() {
        FingerprintManager fm = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager shadowFm = Shadow.extract(fm);
        shadowFm.setIsHardwareDetected(true);
        shadowFm.setHasEnrolledFingerprints(true);
        prefs.edit().putBoolean("isFinger", true).commit();
        LockAct lock = openLock(lockIntent());
        // A failed match only changes the message; the screen stays open until a later success.
        shadowFm.authenticationFails();
        assertEquals(lock.getString(R.string.fingerprint_not_recognized), ((TextView) lock.findViewById(R.id.tvMessage)).getText().toString());
        shadowFm.authenticationSucceeds();
        assertTrue(lock.isFinishing());
        assertEquals(LOCKED, lastBroadcast(ImageUtils.ACTION_REMOVE_APP).getStringExtra("packName"));
    }

    @Test
    public void bluetoothIsCheckedAgainOnlyWhenItWasTurnedOff() {
        prefs.edit().putBoolean("btLock", true).commit();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Intent turningOn = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON);
        // The adapter is on when the turning-on broadcast arrives, and the receiver must switch it
        // off at once.
        adapter.enable();
        new ConnectivityRec().onReceive(app, turningOn);
        assertFalse(adapter.isEnabled());
        // The lock screen starts only after a delay on the main looper; idling one second runs it.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent lockStarted = shadowOf(app).getNextStartedActivity();
        assertTrue(lockStarted.getBooleanExtra("btLock", false));

        // Unlocking a screen started with the btLock extra must turn bluetooth back on.
        enter(openLock(lockStarted), "1010");
        assertTrue(adapter.isEnabled());
        adapter.disable(); // still starting when the check would run
        // After that unlock, with the adapter off, another turning-on broadcast starts no lock
        // screen, even after the same one-second wait.
        new ConnectivityRec().onReceive(app, turningOn);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backGoesHomeAndLeavesTheAppLocked() {
        LockAct lock = openLock(lockIntent());
        // Back must finish the screen and start the home screen, with no remove broadcast, so the
        // app stays locked.
        lock.onBackPressed();
        assertTrue(lock.isFinishing());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertNull(lastBroadcast(ImageUtils.ACTION_REMOVE_APP));
    }

    @Test
    public void intruderPhotoAfterTheSetTriesIsRecordedAndShownOnceAfterTheNextUnlock() {
        addFrontCamera();
        // With tryCount at 2, the first wrong code stores nothing, the second stores one photo,
        // and the third adds no new row.
        prefs.edit().putInt("tryCount", 2).commit();
        LockAct lock = openLock(lockIntent());
        enter(lock, "1111");
        assertTrue(PictureDb.getInstance(app).loadPictures().isEmpty());
        enter(lock, "2222");
        ArrayList<FileInfo> rows = PictureDb.getInstance(app).loadPictures();
        assertEquals(1, rows.size());
        // The photo's path, the app's name and package, the capture time and the isNew flag are
        // all kept in preferences. The time is saved here to check the preview later.
        File photo = new File(prefs.getString("filePath", ""));
        assertTrue(photo.exists());
        assertEquals(LOCKED, prefs.getString("appName", ""));
        assertEquals(LOCKED, prefs.getString("appPackage", ""));
        assertTrue(prefs.getBoolean("isNew", false));
        String takenAt = prefs.getString("fileTime", "");
        enter(lock, "3333");
        assertEquals(1, PictureDb.getInstance(app).loadPictures().size());
        // SnooperAct's list reads the same PictureDb and shows the single row.
        SnooperAct log = Robolectric.buildActivity(SnooperAct.class).setup().get();
        assertEquals(1, ((android.support.v7.widget.RecyclerView) log.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        // The next correct code must start PreviewSelfieServ.
        enter(lock, "1010");
        Intent alert = shadowOf(app).getNextStartedService();
        assertEquals(PreviewSelfieServ.class.getName(), alert.getComponent().getClassName());
        // Overlay permission is granted before the service starts so it can show its dialog.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(PreviewSelfieServ.class, alert).create().startCommand(0, 1);
        // Idling 500 ms lets the service's delayed dialog appear.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView time = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_time);
        assertEquals(takenAt, time.getText().toString());
        // showSelfie is cleared once the preview shows, so the unlock below starts no service and
        // the photo is shown only once.
        assertFalse(prefs.getBoolean("showSelfie", true));

        LockAct again = openLock(lockIntent());
        enter(again, "1010");
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void noPhotoWhenTheDetectorIsOffOrThereIsNoFrontCamera() {
        // tryCount is not set here, and no front camera is registered yet, so two wrong codes
        // store nothing.
        LockAct lock = openLock(lockIntent());
        enter(lock, "1111");
        enter(lock, "1111");
        assertTrue(PictureDb.getInstance(app).loadPictures().isEmpty());

        addFrontCamera();
        // With a front camera but isSelfie off, wrong codes still store nothing.
        prefs.edit().putBoolean("isSelfie", false).commit();
        enter(lock, "1111");
        enter(lock, "1111");
        assertTrue(PictureDb.getInstance(app).loadPictures().isEmpty());
    }

    @Test
    public void wifiTurnedOnWhileLockedIsTurnedOffUntilUnlocked() {
        prefs.edit().putBoolean("wifiLock", true).commit();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        Intent on = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
        // With wifiLock on, the enabled broadcast must make the receiver turn wifi off, then start
        // LockAct with the wifiLock extra after the delay.
        new ConnectivityRec().onReceive(app, on);
        assertFalse(wifi.isWifiEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent lockStarted = shadowOf(app).getNextStartedActivity();
        assertEquals(LockAct.class.getName(), lockStarted.getComponent().getClassName());
        assertTrue(lockStarted.getBooleanExtra("wifiLock", false));

        // Unlocking turns wifi back on and clears wifiDisabled. After that, another enabled
        // broadcast leaves wifi on.
        enter(openLock(lockStarted), "1010");
        assertTrue(wifi.isWifiEnabled());
        assertFalse(prefs.getBoolean("wifiDisabled", true));
        new ConnectivityRec().onReceive(app, on);
        assertTrue(wifi.isWifiEnabled());

        // With isFrozen and wifiDisabled both set, the enabled broadcast also leaves wifi on.
        prefs.edit().putBoolean("isFrozen", true).putBoolean("wifiDisabled", true).commit();
        new ConnectivityRec().onReceive(app, on);
        assertTrue(wifi.isWifiEnabled());
    }
}
