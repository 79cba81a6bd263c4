package vault.alarmlock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixranix.ClockAlarmReceiver;

import bellatro.lockapps.LockLauncher;

import java.util.Calendar;

/**
 * The alarm clock the launcher opens. It shows the time, sets and cancels one alarm, which rings
 * once (AlarmService clears it), and opens the vault (MainAct) for the clock password or, when
 * "isFinger" is on, a fingerprint.
 */
public class ClockAct extends AppCompatActivity implements View.OnClickListener, FingerprintAuthHandler.FingerprintCallback {

    /** Preference keys that AlarmService clears when an alarm stops. */
    public static String disableAlarmTemporary = "disableAlarmTemporary";
    public static String externalAlarm = "externalAlarm";

    private static ClockAct instance;

    private SharedPreferences prefs;
    private TextView tvTime;
    private TextView tvAlarm;
    private TimePicker timePicker;
    private EditText etPasscode;
    private FingerprintAuthHandler fingerprintHandler;
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            tvTime.setText(DateFormat.getTimeFormat(ClockAct.this).format(Calendar.getInstance().getTime()));
            handler.postDelayed(this, 1000);
        }
    };

    public static ClockAct getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.layout_clock);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvAlarm = (TextView) findViewById(R.id.tvAlarm);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        etPasscode = (EditText) findViewById(R.id.etPasscode);
        findViewById(R.id.btnSetAlarm).setOnClickListener(this);
        findViewById(R.id.btnCancelAlarm).setOnClickListener(this);
        findViewById(R.id.btnUnlock).setOnClickListener(this);
        resetAlarmUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(tick);
        if (prefs.getBoolean("isFinger", false) && LockLauncher.hasFingerprint(this)) {
            fingerprintHandler = new FingerprintAuthHandler(this);
            fingerprintHandler.authenticate((FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE), null, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(tick);
        if (fingerprintHandler != null) {
            fingerprintHandler.cancel();
            fingerprintHandler = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSetAlarm) {
            setAlarm(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        } else if (id == R.id.btnCancelAlarm) {
            cancelAlarm();
            resetAlarmUi();
        } else if (id == R.id.btnUnlock) {
            String entered = etPasscode.getText().toString();
            etPasscode.setText("");
            if (ManageSpAct.isPasscode(this, entered)) {
                openVault();
            } else if (DecoyLockerAct.isDecoyCode(this, entered)) {
                startActivity(new Intent(this, MainAct.class).putExtra(DecoyLockerAct.EXTRA_DECOY, true));
            } else {
                Toast.makeText(this, R.string.wrong_passcode, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSuccess() {
        openVault();
    }

    @Override
    public void onFailure() {
    }

    private void openVault() {
        startActivity(new Intent(this, MainAct.class));
    }

    private PendingIntent alarmIntent() {
        Intent intent = new Intent(this, ClockAlarmReceiver.class);
        intent.setAction("ON");
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Schedules the alarm for the next time the clock shows hour:minute. */
    public void setAlarm(int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), alarmIntent());
        prefs.edit().putInt("trigger_alarm", 1).putLong("alarmTime", at.getTimeInMillis()).commit();
        resetAlarmUi();
    }

    public void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent());
        prefs.edit().putInt("trigger_alarm", 0).commit();
    }

    /** Shows the alarm that is set, or none. */
    public void resetAlarmUi() {
        if (prefs.getInt("trigger_alarm", 0) == 1) {
            String time = DateFormat.getTimeFormat(this).format(prefs.getLong("alarmTime", 0));
            tvAlarm.setText(getString(R.string.alarm_at, time));
        } else {
            tvAlarm.setText(R.string.no_alarm);
        }
    }
}
