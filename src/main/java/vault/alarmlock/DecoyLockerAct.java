package vault.alarmlock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Decoy locker: a second passcode, stored under "decoyPasscode", that the clock takes to open the
 * vault empty (MainAct started with extra EXTRA_DECOY). Saving it empty turns the decoy off.
 */
public class DecoyLockerAct extends AppCompatActivity {
    public static final String EXTRA_DECOY = "decoy";
    SharedPreferences prefs;
    EditText decoyInput;

    /** True when code is the decoy passcode. */
    public static boolean isDecoyCode(Context context, String code) {
        String decoy = PreferenceManager.getDefaultSharedPreferences(context).getString("decoyPasscode", "");
        return decoy.length() > 0 && decoy.equals(code);
    }

    /** True when the vault was opened with the decoy passcode: it shows none of its content. */
    public static boolean isDecoy(Activity vault) {
        return vault.getIntent().getBooleanExtra(EXTRA_DECOY, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_decoy);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        decoyInput = (EditText) findViewById(R.id.etDecoy);
        decoyInput.setText(prefs.getString("decoyPasscode", ""));
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = decoyInput.getText().toString();
                if (code.length() > 0 && code.length() < 4) {
                    Toast.makeText(getApplicationContext(), R.string.st_passcode_short, Toast.LENGTH_SHORT).show();
                } else if (ManageSpAct.isPasscode(DecoyLockerAct.this, code)) {
                    Toast.makeText(getApplicationContext(), R.string.st_decoy_same, Toast.LENGTH_SHORT).show();
                } else {
                    prefs.edit().putString("decoyPasscode", code).commit();
                    Toast.makeText(getApplicationContext(), R.string.st_decoy_saved, Toast.LENGTH_SHORT).show();
                    finish();
                }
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
