package vault.alarmlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The passcode, recovery e-mail, decoy, fake cover and image viewer screens the settings open. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void type(Activity activity, int field, int button, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
        activity.findViewById(button).performClick();
    }

    private static Intent vaultOpenedBy(String code) {
        ClockAct clock = Robolectric.buildActivity(ClockAct.class).setup().get();
        type(clock, R.id.etPasscode, R.id.btnUnlock, code);
        return shadowOf(clock).getNextStartedActivity();
    }

    @Test
    public void passcodeRules() {
        ManageSpAct change = Robolectric.buildActivity(ManageSpAct.class,
                new Intent(RuntimeEnvironment.getApplication(), ManageSpAct.class).putExtra("CHANGE", true)).setup().get();
        TextView title = (TextView) change.findViewById(R.id.tvTitle);
        type(change, R.id.etPasscode, R.id.btnOk, "12");
        assertEquals(change.getString(R.string.st_new_passcode), title.getText().toString());
        type(change, R.id.etPasscode, R.id.btnOk, "1234");
        assertEquals(change.getString(R.string.st_confirm_passcode), title.getText().toString());
        // A different confirmation starts over and keeps the old passcode.
        type(change, R.id.etPasscode, R.id.btnOk, "1235");
        assertEquals(change.getString(R.string.st_new_passcode), title.getText().toString());
        assertFalse(change.isFinishing());
        assertNull(prefs.getString("passcode", null));

        // Without CHANGE (the browser's re-entry) it asks for the passcode and opens the vault.
        ManageSpAct enter = Robolectric.buildActivity(ManageSpAct.class).setup().get();
        type(enter, R.id.etPasscode, R.id.btnOk, "1234");
        assertNull(shadowOf(enter).getNextStartedActivity());
        type(enter, R.id.etPasscode, R.id.btnOk, "1010");
        assertEquals(MainAct.class.getName(), shadowOf(enter).getNextStartedActivity().getComponent().getClassName());
        assertTrue(enter.isFinishing());
    }

    @Test
    public void recoveryEmailIsStoredAndReturned() {
        BackupEmailAct email = Robolectric.buildActivity(BackupEmailAct.class).setup().get();
        type(email, R.id.etEmail, R.id.btnSave, "not an address");
        assertFalse(email.isFinishing());
        type(email, R.id.etEmail, R.id.btnSave, "me@example.org");
        assertEquals("me@example.org", prefs.getString("regEmail", null));
        assertEquals(Activity.RESULT_OK, shadowOf(email).getResultCode());
        assertEquals("me@example.org", shadowOf(email).getResultIntent().getStringExtra("email"));
    }

    @Test
    public void decoyPasscodeOpensTheVaultAsDecoy() {
        DecoyLockerAct decoy = Robolectric.buildActivity(DecoyLockerAct.class).setup().get();
        type(decoy, R.id.etDecoy, R.id.btnSave, "5555");
        assertEquals("5555", prefs.getString("decoyPasscode", null));

        Intent vault = vaultOpenedBy("5555");
        assertTrue(DecoyLockerAct.isDecoy(Robolectric.buildActivity(MainAct.class, vault).setup().get()));
        assertFalse(DecoyLockerAct.isDecoy(Robolectric.buildActivity(MainAct.class, vaultOpenedBy("1010")).setup().get()));
    }

    @Test
    public void decoyRules() {
        DecoyLockerAct decoy = Robolectric.buildActivity(DecoyLockerAct.class).setup().get();
        type(decoy, R.id.etDecoy, R.id.btnSave, "1010");
        type(decoy, R.id.etDecoy, R.id.btnSave, "55");
        assertFalse(decoy.isFinishing());
        assertNull(prefs.getString("decoyPasscode", null));
        // Saved empty, the decoy is off: an empty code opens nothing.
        type(decoy, R.id.etDecoy, R.id.btnSave, "");
        assertTrue(decoy.isFinishing());
        assertFalse(DecoyLockerAct.isDecoyCode(decoy, ""));
    }

    @Test
    public void fakeCoverIsLaidOverTheLockScreenWhenOn() {
        Activity lock = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(lock);
        lock.setContentView(root);
        final boolean[] closed = {false};
        Runnable close = new Runnable() {
            @Override
            public void run() {
                closed[0] = true;
            }
        };
        assertFalse(FakeScreenAct.coverLockScreen(root, close));
        assertEquals(0, root.getChildCount());

        FakeScreenAct screen = Robolectric.buildActivity(FakeScreenAct.class).setup().get();
        screen.findViewById(R.id.rlOption).performClick();
        assertTrue(prefs.getBoolean("fakeCover", false));

        assertTrue(FakeScreenAct.coverLockScreen(root, close));
        root.findViewById(R.id.btnCoverOk).performClick();
        assertTrue(closed[0]);
        root.findViewById(R.id.tvCoverMessage).performLongClick();
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void imageViewerKeepsTheScreenOnWhenSet() {
        Activity viewer = Robolectric.buildActivity(Activity.class).setup().get();
        ImageViewSetAct.applyTo(viewer);
        assertEquals(0, viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ImageViewSetAct screen = Robolectric.buildActivity(ImageViewSetAct.class).setup().get();
        screen.findViewById(R.id.rlOption).performClick();
        assertTrue(prefs.getBoolean("viewerKeepScreenOn", false));
        ImageViewSetAct.applyTo(viewer);
        assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
