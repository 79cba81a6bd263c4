/*
 * Drives the hide and restore tasks without real threading, so a test decides exactly when the
 * background work runs. AsyncTask work is queued in `background` rather than executed. `run` then
 * optionally presses the progress dialog's button, runs the queued work and idles the main looper,
 * so results reach the UI thread. The listener turns each finished task into one string in
 * `heard`, and the tests compare that whole list, then check files on disk, FileRecordStore
 * entries and dialog text. Source files live in a cache "Camera" folder and the album under
 * files/lockerVault/Trips.
 */
package com.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.db.FileRecordStore;
import vault.alarmlock.AppUtils;
import vault.alarmlock.MainAct;
import vault.alarmlock.R;

/** The rules the hide and restore tasks rest on. */
@RunWith(RobolectricTestRunner.class)
public class HideRestoreTaskTest {
    private Activity activity;
    private File source;
    private File album;
    /**
     * Work handed to the overridden executor. It stays here until `run` executes it, so anything a
     * test does between `execute()` and `run` happens before any file is touched.
     */
    private final List<Runnable> background = new ArrayList<>();
    /**
     * One entry per onTaskFinished call. Tests assert on the list's `toString()`, so both the
     * number of finished tasks and their order count.
     */
    private final List<String> heard = new ArrayList<>();

    private final TaskListener listener = new TaskListener() {
        @Override
        public void onTaskStarted() {
        }

        @Override
        public void onTaskFinished(TaskResult result, int ok, int failed, ArrayList<String> sourcePaths, ArrayList<String> destPaths) {
            // Formats as "RESULT ok/failed [sources] [dests]", for example "SUCCESS 1/0 []
            // [/…/a(1).jpg]". A null list prints as "null", as the restore test expects.
            heard.add(result + " " + ok + "/" + failed + " " + sourcePaths + " " + destPaths);
        }

        @Override
        public void onFileProcessed(String path) {
        }
    };

    @Before
    public void setUp() {
        // Must be set before any `execute()`. Otherwise the task's background work runs on a real
        // executor, and cancelling before the work starts can no longer be tested.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        source = new File(activity.getCacheDir(), "Camera");
        album = new File(activity.getFilesDir(), "lockerVault/Trips");
        source.mkdirs();
        album.mkdirs();
    }

    @After
    public void tearDown() {
        // The flag is static and one test sets it. Without this reset it would make every later
        // hide in the same run copy instead of move.
        AppUtils.skipSourceDelete = false;
    }

    private File write(File dir, String name) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), ("bytes of " + name).getBytes());
        return file;
    }

    /**
     * A press given here happens after `execute()` but before any work runs, which is how a cancel
     * mid-task is produced. The queue is iterated over a copy, and anything still in it afterwards
     * is dropped by `clear()`. Idling the main looper delivers the post-execute results and dialog
     * updates that the assertions read.
     */
    private void run(Runnable pressBeforeWork) {
        if (pressBeforeWork != null)
            pressBeforeWork.run();
        for (Runnable r : new ArrayList<>(background))
            r.run();
        background.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pressDialogButton() {
        // Used in two ways: during a run to cancel, and after a finished run, before the next task
        // or assertion.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
    }

    @Test
    public void aTakenNameGetsANumberWhichTheRecordAndTheReportCarryEvenWithoutTheVaultHome() throws Exception {
        // Cleared so the task has no vault home activity to reach, which is the case this test
        // names.
        MainAct.activityContext = null;
        // An existing "a.jpg" in the album makes the incoming one take the numbered name
        // "a(1).jpg". Both the record key and the reported destination use that name.
        write(album, "a.jpg");
        File original = write(source, "a.jpg");
        new HideFilesTask(activity, new ArrayList<>(Arrays.asList(original.getPath())), false, album.getPath(), listener).execute();
        run(null);
        pressDialogButton();
        File hidden = new File(album, "a(1).jpg");
        assertEquals("[SUCCESS 1/0 [] [" + hidden.getPath() + "]]", heard.toString());
        assertTrue(hidden.exists());
        assertFalse(original.exists());
        // The record is keyed by the new file name and maps to the source folder, not to the full
        // original file path.
        assertEquals(source.getPath(), FileRecordStore.getInstance(activity).getOriginalPath("a(1).jpg"));
    }

    @Test
    public void theSummaryCountsTheMovedFilesAndTheFailedOnes() throws Exception {
        File original = write(source, "a.jpg");
        File missing = new File(source, "gone.jpg");
        // "gone.jpg" is never written, so it is the one failure in the "1/… 1 failed" summary.
        new HideFilesTask(activity, new ArrayList<>(Arrays.asList(original.getPath(), missing.getPath())), false, album.getPath(), listener).execute();
        run(null);
        assertEquals("One File was moved to Clock Vault\n1 File failed to hide",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish)).getText().toString());
    }

    @Test
    public void originalsStayWhenKeptOrWhenCopyingAndOnlyKeptOnesAreReported() throws Exception {
        File kept = write(source, "k.jpg");
        // The `true` flag keeps the original. That original's path is then the only one reported
        // in sourcePaths.
        new HideFilesTask(activity, new ArrayList<>(Arrays.asList(kept.getPath())), true, album.getPath(), listener).execute();
        run(null);
        pressDialogButton();
        // With the static flag set, the original also survives, but unlike the kept case the
        // sourcePaths list stays empty.
        AppUtils.skipSourceDelete = true;
        File copied = write(source, "c.jpg");
        new HideFilesTask(activity, new ArrayList<>(Arrays.asList(copied.getPath())), false, album.getPath(), listener).execute();
        run(null);
        pressDialogButton();
        assertTrue(kept.exists() && copied.exists());
        assertEquals("[SUCCESS 1/0 [" + kept.getPath() + "] [" + new File(album, "k.jpg").getPath() + "], "
                + "SUCCESS 1/0 [] [" + new File(album, "c.jpg").getPath() + "]]", heard.toString());
    }

    @Test
    public void cancellingLeavesNoPartCopyAndReportsAtOnce() throws Exception {
        File original = write(source, "a.jpg");
        new HideFilesTask(activity, new ArrayList<>(Arrays.asList(original.getPath())), false, album.getPath(), listener).execute();
        // The cancel is pressed before the queued work runs. Nothing reaches the album, the
        // original stays, the file counts as one failure, and the dialog is closed by the time the
        // looper idles.
        run(HideRestoreTaskTest::pressDialogButton);
        assertEquals("[CANCELLED 0/1 [] []]", heard.toString());
        assertTrue(original.exists());
        assertEquals(0, album.list().length);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void restoreWritesToRestorePathAndReportsOnlyTheFailures() throws Exception {
        File hidden = write(album, "a.jpg");
        File missing = new File(album, "gone.jpg");
        FileRecordStore.getInstance(activity).addRecord("a.jpg", source.getPath());
        // A static destination that the restore writes to, rather than the folder held in the
        // record.
        AppUtils.restorePath = new File(activity.getCacheDir(), "Back").getPath();
        new RestoreFilesTask(activity, new ArrayList<>(Arrays.asList(hidden.getPath(), missing.getPath())), false, listener,
                album.getPath(), "", false, true).execute();
        run(null);
        // the summary takes a dialog's usual width, not its widest line's
        assertTrue(ShadowDialog.getLatestDialog().getWindow().getDecorView().getWidth() > 240);
        pressDialogButton();
        // On restore the source list is null and the destination list carries only the failed
        // path, so "1/1" pairs with just `missing`.
        assertEquals("[SUCCESS 1/1 null [" + missing.getPath() + "]]", heard.toString());
        assertTrue(new File(AppUtils.restorePath, "a.jpg").exists());
        assertFalse(hidden.exists());
        // A successful restore removes the file's record.
        assertNull(FileRecordStore.getInstance(activity).getOriginalPath("a.jpg"));
    }
}
