package vault.alarmlock;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.services.AccessServ;
import com.services.PreviewSelfieServ;

import java.io.File;
import java.io.FileOutputStream;

import app.db.PictureDb;
import bellatro.lockapps.HomeKeyWatcher;
import bellatro.lockapps.ImageUtils;
import bellatro.lockapps.LockLauncher;
import bellatro.lockapps.lockpattern.LockPatternActivity;

/**
 * The lock screen shown as an activity (no overlay permission). Extras: packageName, fromAccess,
 * isRecentApp, and wifiLock / btLock when a radio was turned on while locked; usePattern opens the
 * backup pattern at once. Back goes home.
 */
public class LockAct extends AppCompatActivity implements HomeKeyWatcher.HomeKeyListener {

    private static final int REQUEST_PATTERN = 115;

    private LockPad lockPad;
    private HomeKeyWatcher homeKeyWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lock);
        lockPad = new LockPad(this, findViewById(android.R.id.content), getIntent(), new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        lockPad.setPatternAction(new Runnable() {
            @Override
            public void run() {
                Intent pattern = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, LockAct.this, LockPatternActivity.class);
                pattern.putExtra("colorCode", getResources().getColor(R.color.toolbar_color));
                startActivityForResult(pattern, REQUEST_PATTERN);
            }
        });
        FakeScreenAct.coverLockScreen((ViewGroup) findViewById(android.R.id.content), new Runnable() {
            @Override
            public void run() {
                goHome(LockAct.this);
            }
        });
        homeKeyWatcher = new HomeKeyWatcher(this);
        homeKeyWatcher.setListener(this);
        homeKeyWatcher.register();
        if (getIntent().getBooleanExtra("usePattern", false)) {
            lockPad.patternAction.run();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PATTERN && resultCode == RESULT_OK) {
            lockPad.unlocked();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        lockPad.setExtras(intent);
        if (intent.getBooleanExtra("usePattern", false)) {
            lockPad.patternAction.run();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lockPad.startFingerprint();
    }

    @Override
    protected void onPause() {
        lockPad.stopFingerprint();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        homeKeyWatcher.unregister();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        goHome(this);
        finish();
    }

    @Override
    public void onHomeKey() {
        finish();
    }

    @Override
    public void onRecentApps() {
        finish();
    }

    public static void goHome(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);
    }

    /**
     * After the right passcode, pattern or fingerprint: a locked radio is switched back on (the
     * flag first, so ConnectivityRec lets it through), or the app is let through until the relock
     * rule locks it again; a pending intruder photo is shown.
     */
    public static void unlockApp(Context context, Intent extras) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String pkg = extras.getStringExtra("packageName");
        if (extras.getBooleanExtra("wifiLock", false)) {
            prefs.edit().putBoolean("wifiDisabled", false).commit();
            ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        } else if (extras.getBooleanExtra("btLock", false)) {
            prefs.edit().putBoolean("btDisabled", false).commit();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                adapter.enable();
            }
        } else if (pkg != null) {
            if (extras.getBooleanExtra("fromAccess", false)) {
                AccessServ.apps.remove(pkg);
            } else {
                Intent removed = new Intent(ImageUtils.ACTION_REMOVE_APP);
                removed.putExtra("packName", pkg);
                context.sendBroadcast(removed);
            }
        }
        if (prefs.getBoolean("showSelfie", false)) {
            context.startService(new Intent(context, PreviewSelfieServ.class));
        }
    }

    /** The name the lock shows and the intruder log keeps for what was being opened. */
    static String lockedName(Context context, Intent extras) {
        if (extras.getBooleanExtra("wifiLock", false)) {
            return context.getString(R.string.wifi_lock);
        }
        if (extras.getBooleanExtra("btLock", false)) {
            return context.getString(R.string.bt_lock);
        }
        String pkg = extras.getStringExtra("packageName");
        if (pkg == null) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return pkg;
        }
    }

    /**
     * Takes one photo with the front camera (shutter silent when isMute) and records it for the
     * intruder log and the alert after the next unlock. Without a front camera nothing is taken.
     */
    public static void captureIntruder(final Context context, final Intent extras) {
        int front = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                front = i;
                break;
            }
        }
        if (front < 0) {
            return;
        }
        final Camera camera;
        try {
            camera = Camera.open(front);
        } catch (RuntimeException e) {
            return;
        }
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs.getBoolean("isMute", true) && Build.VERSION.SDK_INT >= 17) {
                camera.enableShutterSound(false);
            }
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    camera.release();
                    saveIntruder(context, extras, data);
                }
            });
        } catch (Exception e) {
            camera.release();
        }
    }

    static void saveIntruder(Context context, Intent extras, byte[] data) {
        long now = System.currentTimeMillis();
        File dir = new File(context.getFilesDir(), "intruders");
        dir.mkdirs();
        File file = new File(dir, "IMG_" + now + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (Exception e) {
            return;
        }
        String time = DateFormat.format("dd MMM yyyy, hh:mm aa", now).toString();
        String appName = lockedName(context, extras);
        String pkg = extras.getStringExtra("packageName");
        PictureDb.getInstance(context).insertPath(file.getAbsolutePath(), time, appName);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("filePath", file.getAbsolutePath())
                .putString("fileTime", time)
                .putString("appName", appName)
                .putString("appPackage", pkg != null ? pkg : context.getPackageName())
                .putBoolean("showSelfie", true)
                .putBoolean("isNew", true)
                .commit();
    }

    /**
     * The passcode pad of layout_lock, for this screen and for LockService's overlay: key sound
     * (sound_flag) and vibration (vib_flag_app), wrong tries counted for the intruder photo,
     * fingerprint when isFinger.
     */
    public static class LockPad implements View.OnClickListener, FingerprintAuthHandler.FingerprintCallback {
        private static final int[] DIGITS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
                R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

        private final Context context;
        private final View root;
        private final Runnable onUnlocked;
        private final SharedPreferences prefs;
        private final TextView tvPasscode;
        private final TextView tvMessage;
        private final StringBuilder entered = new StringBuilder();
        private Intent extras;
        private FingerprintAuthHandler fingerprintHandler;
        Runnable patternAction;
        int tries;

        public LockPad(Context context, View root, Intent extras, Runnable onUnlocked) {
            this.context = context;
            this.root = root;
            this.onUnlocked = onUnlocked;
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            tvPasscode = (TextView) root.findViewById(R.id.tvPasscode);
            tvMessage = (TextView) root.findViewById(R.id.tvMessage);
            for (int id : DIGITS) {
                root.findViewById(id).setOnClickListener(this);
            }
            root.findViewById(R.id.btnDelete).setOnClickListener(this);
            root.findViewById(R.id.btnOk).setOnClickListener(this);
            setExtras(extras);
        }

        /** Shows the backup pattern link when a pattern is set; the host opens the pattern. */
        public void setPatternAction(Runnable action) {
            patternAction = action;
            View link = root.findViewById(R.id.tvPattern);
            link.setVisibility(prefs.getBoolean("isPatternSet", false) ? View.VISIBLE : View.GONE);
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    patternAction.run();
                }
            });
        }

        public void setExtras(Intent extras) {
            this.extras = extras;
            tries = 0;
            entered.setLength(0);
            tvPasscode.setText("");
            ((TextView) root.findViewById(R.id.tvAppName)).setText(lockedName(context, extras));
            ImageView icon = (ImageView) root.findViewById(R.id.ivAppIcon);
            String pkg = extras.getStringExtra("packageName");
            try {
                icon.setImageDrawable(context.getPackageManager().getApplicationIcon(pkg));
            } catch (Exception e) {
                icon.setImageResource(R.drawable.lock);
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (prefs.getBoolean("sound_flag", true)) {
                ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
            }
            if (prefs.getBoolean("vib_flag_app", false)) {
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
            }
            if (id == R.id.btnOk) {
                check();
            } else if (id == R.id.btnDelete) {
                if (entered.length() > 0) {
                    entered.setLength(entered.length() - 1);
                }
            } else {
                for (int i = 0; i < DIGITS.length; i++) {
                    if (DIGITS[i] == id) {
                        entered.append(i);
                    }
                }
            }
            StringBuilder dots = new StringBuilder();
            for (int i = 0; i < entered.length(); i++) {
                dots.append('\u25CF');
            }
            tvPasscode.setText(dots);
        }

        private void check() {
            if (ManageSpAct.isPasscode(context, entered.toString())) {
                unlocked();
                return;
            }
            entered.setLength(0);
            tries++;
            tvMessage.setText(R.string.wrong_passcode_lock);
            if (prefs.getBoolean("isSelfie", true) && tries == prefs.getInt("tryCount", 2)) {
                captureIntruder(context, extras);
            }
        }

        public void unlocked() {
            stopFingerprint();
            unlockApp(context, extras);
            onUnlocked.run();
        }

        public void startFingerprint() {
            if (Build.VERSION.SDK_INT >= 23 && prefs.getBoolean("isFinger", false)
                    && LockLauncher.hasFingerprint(context)) {
                fingerprintHandler = new FingerprintAuthHandler(context);
                fingerprintHandler.authenticate((FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE), null, this);
            }
        }

        public void stopFingerprint() {
            if (fingerprintHandler != null) {
                fingerprintHandler.cancel();
                fingerprintHandler = null;
            }
        }

        @Override
        public void onSuccess() {
            unlocked();
        }

        @Override
        public void onFailure() {
            tvMessage.setText(R.string.fingerprint_not_recognized);
        }
    }
}
