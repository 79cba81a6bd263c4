/*
 * Drives the advanced settings screens through Robolectric and checks the preferences, component
 * states and device-admin requests their switches leave behind. The hide switch must toggle both
 * AppUtils.skipSourceDelete and the "doCopy" preference. The icon screen is reached through the
 * intent the settings row starts, and it must leave exactly one launcher alias enabled. The
 * uninstall protection screen must show a disclosure dialog and then an ACTION_ADD_DEVICE_ADMIN
 * request before the "uninstall" preference is set. Each test builds its own activity, so tests
 * share only what the app keeps in preferences and statics.
 */
package vault.alarmlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.device.Administator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The advanced settings, the icon switch and uninstall protection by device admin. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest {
    /**
     * Launcher alias class names in tile order. Index i here is compared with the clicked tile
     * flIcon i, so the order must match the tiles on the icon screen.
     */
    private static final String[] ALIASES = {"ClockActivityMain", "ClockActivity2", "ClockActivity3",
            "ClockActivityNews", "ClockActivityWeather", "ClockActivityAudio"};

    @Test
    public void hideSwitchSetsWhetherOriginalsAreKept() {
        AdvSetAct advanced = Robolectric.buildActivity(AdvSetAct.class).setup().get();
        advanced.findViewById(R.id.rlHide).performClick();
        assertTrue(AppUtils.skipSourceDelete);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(advanced).getBoolean("doCopy", false));
        // The first click turned the option on. This second click must turn the static flag off
        // again, which shows the row toggles rather than only setting it.
        advanced.findViewById(R.id.rlHide).performClick();
        assertFalse(AppUtils.skipSourceDelete);
    }

    @Test
    public void iconSwitchEnablesOneAliasAndDisablesTheRest() {
        AdvSetAct advanced = Robolectric.buildActivity(AdvSetAct.class).setup().get();
        advanced.findViewById(R.id.rl_icon).performClick();
        // The icon screen is built from the very intent the settings row started, so any extras it
        // carries reach ReplaceAppIcAct.
        Intent intent = shadowOf(advanced).getNextStartedActivity();
        ReplaceAppIcAct icons = Robolectric.buildActivity(ReplaceAppIcAct.class, intent).setup().get();
        // With nothing chosen yet, the first tile carries the tick.
        assertEquals(View.VISIBLE, icons.findViewById(R.id.ivTick0).getVisibility());
        PackageManager pm = icons.getPackageManager();
        // Tile 3 and then tile 1 are chosen, so the check runs once after leaving the default and
        // again after a second change. For chosen 3, ClockActivityNews must be enabled and all the
        // others not.
        for (int chosen : new int[]{3, 1}) {
            icons.findViewById(new int[]{R.id.flIcon0, R.id.flIcon1, R.id.flIcon2, R.id.flIcon3}[chosen]).performClick();
            for (int i = 0; i < ALIASES.length; i++) {
                int state = pm.getComponentEnabledSetting(new ComponentName(icons, "vault.alarmlock." + ALIASES[i]));
                if (i == chosen) {
                    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state);
                } else {
                    // Other aliases only need to be not enabled. Alias 0 must report
                    // COMPONENT_ENABLED_STATE_DISABLED itself rather than a default state.
                    assertTrue(state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            && (i != 0 || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED));
                }
            }
        }
        // The launcher finds the chosen alias only.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(icons.getPackageName());
        // The last choice was tile 1, so ClockActivity2 must be the only launcher entry left.
        assertEquals("vault.alarmlock.ClockActivity2", pm.queryIntentActivities(launcher, 0).get(0).activityInfo.name);
        assertEquals(1, pm.queryIntentActivities(launcher, 0).size());
    }

    @Test
    public void deviceAdminIsAskedForAndRemoved() {
        Application app = RuntimeEnvironment.getApplication();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, Administator.class);
        UninstallProtAct protection = Robolectric.buildActivity(UninstallProtAct.class).setup().get();

        // The row click first opens a disclosure dialog. Only its positive button leads to the
        // admin request, and idling the looper runs the work that button posts.
        protection.findViewById(R.id.rlStart).performClick();
        AlertDialog disclosure = (AlertDialog) ShadowDialog.getLatestDialog();
        disclosure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(protection).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // The admin is marked active before RESULT_OK is delivered, matching a granted request.
        // After that the screen must store "uninstall" as true.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(protection).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("uninstall", false));

        // A second click with the admin active removes it and clears the preference. The read uses
        // a default of true, so the check passes only if false is actually stored, not merely
        // absent.
        protection.findViewById(R.id.rlStart).performClick();
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("uninstall", true));
    }

    @Test
    public void refusedAdminUnchecksTheSwitch() {
        UninstallProtAct protection = Robolectric.buildActivity(UninstallProtAct.class).setup().get();
        protection.findViewById(R.id.rlStart).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(protection).getNextStartedActivityForResult().intent;
        // A cancelled admin request must leave the toggle unchecked.
        shadowOf(protection).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(((android.widget.Checkable) protection.findViewById(R.id.uninstall_toggle)).isChecked());
    }
}
