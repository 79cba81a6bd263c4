package vault.alarmlock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Sets the recovery e-mail: a valid address is stored under "regEmail" and returned to the caller
 * as extra "email" with RESULT_OK.
 */
public class BackupEmailAct extends AppCompatActivity {
    SharedPreferences prefs;
    EditText emailInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_backup_email);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        emailInput = (EditText) findViewById(R.id.etEmail);
        emailInput.setText(prefs.getString("regEmail", ""));
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailInput.getText().toString().trim();
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    prefs.edit().putString("regEmail", email).commit();
                    setResult(RESULT_OK, new Intent().putExtra("email", email));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.st_invalid_email, Toast.LENGTH_SHORT).show();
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
