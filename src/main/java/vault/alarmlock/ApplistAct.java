/*
 * Lists installed apps and lets the user lock or unlock each one or a whole section. Locks are
 * stored in ComponentToggler, in NotifAppDb, or in the "wifiLock"/"btLock" preferences. A
 * quick-unlock overlay, flipped from the button or the menu, disables all locks through the
 * "isQuickUnlocked" preference. onPause reads these preferences to start or stop
 * CurrentAppDetectServ, or to send refresh broadcasts. Native ads are requested after the list
 * loads and spliced into the adapter's items. The face-down accelerometer gesture is registered in
 * onStart and removed in onStop. As in the other settings screens, onStop schedules a check one
 * second later that closes the list when the app leaves the foreground or the screen turns off.
 */
package vault.alarmlock;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.ComponentToggler;
import app.db.NotifAppDb;
import com.ads.loader.NativeAdsTask;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.listeners.AdsListener;
import com.listeners.OnSectionClickListener;
import com.model.AppItem;
import com.services.CurrentAppDetectServ;
import com.services.UsageDemoServ;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.swipebacklayout.SwipeBackActivity;
import com.swipebacklayout.SwipeBackLayout;
import bellatro.lockapps.ImageUtils;
import bellatro.lockapps.VaultDialogs;
import ui.adapter.AppListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ApplistAct extends SwipeBackActivity implements AppListAdapter.OnItemClickListener, AppListAdapter.LoadListener, AdsListener {
    /**
     * Static handle set in onCreate; it keeps pointing at the most recently created instance.
     */
    public static ApplistAct instance;
    FastScrollRecyclerView recyclerView;
    AppListAdapter appAdapter;
    /**
     * Per-package lock store; every call here passes 1 for locked and 0 for unlocked.
     */
    ComponentToggler lockedAppsStore;
    SharedPreferences prefs;
    /**
     * Set while the usage-access settings screen is open, so the onStop check does not close the
     * list; cleared again in onStart.
     */
    public boolean usageAccessRequested;
    SharedPreferences.Editor prefsEditor;
    private AdView adView;
    TelephonyManager telephonyManager;
    PowerManager powerManager;
    /**
     * Overlay shown while quick-unlock is on; updateQuickLockState fades it in and out.
     */
    View disabledView;
    SensorManager sensorManager;
    Sensor sensor;
    String url;
    /**
     * Face-down action: 0 goes home, 1 launches "Package_Name", 2 opens "URL_Name".
     */
    public int selectedPos;
    TextView statusText;
    /**
     * Set on the first face-down reading and never cleared here, so the gesture fires once per
     * instance.
     */
    boolean faceDownTriggered;

    private SensorEventListener sensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            // Any exception from the chosen action, such as a failure to start the activity, is
            // swallowed so the sensor callback never crashes the screen.
            try {

                float z = event.values[2];

                // For example, z = -9.5 counts as face down, while -8.0 (tilted) and the face-up
                // band do nothing.
                if (z > 9 && z < 10) {
                } else if (z > -10 && z < -9) {

                    // the device lies face down
                    if (!faceDownTriggered) {
                        faceDownTriggered = true;


                        if (selectedPos == 1) {
                            String packageName = prefs.getString("Package_Name", null);

                            AppUtils.launchApp(getApplicationContext(), getPackageManager(), packageName);
                        }


                        if (selectedPos == 2) {
                            url = prefs.getString("URL_Name", null);
                            Intent openURL = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(openURL);
                        }

                        if (selectedPos == 0) {

                            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                            launcherIntent.addCategory(Intent.CATEGORY_HOME);
                            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(launcherIntent);
                        }


                    }
                }
            } catch (Exception e) {

            }
        }
    };
    /**
     * Mirrors "isQuickUnlocked". It is loaded in onCreate and flipped by both the button and the
     * menu item before updateQuickLockState runs.
     */
    boolean quickUnlocked;
    /**
     * Set in onCreateOptionsMenu. updateQuickLockState retitles it, so the menu must have been
     * created before the button toggles quick-unlock.
     */
    MenuItem unlockMenuItem;

    /**
     * Turning quick-unlock on persists the pref at once and fades the overlay in. Turning it off
     * persists the pref at once too, and defers the title and the hiding until the fade-out ends.
     */
    private void updateQuickLockState() {
        if (quickUnlocked) {
            unlockMenuItem.setTitle("Quick Lock All");
            unlockMenuItem.setIcon(R.drawable.lock);

            prefsEditor.putBoolean("isQuickUnlocked", true);
            prefsEditor.commit();


            disabledView.setVisibility(View.VISIBLE);

            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_dialog);
            disabledView.startAnimation(anim);

        } else {
            prefsEditor.putBoolean("isQuickUnlocked", false);
            prefsEditor.commit();

            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_dialog);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    unlockMenuItem.setTitle("Quick Unlock All");
                    unlockMenuItem.setIcon(R.drawable.unlock_all);


                    disabledView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            disabledView.startAnimation(anim);
        }
    }

    /**
     * LocalBroadcastManager delivers only to receivers in this process registered for
     * "update_notification_list"; onStop calls this so lock changes made here reach those
     * receivers.
     */
    private void sendUpdateBroadcast() {

        // Send data update message to broadcast intent
        Intent intent = new Intent("update_notification_list");

        intent.putExtra("message", "update_now");

        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Keeps the display on while the list is open; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        setContentView(R.layout.layout_app_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Applock");

        instance = this;

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        // The banner is made visible once an ad has loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);

                super.onAdLoaded();
            }
        });


        disabledView = findViewById(R.id.llDisabled);


        powerManager = (PowerManager) getSystemService(POWER_SERVICE);


        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        // Restores the overlay from the stored state without animating, so it matches the
        // preference when the screen opens.
        quickUnlocked = prefs.getBoolean("isQuickUnlocked", false);

        disabledView.setVisibility(quickUnlocked ? View.VISIBLE : View.GONE);


        Button enableButton = (Button) findViewById(R.id.btnEnable);
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the state first, because updateQuickLockState reads quickUnlocked to pick
                // the branch.
                quickUnlocked = !quickUnlocked;

                updateQuickLockState();
            }
        });

        // Below API 21 the button gets a custom selectable background.
        if (Build.VERSION.SDK_INT < 21)
            enableButton.setBackgroundResource(R.drawable.customselectablebackground3);

        // Status text shown until the adapter reports its apps are loaded.
        statusText = ((TextView) findViewById(R.id.textView2));


        prefsEditor = prefs.edit();

        recyclerView = (FastScrollRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        appAdapter = new AppListAdapter(this);
        appAdapter.setOnItemClickListener(this);
        appAdapter.setOnSectionClickListener(new OnSectionClickListener() {
            @Override
            public void onSectionClick(View v, int section, ArrayList<AppItem> list) {

                // This flag is true when every item in the section is locked. In
                // that case a tap unlocks the whole section; otherwise it locks all of it. An
                // empty list counts as all locked (0 == 0).
                boolean allSectionLocked = false;
                // Example: a section of 3 apps with 2 locked gives 2 != 3, so the tap locks all
                // three.
                int lockedCount = 0;
                for (AppItem item : list) {
                    if (item.locked)
                        ++lockedCount;
                }
                allSectionLocked = lockedCount == list.size();

                // section 10 holds the Wi-Fi and Bluetooth toggles
                if (allSectionLocked) {
                    for (final AppItem app : list) {
                        app.locked = false;
                        // The in-memory flag changes at once, while store writes run on
                        // AsyncTask's background executor, so the list redraws before the database
                        // is updated.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                lockedAppsStore.setLockState(app.packageName, 0);

                                // NotifAppDb holds the apps whose notifications are hidden: 0
                                // here, 1 in the locking branch, never for section 10.
                                if (section != 10) {
                                    NotifAppDb.getInstance(getApplicationContext()).setLockState(app.packageName, 0);
                                }
                            }
                        });
                    }


                    // Section 10 also keeps its state in the two toggle preferences; other
                    // sections refresh through updateSection.
                    if (section == 10) {

                        prefsEditor.putBoolean("wifiLock", false);
                        prefsEditor.putBoolean("btLock", false);
                        prefsEditor.commit();
                    } else
                        appAdapter.updateSection(list);
                } else {
                    for (final AppItem item : list) {
                        item.locked = true;

                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                lockedAppsStore.setLockState(item.packageName, 1);
                                if (section != 10) {
                                    NotifAppDb.getInstance(getApplicationContext()).setLockState(item.packageName, 1);
                                }
                            }
                        });
                    }


                    // Locking section 10 sets both toggle preferences so they match the stored
                    // lock state.
                    if (section == 10) {

                        prefsEditor.putBoolean("wifiLock", true);
                        prefsEditor.putBoolean("btLock", true);
                        prefsEditor.commit();
                    }
                }

                // Redraws every row, so the lock icons reflect the flags set above.
                appAdapter.notifyDataSetChanged();

            }
        });

        recyclerView.setAdapter(appAdapter);
        appAdapter.setLoadListener(this);


        // Obtained after the adapter is attached; the click handlers use it only when the user
        // taps, by which time it is set.
        lockedAppsStore = ComponentToggler.getInstance(this);


        // Registers the package installer with state 0, choosing the package name by API level: M
        // and later use the Google installer name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            lockedAppsStore.addApp("com.google.android.packageinstaller", 0);
        } else {
            lockedAppsStore.addApp("com.android.packageinstaller", 0);
        }


        // Registers the system UI package with state 0 as well.
        lockedAppsStore.addApp("com.android.systemui", 0);


        // On API 21 and later, without usage access, a dialog is posted one second later, and only
        // if some activity can handle the usage-access settings intent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
            if (!VaultDialogs.hasUsageAccess(this)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (canResolveIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)))
                            VaultDialogs.showUsageAccessDialog(ApplistAct.this);
                    }
                }, 1000);
            }


        // The sensor is only looked up here; onStart registers the listener. Exceptions leave the
        // gesture off.
        try {
            if (prefs.getBoolean("faceDown", false)) {
                selectedPos = prefs.getInt("selectedPos", 0);

                sensorManager = (SensorManager) this
                        .getSystemService(Context.SENSOR_SERVICE);

                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
            }
        } catch (Exception e) {

        }


        // Shows the password reminder until the user confirms it with OK.
        if (!prefs.getBoolean("isShownPassword", false))
            showPasswordDialog();


    }

    @Override
    public void onItemClick(View v, int position) {

        final ImageView appIcon = ((ImageView) v.findViewById(R.id.applist_item_image));

        final AppItem item = appAdapter.getItem(position);

        // Only toggleable items react. The flag flips first, so both the animation end and the
        // stores see the new value.
        if (item.isToggleable()) {
            item.locked = !item.locked;

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_appicon);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {


                    // The icon image changes only after the animation ends, so the swap is hidden
                    // by the animation.
                    appIcon.setBackgroundResource(item.locked ? R.drawable.lock_app : R.drawable.unlock);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            appIcon.startAnimation(animation);


            // Position 1 writes "wifiLock" and position 2 writes "btLock"; these two rows are also
            // kept out of NotifAppDb below.
            if (position == 1 || position == 2) {
                switch (position) {
                    case 1:
                        prefsEditor.putBoolean("wifiLock", item.locked);
                        break;
                    case 2:
                        prefsEditor.putBoolean("btLock", item.locked);
                        break;
                }
                prefsEditor.commit();
            }


            // Maps locked to 1 and unlocked to 0, the same convention as the section handler.
            lockedAppsStore.setLockState(item.packageName, !item.locked ? 0 : 1);
            if (position != 1 && position != 2) {
                NotifAppDb.getInstance(getApplicationContext()).setLockState(item.packageName, !item.locked ? 0 : 1);
            }


        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAdsLoaded(ArrayList<?> list) {
        // Ads are inserted straight into the adapter's own list. With 20 apps and 3 ads, ads land
        // at 8 (size 21) and 18 (size 22); the third needs size > 28 and is dropped, as is every
        // ad after the first one that does not fit.
        List<AppItem> items = appAdapter.items;
        // ads go in at row 8 and then every ten rows
        int position = 8;
        boolean inserted = false;
        // The raw double cast lets the wildcard list be iterated as AppItem; a non-AppItem element
        // would fail here with ClassCastException.
        for (AppItem ad : (ArrayList<AppItem>) (ArrayList) list) {
            if (items.size() > position) {
                items.add(position, ad);
                position += 10;
                inserted = true;
            }
        }
        // Redraws only when at least one ad went in.
        if (inserted) {
            appAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSectionStateChanged(boolean allSectionUnlocked) {

    }

    @Override
    public void onAppsLoaded() {
        statusText.setVisibility(View.GONE);
        // Hides the loading text and starts the native-ad task on the thread pool, passing this
        // activity as its AdsListener.
        new NativeAdsTask(this, this, "clockvault_blue_applist_ads")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onLoadStarted() {

    }


    /**
     * True when at least one activity matches with MATCH_DEFAULT_ONLY, so starting the intent has
     * a handler.
     */
    public boolean canResolveIntent(Intent intent) {
        return this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void openUsageAccessSettings() {
        // Set before leaving, so the onStop check sees it and keeps the list open while the user
        // grants access.
        usageAccessRequested = true;
        Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);

        // UsageDemoServ is started with "showIcon" set to true, alongside the settings screen.
        Intent serviceIntent = new Intent(getApplicationContext(), UsageDemoServ.class);
        serviceIntent.putExtra("showIcon", true);

        startService(serviceIntent);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list_apps, menu);


        unlockMenuItem = menu.findItem(R.id.action_unlock);

        // Title and icon follow quickUnlocked, matching what updateQuickLockState would set.
        unlockMenuItem.setTitle(quickUnlocked ? "Quick Lock All" : "Quick Unlock All");
        unlockMenuItem.setIcon(quickUnlocked ? R.drawable.lock : R.drawable.unlock_all);

        // Ensures the preferences and editor exist before the menu item can toggle quick-unlock.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            prefsEditor = prefs.edit();
        }

        return true;
    }


    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        // Undoes the keep-screen-on flag added in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_unlock) {

            // Same toggle as the overlay button.
            quickUnlocked = !quickUnlocked;

            updateQuickLockState();
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // doStart is true only when the store reports at least one locked app.
        boolean doStart = false;

        if (lockedAppsStore != null)
            doStart = lockedAppsStore.getLockedApps().size() > 0;

        if (adView != null) {
            adView.pause();
        }

        // When "isFrozen" is true, nothing is started or stopped.
        if (!prefs.getBoolean("isFrozen", false)) {

            // While quick-unlocked, the else branch stops detection even if apps are locked.
            if (!prefs.getBoolean("isQuickUnlocked", false)) {

                if (doStart) {
                    prefsEditor.putBoolean("startApplock", true);
                    prefsEditor.commit();

                    // Defaults to true, so a failed check takes the accessibility path rather than
                    // restarting the service.
                    boolean isAccessibility = true;
                    try {
                        isAccessibility = ImageUtils.isAccessEnabled(getApplicationContext());
                    } catch (Exception e) {

                    }

                    // Without the "isAccess" preference, foreground detection runs through
                    // CurrentAppDetectServ, and a list-refresh broadcast follows.
                    if (!prefs.getBoolean("isAccess", false)) {

                        startService(new Intent(getApplicationContext(), CurrentAppDetectServ.class));

                        sendBroadcast(new Intent(ImageUtils.REFRESH_LIST_ACTION));
                    } else {

                        // If "isAccess" is set but accessibility is off, the preference is reset
                        // and the service takes over; otherwise the accessibility side is told to
                        // refresh.
                        if (!isAccessibility) {
                            prefsEditor.putBoolean("isAccess", false);
                            prefsEditor.commit();

                            startService(new Intent(getApplicationContext(), CurrentAppDetectServ.class));
                        } else {
                            sendBroadcast(new Intent(ImageUtils.REFRESH_ACCESSIBILITY_ACTION));
                        }
                    }
                } else {

                    // With no locked apps, detection is switched off: the preference is cleared, a
                    // stop broadcast is sent and the service is stopped.
                    prefsEditor.putBoolean("startApplock", false);
                    prefsEditor.commit();

                    sendBroadcast(new Intent(ImageUtils.STOP_SELF_ACTION));

                    stopService(new Intent(getApplicationContext(), CurrentAppDetectServ.class));
                }
            } else {

                prefsEditor.putBoolean("startApplock", false);
                prefsEditor.commit();

                sendBroadcast(new Intent(ImageUtils.STOP_SELF_ACTION));

                stopService(new Intent(getApplicationContext(), CurrentAppDetectServ.class));
            }


        }

        super.onPause();
    }


    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }


        super.onResume();
    }

    @Override
    protected void onStart() {
        // Resets the flag on return from the usage-access settings screen.
        usageAccessRequested = false;

        try {
            // sensorManager is set only when the gesture was enabled in onCreate.
            if (sensorManager != null)
                sensorManager.registerListener(sensorListener, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {

        }

        super.onStart();
    }

    @Override
    protected void onStop() {

        try {
            // Stops sensor updates while the list is not visible.
            if (sensorManager != null)
                sensorManager.unregisterListener(sensorListener);
        } catch (Exception e) {

        }


        if (telephonyManager != null) {
            // closes the list once the app has left the foreground or the screen is off
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    // The timer runs this once; cancelling it lets its thread end after the check.
                    timer.cancel();
                    try {
                        // Closes the list when a call is active or another package is in front,
                        // except while the usage-access settings screen opened from here is up.
                        if ((ImageUtils.isInCall(telephonyManager) || !ImageUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName()))
                                && !usageAccessRequested) {
                            finish();
                            try {
                                MainAct.activityContext.finish();
                            } catch (Exception e) {

                            }
                        }


                        // Screen-off closes the list even during a usage-access request; an
                        // exception from MainAct's finish falls to the outer catch.
                        if (!ImageUtils.isScreenOn(powerManager)) {

                            finish();
                            MainAct.activityContext.finish();

                        }

                    } catch (Exception e) {
                    }
                }
            };

            // The check runs once, one second after onStop, on the timer's thread.
            timer.schedule(task, 1000);
        }

        // Sent on every stop, whether or not anything changed.
        sendUpdateBroadcast();
        super.onStop();
    }

    private void showPasswordDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);

        View dialogView = getLayoutInflater().inflate(R.layout.d_display_pass, null);

        dialog.setContentView(dialogView);

        ((TextView) dialogView.findViewById(R.id.tvTitle)).setTypeface(AppUtils.titleTypeface);
        ((TextView) dialogView.findViewById(R.id.tvPassword)).setTypeface(AppUtils.textTypeface);
        ((TextView) dialogView.findViewById(R.id.tvPassword_)).setTypeface(AppUtils.textTypeface);
        ((TextView) dialogView.findViewById(R.id.tvPassword1_)).setTypeface(AppUtils.titleTypeface);
        ((TextView) dialogView.findViewById(R.id.tvRemind)).setTypeface(AppUtils.titleTypeface);
        ((TextView) dialogView.findViewById(R.id.tvOk)).setTypeface(AppUtils.titleTypeface);


        TextView title = (TextView) dialogView.findViewById(R.id.tvPassword);
        TextView passwordLabel = (TextView) dialogView.findViewById(R.id.tvPassword_);
        TextView passwordText = (TextView) dialogView.findViewById(R.id.tvPassword1_);

        title.setText("Your App lock password is the Same as your Clock Password.");


        // Shows the stored passcode, or a fixed default when none is stored.
        String pass = prefs.getString("passcode", "1010");

        passwordLabel.setText("Your App lock Password is: ");
        passwordText.setText(pass);


        final View remind = dialogView.findViewById(R.id.rlRemind);

        // Remind only dismisses, so the dialog appears again the next time this screen is created.
        remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.rlOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                dialog.dismiss();

                // Confirming marks the password as shown, so onCreate no longer opens this dialog.
                prefsEditor.putBoolean("isShownPassword", true);
                prefsEditor.commit();
            }
        });

        dialog.show();
    }
}
