/*
 * Shows a stored intruder photo in a full-screen overlay. The image path, capture time, app name
 * and app package come from shared preferences, with "showSelfie" marking one as pending. onCreate
 * checks overlay permission and the flag, and loadSelfie runs 500 ms later to build the view, show
 * it through showLockScreen and clear the pending values, so each photo is shown once. Tapping the
 * photo opens showFullImage on top. Keys, home, recents, screen-off and the close, settings and
 * rate controls all end the service; onDestroy dismisses both dialogs and unregisters the
 * watchers.
 */
package com.services;

import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import uk.co.senab.photoview.PhotoView;

import java.io.File;

import bellatro.lockapps.HomeKeyWatcher;
import bellatro.lockapps.LockLauncher;

import vault.alarmlock.ImageLoader;
import vault.alarmlock.R;

public class PreviewSelfieServ extends Service {
    private View lockView;
    private HomeKeyWatcher homeKeyWatcher;
    /**
     * lockDialog holds the main overlay; fullImageDialog holds the zoomable photo opened from it.
     */
    Dialog lockDialog, fullImageDialog;
    SharedPreferences prefs;

    /**
     * Filled by loadSelfie; filePath is reused by showFullImage.
     */
    String filePath, fileTime, appName, appPackage;

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // API 24 and later use the two-argument form with flags 0; older versions use the
        // deprecated single-argument form.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, 0) : Html.fromHtml(html);
    }

    void loadSelfie() {
        filePath = prefs.getString("filePath", "");
        fileTime = prefs.getString("fileTime", "");
        appName = prefs.getString("appName", "");
        appPackage = prefs.getString("appPackage", "");
        // If any value is missing the service stops without showing anything, and the preferences
        // are left untouched.
        if (fileTime.equals("") || filePath.equals("") || appName.equals("") || appPackage.equals("")) {
            stopSelf();
            return;
        }
        Bitmap icon = null;
        try {
            // The cast throws for any drawable that is not a BitmapDrawable; the exception is
            // caught, icon stays null and ivIcon keeps its layout image.
            icon = ((BitmapDrawable) getPackageManager().getApplicationInfo(appPackage, 0).loadIcon(getPackageManager())).getBitmap();
        } catch (Exception e) {
        }
        lockView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.show_selfie_layout,
                null);
        lockView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });
        ImageView im = (ImageView) lockView.findViewById(R.id.iv_selfie);
        // "showRate" becomes false once the rate image is tapped, so the rate row is hidden from
        // then on.
        if (!prefs.getBoolean("showRate", true))
            lockView.findViewById(R.id.llRate).setVisibility(View.GONE);
        FrameLayout llSettingTrap = (FrameLayout) lockView.findViewById(R.id.setting);
        TextView tvText = (TextView) lockView.findViewById(R.id.tv_text);
        TextView tvTime = (TextView) lockView.findViewById(R.id.tv_time);
        // R.id.close is the same view as above, so the listener set below replaces the first one;
        // both stop the service.
        Button btDismiss = (Button) lockView.findViewById(R.id.close);
        ImageView ivIcon = (ImageView) lockView.findViewById(R.id.iv_icon);
        ImageLoader.with(this).load(new File(filePath)).transition(DrawableTransitionOptions.withCrossFade()).into(im);
        if (icon != null)
            ivIcon.setImageBitmap(icon);
        tvTime.setText(fileTime);
        // The app name is placed inside HTML and rendered green through fromHtml.
        tvText.setText(fromHtml("This person snooped on your " + " <font color='#00A000'>" + appName + "</font>"));
        btDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });
        llSettingTrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getLaunchIntentForPackage can return null, and the resulting exception is
                    // caught; the service stops either way.
                    Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launch);
                    stopSelf();
                } catch (Exception e) {
                    stopSelf();
                }
            }
        });
        // lockView is fully built by this point; the listeners attached after it still work
        // because they only read views.
        showLockScreen();
        lockView.findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor e = prefs.edit();
                e.putBoolean("showRate", false);
                e.apply();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens this app's Play Store page and hides the rate row on later shows.
                intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                stopSelf();
            }
        });
        im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFullImage();
            }
        });
        // Clearing here means the same photo is not shown again the next time the service starts.
        clearPendingSelfie();
    }

    public void clearPendingSelfie() {
        // apply updates the in-memory values at once and writes to disk in the background.
        final SharedPreferences.Editor e = prefs.edit();
        e.putString("filePath", "");
        e.putString("fileTime", "");
        e.putString("appName", "");
        e.putString("appPackage", "");
        e.putBoolean("showSelfie", false);
        e.apply();
    }

    /**
     * Registered in onStartCommand and unregistered in onDestroy.
     */
    BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                stopSelf();
            }
        }
    };

    void showLockScreen() {
        // Reuses a dialog that is already showing, so a second call does not stack overlays.
        if (lockDialog == null || !lockDialog.isShowing()) {
            lockDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            lockDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            lockDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            lockDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            lockDialog.setContentView(lockView);
            lockDialog.getWindow().setGravity(Gravity.CENTER);
            lockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lockDialog.getWindow().setWindowAnimations(android.R.style.Animation_Toast);
            // Every key event, down or up for any key, is consumed. Example: back while the full
            // image is open dismisses it, and back again stops the service.
            lockDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (fullImageDialog != null && fullImageDialog.isShowing())
                        fullImageDialog.dismiss();
                    else
                        stopSelf();
                    return true;
                }
            });
            lockDialog.show();
            // Created only when the dialog is shown, which is why onDestroy checks it for null.
            homeKeyWatcher = new HomeKeyWatcher(getApplicationContext());
            homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {

                @Override
                public void onHomeKey() {
                    stopSelf();
                }

                @Override
                public void onRecentApps() {
                    stopSelf();
                }
            });
            homeKeyWatcher.register();
            // Focusing the view lets key events reach the dialog's key listener.
            lockView.setFocusable(true);
            lockView.setFocusableInTouchMode(true);
            lockView.requestFocus();
        }
    }

    /**
     * Each call inflates a new view and dialog and overwrites fullImageDialog.
     */
    public void showFullImage() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.show_image_view,
                null);
        ImageLoader.with(this).load(new File(filePath)).transition(DrawableTransitionOptions.withCrossFade()).into((PhotoView) view.findViewById(R.id.image));
        fullImageDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        fullImageDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        fullImageDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        fullImageDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        fullImageDialog.setContentView(view);
        fullImageDialog.getWindow().setGravity(Gravity.CENTER);
        fullImageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fullImageDialog.getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        fullImageDialog.show();
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullImageDialog.dismiss();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // stopSelf does not return here, but clearPendingSelfie has already set "showSelfie" to
        // false in memory, so the else branch below also runs.
        if (!LockLauncher.hasOverlayPermission(this)) {
            clearPendingSelfie();
            stopSelf();
        }
        if (prefs.getBoolean("showSelfie", false)) {
            // The Handler is created on the main thread, so loadSelfie runs there 500 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSelfie();
                }
            }, 500);

        } else
            stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each step can throw, for example unregisterReceiver when onStartCommand never ran; the
        // exception is printed and the rest of the cleanup is skipped.
        try {
            if (lockDialog != null && lockDialog.isShowing())
                lockDialog.dismiss();
            if (fullImageDialog != null && fullImageDialog.isShowing())
                fullImageDialog.dismiss();
            if (homeKeyWatcher != null)
                homeKeyWatcher.unregister();
            unregisterReceiver(screenOffReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The screen-off receiver is registered on every start, so screen-off ends the overlay.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        return super.onStartCommand(intent, flags, startId);
    }
}
