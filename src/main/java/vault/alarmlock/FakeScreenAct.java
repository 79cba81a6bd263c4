package vault.alarmlock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Fake cover: while pref "fakeCover" is on, the lock screens first show a fake "has stopped"
 * message (coverLockScreen); a long press on it shows the real lock screen.
 */
public class FakeScreenAct extends AppCompatActivity {
    SwitchCompat coverSwitch;

    /**
     * Called by a lock screen as it shows: when the fake cover is on, lays the fake message over
     * lockRoot. A long press on the message removes it; its OK runs onClose (the lock screen's
     * way out, to the home screen). Returns whether the cover is shown.
     */
    public static boolean coverLockScreen(final ViewGroup lockRoot, final Runnable onClose) {
        if (!PreferenceManager.getDefaultSharedPreferences(lockRoot.getContext()).getBoolean("fakeCover", false)) {
            return false;
        }
        final View cover = LayoutInflater.from(lockRoot.getContext()).inflate(R.layout.layout_fake_cover, lockRoot, false);
        cover.findViewById(R.id.tvCoverMessage).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                lockRoot.removeView(cover);
                return true;
            }
        });
        cover.findViewById(R.id.btnCoverOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClose.run();
            }
        });
        lockRoot.addView(cover);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_one_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.st_fake_cover);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tvOption)).setText(R.string.st_fake_cover);
        ((TextView) findViewById(R.id.tvOptionDesc)).setText(R.string.st_fake_cover_desc);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        coverSwitch = (SwitchCompat) findViewById(R.id.swOption);
        coverSwitch.setChecked(prefs.getBoolean("fakeCover", false));
        coverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefs.edit().putBoolean("fakeCover", isChecked).commit();
            }
        });
        findViewById(R.id.rlOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coverSwitch.setChecked(!coverSwitch.isChecked());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
