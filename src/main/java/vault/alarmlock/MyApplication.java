/*
 * Holds the process-wide application object and one shared interstitial ad. onCreate stores the
 * instance for getInstance, fills the static typeface fields of AppUtils from two asset fonts,
 * records a preference flag and two platform-version flags, and sets the view tag id Glide uses.
 * It then builds the interstitial and starts its first load. Every close of the ad starts a fresh
 * load through its listener, so showInterstitial only shows an ad that has already finished
 * loading.
 */
package vault.alarmlock;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;

import com.bumptech.glide.request.target.ViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the application object has been created.
     */
    private static MyApplication instance;
    private InterstitialAd interstitialAd;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Shows the ad only when one is loaded. When the ad is null or still loading, the call returns
     * without showing anything and starts no load.
     */
    public void showInterstitial(Context ctx) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            try {
                interstitialAd.show();
            } catch (RuntimeException e) {
                // If show() throws, the ad object is rebuilt on the given context's application and
                // a new load begins. Nothing is shown on this call.
                interstitialAd = new InterstitialAd(ctx.getApplicationContext());
                interstitialAd.setAdUnitId(getResources().getString(R.string.intertitial));
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        loadInterstitial();
                        super.onAdClosed();
                    }
                });
                loadInterstitial();
            }
        }
    }

    /**
     * Needs interstitialAd to be non-null. onCreate assigns it before making the first call.
     */
    public void loadInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppUtils.typeface = Typeface.DEFAULT_BOLD;
        // The asset fonts replace the bold defaults set just before. tf.ttf and roboto_medium.ttf
        // must be present in assets.
        AppUtils.typeface = Typeface.createFromAsset(getAssets(), "tf.ttf");
        AppUtils.typefaceMedium = Typeface.DEFAULT_BOLD;
        AppUtils.typefaceMedium = Typeface.createFromAsset(getAssets(), "roboto_medium.ttf");
        // Every regular-weight alias shares the tf.ttf face and every bold, title and header alias
        // shares the medium face. Changing one asset therefore changes every alias that points at
        // it.
        AppUtils.typefaceRegular = AppUtils.textTypeface = AppUtils.fontSecondary = AppUtils.typeface;
        AppUtils.typefaceBold = AppUtils.titleTypeface = AppUtils.dialogTypeface = AppUtils.headerTypeface
                = AppUtils.fontPrimary = AppUtils.typefaceMedium;
        // Read once at start-up, so the field holds the doCopy preference as it stood when the
        // process was created.
        AppUtils.skipSourceDelete = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("doCopy", false);
        AppUtils.isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // isKitKat is true only for API 19 exactly, while isLollipop covers 21 and every later
        // level.
        AppUtils.isKitKat = Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
        // Glide keeps its request under this tag id rather than the view's plain tag, which leaves
        // setTag free for other uses.
        ViewTarget.setTagId(R.id.glide_tag);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.intertitial));
        // Reloading on close keeps an ad ready for the next showInterstitial call.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
                super.onAdClosed();
            }
        });
        loadInterstitial();
    }
}
