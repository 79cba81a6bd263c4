/*
 * Edits a single text note whose file path arrives in the filePath intent extra. onCreate opens
 * the file, or creates it if missing, loads its lines into the editor and shows the time the
 * screen opened. When the faceDown preference is on, it also registers an accelerometer listener
 * that runs a configured action the first time the device lies face down. The save item writes the
 * editor text over the file and closes with RESULT_OK. onResume and onStop register and unregister
 * the listener, and onStop also schedules a one-second check that closes this and other screens
 * once the app leaves the front.
 */
package vault.alarmlock;

import android.app.Activity;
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
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.swipebacklayout.SwipeBackActivity;
import com.swipebacklayout.SwipeBackLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import bellatro.lockapps.ImageUtils;

public class NotepadAct extends SwipeBackActivity {

    Toolbar toolbar;
    EditText editText;
    String filePath, url;
    File file;
    TelephonyManager telephonyManager;
    PowerManager powerManager;
    /**
     * Latches after the first face-down reading so the action runs at most once for each activity
     * instance. No code here resets it.
     */
    boolean triggered;
    /**
     * Copied from the selectedPos preference. 0 opens the home screen, 1 launches the package
     * saved under Package_Name and 2 opens the URL saved under URL_Name. Any other value does
     * nothing.
     */
    public int actionType;
    SensorManager sensorManager;
    Sensor sensor;
    SharedPreferences prefs;
    private SensorEventListener sensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int acc) {
        }

        public void onSensorChanged(SensorEvent event) {
            try {
                // Only Z values strictly between -10 and -9 count as face down. For example, -9.6
                // fires the action, while -8.5 (tilted) or 9.7 (face up) does not.
                float z = event.values[SensorManager.DATA_Z];
                // device lying face down
                if (!(z > 9 && z < 10) && (z > -10 && z < -9)) {
                    if (!triggered) {
                        // triggered is set before the action runs, so an action that throws, for
                        // example because a null URL reaches Uri.parse, is not tried again. The
                        // exception is swallowed by the catch below.
                        triggered = true;
                        if (actionType == 1) {
                            String packageName = prefs.getString("Package_Name", null);
                            AppUtils.launchApp(getApplicationContext(), getPackageManager(), packageName);
                        }
                        if (actionType == 2) {
                            url = prefs.getString("URL_Name", null);
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            startActivity(intent);
                        }
                        if (actionType == 0) {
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

    /**
     * Writes the editor text over the whole file using the platform default charset. On success it
     * sets RESULT_OK and finishes. On an IOException it only prints the stack trace and leaves the
     * screen open, which onOptionsItemSelected detects through isFinishing.
     */
    private void saveFile() {
        try {

            // FileOutputStream truncates an existing file, so the saved text fully replaces the
            // old content.
            FileOutputStream out = new FileOutputStream(new File(filePath));
            OutputStreamWriter outputWriter = new OutputStreamWriter(out);
            try {
                outputWriter.write(editText.getText().toString());
            } finally {
                // Closing in finally flushes the writer and releases the stream even when write
                // throws.
                outputWriter.close();
            }
            setResult(Activity.RESULT_OK);
            finish();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_notepad);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        actionBar.setDisplayHomeAsUpEnabled(true);

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        TextView dateText = (TextView) findViewById(R.id.tv_for_Date);
        dateText.setTypeface(AppUtils.typeface);

        editText = (EditText) findViewById(R.id.etText);
        // The extra is required, because new File(null) throws a NullPointerException.
        filePath = getIntent().getStringExtra("filePath");
        file = new File(filePath);
        String filename = file.getName();
        try {
            // Removes the extension, so notes.txt gives the title notes. For a name with no dot,
            // lastIndexOf returns -1, substring throws and the title is left unchanged.
            actionBar.setTitle("" + filename.substring(0, filename.lastIndexOf(".")));
        } catch (Exception e) {
        }

        // A missing file is created empty so that a later save writes to a path that exists. The
        // editor then starts blank.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                // readLine strips line ends, so each line gets a '\n' added back. Loaded non-empty
                // text therefore always ends in a newline, even if the file did not.
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                editText.setText(text);
                try {
                    // Puts the cursor just before that final added newline. An empty file gives
                    // -1, and the exception this throws is swallowed.
                    editText.setSelection(text.length() - 1);
                } catch (Exception e) {
                }
                br.close();
            } catch (IOException e) {
            }
        }
        // hh is a 12-hour clock and a adds the AM/PM marker. The text is set once and is not
        // refreshed later.
        SimpleDateFormat df = new SimpleDateFormat("MMM,d hh:mm:a");
        String date = df.format(Calendar.getInstance().getTime());
        dateText.setText(date);
        editText.setTypeface(AppUtils.typeface);

        try {
            boolean isEnabled = prefs.getBoolean("faceDown", false);
            if (isEnabled) {
                actionType = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                // On a device with no accelerometer, get(0) throws, the catch runs and the
                // listener is never registered.
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_note, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        toolbar.getMenu().findItem(R.id.action_save);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_save) {

            // Refuses an empty editor, so this menu never makes saveFile write an empty note.
            if (editText.getText().toString().length() < 1) {
                Snackbar.make(editText, "Can not save empty note", Snackbar.LENGTH_SHORT).show();
                return true;
            } else {

                // saveFile finishes the screen only once the note is written; else the edits stay.
                saveFile();
                if (!isFinishing()) {
                    Snackbar.make(editText, "Can not save the note", Snackbar.LENGTH_SHORT).show();
                    return true;
                }
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Sets anim_exit as the exit animation every time the screen pauses.
        overridePendingTransition(0, R.anim.anim_exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // sensorManager is non-null only when onCreate set up the face-down feature, so the
            // listener is registered again only in that case.
            if (sensorManager != null)
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (sensorManager != null)
                sensorManager.unregisterListener(sensorListener);
        } catch (Exception e) {
        }
        // One second after stopping, the note closes itself and the other activities named here if
        // a call is active, another package is on top, or the screen is off. An exception at any
        // step, such as a null ExploreAlbAct.instance when no album is open, skips the finishes
        // after it, so the vault home (MainAct) is finished first.
        if (telephonyManager != null) {
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The timer runs this once; cancelling it lets its thread end after the check.
                    timer.cancel();
                    try {
                        if (ImageUtils.isInCall(telephonyManager) || !ImageUtils.getForegroundPackage(
                                getApplicationContext()).equals(getPackageName())) {
                            finish();
                            MainAct.activityContext.finish();
                            ExploreAlbAct.instance.finish();
                        }
                        // This check runs even after the first branch has finished the screens.
                        // Its own inner catch means a failure finishing the other screens still
                        // lets this note finish.
                        if (!ImageUtils.isScreenOn(powerManager)) {
                            try {
                                MainAct.activityContext.finish();
                                ExploreAlbAct.instance.finish();
                            } catch (Exception e) {
                            }
                            finish();
                        }
                    } catch (Exception e) {
                    }
                }
            };
            // The task runs on the timer's background thread one second from now, not on the main
            // thread.
            timer.schedule(timerTask, 1000);
            return;
        }
    }

}
