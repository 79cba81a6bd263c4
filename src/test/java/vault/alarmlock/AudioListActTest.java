/*
 * Tests the audio picker that moves songs from the device into the vault. A fake MediaStore
 * provider feeds two songs, AudioListAct lists and filters them, and the lock menu item moves the
 * selected files into the album folder and returns doRefresh to the caller. The screen can be
 * reached from the vault home, where the album is chosen in a dialog, or from an album screen,
 * which passes fromAlbum and its own path. Originals on an SD card are deleted through a document
 * tree the user grants. A second fake provider serves that tree over a cache folder, and
 * onTaskFinished is called directly to reach the grant prompts.
 */
package vault.alarmlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import com.task.TaskResult;

@RunWith(RobolectricTestRunner.class)
public class AudioListActTest {

    /** The device's MediaStore with two songs. */
    public static class Songs extends ContentProvider {
        /**
         * Set per test in setUp and served to every audio query. Each row follows the column order
         * _id, album_id, title, _data, duration.
         */
        static String[][] rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "album_id", "title", "_data", "duration"});
            // Only the external audio media URI gets rows. Any other query gets an empty cursor
            // with the same columns.
            if (uri.toString().startsWith("content://media/external/audio/media")) {
                for (String[] row : rows) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** An SD card's document tree over the folder "card". */
    public static class Card extends Songs {
        /**
         * Folder that document ids are resolved against.
         */
        static File root;

        /**
         * Maps a document id to a file under root by dropping everything up to the first colon.
         * For example, "1234-5678:Music/third.mp3" gives root/Music/third.mp3.
         */
        private static File file(Uri uri) {
            String id = DocumentsContract.getDocumentId(uri);
            return new File(root, id.substring(id.indexOf(':') + 1));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // A URI ending in /children lists the folder's files. Any other URI describes just the
            // one document.
            File[] files = uri.getPath().endsWith("/children") ? file(uri).listFiles() : new File[]{file(uri)};
            for (File f : files) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Only the id and display name columns are filled; the others stay null. The
                    // id is the card prefix plus the path relative to root.
                    if (projection[i].equals(DocumentsContract.Document.COLUMN_DOCUMENT_ID))
                        row[i] = "1234-5678:" + f.getPath().substring(root.getPath().length() + 1);
                    else if (projection[i].equals(DocumentsContract.Document.COLUMN_DISPLAY_NAME))
                        row[i] = f.getName();
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Document calls carry their target in EXTRA_URI. The file it names is deleted, which
            // is how a document delete reaches the disk in these tests.
            file((Uri) extras.getParcelable(DocumentsContract.EXTRA_URI)).delete();
            return null;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private File first, second, album;

    @Before
    public void setUp() throws Exception {
        MoviePlayerActTest.glideOnThisThread();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        first = MoviePlayerActTest.file(music, "first.mp3");
        second = MoviePlayerActTest.file(music, "second.mp3");
        // Each song row points at its real file, with durations of 61 s and 125 s.
        Songs.rows = new String[][]{{"1", "7", "First Song", first.getPath(), "61000"}, {"2", "8", "Second Song", second.getPath(), "125000"}};
        // Registered under the "media" authority so the activity's MediaStore queries reach Songs.
        ShadowContentResolver.registerProviderInternal("media", new Songs());
        // The album folder that locked songs are moved into.
        album = new File(app.getFilesDir(), "lockerVault/Songs");
        album.mkdirs();
    }

    private AudioListAct open() {
        // fromAlbum together with currentPath makes the screen move songs straight into that
        // folder without asking.
        return open(new Intent(app, AudioListAct.class).putExtra("fromAlbum", true).putExtra("currentPath", album.getPath()));
    }

    private AudioListAct open(Intent intent) {
        AudioListAct act = Robolectric.buildActivity(AudioListAct.class, intent).setup().get();
        // The screen is idled and laid out so the loaded rows have view holders to click.
        shadowOf(Looper.getMainLooper()).idle();
        layout(act.recyclerView);
        return act;
    }

    private static void layout(RecyclerView rv) {
        rv.measure(480, 800);
        rv.layout(0, 0, 480, 800);
    }

    /**
     * Waits up to about two seconds for a dialog, sleeping so background moving can advance. It
     * then keeps idling until the activity finishes, pressing the dialog's btn_cancel button once
     * its label reads OK.
     */
    private static void finish(Activity act) throws Exception {
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 200 && !act.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            View ok = ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel);
            if ("OK".contentEquals(((android.widget.TextView) ok).getText())) ok.performClick();
        }
    }

    @Test
    public void listsSearchesAndLocksASongIntoTheAlbum() throws Exception {
        AudioListAct act = open();
        assertEquals(2, act.recyclerView.getAdapter().getItemCount());

        // The query "SEC" matches "Second Song" regardless of case, leaving one row.
        act.searchView.setQuery("SEC", false);
        layout(act.recyclerView);
        assertEquals(1, act.recyclerView.getAdapter().getItemCount());
        act.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(act).clickMenuItem(R.id.action_lock);
        finish(act);

        // Only the selected song moved: second is gone from Music and is now in the album, while
        // first stays.
        assertFalse(second.exists());
        assertTrue(new File(album, "second.mp3").exists());
        assertTrue(first.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertTrue(shadowOf(act).getResultIntent().getBooleanExtra("doRefresh", false));
    }

    @Test
    public void fromTheVaultHomeTheSongGoesToTheAlbumChosen() throws Exception {
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.action_add_music);
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        controller.destroy();
        // From the vault home there is no fromAlbum, so locking must ask for an album.
        assertFalse(started.hasExtra("fromAlbum"));

        AudioListAct act = open(started);
        act.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(act).clickMenuItem(R.id.action_lock);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        finish(act);

        assertFalse(first.exists());
        assertTrue(new File(album, "first.mp3").exists());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertTrue(shadowOf(act).getResultIntent().getBooleanExtra("doRefresh", false));
        assertEquals("Songs", shadowOf(act).getResultIntent().getStringExtra("selectedAlbumName"));
    }

    @Test
    public void theAlbumOpensTheListForItself() {
        ActivityController<ExploreAlbAct> controller = Robolectric.buildActivity(ExploreAlbAct.class,
                new Intent(app, ExploreAlbAct.class).putExtra("currentPath", album.getPath())).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.action_add_music);
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        controller.destroy();
        assertEquals(AudioListAct.class.getName(), started.getComponent().getClassName());
        // An album passes fromAlbum and its own path, so songs go straight into it.
        assertTrue(started.getBooleanExtra("fromAlbum", false));
        assertEquals(album.getPath(), started.getStringExtra("currentPath"));
    }

    @Test
    public void originalsLeftOnTheSdCardAreDeletedThroughTheGrantedRoot() throws Exception {
        // The card folder holds Music/third.mp3, which Card exposes as document
        // 1234-5678:Music/third.mp3.
        Card.root = new File(app.getCacheDir(), "card");
        File left = MoviePlayerActTest.file(new File(Card.root, "Music"), "third.mp3");
        Robolectric.setupContentProvider(Card.class, "com.android.externalstorage.documents");
        AudioListAct act = open(new Intent(app, AudioListAct.class));
        // A finished task that reports a path on the card makes the screen offer to delete it. The
        // positive button opens the tree picker.
        act.onTaskFinished(TaskResult.SUCCESS, 1, 0, new ArrayList<>(Arrays.asList("/storage/1234-5678/Music/third.mp3")), null);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent picker = shadowOf(act).getNextStartedActivityForResult().intent;
        // The card's root tree. %3A is an encoded colon, so the root document id is the card
        // prefix with its colon.
        String tree = "content://com.android.externalstorage.documents/tree/1234-5678%3A";
        // a folder on the card is refused, the card's root is taken and kept
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(tree + "Music")));
        assertEquals("Grant Failed. Please choose the root directory of SD card", ShadowToast.getTextOfLatestToast());
        // The root tree is accepted, and both the card path and the tree URI are stored for later
        // deletions.
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(tree)));
        assertEquals("/storage/1234-5678", PreferenceManager.getDefaultSharedPreferences(app).getString("extSdCardPath", null));
        assertEquals(tree, PreferenceManager.getDefaultSharedPreferences(app).getString("treeUri", null));
        // Deletion runs in the background, so this waits up to about two seconds for the activity
        // to finish.
        for (int i = 0; i < 200 && !act.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(left.exists());
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(act).getResultIntent().getBooleanExtra("doRefresh", false));
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutAGrantOnlyTheCardsRootIsTakenOrTheUserDeletesByHand() {
        AudioListAct act = open(new Intent(app, AudioListAct.class));
        act.onTaskFinished(TaskResult.SUCCESS, 1, 0, new ArrayList<>(Arrays.asList("/storage/1234-5678/Music/x.mp3")), null);
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult picker = shadowOf(act).getNextStartedActivityForResult();
        // The picker is an ACTION_OPEN_DOCUMENT_TREE request. Granting the primary storage tree is
        // refused just like a card subfolder, and the screen stays open.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        shadowOf(act).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A")));
        assertEquals("Grant Failed. Please choose the root directory of SD card", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());

        // Declining the next prompt and confirming the one after leaves deletion to the user. A
        // toast says so, and the screen finishes with doRefresh.
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.descr_delete_files_manually_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(act).getResultIntent().getBooleanExtra("doRefresh", false));
        assertTrue(act.isFinishing());
    }

    @Test
    public void aCancelledSdCardPickerLeavesBackFreeToCloseTheList() {
        AudioListAct act = open(new Intent(app, AudioListAct.class));
        // The task is started and then finished, as a running task would be, before the picker is
        // cancelled.
        act.onTaskStarted();
        act.onTaskFinished(TaskResult.SUCCESS, 1, 0, new ArrayList<>(Arrays.asList("/storage/1234-5678/Music/x.mp3")), null);
        press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // After the cancel nothing holds back the back press, which must finish the activity.
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void searchFiltersTheWholeListAndNothingSelectedLocksNothing() {
        AudioListAct act = open();
        act.searchView.setQuery("first", false);
        assertEquals(1, act.recyclerView.getAdapter().getItemCount());
        // Clearing the query brings the full list back.
        act.searchView.setQuery("", false);
        assertEquals(2, act.recyclerView.getAdapter().getItemCount());

        // Lock with nothing selected must neither finish the screen nor move either file.
        shadowOf(act).clickMenuItem(R.id.action_lock);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(act.isFinishing());
        assertTrue(first.exists());
        assertTrue(second.exists());
    }
}
