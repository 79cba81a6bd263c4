/*
 * Started service that puts LockAct.LockPad's lock layout into a full-screen dialog over other
 * apps. It keeps CurrentAppDetectServ.running true while that lock is up. onStartCommand builds
 * the pad, the dialog and a HomeKeyWatcher once, then starts fingerprint reading. The pad's finish
 * callback, the cover callback, back, home and recents all end in stopSelf, and onDestroy undoes
 * each piece and clears the flag. Choosing the pattern moves the same extras to LockAct and stops.
 */
package com.services;

import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import bellatro.lockapps.HomeKeyWatcher;

import vault.alarmlock.FakeScreenAct;
import vault.alarmlock.LockAct;
import vault.alarmlock.R;

/**
 * The lock screen drawn over the locked app (overlay permission), with the same pad as LockAct.
 * Later starts while it shows are ignored. Home, recents and back close it; the app stays locked.
 */
public class LockService extends Service implements HomeKeyWatcher.HomeKeyListener {

    View lockView;
    Dialog lockDialog;
    LockAct.LockPad lockPad;
    HomeKeyWatcher homeKeyWatcher;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there are no extras for the pad, so the service stops before creating
        // anything.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A start while the dialog is showing keeps it unchanged. A new pad and dialog are built
        // only when none exists or the last one has closed.
        if (lockDialog == null || !lockDialog.isShowing()) {
            // Set before the lock is shown; onDestroy sets it back to false.
            CurrentAppDetectServ.running = true;
            lockView = LayoutInflater.from(this).inflate(R.layout.layout_lock, null);
            // The runnable is how the pad ends the lock. Stopping the service leads to onDestroy,
            // which dismisses the dialog.
            lockPad = new LockAct.LockPad(this, lockView, intent, new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            });
            // A final copy so the anonymous runnable below can pass the same extras on.
            final Intent extras = intent;
            lockPad.setPatternAction(new Runnable() {
                @Override
                public void run() {
                    // The pattern screen answers an activity: the lock moves to LockAct.
                    Intent lock = new Intent(LockService.this, LockAct.class);
                    lock.putExtras(extras);
                    lock.putExtra("usePattern", true);
                    lock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(lock);
                    // Stopping after starting LockAct leaves only the activity's lock on screen.
                    stopSelf();
                }
            });
            showDialog();
            homeKeyWatcher = new HomeKeyWatcher(getApplicationContext());
            homeKeyWatcher.setListener(this);
            homeKeyWatcher.register();
            // Started last, after the dialog is up; onDestroy stops it.
            lockPad.startFingerprint();
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service.
        return START_NOT_STICKY;
    }

    void showDialog() {
        lockDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        lockDialog.setCanceledOnTouchOutside(false);
        // Neither outside touches nor cancel close it. Only the paths in this class do.
        lockDialog.setCancelable(false);
        lockDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        // TYPE_PHONE places the window above other apps, which needs the overlay permission. The
        // type is set before show.
        lockDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        lockDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(lockView);
        lockDialog.setContentView(frame);
        // The cover's callback leaves the locked app for the home screen and ends the lock.
        FakeScreenAct.coverLockScreen(frame, new Runnable() {
            @Override
            public void run() {
                LockAct.goHome(LockService.this);
                stopSelf();
            }
        });
        lockDialog.getWindow().setGravity(Gravity.CENTER);
        lockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lockDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting on key up only makes one back press act once. Consuming both down and up
                // keeps the dialog from handling back itself.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    LockAct.goHome(LockService.this);
                    stopSelf();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        lockDialog.show();
    }

    @Override
    public void onHomeKey() {
        // Home and recents end the lock without goHome, since the user is already leaving the
        // locked app.
        stopSelf();
    }

    @Override
    public void onRecentApps() {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Each piece may be missing when onStartCommand stopped at a null intent, hence the null
        // checks.
        if (lockPad != null) {
            lockPad.stopFingerprint();
        }
        if (homeKeyWatcher != null) {
            homeKeyWatcher.unregister();
        }
        if (lockDialog != null && lockDialog.isShowing()) {
            lockDialog.dismiss();
        }
        CurrentAppDetectServ.running = false;
        super.onDestroy();
    }
}
