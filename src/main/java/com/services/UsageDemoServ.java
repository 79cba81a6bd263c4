/*
 * Inflates a hint view and shows it as a long custom Toast over whatever screen is in front. It
 * stops in the same call, so each start gives exactly one toast.
 */
package com.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import vault.alarmlock.R;

/**
 * Shows a hint over the system settings screen the user was just sent to (usage access or
 * accessibility): which entry to find and switch on, with the app's icon when "showIcon" is set.
 * Then it stops itself.
 */
public class UsageDemoServ extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        View hint = LayoutInflater.from(this).inflate(R.layout.d_usage_demo, null);
        ImageView icon = (ImageView) hint.findViewById(R.id.ivAppIcon);
        // The icon shows only when the extra is true; a null intent or a missing extra hides it.
        if (intent != null && intent.getBooleanExtra("showIcon", false)) {
            icon.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) hint.findViewById(R.id.tvHint)).setText(getString(R.string.usage_demo_hint, getString(R.string.app_name)));

        // Built on the application context, since this service stops right after show.
        Toast toast = new Toast(getApplicationContext());
        toast.setView(hint);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();

        // Nothing else runs here, so the service ends as soon as the toast is queued.
        stopSelf();
        return START_NOT_STICKY;
    }
}
