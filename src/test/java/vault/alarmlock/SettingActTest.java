/*
 * Robolectric tests click the settings activity's rows and check what each writes to the default
 * shared preferences, which broadcasts it sends and which activities, services and alarms it
 * starts. open() builds the screen, pick() chooses an item in the latest alert dialog, and
 * broadcasts() lists the actions sent so far. Several cases follow a setting into other code: the
 * freeze alarm is fired through its receiver, a changed passcode is tried on the clock and lock
 * screens, and a face-down sensor event runs the chosen action. Preference reads use the opposite
 * default, so an assertion holds only when a value was written.
 */
package vault.alarmlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixranix.ApplockAlarmReciever;
import com.services.CurrentAppDetectServ;
import com.services.UsageDemoServ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

import app.db.ComponentToggler;
import bellatro.lockapps.ImageUtils;
import bellatro.lockapps.lockpattern.LockPatternActivity;
import bellatro.lockapps.lockpattern.LockPatternActivityTest;

/** The settings screen's rows, opened from the vault's home. */
@RunWith(RobolectricTestRunner.class)
public class SettingActTest {
    /**
     * Both are set in setUp(); prefs is the default shared preferences file the settings screen
     * writes.
     */
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Builds the screen with no intent extras and runs it through to visible.
     */
    private static SettingAct open() {
        return Robolectric.buildActivity(SettingAct.class).setup().get();
    }

    /**
     * Acts on the dialog shown most recently, so it must follow the click that opened it; an index
     * means a different choice in each list, such as 1 for an hour's freeze or for relocking after
     * screen-off.
     */
    private static void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Gathers the action of every broadcast the application has sent in this test, so checks use
     * contains() and ignore order and repeats.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void theVaultOpensTheSettingsAtTheAppLockPart() {
        MainAct vault = Robolectric.buildActivity(MainAct.class).setup().get();
        // One menu item starts settings plainly; the app-lock item adds isForAppLock = true.
        shadowOf(vault).clickMenuItem(R.id.action_settings_open);
        assertEquals(SettingAct.class.getName(), shadowOf(vault).getNextStartedActivity().getComponent().getClassName());
        shadowOf(vault).clickMenuItem(R.id.action_applock_settings);
        Intent intent = shadowOf(vault).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isForAppLock", false));

        SettingAct settings = Robolectric.buildActivity(SettingAct.class, intent).setup().get();
        // Idling runs the scroll posted after layout; the app-lock section lies below the top (top
        // > 0) and the scroll offset equals its top, so it sits at the top of the view.
        shadowOf(Looper.getMainLooper()).idle();
        int top = settings.findViewById(R.id.applockBegin).getTop();
        assertTrue(top > 0);
        assertEquals(top, ((ScrollView) settings.findViewById(R.id.scrollView)).getScrollY());
    }

    @Test
    public void freezeForAnHourSchedulesTheAlarmAndStopsDetectionItsEndRestartsIt() {
        SettingAct settings = open();
        settings.findViewById(R.id.rlFreeze).performClick();
        long before = System.currentTimeMillis();
        // Item 1 freezes for an hour: detection is stopped by broadcast, isFrozen is set,
        // startApplock is cleared and the label gives the end time.
        pick(1);
        assertTrue(broadcasts().contains(ImageUtils.ACTION_STOP_DETECTION));
        assertTrue(prefs.getBoolean("isFrozen", false));
        assertFalse(prefs.getBoolean("startApplock", true));
        assertTrue(((TextView) settings.findViewById(R.id.tvFreezeTime)).getText().toString().startsWith("Disabled until "));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is due about 3 600 000 ms (one hour) after the click; the 5 s margin covers
        // the time between reading the clock and scheduling.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - before - 3600000L) < 5000);
        // The alarm's PendingIntent holds an intent for ApplockAlarmReciever, which is handed
        // straight to onReceive to run what the alarm would.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ApplockAlarmReciever.class.getName(), fired.getComponent().getClassName());

        new ApplockAlarmReciever().onReceive(app, fired);
        // The receiver ends the freeze, restarts CurrentAppDetectServ and broadcasts a reload of
        // the locked apps.
        assertFalse(prefs.getBoolean("isFrozen", true));
        assertEquals(CurrentAppDetectServ.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(broadcasts().contains(ImageUtils.ACTION_RELOAD_LOCKED_APPS));

        // "Enable App Lock" ends a freeze at once and cancels its alarm.
        settings.findViewById(R.id.rlFreeze).performClick();
        // getNextScheduledAlarm() removes the alarm it returns, so the earlier one is already
        // gone; item 3 starts a new freeze, and item 0 must then leave no alarm pending and
        // restart detection.
        pick(3);
        settings.findViewById(R.id.rlFreeze).performClick();
        pick(0);
        assertNull(alarms.getNextScheduledAlarm());
        assertFalse(prefs.getBoolean("isFrozen", true));
        assertEquals(CurrentAppDetectServ.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void relockPolicyIsStoredAndSentToTheServices() {
        SettingAct settings = open();
        settings.findViewById(R.id.rlRelock).performClick();
        // Item 1 relocks after the screen turns off, so "immediately" is stored false and the
        // running services are told by broadcast.
        pick(1);
        assertFalse(prefs.getBoolean("immediately", true));
        assertEquals("After screen turns off", ((TextView) settings.findViewById(R.id.tvImmediately)).getText().toString());
        assertTrue(broadcasts().contains(ImageUtils.ACTION_IMMEDIATELY_CHANGED));
    }

    @Test
    public void changedPasscodeOpensTheClock() {
        SettingAct settings = open();
        // The row sets byChange and starts ManageSpAct; "2468" entered twice, as the new code and
        // its confirmation, saves it and closes that screen.
        settings.findViewById(R.id.rl_changePassword).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertTrue(prefs.getBoolean("byChange", false));
        ManageSpAct change = Robolectric.buildActivity(ManageSpAct.class, intent).setup().get();
        for (int i = 0; i < 2; i++) {
            ((EditText) change.findViewById(R.id.etPasscode)).setText("2468");
            change.findViewById(R.id.btnOk).performClick();
        }
        assertTrue(change.isFinishing());

        // The clock now opens the vault with the new code.
        ClockAct clock = Robolectric.buildActivity(ClockAct.class).setup().get();
        ((EditText) clock.findViewById(R.id.etPasscode)).setText("2468");
        clock.findViewById(R.id.btnUnlock).performClick();
        assertEquals(MainAct.class.getName(), shadowOf(clock).getNextStartedActivity().getComponent().getClassName());

        LockAct lock = Robolectric.buildActivity(LockAct.class,
                new Intent(app, LockAct.class).putExtra("packageName", "com.example.notes")).setup().get();
        // On the lock screen the earlier code "1010" followed by OK does not unlock, nor does any
        // single key; "2468" followed by the OK below does.
        for (int key : new int[]{R.id.btn1, R.id.btn0, R.id.btn1, R.id.btn0, R.id.btnOk, R.id.btn2, R.id.btn4, R.id.btn6, R.id.btn8}) {
            lock.findViewById(key).performClick();
            assertFalse(lock.isFinishing());
        }
        lock.findViewById(R.id.btnOk).performClick();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void backupPatternAndRecoveryEmailAreSet() {
        SettingAct settings = open();
        // The row clears the tvNewPtn flag and starts LockPatternActivity for a result with
        // ACTION_CREATE_PATTERN.
        settings.findViewById(R.id.rl_pattern).performClick();
        assertFalse(prefs.getBoolean("tvNewPtn", true));
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, intent.getAction());
        LockPatternActivity pattern = Robolectric.buildActivity(LockPatternActivity.class, intent).setup().get();
        // The pattern is drawn once and again to confirm; only the result code goes back, with
        // null data, yet isPatternSet is then true and the cells 2, 4, 6, 7 are kept as "2467".
        LockPatternActivityTest.draw(pattern, 2, 4, 6, 7);
        LockPatternActivityTest.draw(pattern, 2, 4, 6, 7);
        shadowOf(settings).receiveResult(intent, shadowOf(pattern).getResultCode(), null);
        assertTrue(prefs.getBoolean("isPatternSet", false));
        assertEquals("2467", prefs.getString(LockPatternActivity.PREF_PATTERN, null));
        assertEquals("Change Backup Pattern", ((TextView) settings.findViewById(R.id.tvPattern)).getText().toString());

        settings.findViewById(R.id.rl_recovery).performClick();
        // The e-mail screen's result intent goes back to settings, which shows the address in
        // textView5 and stores it as regEmail.
        intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        BackupEmailAct email = Robolectric.buildActivity(BackupEmailAct.class, intent).setup().get();
        ((EditText) email.findViewById(R.id.etEmail)).setText("me@example.org");
        email.findViewById(R.id.btnSave).performClick();
        shadowOf(settings).receiveResult(intent, shadowOf(email).getResultCode(), shadowOf(email).getResultIntent());
        assertEquals("me@example.org", ((TextView) settings.findViewById(R.id.textView5)).getText().toString());
        assertEquals("me@example.org", prefs.getString("regEmail", null));
    }

    @Test
    public void faceDownActionIsStoredAndRun() {
        // A package with a launcher activity is installed so it appears in the app picker and its
        // launch intent resolves.
        PackageManager pm = app.getPackageManager();
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.name = "Notes";
        shadowOf(pm).installPackage(notes);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = notes.packageName;
        launcher.activityInfo.name = "com.example.notes.Main";
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(notes.packageName), launcher);
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer exists before the screen opens, so the screen's listener has a sensor
        // to register on.
        shadowOf(sm).addSensor(accelerometer);

        ActivityController<SettingAct> controller = Robolectric.buildActivity(SettingAct.class).setup();
        SettingAct settings = controller.get();
        settings.findViewById(R.id.rlFaceDownAction).performClick();
        // Idling lets the action list show; item 1 is the app action and opens a dialog listing
        // installed apps.
        shadowOf(Looper.getMainLooper()).idle();
        pick(1);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView apps = (ListView) picker.findViewById(R.id.lvApp);
        int row = 0;
        // Scans adapter rows for the package; if it were absent the scan would run past the last
        // row and fail the test with an exception.
        while (!notes.packageName.equals(((ApplicationInfo) apps.getAdapter().getItem(row)).packageName)) {
            row++;
        }
        apps.performItemClick(apps, row, row);
        // The pick stores the package and selectedPos 1.
        assertEquals(notes.packageName, prefs.getString("Package_Name", null));
        assertEquals(1, prefs.getInt("selectedPos", 0));

        settings.findViewById(R.id.rlFaceDown).performClick();
        assertTrue(prefs.getBoolean("faceDown", false));
        // With face-down on, a z reading of -9.6 launches the chosen app's activity in a new task.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 0, -9.6f}).build());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(notes.packageName, started.getComponent().getPackageName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Turned on in this visit, the sensor is still let go when the screen stops.
        controller.pause().stop();
        assertTrue(shadowOf(sm).getListeners().isEmpty());
        // Back on the screen it listens again, until the switch is turned off.
        controller.restart().resume();
        assertFalse(shadowOf(sm).getListeners().isEmpty());
        // Turning the switch off unregisters at once, without waiting for the screen to stop.
        settings.findViewById(R.id.rlFaceDown).performClick();
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }

    @Test
    public void websiteActionTakesOnlyAUrl() {
        SettingAct settings = open();
        // Calling the selection handler with 2 opens the website dialog directly, without going
        // through the row and list.
        settings.onFaceDownActionSelected(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText("not a url");
        dialog.findViewById(R.id.rlOk).performClick();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.input)).setText("example.org");
        dialog.findViewById(R.id.rlOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("http://example.org", prefs.getString("URL_Name", null));
        assertEquals(2, prefs.getInt("selectedPos", 0));
        // With face-down off the screen does not listen to the sensor.
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }

    @Test
    public void switchesStoreTheirSettings() {
        // One click on each switch stores sound off and vibration and instaLock on.
        SettingAct settings = open();
        settings.findViewById(R.id.rlSound).performClick();
        settings.findViewById(R.id.rlVib).performClick();
        settings.findViewById(R.id.rlLockNew).performClick();
        assertFalse(prefs.getBoolean("sound_flag", true));
        assertTrue(prefs.getBoolean("vib_flag_app", false));
        assertTrue(prefs.getBoolean("instaLock", false));

        // Uninstall protection adds the package installer to ComponentToggler's locked apps and
        // announces the change by broadcast; a second click takes it out.
        settings.findViewById(R.id.flUninstallProtection).performClick();
        assertTrue(prefs.getBoolean("uninstall_btn", false));
        assertTrue(ComponentToggler.getInstance(app).getLockedApps().contains("com.google.android.packageinstaller"));
        assertTrue(broadcasts().contains(ImageUtils.ACTION_APP_LOCKED_CHANGED));
        settings.findViewById(R.id.flUninstallProtection).performClick();
        assertFalse(ComponentToggler.getInstance(app).getLockedApps().contains("com.google.android.packageinstaller"));
    }

    @Test
    public void accessibilityDisclosureOpensTheSettingsWithTheGuide() {
        SettingAct settings = open();
        // The row shows a disclosure first; after its positive button and an idle, the
        // accessibility settings open with UsageDemoServ started, the tvNewAccess flag clears and
        // tvNecessary is hidden.
        settings.findViewById(R.id.rlAccess).performClick();
        AlertDialog disclosure = ShadowAlertDialog.getLatestAlertDialog();
        disclosure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        assertEquals(UsageDemoServ.class.getName(), shadowOf(settings).getNextStartedService().getComponent().getClassName());
        assertFalse(prefs.getBoolean("tvNewAccess", true));
        assertEquals(android.view.View.GONE, settings.findViewById(R.id.tvNecessary).getVisibility());
    }

    @Test
    public void shareContactFollowAndRateOpenTheirPlaces() {
        SettingAct settings = open();
        // Share and contact start intents that wrap, under EXTRA_INTENT, the one carrying the text
        // or address; follow links to the page id, and rate opens the market page for this
        // package.
        settings.findViewById(R.id.rl_shareApp).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(settings.getString(R.string.shareApp), share.getStringExtra(Intent.EXTRA_TEXT));
        settings.findViewById(R.id.rl_Contact).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(settings.getString(R.string.contact_mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        settings.findViewById(R.id.rl_Follow).performClick();
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().endsWith(settings.getString(R.string.facebookPageId)));
        settings.findViewById(R.id.rl_rateApp).performClick();
        assertEquals("market://details?id=" + settings.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void plainScreensOpenFromTheirRows() {
        SettingAct settings = open();
        // Parallel arrays: row i must open screen i; the fake cover row also clears
        // tvNewFakeCover.
        int[] rows = {R.id.rl_fake, R.id.rl_fakecover, R.id.rl_imageviewer, R.id.rl_Advanced, R.id.rl_uninstall_protection};
        Class<?>[] screens = {DecoyLockerAct.class, FakeScreenAct.class, ImageViewSetAct.class, AdvSetAct.class, UninstallProtAct.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        assertFalse(prefs.getBoolean("tvNewFakeCover", true));
    }
}
