/*
 * Prompts the user about a package passed in the packName intent extra and shows a banner ad at
 * the same time. onCreate resolves the package's display label for the prompt text and styles the
 * three text views with the tf.ttf face. It then wires the two buttons: one closes the screen, and
 * the other records the lock and hands it on before closing. The banner is paused, resumed and
 * destroyed along with the activity.
 */
package vault.alarmlock;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.services.AccessServ;

import app.db.ComponentToggler;
import bellatro.lockapps.ImageUtils;

/**
 * Asks whether to lock the package named in the "packName" extra. Lock stores it in ComponentToggler
 * with value 1, and Later just closes.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NewAppDialogActivity extends AppCompatActivity {

    /**
     * Kept as a field so the lifecycle callbacks can pause, resume and destroy the banner that
     * onCreate loads.
     */
    private AdView adView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_app);
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        Typeface tfRobotoReg = Typeface.createFromAsset(this.getAssets(), "tf.ttf");

        // Lets the layout draw under a see-through status bar. Below Lollipop the window is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Declared final so the lock listener below can capture it.
        final String packName = getIntent().getStringExtra("packName");
        PackageManager packageManager = getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        // An installed package labelled Camera gives the prompt "Lock Camera?". A package that
        // cannot be found keeps the fallback text "(unknown)".
        final String title = (String) (applicationInfo != null ? packageManager
                .getApplicationLabel(applicationInfo) : "(unknown)");

        ((TextView) findViewById(R.id.tvAppName)).setText("Lock " + title + "?");
        ((TextView) findViewById(R.id.tvAppName)).setTypeface(tfRobotoReg);
        ((TextView) findViewById(R.id.tvLater)).setTypeface(tfRobotoReg);
        ((TextView) findViewById(R.id.tvLock)).setTypeface(tfRobotoReg);

        findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rlLock).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same row is written whichever hand-off path below runs.
                ComponentToggler.getInstance(getApplicationContext()).setLockState(packName, 1);
                // The "isAccess" pref chooses how the new entry is passed on. When it is false,
                // the ImageUtils.lockAction broadcast is sent. When it is true, the package is
                // added directly to AccessServ.apps, unless that set is null, in which case
                // only the database row is written.
                boolean isAccessibilityEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isAccess", false);
                if (!isAccessibilityEnabled) {
                    sendBroadcast(new Intent(ImageUtils.lockAction));
                } else {
                    if (AccessServ.apps != null) {
                        AccessServ.apps.add(packName);
                    }
                }
                // Reached in every branch, including when AccessServ.apps is null.
                finish();
            }
        });

    }


    protected void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        // Passing 0, 0 turns off the transition animation at each of these lifecycle points.
        overridePendingTransition(0, 0);
        super.onDestroy();
    }

    protected void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        overridePendingTransition(0, 0);
        super.onPause();
    }

    protected void onResume() {
        if (this.adView != null) {
            this.adView.resume();
        }
        overridePendingTransition(0, 0);
        super.onResume();
    }
}
