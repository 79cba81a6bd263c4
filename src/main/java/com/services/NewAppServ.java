/*
 * Asks whether to lock a newly seen package, given in the "packName" extra of the starting intent.
 * With overlay permission it inflates d_new_app_serv into a full-screen TYPE_PHONE dialog that
 * cannot be cancelled, and wires its buttons; without the permission it passes the package to
 * NewAppDialogActivity and stops. Choosing Lock stores the state in ComponentToggler and updates
 * whichever detector is active: the static AccessServ set when "isAccess" is true, otherwise a
 * reload broadcast for CurrentAppDetectServ. Both buttons end the service, and onDestroy dismisses
 * the dialog.
 */
package com.services;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.db.ComponentToggler;

import bellatro.lockapps.ImageUtils;
import bellatro.lockapps.LockLauncher;

import vault.alarmlock.NewAppDialogActivity;
import vault.alarmlock.R;

public class NewAppServ extends Service {

    Intent startIntent;
    View lockView;
    /**
     * Only the first start shows a dialog; while this instance lives, later starts, even for other
     * packages, are ignored.
     */
    boolean dialogShown = false;

    public NewAppServ() {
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
    public void onDestroy() {
        if (lockDialog != null && lockDialog.isShowing())
            lockDialog.dismiss();
        super.onDestroy();
    }

    Dialog lockDialog;

    void showDialog() {
        if (lockDialog == null || !lockDialog.isShowing()) {
            lockDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            // Back and outside touches cannot close it, so only the Cancel and Lock buttons end
            // the prompt.
            lockDialog.setCanceledOnTouchOutside(false);
            lockDialog.setCancelable(false);
            lockDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            // A TYPE_PHONE window needs overlay permission, which onStartCommand checks before
            // calling this method.
            lockDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            lockDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            lockDialog.setContentView(lockView);
            lockDialog.getWindow().setGravity(Gravity.CENTER);
            lockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lockDialog.show();

        }
    }

    public void setupButtons() {

        // Reads startIntent, so onStartCommand must set it before calling this method.
        final String packName = startIntent.getStringExtra("packName");
        PackageManager packageManager = getApplicationContext().getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            // An unknown package leaves appInfo null, and the title reads "Lock (unknown)?".
            appInfo = packageManager.getApplicationInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final String appName = appInfo == null ? "(unknown)" : (String) packageManager.getApplicationLabel(appInfo);
        ((TextView) lockView.findViewById(R.id.tvAppName)).setText("Lock " + appName + "?");
        lockView.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });

        lockView.findViewById(R.id.rlLock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 1 is what this code stores to mark the package as locked.
                ComponentToggler.getInstance(getApplicationContext()).setLockState(packName, 1);
                if (prefs.getBoolean("isAccess", false)) {
                    // AccessServ.apps starts as an empty set, so this is non-null unless a reload
                    // returned null.
                    if (AccessServ.apps != null) {
                        AccessServ.apps.add(packName);
                    }
                } else {
                    // In polling mode, CurrentAppDetectServ reloads its set from ComponentToggler
                    // when it receives this broadcast.
                    sendBroadcast(new Intent(ImageUtils.ACTION_RELOAD_LOCKED_APPS));
                }
                stopSelf();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!dialogShown) {
            if (LockLauncher.hasOverlayPermission(this)) {
                dialogShown = true;
                startIntent = intent;
                lockView = LayoutInflater.from(this).inflate(R.layout.d_new_app_serv, null);
                showDialog();
                setupButtons();
            } else {
                Intent dialog = new Intent(this, NewAppDialogActivity.class);
                dialog.putExtra("packName", intent.getStringExtra("packName"));
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
                dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialog);
                // Stops right after handing off; dialogShown stays false because no dialog was
                // shown.
                stopSelf();
            }
        }
        // A restart after the process is killed gets the intent again, never a null one.
        return START_REDELIVER_INTENT;
    }
}
