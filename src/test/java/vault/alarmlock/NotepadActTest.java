/*
 * Robolectric tests open the note editor, NotepadAct, on the file named by its "filePath" extra,
 * and check what reaches the disk, what stays on screen and which activities start or finish.
 * open() builds the editor on a file, read() loads a file back, and editText() finds the input
 * field inside a dialog. The cases cover saving, starting a note from the vault home and from an
 * album, refused saves, and the face-down and screen-off paths.
 */
package vault.alarmlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NotepadActTest {

    /**
     * Context for intents and system services; its files directory holds the "lockerVault" folders
     * the editor works in.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start, resume and visible, so the menu and EditText are live on get();
     * the controller is returned so a test can drive pause and stop later.
     */
    private ActivityController<NotepadAct> open(File note) {
        return Robolectric.buildActivity(NotepadAct.class,
                new Intent(app, NotepadAct.class).putExtra("filePath", note.getPath())).setup();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), Charset.defaultCharset());
    }

    @Test
    public void makesEditsAndSavesANote() throws Exception {
        // mkdirs() is needed because the editor cannot create a note in a missing folder, as the
        // second case of the refusal test shows.
        File album = new File(app.getFilesDir(), "lockerVault/Notes");
        album.mkdirs();
        File note = new File(album, "Shopping.txt");

        NotepadAct act = open(note).get();
        // Opening alone creates the empty file, before any save.
        assertTrue(note.exists());
        // The title drops the extension: "Shopping.txt" shows as "Shopping".
        assertEquals("Shopping", act.getSupportActionBar().getTitle().toString());
        act.editText.setText("milk");
        // The save writes the text exactly, adding no newline, then sets RESULT_OK and finishes.
        shadowOf(act).clickMenuItem(R.id.action_save);
        assertEquals("milk", read(note));
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());

        // Each loaded line ends in a newline, so "milk" reads back as "milk\n"; appending "bread"
        // then saves "milk\nbread", so a load and save keeps line breaks without doubling them.
        act = open(note).get();
        assertEquals("milk\n", act.editText.getText().toString());
        act.editText.append("bread");
        shadowOf(act).clickMenuItem(R.id.action_save);
        assertEquals("milk\nbread", read(note));
    }

    /**
     * Depth-first search for the first EditText, or null; the loop re-checks instanceof ViewGroup
     * on each pass, so a leaf that is not an EditText falls through to null.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theVaultHomeAndTheAlbumStartANewNote() {
        ActivityController<MainAct> home = Robolectric.buildActivity(MainAct.class).setup();
        // From home the item starts the editor at once on a new name in the notes album; the file
        // does not exist until the editor opens it.
        shadowOf(home.get()).clickMenuItem(R.id.action_new_note);
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        home.destroy();
        assertEquals(NotepadAct.class.getName(), started.getComponent().getClassName());
        File note = new File(started.getStringExtra("filePath"));
        assertEquals(new File(app.getFilesDir(), "lockerVault/Notes"), note.getParentFile());
        assertFalse(note.exists());

        File album = note.getParentFile();
        ActivityController<ExploreAlbAct> explore = Robolectric.buildActivity(ExploreAlbAct.class,
                new Intent(app, ExploreAlbAct.class).putExtra("currentPath", album.getPath())).setup();
        shadowOf(explore.get()).clickMenuItem(R.id.action_new_note);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(ask.getWindow().getDecorView()).setText("Todo");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(explore.get()).getNextStartedActivity();
        explore.destroy();
        assertEquals(new File(album, "Todo.txt").getPath(), started.getStringExtra("filePath"));
    }

    @Test
    public void refusesAnEmptyNoteAndStaysOnANoteItCannotWrite() throws Exception {
        File note = new File(app.getFilesDir(), "old.txt");
        Files.write(note.toPath(), "keep".getBytes());
        NotepadAct act = open(note).get();
        // An empty save is refused: the old text stays and the editor stays open.
        act.editText.setText("");
        shadowOf(act).clickMenuItem(R.id.action_save);
        assertEquals("keep", read(note));
        assertFalse(act.isFinishing());

        // With no "gone" folder the write fails; the editor stays open and keeps the typed text.
        act = open(new File(app.getFilesDir(), "gone/new.txt")).get();
        act.editText.setText("milk");
        shadowOf(act).clickMenuItem(R.id.action_save);
        assertFalse(act.isFinishing());
        assertEquals("milk", act.editText.getText().toString());
    }

    @Test
    public void faceDownOpensTheStoredUrlOnceAndScreenOffClosesTheNote() throws Exception {
        // selectedPos 2 picks the website action, whose address is URL_Name, the same pair
        // SettingActTest stores through its URL dialog.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("faceDown", true)
                .putInt("selectedPos", 2).putString("URL_Name", "http://127.0.0.1/").commit();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSm = shadowOf(sm);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSm.addSensor(accelerometer);
        // the note opened from the vault home, with no album open, and the app in front
        MainAct home = Robolectric.buildActivity(MainAct.class).setup().get();
        ExploreAlbAct.instance = null;
        // A MOVE_TO_FOREGROUND event for this package 100 ms ago makes the app count as being in
        // front.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(app.getPackageName()).setTimeStamp(System.currentTimeMillis() - 100).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        ActivityController<NotepadAct> controller = open(new File(app.getFilesDir(), "n.txt"));
        NotepadAct act = controller.get();

        // A z reading of +9.5 (face up) starts nothing, -9.5 (face down) opens the URL with
        // ACTION_VIEW, and a repeated face-down reading starts nothing more, so one face-down
        // spell runs the action once.
        shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.5f}).build());
        assertEquals(null, shadowOf(act).getNextStartedActivity());
        shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, -9.5f}).build());
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://127.0.0.1/", started.getDataString());
        shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, -9.5f}).build());
        assertEquals(null, shadowOf(act).getNextStartedActivity());

        // With the screen reported off, stopping should finish the editor; the loop polls for up
        // to 50 × 100 ms = 5 s because that need not happen inside stop() itself.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        controller.pause().stop();
        for (int i = 0; i < 50 && !act.isFinishing(); i++) {
            Thread.sleep(100);
        }
        assertTrue(act.isFinishing());
        // Home finishes too, so screen-off closes the vault and not just the note.
        assertTrue(home.isFinishing());
    }
}
