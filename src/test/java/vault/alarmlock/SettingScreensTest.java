/*
 * Robolectric tests for the screens the settings open: passcode change and entry, recovery e-mail,
 * decoy passcode, the fake cover on the lock screen and the image viewer's keep-screen-on option.
 * type() fills a field and clicks a button, and vaultOpenedBy() enters a code on the clock and
 * returns the intent it starts, which menuOf() and albumsShown() use to build the vault as that
 * code opens it.
 */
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
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The passcode, recovery e-mail, decoy, fake cover and image viewer screens the settings open. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    /**
     * Default shared preferences, read to see what the screens stored.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The button reads whatever is in the field at the click, so the text is set first.
     */
    private static void type(Activity activity, int field, int button, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
        activity.findViewById(button).performClick();
    }

    /**
     * Returns the clock's started intent unchanged, so any difference between a decoy and the real
     * code carries into the vault built from it.
     */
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
        // With CHANGE set, "12" is too short and the title keeps asking for a new code; "1234"
        // moves on to confirmation.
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
        // With no passcode stored, "1234" opens nothing while "1010" opens the vault and closes
        // the screen, the same code the clock accepts in the other tests.
        type(enter, R.id.etPasscode, R.id.btnOk, "1234");
        assertNull(shadowOf(enter).getNextStartedActivity());
        type(enter, R.id.etPasscode, R.id.btnOk, "1010");
        assertEquals(MainAct.class.getName(), shadowOf(enter).getNextStartedActivity().getComponent().getClassName());
        assertTrue(enter.isFinishing());
    }

    @Test
    public void aRecoveryEmailThatIsNoAddressIsRefused() {
        BackupEmailAct email = Robolectric.buildActivity(BackupEmailAct.class).setup().get();
        // A value with no address form is refused: the screen stays and nothing is stored.
        type(email, R.id.etEmail, R.id.btnSave, "not an address");
        assertFalse(email.isFinishing());
        assertNull(prefs.getString("regEmail", null));
    }

    private Menu menuOf(Intent vault) {
        MainAct home = Robolectric.buildActivity(MainAct.class, vault).setup().get();
        // Idles the main looper so work posted during setup has run before the toolbar menu is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    private int albumsShown(Intent vault) {
        MainAct home = Robolectric.buildActivity(MainAct.class, vault).setup().get();
        // Counts album rows straight after setup, without idling.
        return ((RecyclerView) home.findViewById(R.id.rvAlbums)).getAdapter().getItemCount();
    }

    @Test
    public void decoyPasscodeOpensTheVaultEmpty() {
        DecoyLockerAct decoy = Robolectric.buildActivity(DecoyLockerAct.class).setup().get();
        // Saving "5555" stores it as the decoy; one album folder is then made under lockerVault.
        type(decoy, R.id.etDecoy, R.id.btnSave, "5555");
        assertEquals("5555", prefs.getString("decoyPasscode", null));
        new File(decoy.getFilesDir(), "lockerVault/Trips").mkdirs();

        // The decoy code shows no albums, while the real one shows that one folder.
        assertEquals(0, albumsShown(vaultOpenedBy("5555")));
        assertEquals(1, albumsShown(vaultOpenedBy("1010")));
        // the decoy's menu offers no settings, whose passcode screens would open the real vault
        for (int settings : new int[]{R.id.action_settings_open, R.id.action_applock_settings}) {
            assertFalse(menuOf(vaultOpenedBy("5555")).findItem(settings).isVisible());
            assertTrue(menuOf(vaultOpenedBy("1010")).findItem(settings).isVisible());
        }
    }

    @Test
    public void decoyRules() {
        DecoyLockerAct decoy = Robolectric.buildActivity(DecoyLockerAct.class).setup().get();
        // A decoy equal to the code that opens the vault, and a two-digit one, are both refused:
        // the screen stays open and nothing is stored.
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
        Intent lock = new Intent().putExtra("packageName", "com.example.locked");
        // With the fake cover off, the lock screen has no cover button at all.
        assertNull(Robolectric.buildActivity(LockAct.class, lock).setup().get().findViewById(R.id.btnCoverOk));

        FakeScreenAct screen = Robolectric.buildActivity(FakeScreenAct.class).setup().get();
        screen.findViewById(R.id.rlOption).performClick();
        assertTrue(prefs.getBoolean("fakeCover", false));

        LockAct covered = Robolectric.buildActivity(LockAct.class, lock).setup().get();
        // A long press on the cover message removes the cover, leaving the lock behind it; on a
        // new lock screen the cover's OK goes to the home screen instead.
        covered.findViewById(R.id.tvCoverMessage).performLongClick();
        assertNull(covered.findViewById(R.id.btnCoverOk));
        covered = Robolectric.buildActivity(LockAct.class, lock).setup().get();
        covered.findViewById(R.id.btnCoverOk).performClick();
        assertTrue(shadowOf(covered).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void imageViewerKeepsTheScreenOnWhenSet() {
        Intent photo = new Intent().putExtra("path", "");
        Activity viewer = Robolectric.buildActivity(PhotoViewAct.class, photo).setup().get();
        // With the option off the keep-screen-on window flag is absent; once the option is turned
        // on, a new viewer sets it.
        assertEquals(0, viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ImageViewSetAct screen = Robolectric.buildActivity(ImageViewSetAct.class).setup().get();
        screen.findViewById(R.id.rlOption).performClick();
        assertTrue(prefs.getBoolean("viewerKeepScreenOn", false));
        viewer = Robolectric.buildActivity(PhotoViewAct.class, photo).setup().get();
        assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
