/*
 * Tests MoviePlayerAct, which plays the videos of a vault album and can share, open elsewhere or
 * unhide the current one. Before each test, setUp makes an album with one photo and two videos and
 * records c.mp4's original folder as the device Movies folder. It then opens ExploreAlbAct on the
 * album, opens the player on the last video, and dismisses the dialog the player shows on opening.
 * The static helpers, which reset FileProvider's roots and make Glide run on the calling thread,
 * are also used by other tests. Playback is read from the VideoView shadow, and every action goes
 * through view clicks or dialog buttons.
 */
package vault.alarmlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.executor.GlideExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import app.db.FileRecordStore;
import app.gallery.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class MoviePlayerActTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private File album, movies;
    private MoviePlayerAct player;
    private ActivityController<ExploreAlbAct> explore;

    /**
     * Writes three arbitrary bytes; the content is not real media, so only file names, existence
     * and moves are checked.
     */
    static File file(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[]{1, 2, 3});
        out.close();
        return f;
    }

    /** FileProvider keeps each authority's roots in a static cache; each test has new folders. */
    public static void resetFileProviderRoots() throws Exception {
        // The field is found by name, so if FileProvider has no field called sCache,
        // getDeclaredField throws and setUp fails.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Glide anew for this test's application, decoding on the calling thread. As on Glide's own
     * threads, a job that Glide hands on from inside a job runs after it, and a job that throws
     * (after Glide has told the request) does not stop the caller.
     */
    public static void glideOnThisThread() throws Exception {
        // GlideExecutor's constructor that wraps an ExecutorService is not public, so reflection
        // opens it.
        Constructor<GlideExecutor> wrap = GlideExecutor.class.getDeclaredConstructor(ExecutorService.class);
        wrap.setAccessible(true);
        ArrayDeque<Runnable> queue = new ArrayDeque<>();
        GlideExecutor inline = wrap.newInstance(new AbstractExecutorService() {
            private boolean running;

            @Override
            public void execute(Runnable job) {
                queue.add(job);
                // A job submitted from inside a running job is only queued. The outer loop then
                // runs it after the current job, so a job never runs inside another job's stack.
                if (running) return;
                running = true;
                try {
                    for (Runnable next; (next = queue.poll()) != null; ) {
                        try {
                            next.run();
                        } catch (RuntimeException e) {
                            // RuntimeExceptions are printed and the loop goes on. An Error leaves
                            // the loop, and the finally block clears running, so a later execute
                            // runs anything still queued.
                            e.printStackTrace();
                        }
                    }
                } finally {
                    running = false;
                }
            }

            // The executor is never shut down: shutdown does nothing, and awaitTermination returns
            // true at once, so Glide's teardown does not wait.
            @Override
            public void shutdown() {
            }

            @Override
            public List<Runnable> shutdownNow() {
                return new ArrayList<>();
            }

            @Override
            public boolean isShutdown() {
                return false;
            }

            @Override
            public boolean isTerminated() {
                return false;
            }

            @Override
            public boolean awaitTermination(long timeout, TimeUnit unit) {
                return true;
            }
        });
        // The same inline executor serves both source and disk-cache work, so every decode runs on
        // the thread that started it.
        Glide.init(RuntimeEnvironment.getApplication(), new GlideBuilder().setSourceExecutor(inline).setDiskCacheExecutor(inline));
    }

    /** An album of a photo and two hidden videos, the second from the device's Movies folder. */
    @Before
    public void setUp() throws Exception {
        resetFileProviderRoots();
        glideOnThisThread();
        album = new File(app.getFilesDir(), "lockerVault/Clips");
        file(album, "a.jpg");
        file(album, "b.mp4");
        file(album, "c.mp4");
        movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        // Only c.mp4 gets an original-folder record, so the unhide test can offer the Movies
        // folder for it.
        FileRecordStore.getInstance(app).addRecord("c.mp4", movies.getPath());
        // The controller is kept so tearDown can destroy it. The unhide test also reads
        // ExploreAlbAct.album, which this activity fills.
        explore = Robolectric.buildActivity(ExploreAlbAct.class, new Intent(app, ExploreAlbAct.class)
                .putExtra("currentPath", album.getPath())).setup();
        // the album's third item, the second video
        player = Robolectric.buildActivity(MoviePlayerAct.class, new Intent(app, MoviePlayerAct.class)
                .putExtra("index", 2).putExtra("currentPath", album.getPath())).setup().get();
        // Dismisses the dialog the player opens with, so playback and the controls can be used.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
    }

    @After
    public void tearDown() {
        explore.destroy();
    }

    private String playing() {
        // Only the file name of the VideoView's path is compared, so the check does not depend on
        // the album's location.
        return new File(shadowOf((VideoView) player.findViewById(R.id.vp_video)).getVideoPath()).getName();
    }

    /**
     * Presses the action button, confirms it in the dialog with rlIntent, checks that a chooser
     * was started, and returns the intent the chooser wraps.
     */
    private Intent confirm(int button) {
        player.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlIntent).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths for the title bar
    public void playsTheTappedVideoThenNextAndPrevious() {
        assertEquals("c.mp4", playing());
        assertTrue(player.player.isPlaying());
        // After four idle seconds, both the controls and the toolbar must be hidden; tapping the
        // video shows the controls again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, player.findViewById(R.id.vp_controls).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.toolbar).getVisibility());
        player.player.performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.vp_controls).getVisibility());
        // Only the two videos are stepped through, in the order b.mp4, c.mp4. Next from c.mp4
        // wraps to b.mp4, previous at b.mp4 stays on b.mp4, and next returns to c.mp4.
        player.findViewById(R.id.vp_next).performClick();
        assertEquals("b.mp4", playing());
        assertEquals("b.mp4", ((TextView) player.findViewById(R.id.tvTitle)).getText().toString());
        // The title must end before the icons on the right; the native graphics mode gives it a
        // real text width.
        assertTrue(player.findViewById(R.id.tvTitle).getRight() <= player.findViewById(R.id.end_icons_view).getLeft());
        player.findViewById(R.id.vp_previous).performClick();
        assertEquals("b.mp4", playing());
        player.findViewById(R.id.vp_next).performClick();
        assertEquals("c.mp4", playing());
        player.findViewById(R.id.vp_rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void playAfterStopReloadsAnErrorOffersAnotherPlayerAndBackInLandscapeTurnsUpright() {
        // Play after stop must load the same video again and start it.
        player.player.stop();
        player.findViewById(R.id.vp_play).performClick();
        assertTrue(player.player.isPlaying());
        assertEquals("c.mp4", playing());

        // In landscape, back asks for portrait and keeps the player open; a later back would
        // leave.
        RuntimeEnvironment.setQualifiers("+land");
        player.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertFalse(player.isFinishing());

        VideoView video = (VideoView) player.findViewById(R.id.vp_video);
        // The error listener is called directly with an unsupported-media error, which must open
        // the player error dialog; Cancel finishes the activity.
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        assertEquals(player.getString(R.string.player_error_title), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.rlCancel).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void sharesAndOpensWithOtherAppsThroughTheFileProvider() throws Exception {
        // The album folder appears in the content URI as vault/Clips, under the activity's
        // FileProvider authority.
        Uri uri = Uri.parse("content://vault.alarmlock.MoviePlayerAct/vault/Clips/c.mp4");
        Intent share = confirm(R.id.btnShare);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Sharing pauses playback.
        assertFalse(player.player.isPlaying());

        Intent view = confirm(R.id.btnOpenWith);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        assertEquals("video/*", view.getType());
    }

    @Test
    public void unhidesToItsOriginalFolderAndTheAlbumDropsThatVideo() throws Exception {
        player.findViewById(R.id.btnUnhide).performClick();
        // Confirms the unhide. path1 must show the recorded original folder, and path2 the
        // Vault/Clips folder on external storage; rlUnhide chooses path1.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        Dialog paths = ShadowDialog.getLatestDialog();
        assertEquals(movies.getPath(), ((TextView) paths.findViewById(R.id.path1)).getText().toString());
        assertEquals(Environment.getExternalStorageDirectory() + "/Vault/Clips", ((TextView) paths.findViewById(R.id.path2)).getText().toString());
        paths.findViewById(R.id.rlUnhide).performClick();
        // The move finishes off the main thread. The loop waits up to 300 rounds of 10 ms, idling
        // the main looper and pressing any OK button, until the player finishes.
        for (int i = 0; i < 300 && !player.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            View ok = ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel);
            if (ok != null && "OK".contentEquals(((TextView) ok).getText())) ok.performClick();
        }

        assertTrue(new File(movies, "c.mp4").exists());
        assertFalse(new File(album, "c.mp4").exists());
        // The album keeps a.jpg and b.mp4, and none of its items points to c.mp4.
        assertEquals(2, ExploreAlbAct.album.getItems().size());
        for (MediaItem item : ExploreAlbAct.album.getItems()) {
            assertFalse(item.path.endsWith("c.mp4"));
        }
    }
}
