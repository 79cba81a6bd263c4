/*
 * Tests the app-lock flow under Robolectric. Usage-stats polling or accessibility window events
 * detect a package marked locked and start a lock screen, the right digit code dismisses it, and
 * relock rules decide when it comes back. setUp registers a home activity and stores lock states
 * through ComponentToggler, and the helpers inject foreground events, type codes and take started
 * activities. Polling tests cancel the service's timer and call its poll task by hand, so each
 * call is one predictable poll.
 */
package com.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.fingerprint.FingerprintManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

import app.db.ComponentToggler;
import bellatro.lockapps.ImageUtils;
import vault.alarmlock.FPHelperAct;
import vault.alarmlock.LockAct;
import vault.alarmlock.R;

@RunWith(RobolectricTestRunner.class)
public class LockDetectionTest {

    /**
     * setUp stores this package with lock state 1 and com.example.open with 0, and the tests
     * expect a lock screen only for state 1.
     */
    private static final String LOCKED = "com.example.chat";
    private static final String HOME = "com.example.launcher";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ComponentName home = new ComponentName(HOME, HOME + ".Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        // The MAIN filter with HOME and DEFAULT categories lets this activity resolve as the
        // launcher, so bringing HOME to the front acts as going home.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        ComponentToggler.getInstance(app).setLockState(LOCKED, 1);
        ComponentToggler.getInstance(app).setLockState("com.example.open", 0);
    }

    private void toFront(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Each call adds a MOVE_TO_FOREGROUND event dated 100 ms before now, and the next poll
        // reads it as the foreground package.
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg)
                .setTimeStamp(System.currentTimeMillis() - 100).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    private Intent nextActivity() {
        // Returns and removes the oldest started activity intent, or null if none is left, so each
        // assertion uses up one launch.
        return shadowOf(app).getNextStartedActivity();
    }

    private void enter(View root, String code) {
        // The array is indexed by character value, so '1' - '0' = 1 picks btn1 and "1010" clicks
        // btn1, btn0, btn1, btn0 and then OK. Any non-digit character would index outside the
        // array.
        int[] digits = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        for (char c : code.toCharArray()) {
            root.findViewById(digits[c - '0']).performClick();
        }
        root.findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void lockedAppInFrontOpensTheLockThroughPollingUntilUnlockedThenRelocksAfterHome() {
        ServiceController<CurrentAppDetectServ> controller = Robolectric.buildService(CurrentAppDetectServ.class).create();
        CurrentAppDetectServ service = controller.get();
        service.pollTimer.cancel(); // the test runs the 250 ms poll itself
        // The service is only created, not started, so the notification checked here must come
        // from its creation.
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);
        toFront("com.example.open");
        // A state-0 package in front must launch nothing.
        service.pollTask.run();
        assertNull(nextActivity());

        toFront(LOCKED);
        service.pollTask.run();
        Intent lock = nextActivity();
        assertEquals(LockAct.class.getName(), lock.getComponent().getClassName());
        assertEquals(LOCKED, lock.getStringExtra("packageName"));
        // The polling path sends fromAccess false, while the accessibility test expects true.
        assertFalse(lock.getBooleanExtra("fromAccess", true));

        LockAct lockAct = Robolectric.buildActivity(LockAct.class, lock).setup().get();
        // "1010" is the code these tests expect to be accepted; the overlay test shows that "1111"
        // is rejected.
        enter(lockAct.findViewById(android.R.id.content), "1010");
        assertTrue(lockAct.isFinishing());
        // Idling runs work the unlock posted to the main looper. After that, the same package
        // still in front must not relaunch the lock.
        ShadowLooper.idleMainLooper();
        service.pollTask.run();
        assertNull(nextActivity());

        // "immediately" (default): back home locks it again
        toFront(HOME);
        service.pollTask.run();
        toFront(LOCKED);
        service.pollTask.run();
        assertEquals(LockAct.class.getName(), nextActivity().getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void afterScreenOffPolicyHomeKeepsTheAppOpenAndScreenOffLocksIt() {
        // With "immediately" false, going home no longer relocks; only a screen-off poll does.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("immediately", false).commit();
        CurrentAppDetectServ service = Robolectric.buildService(CurrentAppDetectServ.class).create().get();
        service.pollTimer.cancel();
        // ACTION_REMOVE_APP with packName marks the package unlocked for the service, and idling
        // the looper delivers it to the receiver.
        app.sendBroadcast(new Intent(ImageUtils.ACTION_REMOVE_APP).putExtra("packName", LOCKED));
        ShadowLooper.idleMainLooper();
        toFront(HOME);
        service.pollTask.run();
        toFront(LOCKED);
        service.pollTask.run();
        assertNull(nextActivity());

        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // A poll while the screen is off, then one after it turns on, stands for a screen-off
        // cycle that relocks under this policy.
        shadowOf(pm).setIsInteractive(false);
        service.pollTask.run();
        shadowOf(pm).setIsInteractive(true);
        service.pollTask.run();
        assertEquals(LockAct.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void lockedAppWindowOpensTheLockThroughAccessibility() {
        ServiceController<AccessServ> controller = Robolectric.buildService(AccessServ.class).create();
        AccessServ service = controller.get();
        // Calling onServiceConnected directly sets the isAccess preference checked next.
        service.onServiceConnected();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isAccess", false));
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(LOCKED);
        service.onAccessibilityEvent(event);
        Intent lock = nextActivity();
        assertEquals(LockAct.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("fromAccess", false));

        LockAct lockAct = Robolectric.buildActivity(LockAct.class, lock).setup().get();
        enter(lockAct.findViewById(android.R.id.content), "1010");
        // A correct code from the accessibility path removes the package from the static
        // AccessServ.apps set.
        assertFalse(AccessServ.apps.contains(LOCKED));

        // relock on the home screen; the app's lock list reloads on the list-changed broadcast
        event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(HOME);
        service.onAccessibilityEvent(event);
        // A window change to the home package puts the unlocked package back in the set.
        assertTrue(AccessServ.apps.contains(LOCKED));
        ComponentToggler.getInstance(app).setLockState("com.example.open", 1);
        // The refresh broadcast reloads the set from ComponentToggler, so the package just
        // switched to state 1 appears.
        app.sendBroadcast(new Intent(ImageUtils.REFRESH_ACCESSIBILITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(AccessServ.apps.contains("com.example.open"));

        // turned off in the system settings: polling takes over
        shadowOf(app).clearStartedServices();
        controller.destroy();
        // Destroying the accessibility service clears isAccess, starts polling instead and
        // unregisters its lock-list receiver.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isAccess", true));
        assertEquals(CurrentAppDetectServ.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ImageUtils.ACTION_APP_LOCKED_CHANGED)).isEmpty());
    }

    @Test
    public void withOverlayTheLockIsDrawnOverTheAppAndFingerprintHasItsOwnScreen() {
        // With overlay permission, LockLauncher starts LockService to draw the lock instead of
        // starting LockAct.
        ShadowSettings.setCanDrawOverlays(true);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        bellatro.lockapps.LockLauncher.launch(app, prefs, LOCKED, false, false, false);
        Intent overlay = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), overlay.getComponent().getClassName());

        // startCommand delivers the launch intent, and the test expects that to set
        // CurrentAppDetectServ.running.
        ServiceController<LockService> controller = Robolectric.buildService(LockService.class, overlay).create().startCommand(0, 1);
        assertTrue(CurrentAppDetectServ.running);
        View root = ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).getRootView();
        enter(root, "1111");
        // A wrong code leaves the dialog open; the correct one makes the service stop itself.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        enter(root, "1010");
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertFalse(CurrentAppDetectServ.running);

        FingerprintManager fm = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager shadowFm = Shadow.extract(fm);
        shadowFm.setIsHardwareDetected(true);
        shadowFm.setHasEnrolledFingerprints(true);
        bellatro.lockapps.LockLauncher.launch(app, prefs, LOCKED, false, false, false);
        // Fingerprint hardware and enrolled prints alone are not enough: with isFinger unset, the
        // overlay service is still used.
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        prefs.edit().putBoolean("isFinger", true).commit();
        bellatro.lockapps.LockLauncher.launch(app, prefs, LOCKED, false, false, false);
        Intent fp = nextActivity();
        assertEquals(FPHelperAct.class.getName(), fp.getComponent().getClassName());
        FPHelperAct helper = Robolectric.buildActivity(FPHelperAct.class, fp).setup().get();
        // A successful scan finishes the helper and broadcasts ACTION_REMOVE_APP for the package.
        shadowFm.authenticationSucceeds();
        assertTrue(helper.isFinishing());
        Intent removed = null;
        // The loop keeps the last matching broadcast, so an earlier one does not hide the one from
        // the fingerprint screen.
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            if (ImageUtils.ACTION_REMOVE_APP.equals(b.getAction())) removed = b;
        }
        assertEquals(LOCKED, removed.getStringExtra("packName"));
    }

    @Test
    public void killedDetectionAsksToBeRestartedAndLetsGoOfItsReceiver() {
        ServiceController<CurrentAppDetectServ> controller = Robolectric.buildService(CurrentAppDetectServ.class).create();
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(ImageUtils.ACTION_REMOVE_APP)).isEmpty());
        controller.destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ImageUtils.ACTION_REMOVE_APP)).isEmpty());
        // After destroy, the newest broadcast must be the restart request.
        Intent restart = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("blueclock.unstoppable.service", restart.getAction());
        // Passing that intent to RestartDetectRec starts the detection service again.
        new com.ixranix.RestartDetectRec().onReceive(app, restart);
        assertEquals(CurrentAppDetectServ.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
