/*
 * Handles package-added broadcasts. When instaLock is on and the package is new rather than
 * replaced, it starts NewAppServ with the package name.
 */
package com.ixranix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.services.NewAppServ;

/**
 * A newly installed app (not an update) is offered for locking when instaLock is on.
 */
public class NewAppRec extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // EXTRA_REPLACING is true for updates, which are skipped. The data URI has the form
        // package:name, so getSchemeSpecificPart yields the bare package name.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                && intent.getData() != null
                && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("instaLock", false)) {
            Intent service = new Intent(context, NewAppServ.class);
            service.putExtra("packName", intent.getData().getSchemeSpecificPart());
            context.startService(service);
        }
    }
}
