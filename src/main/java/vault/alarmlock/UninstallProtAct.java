/*
 * Settings screen with one switch that turns uninstall protection on or off by adding or removing
 * this app's device administrator; the switch starts from whether that administrator is already
 * active. Turning it on shows a disclosure dialog, and agreeing opens the system device-admin
 * request, whose result is handled in onActivityResult. Turning it off removes the administrator
 * at once. Each change is saved under the "uninstall" preference. When the screen stops, a
 * one-second timer may close this screen together with SettingAct and MainAct.
 */
package vault.alarmlock;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.device.Administator;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.swipebacklayout.SwipeBackActivity;
import com.swipebacklayout.SwipeBackLayout;
import bellatro.lockapps.ImageUtils;

import java.util.Timer;
import java.util.TimerTask;

public class UninstallProtAct extends SwipeBackActivity implements CompoundButton.OnCheckedChangeListener {
    DevicePolicyManager devicePolicyManager;
    SwitchCompat uninstallToggle;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    ComponentName adminComponent;
    PowerManager powerManager;
    /**
     * Set just before the system admin request opens and cleared in onStart, so the onStop check
     * does not take that system screen for another app and close everything.
     */
    boolean adminRequested;
    TelephonyManager telephonyManager;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_admin_protection);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();


        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, Administator.class);
        // A missing DevicePolicyManager counts as inactive, which leaves the switch off.
        boolean active = devicePolicyManager != null && devicePolicyManager.isAdminActive(adminComponent);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        uninstallToggle = (SwitchCompat) findViewById(R.id.uninstall_toggle);
        // The initial state is set before the listener is attached, so setting it does not open
        // the dialog or write the preference.
        uninstallToggle.setChecked(active);
        uninstallToggle.setOnCheckedChangeListener(this);
        findViewById(R.id.rlStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row flips the switch, which then runs onCheckedChanged just as a
                // direct tap would.
                uninstallToggle.setChecked(!uninstallToggle.isChecked());
            }
        });

        TextView description = (TextView) findViewById(R.id.textView4);

        description.setTypeface(AppUtils.typeface);
    }

    @Override
    protected void onDestroy() {
        if (null != adView) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code 1 must match the case in onActivityResult.
     */
    private void requestDeviceAdmin() {
        adminRequested = true;
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.admin_policy));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        switch (requestCode) {
            case 1:
                try {
                    if (resultCode == RESULT_OK) {
                        // Hides SettingAct's notice only when that screen and its view exist; any
                        // exception thrown in this block is caught and ignored.
                        if (SettingAct.instance != null && SettingAct.instance.necessaryText != null)
                            SettingAct.instance.necessaryText.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(UninstallProtAct.this, "without permission App protection not gonna work", Toast.LENGTH_LONG).show();
                        // Unchecking runs onCheckedChanged with false, which stores false and
                        // calls removeActiveAdmin.
                        uninstallToggle.setChecked(false);
                    }
                } catch (Exception e) {
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, dataIntent);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.uninstall_toggle:
                // Stored before the dialog is answered; if the user cancels, the switch is
                // unchecked and false is stored again.
                prefsEditor.putBoolean("uninstall", isChecked);
                if (isChecked) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(UninstallProtAct.this, R.style.MyAlertDialogRadio);
                    builder.setTitle("Disclosure");
                    builder.setMessage("To prevent Clock being uninstalled, Clock needs " +
                            "Device Administrator Permission and Clock never use any " +
                            "other Device Administrator permission except uninstallation " +
                            "prevention.\n\n" +
                            "You can disable Device Administrator Permission for " +
                            "this app anytime. You can go to Settings->Security->Device " +
                            "administrators Or Turn off Switch from this app.");
                    // dismiss() here does not fire the cancel listener below, so the switch stays
                    // on while the admin request is open.
                    builder.setPositiveButton("I AGREE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            requestDeviceAdmin();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            uninstallToggle.setChecked(false);
                        }
                    });
                    builder.create().show();
                } else {
                    // Runs whenever the switch turns off, including after a refused or cancelled
                    // request; the try block ignores the exception when SettingAct.instance is
                    // null.
                    devicePolicyManager.removeActiveAdmin(adminComponent);
                    try {
                        if (SettingAct.instance.necessaryText != null)
                            SettingAct.instance.necessaryText.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
                break;

            default:
                break;
        }
        // commit writes the edit synchronously before the method returns.
        prefsEditor.commit();
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Coming back from the full-screen system admin screen starts this activity again, so the
        // flag is cleared and later stops are checked once more.
        adminRequested = false;
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (adView != null) {
            adView.pause();
        }
        if (telephonyManager != null) {
            // After a second, close the app's screens if a call is active or another app is in front
            // (unless the admin request is pending), and also when the screen is no longer interactive.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The timer runs this once; cancelling it lets its thread end after the check.
                    timer.cancel();
                    try {
                        // An exception, for example from a null SettingAct.instance or
                        // MainAct.activityContext, skips the rest of this block, including the
                        // screen-off check.
                        if ((ImageUtils.isInCall(telephonyManager) || (!ImageUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName()))) && !adminRequested) {
                            finish();
                            SettingAct.instance.finish();
                            MainAct.activityContext.finish();
                        }
                        // This check ignores adminRequested, so turning the screen off during the
                        // admin request still closes the screens.
                        if (!ImageUtils.isScreenOn(powerManager)) {
                            SettingAct.instance.finish();
                            MainAct.activityContext.finish();
                            finish();
                        }
                    } catch (Exception e) {
                    }
                }
            };
            // Fires once after 1000 ms on the timer's own thread rather than the main thread.
            timer.schedule(task, 1000L);
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Replaces the default exit transition with anim_exit each time the screen pauses.
        overridePendingTransition(0, R.anim.anim_exit);
        super.onPause();
    }
}
