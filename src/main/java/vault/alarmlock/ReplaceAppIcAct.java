/*
 * Lets the user choose which of six launcher components in the vault.alarmlock package is enabled.
 * onCreate reads the current choice from the cmpName preference and ticks its tile. Each tap
 * disables the current component, enables the tapped one and stores its name back in cmpName. The
 * screen also has a face-down accelerometer action and a one-second check after stopping. That
 * check closes the settings screens and MainAct when a call is active, another package is in front
 * or the screen is off.
 */
package vault.alarmlock;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.swipebacklayout.SwipeBackActivity;
import com.swipebacklayout.SwipeBackLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import bellatro.lockapps.ImageUtils;

public class ReplaceAppIcAct extends SwipeBackActivity implements View.OnClickListener {

    List<String> selectedItems = new ArrayList<>();
    ImageView tick0, tick1, tick2, tick3, tick4, tick5;
    FrameLayout iconLayout0, iconLayout1, iconLayout2, iconLayout3, iconLayout4, iconLayout5;
    /**
     * Loaded from the selectedPos preference only when faceDown is on. 0 opens the home screen, 1
     * launches the saved package and 2 opens the saved URL.
     */
    public int selectedPos;
    TelephonyManager telephonyManager;
    PowerManager powerManager;
    /**
     * Latches after the first face-down reading so the action runs at most once while this screen
     * lives. It is never reset here.
     */
    boolean triggered;
    SensorManager sensorManager;
    Sensor sensor;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * componentName holds the fully qualified class name this screen treats as the enabled
     * launcher entry. url is filled only when the face-down action opens a link.
     */
    String url, componentName;
    public static String encodedKey = "g.gaglgagrgmglgogcgkg";

    private SensorEventListener sensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int acc) {
        }

        public void onSensorChanged(SensorEvent event) {
            try {
                float z = event.values[SensorManager.DATA_Z];
                // device lying face down
                if (!(z > 9 && z < 10) && (z > -10 && z < -9)) {
                    if (!triggered) {
                        // Latching before the action means an action that throws inside the
                        // swallowing catch is not retried.
                        triggered = true;
                        if (selectedPos == 1) {
                            String packageName = prefs.getString("Package_Name", null);
                            AppUtils.launchApp(getApplicationContext(), getPackageManager(), packageName);
                        }
                        if (selectedPos == 2) {
                            url = prefs.getString("URL_Name", null);
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            startActivity(intent);
                        }
                        if (selectedPos == 0) {
                            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                            mainIntent.addCategory(Intent.CATEGORY_HOME);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mainIntent);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_change_icon);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        // Falls back to ClockActivityMain when cmpName has never been written.
        componentName = prefs.getString("cmpName", "vault.alarmlock.ClockActivityMain");

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        iconLayout0 = (FrameLayout) findViewById(R.id.flIcon0);
        iconLayout1 = (FrameLayout) findViewById(R.id.flIcon1);
        iconLayout2 = (FrameLayout) findViewById(R.id.flIcon2);
        iconLayout3 = (FrameLayout) findViewById(R.id.flIcon3);
        iconLayout4 = (FrameLayout) findViewById(R.id.flIcon4);
        iconLayout5 = (FrameLayout) findViewById(R.id.flIcon5);

        tick0 = (ImageView) findViewById(R.id.ivTick0);
        tick1 = (ImageView) findViewById(R.id.ivTick1);
        tick2 = (ImageView) findViewById(R.id.ivTick2);
        tick3 = (ImageView) findViewById(R.id.ivTick3);
        tick4 = (ImageView) findViewById(R.id.ivTick4);
        tick5 = (ImageView) findViewById(R.id.ivTick5);

        iconLayout0.setOnClickListener(this);
        iconLayout1.setOnClickListener(this);
        iconLayout2.setOnClickListener(this);
        iconLayout3.setOnClickListener(this);
        iconLayout4.setOnClickListener(this);
        iconLayout5.setOnClickListener(this);


        // Ticks the tile that matches the stored name. An unrecognised name goes to default and
        // leaves the ticks as the layout defines them.
        switch (componentName) {
            case "vault.alarmlock.ClockActivityMain":
                tick0.setVisibility(View.VISIBLE);
                tick1.setVisibility(View.GONE);
                tick2.setVisibility(View.GONE);
                tick3.setVisibility(View.GONE);
                tick4.setVisibility(View.GONE);
                tick5.setVisibility(View.GONE);
                break;

            case "vault.alarmlock.ClockActivity2":
                tick0.setVisibility(View.GONE);
                tick1.setVisibility(View.VISIBLE);
                tick2.setVisibility(View.GONE);
                tick3.setVisibility(View.GONE);
                tick4.setVisibility(View.GONE);
                tick5.setVisibility(View.GONE);
                break;

            case "vault.alarmlock.ClockActivity3":
                tick0.setVisibility(View.GONE);
                tick1.setVisibility(View.GONE);
                tick2.setVisibility(View.VISIBLE);
                tick3.setVisibility(View.GONE);
                tick4.setVisibility(View.GONE);
                tick5.setVisibility(View.GONE);
                break;

            case "vault.alarmlock.ClockActivityNews":
                tick0.setVisibility(View.GONE);
                tick1.setVisibility(View.GONE);
                tick2.setVisibility(View.GONE);
                tick3.setVisibility(View.VISIBLE);
                tick4.setVisibility(View.GONE);
                tick5.setVisibility(View.GONE);
                break;
            case "vault.alarmlock.ClockActivityWeather":
                tick0.setVisibility(View.GONE);
                tick1.setVisibility(View.GONE);
                tick2.setVisibility(View.GONE);
                tick3.setVisibility(View.GONE);
                tick4.setVisibility(View.VISIBLE);
                tick5.setVisibility(View.GONE);
                break;

            case "vault.alarmlock.ClockActivityAudio":
                tick0.setVisibility(View.GONE);
                tick1.setVisibility(View.GONE);
                tick2.setVisibility(View.GONE);
                tick3.setVisibility(View.GONE);
                tick4.setVisibility(View.GONE);
                tick5.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

        TextView tvNotes = (TextView) findViewById(R.id.tvNotes);
        tvNotes.setTypeface(AppUtils.typeface);

        try {
            boolean isEnabled = prefs.getBoolean("faceDown", false);
            if (isEnabled) {
                selectedPos = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                // get(0) throws when no accelerometer is reported, and the catch then leaves the
                // feature off.
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Disables before enabling. Tapping the tile that is already chosen disables its component
        // and then enables it again, so it ends up enabled. DONT_KILL_APP keeps the process
        // running through both changes.
        getPackageManager().setComponentEnabledSetting(
                new ComponentName("vault.alarmlock", componentName),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        if (selectedItems != null) {
            selectedItems.clear();
        }
        // Maps each tile to one class: flIcon0 to ClockActivityMain, then flIcon1 to
        // ClockActivity2, flIcon2 to ClockActivity3, flIcon3 to ClockActivityNews, flIcon4 to
        // ClockActivityWeather and flIcon5 to ClockActivityAudio. Any other view id leaves
        // componentName unchanged, so the old component is simply enabled again.
        switch (v.getId()) {
            case R.id.flIcon0:
                tick0.setVisibility(View.VISIBLE);
                tick1.setVisibility(View.GONE);
                tick2.setVisibility(View.GONE);
                tick3.setVisibility(View.GONE);
                tick4.setVisibility(View.GONE);
                tick5.setVisibility(View.GONE);
                componentName = "vault.alarmlock.ClockActivityMain";
                break;
            case R.id.flIcon1:
                tick0.setVisibility(View.GONE);
                tick1.setVisibility(View.VISIBLE);
                tick2.setVisibility(View.GONE);
                tick3.setVisibility(View.GONE);
                tick4.setVisibility(View.GONE);
                tick5.setVisibility(View.GONE);
                componentName = "vault.alarmlock.ClockActivity2";
                break;
            case R.id.flIcon2:
                tick0.setVisibility(View.GONE);
                tick1.setVisibility(View.GONE);
                tick2.setVisibility(View.VISIBLE);
                tick3.setVisibility(View.GONE);
                tick4.setVisibility(View.GONE);
                tick5.setVisibility(View.GONE);
                componentName = "vault.alarmlock.ClockActivity3";
                break;
            case R.id.flIcon3:
                tick0.setVisibility(View.GONE);
                tick1.setVisibility(View.GONE);
                tick2.setVisibility(View.GONE);
                tick3.setVisibility(View.VISIBLE);
                tick4.setVisibility(View.GONE);
                tick5.setVisibility(View.GONE);
                componentName = "vault.alarmlock.ClockActivityNews";
                break;
            case R.id.flIcon4:
                tick0.setVisibility(View.GONE);
                tick1.setVisibility(View.GONE);
                tick2.setVisibility(View.GONE);
                tick3.setVisibility(View.GONE);
                tick4.setVisibility(View.VISIBLE);
                tick5.setVisibility(View.GONE);
                componentName = "vault.alarmlock.ClockActivityWeather";
                break;

            case R.id.flIcon5:
                tick0.setVisibility(View.GONE);
                tick1.setVisibility(View.GONE);
                tick2.setVisibility(View.GONE);
                tick3.setVisibility(View.GONE);
                tick4.setVisibility(View.GONE);
                tick5.setVisibility(View.VISIBLE);
                componentName = "vault.alarmlock.ClockActivityAudio";
                break;
        }
        // The enable happens before the preference write, so cmpName records the component that
        // this tap enabled.
        getPackageManager().setComponentEnabledSetting(
                new ComponentName("vault.alarmlock", componentName),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        Toast.makeText(getApplicationContext(), "App Icon Changed. Please read 'Note'", Toast.LENGTH_SHORT).show();
        prefsEditor.putString("cmpName", componentName);
        // commit writes synchronously, so the next onCreate reads the new name.
        prefsEditor.commit();
        return;
    }

    @Override
    protected void onPause() {
        // Sets anim_exit as the exit animation on every pause.
        overridePendingTransition(0, R.anim.anim_exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // Registers again only when onCreate enabled the face-down feature, which is when
            // sensorManager is non-null.
            if (sensorManager != null)
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    protected void onStop() {

        try {
            // Stops sensor updates while the screen is not visible, before the foreground check is
            // scheduled.
            if (sensorManager != null)
                sensorManager.unregisterListener(sensorListener);
        } catch (Exception e) {
        }

        // SettingAct and AdvSetAct are null-checked before they are finished. Each closing block
        // has its own catch, so a failure in the first block still lets the screen-off check run.
        if (telephonyManager != null) {
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The timer runs this once; cancelling it lets its thread end after the check.
                    timer.cancel();
                    try {
                        if (ImageUtils.isInCall(telephonyManager) || !ImageUtils.getForegroundPackage(
                                getApplicationContext()).equals(
                                getPackageName())) {
                            finish();
                            try {
                                if (SettingAct.instance != null) {
                                    SettingAct.instance.finish();
                                }
                                if (AdvSetAct.instance != null) {
                                    AdvSetAct.instance.finish();
                                }
                                MainAct.activityContext.finish();
                            } catch (Exception e) {
                            }
                        }
                        // The screen-off case runs the same closing sequence even when this app is
                        // still the foreground package.
                        if (!ImageUtils.isScreenOn(powerManager)) {
                            finish();
                            try {
                                if (SettingAct.instance != null) {
                                    SettingAct.instance.finish();
                                }
                                if (AdvSetAct.instance != null) {
                                    AdvSetAct.instance.finish();
                                }
                                MainAct.activityContext.finish();
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            };
            timer.schedule(timerTask, 1000);
        }
        // super.onStop runs after the task is scheduled. The task reads its state one second
        // later, when this activity has already stopped.
        super.onStop();
    }
}
