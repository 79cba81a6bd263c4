/*
 * Robolectric tests of the snooper log screen and its settings screen. Log entries are made as
 * empty files registered in PictureDb with a time text and an app name, and then SnooperAct is
 * built. The first test checks the list order, the new badge, the full-size dialog, and that
 * delete removes the file, the row and the adapter item together. The settings test seeds one
 * preference, clicks each row and dialog of SnooperSetAct, and reads the results back from the
 * default SharedPreferences that the activities also use.
 */
package vault.alarmlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import app.db.PictureDb;

@RunWith(RobolectricTestRunner.class)
public class SnooperActTest {

    /**
     * Set again in each setUp; photo() passes it to PictureDb so the test and the activity read
     * the same database.
     */
    private Application app;
    /**
     * The default preferences the activities read and write, so the tests can seed values before
     * building an activity and check them after.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Called before any activity is built, so it is in force when list rows and dialogs are
        // bound.
        MoviePlayerActTest.glideOnThisThread();
    }

    /**
     * The file has zero bytes, because the tests only check texts, visibility and file existence.
     * Its absolute path is the key stored in PictureDb, and the File is returned so a test can
     * later check that a delete removed it.
     */
    private File photo(String name, String time, String appName) throws Exception {
        File file = new File(app.getFilesDir(), name);
        new FileOutputStream(file).close();
        PictureDb.getInstance(app).insertPath(file.getAbsolutePath(), time, appName);
        return file;
    }

    @Test
    public void listsThePhotosNewestFirstAndDeleteRemovesFileAndRow() throws Exception {
        // The entry inserted last also has the later time, and the asserts below expect it at
        // position 0.
        File older = photo("a.jpg", "01 Jan 2026, 09:00 AM", "Chat");
        File newer = photo("b.jpg", "02 Jan 2026, 10:00 AM", "Mail");
        // The flag is set to true before the activity is created. After setup it reads false, and
        // only the first row shows tvNew.
        prefs.edit().putBoolean("isNew", true).commit();
        // setup() drives the activity through create, start and resume and makes it visible, so
        // the RecyclerView is laid out and view holders exist for both rows.
        SnooperAct snooper = Robolectric.buildActivity(SnooperAct.class).setup().get();
        assertFalse(prefs.getBoolean("isNew", true));
        RecyclerView list = (RecyclerView) snooper.findViewById(R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Mail", ((TextView) first.findViewById(R.id.tvApp)).getText().toString());
        assertEquals("02 Jan 2026, 10:00 AM", ((TextView) first.findViewById(R.id.tvTime)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvNew).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvNew).getVisibility());
        assertEquals(View.GONE, snooper.findViewById(R.id.llDemo).getVisibility());

        // Tapping the thumbnail opens a dialog holding R.id.image. Its close button is pressed
        // before the delete clicks below.
        first.findViewById(R.id.ivSelfie).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.findViewById(R.id.image) != null && full.isShowing());
        full.findViewById(R.id.close).performClick();

        // One click on the newest row's delete icon removes the file, its PictureDb row and the
        // adapter item.
        first.findViewById(R.id.ivDelete).performClick();
        assertFalse(newer.exists());
        assertEquals(1, PictureDb.getInstance(app).loadPictures().size());
        assertEquals(1, list.getAdapter().getItemCount());
        // After the removal the list is measured and laid out again. Without this,
        // findViewHolderForAdapterPosition(0) can return null for the remaining row and the click
        // below fails.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete).performClick();
        assertFalse(older.exists());
        assertTrue(PictureDb.getInstance(app).loadPictures().isEmpty());
        // llDemo, the empty view, comes back once the last entry is deleted, as in
        // emptyLogShowsItsEmptyView.
        assertEquals(View.VISIBLE, snooper.findViewById(R.id.llDemo).getVisibility());

        shadowOf(snooper).clickMenuItem(R.id.action_settings);
        // getNextStartedActivity returns the intent the menu item started, and also removes it
        // from the shadow's queue.
        assertEquals(SnooperSetAct.class.getName(), shadowOf(snooper).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyLogShowsItsEmptyView() {
        SnooperAct snooper = Robolectric.buildActivity(SnooperAct.class).setup().get();
        assertEquals(View.VISIBLE, snooper.findViewById(R.id.llDemo).getVisibility());
    }

    @Test
    public void settingsStoreTheirValues() {
        // With regEmail stored, the settings screen shows it in tvMailId. With tryCount unset,
        // tvCount shows "2 times".
        prefs.edit().putString("regEmail", "owner@example.com").commit();
        SnooperSetAct set = Robolectric.buildActivity(SnooperSetAct.class).setup().get();
        assertEquals("owner@example.com", ((TextView) set.findViewById(R.id.tvMailId)).getText().toString());
        assertEquals("2 times", ((TextView) set.findViewById(R.id.tvCount)).getText().toString());

        // Each check passes true as the default, so it only passes when the click actually wrote
        // false under that key.
        set.findViewById(R.id.rlEnable).performClick();
        assertFalse(prefs.getBoolean("isSelfie", true));
        set.findViewById(R.id.rlSound).performClick();
        assertFalse(prefs.getBoolean("isMute", true));

        set.findViewById(R.id.rl_tryCount).performClick();
        ListView counts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs);
        // Picking list position 3 stores tryCount 4, and the label changes to "4 times".
        shadowOf(counts).performItemClick(3);
        assertEquals(4, prefs.getInt("tryCount", 2));
        assertEquals("4 times", ((TextView) set.findViewById(R.id.tvCount)).getText().toString());

        set.findViewById(R.id.rlMail).performClick();
        // The account chooser is an AlertDialog. Its item 0 opens a second dialog with an input
        // field, and rlOk stores the typed address and sets mailIntru to true.
        ShadowAlertDialog mailboxes = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        mailboxes.clickOnItem(0); // "Enter your email" (no accounts)
        Dialog mail = ShadowDialog.getLatestDialog();
        ((TextView) mail.findViewById(R.id.input)).setText("someone@example.org");
        mail.findViewById(R.id.rlOk).performClick();
        assertEquals("someone@example.org", prefs.getString("mailIdIntru", ""));
        assertTrue(prefs.getBoolean("mailIntru", false));

        // Registered before the help row is clicked, because Robolectric's media player only
        // accepts a data source it has media info for. The key is the resource URI of
        // R.raw.capturesound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.capturesound),
                new ShadowMediaPlayer.MediaInfo());
        set.findViewById(R.id.rl_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.tvDone).performClick();
        assertFalse(help.isShowing());

        set.findViewById(R.id.rlMail).performClick();
        // Item 1 of the same chooser turns mailIntru off, and the label changes to "none".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "None"
        assertFalse(prefs.getBoolean("mailIntru", true));
        assertEquals("none", ((TextView) set.findViewById(R.id.tvMailId)).getText().toString());
    }
}
