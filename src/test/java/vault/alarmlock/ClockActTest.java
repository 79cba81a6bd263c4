/*
 * Robolectric tests for ClockAct, a clock screen that also opens the vault and keeps one alarm. A
 * code typed into the passcode field, or a fingerprint match when the "isFinger" preference is on,
 * starts MainAct. The alarm tests follow one chain: setAlarm schedules an AlarmManager entry,
 * ClockAlarmReceiver's "ON" action starts AlarmService with its notification, and "OFF" stops it.
 * Each test builds a fresh activity and drives it only through view clicks and shadow callbacks.
 */
package vault.alarmlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixranix.AlarmService;
import com.ixranix.ClockAlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ClockActTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers an empty MediaInfo for the default alarm ringtone so that ShadowMediaPlayer
        // has a known source when AlarmService plays the alarm sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo());
    }

    private ClockAct openClock() {
        // setup() runs the activity through create, start, resume and visible, so views are laid
        // out and the size checks below read real measurements.
        return Robolectric.buildActivity(ClockAct.class).setup().get();
    }

    /**
     * The code goes into the field before the click because the unlock button checks the field's
     * text when clicked.
     */
    private void enter(ClockAct clock, String code) {
        ((EditText) clock.findViewById(R.id.etPasscode)).setText(code);
        clock.findViewById(R.id.btnUnlock).performClick();
    }

    @Test
    public void opensTheClockThroughMyApplication() {
        ClockAct clock = openClock();
        // Opening the clock must already have set up the application singleton and the shared
        // typeface.
        assertNotNull(MyApplication.getInstance());
        assertNotNull(AppUtils.typeface);
        assertTrue(((TextView) clock.findViewById(R.id.tvTime)).getText().length() > 0);
        assertEquals(clock.getString(R.string.no_alarm), ((TextView) clock.findViewById(R.id.tvAlarm)).getText().toString());
        // The top of the button in window coordinates plus its height must not pass the bottom of
        // the decor view, so the whole button is on screen.
        int[] ok = new int[2];
        clock.findViewById(R.id.btnUnlock).getLocationInWindow(ok);
        assertTrue(ok[1] + clock.findViewById(R.id.btnUnlock).getHeight() <= clock.getWindow().getDecorView().getHeight());
    }

    @Test
    public void wrongPasswordStaysAndRightOneOpensTheVault() {
        ClockAct clock = openClock();
        enter(clock, "1234");
        // getNextStartedActivity removes what it returns, so the next check sees only what the
        // second code started.
        assertNull(shadowOf(clock).getNextStartedActivity());
        enter(clock, "1010");
        assertEquals(MainAct.class.getName(), shadowOf(clock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fingerprintOpensTheVaultWhenOn() {
        // The preference and the fake sensor state are in place before the activity is built, so
        // they already hold during its create and resume.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isFinger", true).commit();
        FingerprintManager fm = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager shadowFm = Shadow.extract(fm);
        shadowFm.setIsHardwareDetected(true);
        shadowFm.setHasEnrolledFingerprints(true);
        ClockAct clock = openClock();
        // authenticationSucceeds calls back into the listener the activity registered during
        // setup.
        shadowFm.authenticationSucceeds();
        assertEquals(MainAct.class.getName(), shadowOf(clock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setsAndCancelsTheAlarm() {
        ClockAct clock = openClock();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Whatever the current time of day, the scheduled trigger for 7:30 must lie after now.
        clock.setAlarm(7, 30);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // The PendingIntent's saved intent is the broadcast that fires at the trigger time.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("ON", fired.getAction());
        assertEquals(ClockAlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertFalse(((TextView) clock.findViewById(R.id.tvAlarm)).getText().toString().equals(clock.getString(R.string.no_alarm)));

        clock.findViewById(R.id.btnCancelAlarm).performClick();
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(clock.getString(R.string.no_alarm), ((TextView) clock.findViewById(R.id.tvAlarm)).getText().toString());
    }

    @Test
    public void ringsAndDismisses() {
        ClockAct clock = openClock();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        clock.setAlarm(7, 30);
        // The receiver is called directly rather than waiting for the alarm; "ON" must start
        // AlarmService.
        new ClockAlarmReceiver().onReceive(app, new Intent("ON"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());

        // The service is created with the intent the receiver started; startCommand(0, 1) passes
        // flags 0 and start id 1.
        ServiceController<AlarmService> controller = Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        AlarmService service = controller.get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ringing alarm is posted as notification 7 and also set as the service's foreground
        // notification.
        assertNotNull(shadowOf(nm).getNotification(7));
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // "OFF" must stop the service, drop its foreground state and notification 7, and reset the
        // clock's alarm label.
        new ClockAlarmReceiver().onReceive(app, new Intent("OFF"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(shadowOf(nm).getNotification(7));
        assertEquals(clock.getString(R.string.no_alarm), ((TextView) clock.findViewById(R.id.tvAlarm)).getText().toString());
        // dismissing also cancels the alarm it rang for
        assertNull(alarms.getNextScheduledAlarm());
    }
}
