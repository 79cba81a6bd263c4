/*
 * Robolectric tests of the vault, which lives under files/lockerVault, using a device folder at
 * DCIM/Camera on external storage. AsyncTask work runs inline, but results and dialogs are posted
 * to the paused main looper, so tests call idle() before reading rows or dialogs. jpeg() writes
 * real decodable photos, and video() writes fake movies whose frame is registered by path. The
 * tests also read static fields of the activities (ExploreAlbAct.album, instance and viewMode;
 * MainAct.instance and useListLayout), which point at the screen built last. FileRecordStore maps
 * a hidden file's name to its original folder.
 */
package vault.alarmlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import uk.co.senab.photoview.PhotoView;

import app.db.FileRecordStore;

/** The vault: home, albums, hiding from a device folder, viewing, unhiding and deleting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VaultTest {
    private Application app;
    private File vault;
    private File camera;

    @Before
    public void setUp() throws Exception {
        // Called first in setUp, before the application is fetched or any activity is built.
        MoviePlayerActTest.resetFileProviderRoots();
        app = RuntimeEnvironment.getApplication();
        MoviePlayerActTest.glideOnThisThread();
        // Background work of every AsyncTask now runs at once on the calling thread. onPostExecute
        // still goes through the main looper, which is why finishTask idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Both storage permissions are granted up front, so the activities find them already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        vault = new File(app.getFilesDir(), "lockerVault");
        // mkdirs makes the folder exist even in tests that put nothing in it.
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
    }

    /**
     * In paused looper mode, posted work such as layout passes, task results and dialog shows only
     * runs when the main looper is idled.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A 40x30 solid blue image, stored as a real JPEG at quality 90, so thumbnail decoding works
     * and a pixel's colour can be checked. The folder is created if needed.
     */
    private static File jpeg(File dir, String name) throws Exception {
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * The bytes are not a real movie. A 32x24 frame is registered for the file's path in
     * ShadowMediaMetadataRetriever, so anything that reads frames by path gets a bitmap.
     */
    private static File video(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), "movie bytes".getBytes());
        ShadowMediaMetadataRetriever.addFrame(file.getAbsolutePath(), -1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        // Glide reads a video through a file descriptor: its frames are found by the file's path.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                Field number = FileDescriptor.class.getDeclaredField("fd");
                number.setAccessible(true);
                return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(fd))).toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return file;
    }

    /**
     * Idles before the lookup so pending layout and binding have run. A position that is not laid
     * out yields a null holder, and .itemView then throws NullPointerException.
     */
    private static View cell(Activity activity, int rv, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(rv);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Presses OK on the hide/restore task's finished dialog. */
    private static void finishTask() {
        // Lets the finished task's result post, so the dialog is showing before it is fetched and
        // checked.
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        progress.findViewById(R.id.btn_cancel).performClick();
        // Runs the work posted by the button click, such as the list refresh or finishing the
        // activity, before the test asserts.
        idle();
    }

    private static ExploreAlbAct openAlbum(File album) {
        // The album folder is passed as the "currentPath" extra. Afterwards ExploreAlbAct.album
        // and ExploreAlbAct.instance refer to this screen.
        return Robolectric.buildActivity(ExploreAlbAct.class, new Intent().putExtra("currentPath", album.getAbsolutePath())).setup().get();
    }

    /**
     * Returns the first EditText in a depth-first walk, or null if there is none. It is used
     * because the new-album dialog's field is looked up without an id.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void theClockOpensTheVaultWhichListsTheAlbumsAndOpensOne() throws Exception {
        // Two albums: "Trips" holds one photo, and "Work" is empty. Row 0 is Trips, as the
        // thumbnail check and the path check below expect.
        jpeg(new File(vault, "Trips"), "a.jpg");
        new File(vault, "Work").mkdirs();
        ClockAct clock = Robolectric.buildActivity(ClockAct.class).setup().get();
        ((EditText) clock.findViewById(R.id.etPasscode)).setText("1010");
        clock.findViewById(R.id.btnUnlock).performClick();
        // MainAct is built from the intent that the unlock click started, so it gets exactly what
        // ClockAct sent.
        MainAct main = Robolectric.buildActivity(MainAct.class, shadowOf(clock).getNextStartedActivity()).setup().get();
        assertSame(main, MainAct.instance);
        assertSame(main, MainAct.activityContext);
        assertTrue(AppUtils.screenWidth > 0);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rvAlbums);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.tvEmpty).getVisibility());
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertNotNull(((ImageView) cell(main, R.id.rvAlbums, 0).findViewById(R.id.ivAlbumThumb)).getDrawable());

        // The layout item flips the static useListLayout and swaps the grid manager for a non-grid
        // one. In that layout each row shows linear_layout2.
        shadowOf(main).clickMenuItem(R.id.action_layout);
        assertTrue(MainAct.useListLayout);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(View.VISIBLE, cell(main, R.id.rvAlbums, 0).findViewById(R.id.linear_layout2).getVisibility());

        cell(main, R.id.rvAlbums, 0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ExploreAlbAct.class.getName(), open.getComponent().getClassName());
        assertEquals(new File(vault, "Trips").getAbsolutePath(), open.getStringExtra("currentPath"));
    }

    @Test
    public void aLongAlbumNameLeavesRoomForTheCount() {
        // A name long enough to crowd the row. A width above 0 shows that tv_count was laid out
        // next to it rather than squeezed out.
        new File(vault, "Holidays by the sea in the summer").mkdirs();
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        assertTrue(cell(main, R.id.rvAlbums, 0).findViewById(R.id.tv_count).getWidth() > 0);
    }

    @Test
    public void makesAnAlbumRefusingTheSameNameTwiceAndDeletesIt() {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvEmpty).getVisibility());
        // The same name is entered twice. The second entry adds no row, so the count stays at 1.
        for (int i = 0; i < 2; i++) {
            shadowOf(main).clickMenuItem(R.id.action_new_album);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            findEditText(dialog.getWindow().getDecorView()).setText("Trips");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertTrue(new File(vault, "Trips").isDirectory());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rvAlbums)).getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.tvEmpty).getVisibility());

        // A long press opens a confirm dialog. Its positive button deletes the folder, and the
        // empty view returns.
        cell(main, R.id.rvAlbums, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(vault, "Trips").exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void hidesTwoPhotosAndAVideoFromADeviceFolderIntoAnAlbum() throws Exception {
        File trips = new File(vault, "Trips");
        trips.mkdirs();
        jpeg(camera, "a.jpg");
        jpeg(camera, "b.jpg");
        jpeg(camera, "c.jpg");
        video(camera, "d.mp4");
        // MainAct and the album are built before the pickers. The first picker's hide then updates
        // ExploreAlbAct.album, which is checked below.
        Robolectric.buildActivity(MainAct.class).setup();
        openAlbum(trips);

        // photos, from inside the album
        GalleryPickAct photos = Robolectric.buildActivity(GalleryPickAct.class, new Intent()
                .putExtra("folderPath", camera.getAbsolutePath()).putExtra("folderName", "Camera")
                .putExtra("currentPath", trips.getAbsolutePath())).setup().get();
        // Without the "videos" extra the picker lists only the 3 photos, not d.mp4. Rows 0 and 1
        // are a.jpg and b.jpg, which are the ones that leave the camera folder.
        assertEquals(3, ((RecyclerView) photos.findViewById(R.id.rvFiles)).getAdapter().getItemCount());
        cell(photos, R.id.rvFiles, 0).findViewById(R.id.checkBox1).performClick();
        cell(photos, R.id.rvFiles, 1).findViewById(R.id.checkBox1).performClick();
        shadowOf(photos).clickMenuItem(R.id.action_hide);
        finishTask();
        // With "currentPath" given, the picker hides straight into that album and finishes when
        // the task's dialog is closed.
        assertTrue(photos.isFinishing());
        assertEquals(2, ExploreAlbAct.album.getItemCount());

        // a video, from the vault's home through the album chooser
        GalleryPickAct videos = Robolectric.buildActivity(GalleryPickAct.class, new Intent()
                .putExtra("folderPath", camera.getAbsolutePath()).putExtra("videos", true)).setup().get();
        // With "videos" set, only d.mp4 is listed. With no "currentPath", hiding first asks for an
        // album, and position 1 of the chooser is the one that sends the file to Trips, as checked
        // below.
        assertEquals(1, ((RecyclerView) videos.findViewById(R.id.rvFiles)).getAdapter().getItemCount());
        cell(videos, R.id.rvFiles, 0).findViewById(R.id.checkBox1).performClick();
        shadowOf(videos).clickMenuItem(R.id.action_hide);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 1, 1);
        finishTask();

        // Only c.jpg is left in the camera folder, so hidden files are moved rather than copied.
        assertEquals("[c.jpg]", java.util.Arrays.toString(camera.list()));
        assertTrue(new File(trips, "a.jpg").exists() && new File(trips, "b.jpg").exists() && new File(trips, "d.mp4").exists());
        FileRecordStore records = FileRecordStore.getInstance(app);
        // Each hidden name maps to the folder it came from, which is the information unhide relies
        // on.
        for (String name : new String[]{"a.jpg", "b.jpg", "d.mp4"})
            assertEquals(camera.getAbsolutePath(), records.getOriginalPath(name));
        // the album shows their thumbnails, a photo's decoded from its file
        openAlbum(trips);
        assertEquals(3, ExploreAlbAct.album.getItemCount());
        // Reopening the album rebinds its rows. A centre pixel with blue above 200 and red below
        // 50 shows the thumbnail was decoded from the blue JPEG, not drawn from a placeholder.
        Bitmap thumb = ((BitmapDrawable) ((ImageView) cell(ExploreAlbAct.instance, R.id.rvItems, 0).findViewById(R.id.ivAlbumThumb)).getDrawable()).getBitmap();
        int pixel = thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
    }

    @Test
    public void opensTheAlbumInEachViewMode() throws Exception {
        File trips = new File(vault, "Trips");
        jpeg(trips, "a.jpg");
        video(trips, "b.mp4");
        ExploreAlbAct album = openAlbum(trips);
        // Indexed by the view mode chosen from the dialog, 0 to 4. Each entry is the manager class
        // that mode must install.
        Class<?>[] managers = {LinearLayoutManager.class, StaggeredGridLayoutManager.class, LinearLayoutManager.class,
                GridLayoutManager.class, GridLayoutManager.class};
        RecyclerView list = (RecyclerView) album.findViewById(R.id.rvItems);
        for (int mode = 0; mode < 5; mode++) {
            shadowOf(album).clickMenuItem(R.id.action_view_mode);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, mode, mode);
            assertEquals(mode, ExploreAlbAct.viewMode);
            assertEquals(managers[mode], list.getLayoutManager().getClass());
            View photo = cell(album, R.id.rvItems, 0);
            // Only mode 0 shows relative_layout1. Every mode must give flMain a fixed height above
            // 0 and load a thumbnail, and the video in row 1 always shows its play icon.
            assertEquals(mode == 0 ? View.VISIBLE : View.GONE, photo.findViewById(R.id.relative_layout1).getVisibility());
            assertTrue(photo.findViewById(R.id.flMain).getLayoutParams().height > 0);
            assertNotNull(((ImageView) photo.findViewById(R.id.ivAlbumThumb)).getDrawable());
            assertEquals(View.VISIBLE, cell(album, R.id.rvItems, 1).findViewById(R.id.ivPlaybtn).getVisibility());
        }
    }

    @Test
    public void opensAPhotoFullScreenAVideoInThePlayerANoteInTheNotepadAndOtherFilesElsewhere() throws Exception {
        File trips = new File(vault, "Trips");
        File photo = jpeg(trips, "a.jpg");
        video(trips, "b.mp4");
        // Rows come out in the order a.jpg, b.mp4, c.txt, d.pdf. Each click below opens a
        // different kind of screen.
        Files.write(new File(trips, "c.txt").toPath(), "note".getBytes());
        Files.write(new File(trips, "d.pdf").toPath(), "doc".getBytes());
        ExploreAlbAct album = openAlbum(trips);

        cell(album, R.id.rvItems, 0).performClick();
        Intent view = shadowOf(album).getNextStartedActivity();
        assertEquals(PhotoViewAct.class.getName(), view.getComponent().getClassName());
        PhotoViewAct viewer = Robolectric.buildActivity(PhotoViewAct.class, view).setup().get();
        idle();
        PhotoView photoView = (PhotoView) viewer.findViewById(R.id.ivPhoto);
        assertNotNull(photoView.getDrawable());
        // The photo at position 0 gets the transition name "img0", and its absolute path goes in
        // the "path" extra.
        assertEquals("img0", photoView.getTransitionName());
        assertEquals(photo.getAbsolutePath(), view.getStringExtra("path"));

        cell(album, R.id.rvItems, 1).performClick();
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals("vault.alarmlock.MoviePlayerAct", play.getComponent().getClassName());
        // The player receives the video's adapter position, 1, together with the album folder
        // rather than the file's path.
        assertEquals(1, play.getIntExtra("index", -1));
        assertEquals(trips.getAbsolutePath(), play.getStringExtra("currentPath"));

        cell(album, R.id.rvItems, 2).performClick();
        Intent note = shadowOf(album).getNextStartedActivity();
        assertEquals("vault.alarmlock.NotepadAct", note.getComponent().getClassName());
        assertEquals(new File(trips, "c.txt").getAbsolutePath(), note.getStringExtra("filePath"));

        // other files go to another app through the app's one file provider
        cell(album, R.id.rvItems, 3).performClick();
        // The started intent wraps another one in EXTRA_INTENT. That inner intent holds a content
        // URI from the file provider, whose path maps lockerVault/Trips/d.pdf to
        // vault/Trips/d.pdf.
        Intent other = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://vault.alarmlock.MoviePlayerAct/vault/Trips/d.pdf", other.getData().toString());
    }

    @Test
    public void unhidesASelectedFileBackToItsFolderAndDeletesAnother() throws Exception {
        File trips = new File(vault, "Trips");
        jpeg(trips, "a.jpg");
        jpeg(trips, "b.jpg");
        FileRecordStore records = FileRecordStore.getInstance(app);
        // These records give unhide a destination folder for each file.
        records.addRecord("a.jpg", camera.getAbsolutePath());
        records.addRecord("b.jpg", camera.getAbsolutePath());
        ExploreAlbAct album = openAlbum(trips);

        // The long press starts selection with row 0, a.jpg, selected. Unhide moves it back to the
        // camera folder and removes its record, leaving 1 item.
        cell(album, R.id.rvItems, 0).performLongClick();
        shadowOf(album).clickMenuItem(R.id.action_unhide);
        finishTask();
        assertTrue(new File(camera, "a.jpg").exists());
        assertFalse(new File(trips, "a.jpg").exists());
        assertNull(records.getOriginalPath("a.jpg"));
        assertEquals(1, ExploreAlbAct.album.getItemCount());

        // After the unhide, b.jpg is row 0. Delete removes it from the album without sending it to
        // the camera folder and drops its record, so the album shows its empty view.
        cell(album, R.id.rvItems, 0).performLongClick();
        shadowOf(album).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(trips, "b.jpg").exists());
        assertFalse(new File(camera, "b.jpg").exists());
        assertNull(records.getOriginalPath("b.jpg"));
        assertEquals(View.VISIBLE, album.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void anEmptySelectionIsRefused() throws Exception {
        File trips = new File(vault, "Trips");
        jpeg(trips, "a.jpg");
        jpeg(camera, "b.jpg");
        ExploreAlbAct album = openAlbum(trips);
        cell(album, R.id.rvItems, 0).performLongClick();
        // The long press selects row 0, and clicking its checkbox clears that selection, so unhide
        // and delete both run with nothing selected and must leave a.jpg in place.
        cell(album, R.id.rvItems, 0).findViewById(R.id.checkBox1).performClick();
        shadowOf(album).clickMenuItem(R.id.action_unhide);
        shadowOf(album).clickMenuItem(R.id.action_delete);
        idle();
        assertTrue(new File(trips, "a.jpg").exists());

        GalleryPickAct picker = Robolectric.buildActivity(GalleryPickAct.class, new Intent()
                .putExtra("folderPath", camera.getAbsolutePath()).putExtra("currentPath", trips.getAbsolutePath())).setup().get();
        shadowOf(picker).clickMenuItem(R.id.action_hide);
        idle();
        // getLatestDialog covers every dialog shown in this test. Null therefore also shows that
        // the album's unhide and delete opened no dialog. The picker stays open, and b.jpg stays
        // in the camera folder.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(picker.isFinishing());
        assertTrue(new File(camera, "b.jpg").exists());
    }
}
