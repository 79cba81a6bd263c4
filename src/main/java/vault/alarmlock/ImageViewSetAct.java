package vault.alarmlock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Image viewer setting: pref "viewerKeepScreenOn" keeps the screen on while the vault's photo
 * viewer is open (applyTo, called by the viewer as it opens).
 */
public class ImageViewSetAct extends AppCompatActivity {
    SwitchCompat screenOnSwitch;

    /** Called by the photo viewer in onCreate. */
    public static void applyTo(Activity viewer) {
        if (PreferenceManager.getDefaultSharedPreferences(viewer).getBoolean("viewerKeepScreenOn", false)) {
            viewer.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_one_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.st_image_viewer);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tvOption)).setText(R.string.st_keep_screen_on);
        findViewById(R.id.tvOptionDesc).setVisibility(View.GONE);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        screenOnSwitch = (SwitchCompat) findViewById(R.id.swOption);
        screenOnSwitch.setChecked(prefs.getBoolean("viewerKeepScreenOn", false));
        screenOnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefs.edit().putBoolean("viewerKeepScreenOn", isChecked).commit();
            }
        });
        findViewById(R.id.rlOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screenOnSwitch.setChecked(!screenOnSwitch.isChecked());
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
