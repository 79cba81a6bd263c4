package vault.alarmlock;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * A settings screen of one switch (layout_one_setting) that holds one boolean preference.
 */
public class OneSettingAct extends AppCompatActivity {

    /** Shows the screen; desc 0 hides the description. */
    protected void showSetting(int title, int option, int desc, final String key) {
        setContentView(R.layout.layout_one_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tvOption)).setText(option);
        if (desc == 0)
            findViewById(R.id.tvOptionDesc).setVisibility(View.GONE);
        else
            ((TextView) findViewById(R.id.tvOptionDesc)).setText(desc);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final SwitchCompat optionSwitch = (SwitchCompat) findViewById(R.id.swOption);
        optionSwitch.setChecked(prefs.getBoolean(key, false));
        optionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefs.edit().putBoolean(key, isChecked).commit();
            }
        });
        findViewById(R.id.rlOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionSwitch.setChecked(!optionSwitch.isChecked());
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
