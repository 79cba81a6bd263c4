package vault.alarmlock;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.services.CurrentAppDetectServ;

import bellatro.lockapps.LockLauncher;

/**
 * A small see-through screen over the locked app that asks for the fingerprint (sensors answer
 * only an activity in front). "Use passcode" hands the same extras over to the overlay lock.
 */
public class FPHelperAct extends AppCompatActivity implements FingerprintAuthHandler.FingerprintCallback {

    private FingerprintAuthHandler fingerprintHandler;
    private TextView tvMessage;
    private boolean handedOver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fp_helper);
        CurrentAppDetectServ.running = true;
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        ((TextView) findViewById(R.id.tvAppName)).setText(LockAct.lockedName(this, getIntent()));
        try {
            ((ImageView) findViewById(R.id.ivAppIcon)).setImageDrawable(getPackageManager().getApplicationIcon(getIntent().getStringExtra("packageName")));
        } catch (Exception e) {
        }
        findViewById(R.id.btnPasscode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handedOver = true;
                Intent extras = getIntent();
                LockLauncher.launch(getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(getApplicationContext()),
                        extras.getStringExtra("packageName"), false,
                        extras.getBooleanExtra("wifiLock", false), extras.getBooleanExtra("btLock", false));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 23 && LockLauncher.hasFingerprint(this)) {
            fingerprintHandler = new FingerprintAuthHandler(this);
            fingerprintHandler.authenticate((FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE), null, this);
        }
    }

    @Override
    protected void onPause() {
        if (fingerprintHandler != null) {
            fingerprintHandler.cancel();
            fingerprintHandler = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (!handedOver) {
            CurrentAppDetectServ.running = false;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        LockAct.goHome(this);
        finish();
    }

    @Override
    public void onSuccess() {
        LockAct.unlockApp(this, getIntent());
        finish();
    }

    @Override
    public void onFailure() {
        tvMessage.setText(R.string.fingerprint_not_recognized);
    }
}
