/*
 * Tests the path from an album's "add photos" menu item to FolderPickAct and then on to
 * GalleryPickAct. The test lays out device folders with and without photos and grants storage
 * permissions. It then follows each started intent into the next activity, checking that the
 * chosen folder and the album path are passed along. When the gallery picker returns RESULT_OK,
 * the picker must close with the same result.
 */
package vault.alarmlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Choosing the device folder to hide from. */
@RunWith(RobolectricTestRunner.class)
public class FolderPickActTest {

    private static void photo(File dir, String name) throws Exception {
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // Writes a real 4x4 JPEG, so the file holds image data whatever its extension says;
            // b.PNG also gets JPEG bytes.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void addingPhotosListsTheDeviceFoldersWithPhotosAndOpensOneToPickFrom() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Only Camera and Pictures should be listed, giving the count of 2 below. The dot-prefixed
        // .thumbnails folder and the empty Movies folder are left out, and the upper-case .PNG
        // extension still counts.
        photo(new File(root, "DCIM/Camera"), "a.jpg");
        photo(new File(root, "Pictures"), "b.PNG");
        photo(new File(root, ".thumbnails"), "c.jpg");
        new File(root, "Movies").mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExploreAlbAct album = Robolectric.buildActivity(ExploreAlbAct.class, new Intent().putExtra("currentPath", "/album")).setup().get();
        shadowOf(album).clickMenuItem(R.id.action_add_photos);
        FolderPickAct picker = Robolectric.buildActivity(FolderPickAct.class, shadowOf(album).getNextStartedActivity()).setup().get();
        // Idling the main looper lets the folder list reach the grid before its adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) picker.findViewById(R.id.gvFolders);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Camera", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvAlbumName)).getText().toString());

        // Clicks position 0 (Camera) with no view, which is enough to fire the grid's item click
        // listener.
        grid.performItemClick(null, 0, 0);
        Intent pick = shadowOf(picker).getNextStartedActivity();
        assertEquals(GalleryPickAct.class.getName(), pick.getComponent().getClassName());
        assertEquals(new File(root, "DCIM/Camera").getAbsolutePath(), pick.getStringExtra("folderPath"));
        assertEquals("/album", pick.getStringExtra("currentPath"));
        // Sending RESULT_OK back from the gallery picker must finish the folder picker and pass
        // RESULT_OK on to the album.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }
}
