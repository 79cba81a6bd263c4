package vault.alarmlock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The passcode screen. With extra "CHANGE" it takes a new passcode twice and stores it under
 * "passcode", the code of the clock and of the app lock. Without it, it asks for the passcode
 * (default "1010", as the clock) and opens the vault on the right one; the browser sends the user
 * here when its session has run out.
 */
public class ManageSpAct extends AppCompatActivity implements View.OnClickListener {
    SharedPreferences prefs;
    TextView titleText;
    EditText passcodeInput;
    boolean change;
    /** The new passcode as first entered, waiting for the confirmation. */
    String firstEntry;

    /** Whether code is the passcode of the clock and the app lock (default "1010"). */
    public static boolean isPasscode(Context context, String code) {
        return code.equals(PreferenceManager.getDefaultSharedPreferences(context).getString("passcode", "1010"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_manage_sp);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        change = getIntent().getBooleanExtra("CHANGE", false);
        titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText(change ? R.string.st_new_passcode : R.string.st_enter_passcode);
        passcodeInput = (EditText) findViewById(R.id.etPasscode);
        findViewById(R.id.btnOk).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String entered = passcodeInput.getText().toString();
        passcodeInput.setText("");
        if (!change) {
            if (isPasscode(this, entered)) {
                startActivity(new Intent(getApplicationContext(), MainAct.class));
                finish();
            } else {
                Toast.makeText(getApplicationContext(), R.string.wrong_passcode, Toast.LENGTH_SHORT).show();
            }
        } else if (firstEntry == null) {
            if (entered.length() < 4) {
                Toast.makeText(getApplicationContext(), R.string.st_passcode_short, Toast.LENGTH_SHORT).show();
                return;
            }
            firstEntry = entered;
            titleText.setText(R.string.st_confirm_passcode);
        } else if (entered.equals(firstEntry)) {
            prefs.edit().putString("passcode", entered).commit();
            Toast.makeText(getApplicationContext(), R.string.st_passcode_changed, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // A wrong confirmation starts over from the new passcode.
            firstEntry = null;
            titleText.setText(R.string.st_new_passcode);
            Toast.makeText(getApplicationContext(), R.string.st_passcode_mismatch, Toast.LENGTH_SHORT).show();
        }
    }
}
