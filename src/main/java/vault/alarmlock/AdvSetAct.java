/*
 * Shows the advanced settings screen. It has a switch backed by the "doCopy" preference, a row
 * that opens ReplaceAppIcAct and a banner ad. When the "faceDown" preference is on, an
 * accelerometer listener runs the action stored in "selectedPos" once the phone is laid face down.
 * The listener is registered in onCreate and onResume and removed in onStop. onStop also schedules
 * a single check one second later that finishes this screen, MainAct and SettingAct if a call is
 * active, another package is in the foreground or the screen is off.
 */
package vault.alarmlock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.swipebacklayout.SwipeBackActivity;
import com.swipebacklayout.SwipeBackLayout;
import bellatro.lockapps.ImageUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AdvSetAct extends SwipeBackActivity {
    /**
     * Static handle set in onCreate; nothing in this class clears it, so it keeps pointing at the
     * most recently created instance.
     */
    public static AdvSetAct instance;
    /**
     * Face-down action read from the "selectedPos" preference: 0 goes to the home screen, 1
     * launches the package in "Package_Name", 2 opens the address in "URL_Name"; any other value
     * does nothing.
     */
    public int selectedPos;
    /**
     * True from the icon row tap until the next onResume, so onPause skips its exit animation
     * while ReplaceAppIcAct is opening.
     */
    boolean openingIconPicker;
    String url;
    SharedPreferences prefs;
    private AdView adView;
    TelephonyManager telephonyManager;
    PowerManager powerManager;
    SwitchCompat hideSwitch;
    SensorManager sensorManager;
    Sensor sensor;
    /**
     * Set on the first face-down reading and never cleared in this class, so the gesture acts at
     * most once per instance of this activity.
     */
    boolean faceDownTriggered;

    private SensorEventListener sensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {

            // Z-axis acceleration in m/s²: about +9.8 with the screen facing up and about -9.8
            // with it facing down.
            float z = event.values[2];

            // A reading of -9.7 falls in the second band and counts as face down, while a tilted
            // phone at -8.5 matches neither band and is ignored; the face-up band also does
            // nothing.
            if (z > 9 && z < 10) {
            } else if (z > -10 && z < -9) {

                // the device lies face down
                if (!faceDownTriggered) {
                    faceDownTriggered = true;


                    // Each action is tested separately against selectedPos, and only one value can
                    // match.
                    if (selectedPos == 1) {
                        String packageName = prefs.getString("Package_Name", null);

                        AppUtils.launchApp(getApplicationContext(), getPackageManager(), packageName);
                    }


                    // Opens the stored address through an ACTION_VIEW intent, so whichever app
                    // handles that URI shows it.
                    if (selectedPos == 2) {
                        url = prefs.getString("URL_Name", null);
                        Intent openURL = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(openURL);
                        urlOpened = true;
                        selectedPos = 2;
                    }

                    if (selectedPos == 0) {

                        // A MAIN intent with the HOME category brings up the launcher, and
                        // NEW_TASK lets it start outside this activity's task.
                        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                        launcherIntent.addCategory(Intent.CATEGORY_HOME);
                        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launcherIntent);
                    }


                }
            }
        }
    };
    boolean urlOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_advanced_settings);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        instance = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);


        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final SharedPreferences.Editor editor = prefs.edit();


        hideSwitch = (SwitchCompat) findViewById(R.id.btnHide);

        // The switch shows the inverse of "doCopy" and is on when the preference has never been
        // written.
        hideSwitch.setChecked(!prefs.getBoolean("doCopy", false));

        hideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The static AppUtils flag and the stored preference both take the inverse of the
                // switch, and commit writes synchronously, so the value is saved before the
                // callback returns.
                AppUtils.skipSourceDelete = !isChecked;
                editor.putBoolean("doCopy", !isChecked);
                editor.commit();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.rlHide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the row flips the switch, which then saves through the
                // listener above.
                hideSwitch.setChecked(!hideSwitch.isChecked());
            }
        });


        // Loads the action and registers the listener only when the gesture is enabled. Any
        // exception, such as get(0) on an empty accelerometer list, is swallowed, and the screen
        // then opens without the gesture.
        try {
            if (prefs.getBoolean("faceDown", false)) {
                selectedPos = prefs.getInt("selectedPos", 0);

                sensorManager = (SensorManager) this
                        .getSystemService(Context.SENSOR_SERVICE);

                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);

                sensorManager.registerListener(sensorListener, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {

        }

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        findViewById(R.id.rl_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before starting the picker so the onPause that follows sees it and keeps the
                // picker's own enter animation.
                openingIconPicker = true;
                startActivity(new Intent(getApplicationContext(), ReplaceAppIcAct.class));
                overridePendingTransition(R.anim.anim_enter, android.R.anim.fade_out);
            }
        });


        ((TextView) findViewById(R.id.tvIcon)).setTypeface(AppUtils.textTypeface);
        ((TextView) findViewById(R.id.textViewIcon)).setTypeface(AppUtils.textTypeface);
        ((TextView) findViewById(R.id.tvFiles)).setTypeface(AppUtils.textTypeface);
        ((TextView) findViewById(R.id.tvDesc)).setTypeface(AppUtils.textTypeface);


    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity goes away.
        if (adView != null) {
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

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }

        // Plays the exit animation unless the icon picker is opening.
        if (!openingIconPicker){
            overridePendingTransition(0, R.anim.anim_exit);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }

        // Cleared on return, so later pauses play the exit animation again.
        openingIconPicker = false;

        try {
            // sensorManager is non-null only when the gesture was enabled in onCreate, so this
            // registers again on each resume after the onStop unregister.
            if (sensorManager != null)
                sensorManager.registerListener(sensorListener, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {

        }

        super.onResume();
    }

    @Override
    protected void onStop() {

        try {
            // Stops sensor updates while the screen is not visible.
            if (sensorManager != null)
                sensorManager.unregisterListener(sensorListener);
        } catch (Exception e) {

        }

        if (telephonyManager != null) {
            // closes the settings screens once the app has left the foreground or the screen is off
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    // The timer runs this once; cancelling it lets its thread end after the check.
                    timer.cancel();
                    try {
                        // The three finish calls share one try, so if one throws, the remaining
                        // ones are skipped.
                        if (ImageUtils.isInCall(telephonyManager) || !ImageUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {

                            try {
                                finish();
                                MainAct.activityContext.finish();
                                SettingAct.instance.finish();
                            } catch (Exception e) {

                            }
                        }

                        // Tested independently of the check above, so a screen-off while another
                        // app is in front reaches finish twice.
                        if (!ImageUtils.isScreenOn(powerManager)) {

                            try {
                                finish();
                                MainAct.activityContext.finish();
                                SettingAct.instance.finish();
                            } catch (Exception e) {

                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // The task runs once, one second after onStop, on the timer's background thread.
            timer.schedule(task, 1000);
        }


        // Plays the exit transition when the screen stops.
        overridePendingTransition(0, R.anim.anim_exit);

        super.onStop();
    }


}
