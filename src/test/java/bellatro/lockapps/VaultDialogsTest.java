package bellatro.lockapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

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


/** The album chooser: a new album is made and reported, and files are hidden only when asked. */
@RunWith(RobolectricTestRunner.class)
public class VaultDialogsTest {

    @Test
    public void aNewAlbumIsMadeAndHiddenIntoWhilePickingOnlyReports() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        File photo = new File(activity.getCacheDir(), "a.jpg");
        Files.write(photo.toPath(), "pixels".getBytes());
        final List<String> heard = new ArrayList<>();
        VaultDialogs.FolderSelectListener listener = new VaultDialogs.FolderSelectListener() {
            @Override
            public void onFolderPicked(String dir) {
                heard.add("picked " + new File(dir).getName());
            }

            @Override
            public void onFolderCreated(String dir) {
                heard.add("created " + new File(dir).getName());
            }
        };

        VaultDialogs.showDestChooser(activity, new ArrayList<>(Arrays.asList(photo.getPath())), false, listener, null, true, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((android.view.ViewGroup) name.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText("Trips");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File trips = new File(activity.getFilesDir(), "lockerVault/Trips");
        assertTrue(new File(trips, "a.jpg").exists());
        assertFalse(photo.exists());

        File other = new File(activity.getCacheDir(), "b.jpg");
        Files.write(other.toPath(), "pixels".getBytes());
        VaultDialogs.showDestChooser(activity, new ArrayList<>(Arrays.asList(other.getPath())), false, listener, null, false, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.exists());
        assertEquals("[created Trips, picked Trips]", heard.toString());
    }
}
