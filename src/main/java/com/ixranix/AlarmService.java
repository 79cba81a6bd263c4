/*
 * Rings the clock alarm as a foreground service. ClockAlarmReceiver starts it on "ON".
 * onStartCommand publishes the static instance, then setupAlarm sets "cancel" to 1 and startAlarm
 * plays the default alarm tone, starts repeated vibration and posts ongoing notification 7. That
 * notification's DISMISS action broadcasts "OFF" back to ClockAlarmReceiver, which calls
 * stopAlarmService, and stopAlarmService runs stopAlarm. stopAlarm clears the alarm preferences,
 * the sound, the vibration and the notification, and its "cancel" check lets only the first pass
 * stop the service and reset ClockAct.
 */
package com.ixranix;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.text.Spanned;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import vault.alarmlock.ClockAct;
import vault.alarmlock.R;

public class AlarmService extends Service
{

    MediaPlayer mediaPlayer;
    public SharedPreferences prefs;
    Timer vibrateTimer;
    /**
     * Set on every start so that ClockAlarmReceiver can reach the running service, and cleared
     * when the service is destroyed.
     */
    public static AlarmService instance=null;

    public Vibrator vibrator=null;
    Timer timer=new Timer();
    NotificationManagerCompat notificationManager;

    /**
     * Called from onStartCommand; arming "cancel" here is what lets the next stopAlarm also shut
     * the service down and reset ClockAct.
     */
    public void setupAlarm() {
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        prefs=PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor=prefs.edit();
        editor.putInt("cancel",1);
        // commit() writes at once, so any later stopAlarm sees the value.
        editor.commit();

        startAlarm();
    }

    public void startAlarm() {

        // The activity opened from the notification is read from "cmpName" inside this package;
        // the default is ClockActivityMain.
        String cmp = prefs.getString("cmpName", "vault.alarmlock.ClockActivityMain");
        Intent openIntent = new Intent();
        openIntent.setComponent(new ComponentName(getPackageName(), cmp));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        // Sets the alarm stream to its own current level, so the volume the user chose is kept
        // while FLAG_PLAY_SOUND is passed.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, streamVolume, AudioManager.FLAG_PLAY_SOUND);

        Uri sound = RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_ALARM);
        if(sound==null)
            sound= RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION);

        // A start while already ringing replaces the running sound and vibration.
        if (mediaPlayer != null) mediaPlayer.release();
        if (vibrateTimer != null) vibrateTimer.cancel();
        mediaPlayer=new MediaPlayer();
        mediaPlayer.setVolume(streamVolume,streamVolume);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        // If the tone cannot be loaded, the IOException is dropped and the alarm goes on with
        // vibration and the notification only.
        try {
            mediaPlayer.setDataSource(this, sound);
            mediaPlayer.prepare();
            mediaPlayer.start();
        }
        catch(IOException e) {
        }

        vibrateTimer=new Timer();
        // The first pulse comes after 3000 ms, then one every 3000 ms, each lasting 500 ms; the
        // task runs on the Timer's own thread.
        vibrateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                vibrator.vibrate(500);
            }
        },3000,3000);


        Intent turnOff = new Intent(this, ClockAlarmReceiver.class);
        turnOff.setAction("OFF");
        PendingIntent off = PendingIntent.getBroadcast(this, 0, turnOff, 0);

        NotificationCompat.Action actionOff = new NotificationCompat.Action.Builder(R.drawable.close, "DISMISS ALARM", off).build();

        Spanned title = Html.fromHtml("<b><font color='#004D40'>Alarm</font></b>");
        Spanned text = Html.fromHtml("<b><font color='#28A1DF'>Wake Up! Wake Up!</font></b>");
        NotificationCompat.Builder notif = new NotificationCompat.Builder(this);
        // The second setContentTitle replaces the plain "Clock Alarm" with the styled title.
        notif.setSmallIcon(R.drawable.icon_bell_enabled)
                .setContentTitle("Clock Alarm")
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .addAction(actionOff);


        notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(7,notif.build());
        // notify and startForeground both use id 7, so they refer to one notification, which
        // stopAlarm later cancels.
        startForeground(7,notif.build());

    }

    /**
     * Resets the alarm preferences and stops sound, vibration and notifications. Through
     * stopAlarmService it runs twice, and the second pass only repeats the teardown. Any exception
     * ends the method without being reported.
     */
    public void stopAlarm() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor=prefs.edit();
            editor.putInt("trigger_alarm", 0);
            editor.putBoolean(ClockAct.disableAlarmTemporary,false);
            editor.putBoolean(ClockAct.externalAlarm, false);
            editor.commit();

            if(vibrator != null) {
                vibrateTimer.cancel();
                vibrator.cancel();
            }
            vibrator=null;
            timer = null;
            if(mediaPlayer != null) {
                mediaPlayer.stop();
            }
            notificationManager.cancelAll();
            notificationManager.cancel(7);

            // "cancel" is cleared before stopAlarmService, which calls back into stopAlarm.
            if(prefs.getInt("cancel", 1) == 1) {
                editor.putInt("cancel",0);
                editor.commit();
                stopAlarmService();
                ClockAct.getInstance().resetAlarmUi();
                ClockAct.getInstance().cancelAlarm();
            }
        }
        catch (Exception e){

        }
    }

    public void stopAlarmService() {
        stopAlarm();
        stopForeground(true);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        instance=this;

        prefs=PreferenceManager.getDefaultSharedPreferences(this);

        setupAlarm();

        // START_STICKY asks the system to restart the service after it is killed; the intent is
        // never read, so a restart with a null intent takes the same setupAlarm path.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (instance == this)
            instance = null;
        super.onDestroy();
    }
}
