package com.ixranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.services.CurrentAppDetectServ;
import com.services.NewAppServ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.ComponentToggler;
import bellatro.lockapps.ImageUtils;
import vault.alarmlock.NewAppDialogActivity;
import vault.alarmlock.R;

@RunWith(RobolectricTestRunner.class)
public class LockReceiversTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private Intent added(String pkg, boolean replacing) {
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing);
    }

    @Test
    public void newPackageIsOfferedForLockingWhenInstaLockIsOn() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(app.getPackageManager()).installPackage(game);
        new NewAppRec().onReceive(app, added("com.example.game", false));
        assertNull(shadowOf(app).getNextStartedService());

        prefs.edit().putBoolean("instaLock", true).commit();
        new NewAppRec().onReceive(app, added("com.example.game", true));
        assertNull(shadowOf(app).getNextStartedService());
        new NewAppRec().onReceive(app, added("com.example.game", false));
        Intent offer = shadowOf(app).getNextStartedService();
        assertEquals(NewAppServ.class.getName(), offer.getComponent().getClassName());

        // no overlay permission: the offer is a dialog screen; a restart after the process is
        // killed gets the offer again, not a null intent
        assertEquals(Service.START_REDELIVER_INTENT, Robolectric.buildService(NewAppServ.class, offer).create().get().onStartCommand(offer, 0, 1));
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.game", dialog.getStringExtra("packName"));
        NewAppDialogActivity screen = Robolectric.buildActivity(NewAppDialogActivity.class, dialog).setup().get();
        assertEquals("Lock Game?", ((TextView) screen.findViewById(R.id.tvAppName)).getText().toString());
        screen.findViewById(R.id.rlLock).performClick();
        assertTrue(ComponentToggler.getInstance(app).getLockedApps().contains("com.example.game"));
        assertEquals(ImageUtils.ACTION_RELOAD_LOCKED_APPS, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bootRestartsDetectionUnlessTurnedOffOrLeftToAccessibilityAndEndsAFreeze() {
        prefs.edit().putBoolean("isFrozen", true).putBoolean("startApplock", false).commit();
        new ClockBootRec().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(prefs.getBoolean("isFrozen", true));
        assertEquals(CurrentAppDetectServ.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        prefs.edit().putBoolean("startApplock", false).commit();
        new ClockBootRec().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        prefs.edit().putBoolean("startApplock", true).putBoolean("isAccess", true).commit();
        new ClockBootRec().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void endOfFreezeTurnsTheLockBackOn() {
        prefs.edit().putBoolean("isFrozen", true).putBoolean("startApplock", false).commit();
        new ApplockAlarmReciever().onReceive(app, new Intent());
        assertFalse(prefs.getBoolean("isFrozen", true));
        assertTrue(prefs.getBoolean("startApplock", false));
        assertEquals(CurrentAppDetectServ.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ImageUtils.ACTION_RELOAD_LOCKED_APPS, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
