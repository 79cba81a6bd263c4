/*
 * Exercises the app-lock list end to end: fake installed apps are added to the package manager,
 * ApplistAct is built and laid out, and rows or menu items are clicked. Each test then checks what
 * lands in ComponentToggler, NotifAppDb and the default preferences. Leaving the screen (pause) is
 * where detection starts or stops, so several tests pause the controller and inspect started
 * services and sent broadcasts. Some also run CurrentAppDetectServ or NotificationListnerServicee
 * by hand. The adapter has a fixed layout: connectivity header at 0, Wi-Fi at 1, Bluetooth at 2,
 * apps header at 3, and the two apps sorted by label at 4 and 5.
 */
package vault.alarmlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.telveria.NotificationListnerServiceeTest.activeFrom;
import static com.telveria.NotificationListnerServiceeTest.post;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.db.ComponentToggler;
import app.db.NotifAppDb;

import bellatro.lockapps.ImageUtils;

import com.services.CurrentAppDetectServ;
import com.telveria.NotificationListnerServicee;
import com.services.UsageDemoServ;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ui.adapter.AppListAdapter;

@RunWith(RobolectricTestRunner.class)
public class ApplistActTest {

    private Context app;
    private SharedPreferences prefs;
    /**
     * Kept from open so tests can pause and resume the same activity they clicked in.
     */
    private ActivityController<ApplistAct> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // AsyncTask work runs on the calling thread for each test. tearDown resets the shadow so
        // later tests get the normal executor back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Registers a package with a label and a .Main activity that answers ACTION_MAIN with
     * CATEGORY_LAUNCHER, which is what a launcher query finds. For example,
     * install("com.alpha.tap", "Alpha") adds com.alpha.tap.Main.
     */
    private void install(String pkg, String label) {
        PackageManager pm = app.getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    /** Opens the list with two installed apps, lets it load and lays out its rows. */
    private ApplistAct open(String first, String second) throws Exception {
        // Marking the password as shown keeps the first-run password dialog from opening over the
        // list, as firstRunShowsThePasswordUntilOk shows it would.
        prefs.edit().putBoolean("isShownPassword", true).commit();
        install(first, "Alpha");
        install(second, "Bravo");
        controller = Robolectric.buildActivity(ApplistAct.class).setup();
        // Idling the main looper lets the loaded list reach the adapter before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private View row(ApplistAct act, int position) {
        RecyclerView list = act.findViewById(R.id.recycler_view);
        // An exact 480 by 3000 size is tall enough for all six rows to get view holders.
        // findViewHolderForAdapterPosition gives null for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private AppListAdapter adapter(ApplistAct act) {
        return (AppListAdapter) ((RecyclerView) act.findViewById(R.id.recycler_view)).getAdapter();
    }

    /** Waits for the store writes ApplistAct hands to AsyncTask.execute. */
    private void drainStoreWrites() throws Exception {
        // AsyncTask.execute runs its runnables one after another, so the latch counts down only
        // after the writes queued before it. The five-second bound fails the test instead of
        // hanging.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void vaultHomeOpensTheListOfInstalledApps() throws Exception {
        MainAct home = Robolectric.buildActivity(MainAct.class).setup().get();
        // The app-lock item on the vault home must start ApplistAct.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_app_lock));
        assertEquals(ApplistAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Lock states are stored before the list opens, so the rows must show what was saved
        // rather than defaults.
        ComponentToggler.getInstance(app).setLockState("com.bravo.show", 1);
        prefs.edit().putBoolean("wifiLock", true).commit();
        ApplistAct act = open("com.alpha.show", "com.bravo.show");
        // header and Wi-Fi / Bluetooth, then the apps header and both apps by name
        assertEquals(6, adapter(act).getItemCount());
        assertEquals("Alpha", ((TextView) row(act, 4).findViewById(R.id.applist_item_name)).getText().toString());
        assertEquals("Bravo", ((TextView) row(act, 5).findViewById(R.id.applist_item_name)).getText().toString());
        assertEquals("com.bravo.show", adapter(act).getItem(5).packageName);
        // the stored states: Bravo and Wi-Fi locked, Alpha and Bluetooth not
        assertTrue(adapter(act).getItem(5).locked);
        assertFalse(adapter(act).getItem(4).locked);
        assertTrue(adapter(act).getItem(1).locked);
        assertFalse(adapter(act).getItem(2).locked);
        assertEquals(View.GONE, act.findViewById(R.id.textView2).getVisibility());
        assertEquals("B", adapter(act).getSectionName(5));
    }

    @Test
    public void aTapLocksAnAppAndLeavingStartsDetection() throws Exception {
        ApplistAct act = open("com.alpha.tap", "com.bravo.tap");
        // Row 4 is Alpha, the first app after the apps header. One click locks only that app.
        row(act, 4).performClick();

        assertTrue(ComponentToggler.getInstance(app).getLockedApps().contains("com.alpha.tap"));
        assertFalse(ComponentToggler.getInstance(app).getLockedApps().contains("com.bravo.tap"));

        // Pausing counts as leaving the screen. It must mark app lock as started, start
        // CurrentAppDetectServ, and send the reload broadcast as the first broadcast.
        controller.pause();
        assertTrue(prefs.getBoolean("startApplock", false));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CurrentAppDetectServ.class.getName(), started.getComponent().getClassName());
        assertEquals(ImageUtils.ACTION_RELOAD_LOCKED_APPS,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // the detection it started asks for the lock when the locked app comes to the front
        ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, homeFilter);
        // The service is created from the very intent ApplistAct started, and a home activity is
        // already registered when it is created.
        ServiceController<CurrentAppDetectServ> detection = Robolectric.buildService(CurrentAppDetectServ.class, started).create();
        ((Timer) ReflectionHelpers.getField(detection.get(), "pollTimer")).cancel();
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // A foreground event for the locked package, 100 ms old, is what the next poll reads as
        // the app in front.
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage("com.alpha.tap")
                .setTimeStamp(System.currentTimeMillis() - 100).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        ((TimerTask) ReflectionHelpers.getField(detection.get(), "pollTask")).run();
        Intent lock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockAct.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.alpha.tap", lock.getStringExtra("packageName"));
        // The service is destroyed before the list is used again.
        detection.destroy();

        // tapped again it unlocks, and its notifications show again
        row(act, 4).performClick();
        assertFalse(ComponentToggler.getInstance(app).getLockedApps().contains("com.alpha.tap"));
        assertFalse(NotifAppDb.getInstance(app).getEnabledPackages().contains("com.alpha.tap"));
    }

    @Test
    public void withAccessibilityChosenLeavingRefreshesItOrFallsBackToPolling() throws Exception {
        ApplistAct act = open("com.alpha.acc", "com.bravo.acc");
        row(act, 4).performClick();
        // Accessibility is chosen, and this package's AccessServ is listed as enabled in secure
        // settings, so pausing must use it instead of polling.
        prefs.edit().putBoolean("isAccess", true).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.services.AccessServ");
        controller.pause();
        // With accessibility in use, only the change broadcast goes out and no service is started.
        assertEquals(ImageUtils.ACTION_APP_LOCKED_CHANGED,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // the service was turned off meanwhile: back to the polling service
        controller.resume();
        // An empty setting means no accessibility service is enabled. Pausing must then clear
        // isAccess, which is read with a default of true so the value must really be false, and
        // start CurrentAppDetectServ.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        controller.pause();
        assertFalse(prefs.getBoolean("isAccess", true));
        assertEquals(CurrentAppDetectServ.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aSectionHeaderLocksThenUnlocksItsSection() throws Exception {
        ApplistAct act = open("com.alpha.sect", "com.bravo.sect");

        // Row 3 is the apps header. With neither app locked, its click locks both.
        row(act, 3).performClick();
        // Section writes go through AsyncTask.execute, so they are drained before the store is
        // read.
        drainStoreWrites();
        assertTrue(ComponentToggler.getInstance(app).getLockedApps().contains("com.alpha.sect"));
        assertTrue(ComponentToggler.getInstance(app).getLockedApps().contains("com.bravo.sect"));
        // The adapter item must be updated too, not only the store.
        assertTrue(adapter(act).getItem(5).locked);

        // all locked: the header unlocks the section, and its apps' notifications show again
        row(act, 3).performClick();
        drainStoreWrites();
        assertFalse(ComponentToggler.getInstance(app).getLockedApps().contains("com.alpha.sect"));
        assertFalse(ComponentToggler.getInstance(app).getLockedApps().contains("com.bravo.sect"));
        assertFalse(NotifAppDb.getInstance(app).getEnabledPackages().contains("com.alpha.sect"));
    }

    @Test
    public void lockedAppsHaveTheirNotificationsHidden() throws Exception {
        ApplistAct act = open("com.alpha.notif", "com.bravo.notif");
        // Both locking paths are used, so each of them must lead to hidden notifications.
        row(act, 4).performClick();
        // Alpha locked by its row, Bravo by the section
        row(act, 3).performClick();
        drainStoreWrites();

        // The listener is created and bound as the system would do it, then given one notification
        // per package through the shared helpers.
        NotificationListnerServicee listener = Robolectric.buildService(NotificationListnerServicee.class,
                new Intent(NotificationListenerService.SERVICE_INTERFACE)).create().bind().get();
        post(listener, "com.alpha.notif", 1);
        post(listener, "com.bravo.notif", 2);
        post(listener, "com.other.notif", 3);
        assertEquals(0, activeFrom(listener, "com.alpha.notif"));
        assertEquals(0, activeFrom(listener, "com.bravo.notif"));
        // Only the unlocked package keeps its notification, and the notification manager must hold
        // just that one.
        assertEquals(1, activeFrom(listener, "com.other.notif"));
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void quickUnlockAllStopsDetectionUntilLockedAgain() throws Exception {
        ApplistAct act = open("com.alpha.quick", "com.bravo.quick");
        // An app is locked first so quick unlock has something to suspend.
        row(act, 4).performClick();
        act.onOptionsItemSelected(new RoboMenuItem(R.id.action_unlock));

        assertTrue(prefs.getBoolean("isQuickUnlocked", false));
        assertEquals(View.VISIBLE, act.findViewById(R.id.llDisabled).getVisibility());
        // Pausing while quick-unlocked must not start detection. startApplock is read with a
        // default of true so a missing value fails, and the stop broadcast must come first.
        controller.pause();
        assertFalse(prefs.getBoolean("startApplock", true));
        assertEquals(ImageUtils.ACTION_STOP_DETECTION,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        controller.resume();

        // The enable button re-arms locking. Idling for one second runs its delayed work before
        // the flag and panel are checked.
        act.findViewById(R.id.btnEnable).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(prefs.getBoolean("isQuickUnlocked", true));
        assertEquals(View.GONE, act.findViewById(R.id.llDisabled).getVisibility());
    }

    @Test
    public void theWifiRowAndTheConnectivityHeaderSetThePrefs() throws Exception {
        ApplistAct act = open("com.alpha.wifi", "com.bravo.wifi");
        // Row 1 is Wi-Fi. Locking it sets wifiLock, must not add a "wifi" entry to NotifAppDb's
        // enabled packages, and leaves Bluetooth unlocked.
        row(act, 1).performClick();
        assertTrue(prefs.getBoolean("wifiLock", false));
        assertFalse(NotifAppDb.getInstance(app).getEnabledPackages().contains("wifi"));
        assertFalse(prefs.getBoolean("btLock", false));

        // not all locked yet: the header locks both
        row(act, 0).performClick();
        assertTrue(prefs.getBoolean("btLock", false));
        // Both are now locked, so a second header click unlocks both. The reads use a default of
        // true, so false must really be stored.
        row(act, 0).performClick();
        assertFalse(prefs.getBoolean("wifiLock", true));
        assertFalse(prefs.getBoolean("btLock", true));
    }

    @Test
    public void firstRunShowsThePasswordUntilOk() {
        // Without isShownPassword, the list opens a dialog showing the stored passcode. Its OK
        // button must record that the password was shown.
        prefs.edit().putString("passcode", "4321").commit();
        Robolectric.buildActivity(ApplistAct.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("4321", ((TextView) dialog.findViewById(R.id.tvPassword1_)).getText().toString());
        dialog.findViewById(R.id.rlOk).performClick();
        assertTrue(prefs.getBoolean("isShownPassword", false));
    }

    @Test
    public void withoutUsageAccessItAsksAndShowsTheHint() {
        prefs.edit().putBoolean("isShownPassword", true).commit();
        // A settings activity answering ACTION_USAGE_ACCESS_SETTINGS is registered so the request
        // has an activity to start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.settings", "com.android.settings.Usage"));
        IntentFilter usageSettings = new IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        usageSettings.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.android.settings", "com.android.settings.Usage"), usageSettings);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Usage access is denied through app ops before the activity is built.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ApplistAct act = Robolectric.buildActivity(ApplistAct.class).setup().get();
        // Idling a full second also runs delayed posts before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The positive button must open the usage access settings and start UsageDemoServ with
        // showIcon true.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());
        Intent hint = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UsageDemoServ.class.getName(), hint.getComponent().getClassName());
        assertTrue(hint.getBooleanExtra("showIcon", false));

        // Running the hint service once must show a toast whose custom view has the app icon
        // visible and text naming the app.
        Robolectric.buildService(UsageDemoServ.class, hint).create().startCommand(0, 1);
        View shown = ShadowToast.getLatestToast().getView();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.ivAppIcon).getVisibility());
        assertTrue(((TextView) shown.findViewById(R.id.tvHint)).getText().toString().contains(app.getString(R.string.app_name)));

        // granted: no question
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(bellatro.lockapps.VaultDialogs.hasUsageAccess(app));
    }
}
