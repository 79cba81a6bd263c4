/*
 * Robolectric tests drive the browser's download paths against a local HTTP server that setUp
 * starts before each test, and check files under lockerVault/Downloads, DownloadDatabase rows,
 * notifications and the downloads screen's lists. The server sends the 300 KB CLIP pattern for
 * .mp4 paths, starting at a requested Range offset, and "picture <path>" text for other paths.
 * Words in the path pick extra behaviour: whole, broken, slow, and /pics/ when slowPictures is
 * set. Tests start DownloadService or DownloadServicePictures from the app's own intent or
 * directly, then poll with await until the expected state arrives. The ranges list, the
 * slowPictures flag and the single downsScreen are shared between the test thread, server threads
 * and the helpers.
 */
package ellanex.surfer.Acts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import ellanex.surfer.browser.BrowserFragment;
import ellanex.surfer.browser.DownloadListFragment;
import ellanex.surfer.browser.DownloadsFragment;
import ellanex.surfer.model.DownloadTask;
import ellanex.surfer.prefs.DownloadDatabase;
import ellanex.surfer.service.DownloadService;
import ellanex.surfer.service.DownloadServicePictures;
import ellanex.surfer.prefs.webviews.TabWebView;
import vault.alarmlock.MainAct;
import vault.alarmlock.MoviePlayerActTest;
import vault.alarmlock.R;

@RunWith(RobolectricTestRunner.class)
public class DownsActTest {
    /**
     * Filled in setUp with (i * 31) cut to a byte, so position 9 holds 279 - 256 = 23; a copy that
     * is shifted or joined at the wrong offset then fails assertArrayEquals.
     */
    static final byte[] CLIP = new byte[300 * 1024];
    HttpServer server;
    String base;
    /**
     * Written on server threads, and only for requests that carry a Range header on a path without
     * "whole"; the resume test expects exactly one entry.
     */
    final List<String> ranges = new ArrayList<>();
    /**
     * Volatile because the test thread sets it while server executor threads read it.
     */
    volatile boolean slowPictures;
    Application app;
    File vault;

    @Before
    public void setUp() throws Exception {
        MoviePlayerActTest.resetFileProviderRoots();
        BrowMainActTest.resetStore();
        for (int i = 0; i < CLIP.length; i++) CLIP[i] = (byte) (i * 31);
        // Port 0 lets the OS pick a free port; base is built from the port actually bound, once
        // the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // a "whole" file is sent whole, whatever range is asked
            String range = exchange.getRequestURI().getPath().contains("whole") ? null : exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            if (range != null) {
                ranges.add(range);
                // The offset is the header's digits run together, so "bytes=4096-" gives 4096 and
                // the body then starts at CLIP[4096].
                from = Integer.parseInt(range.replaceAll("\\D", ""));
            }
            // Non-video paths get a short text body, which the picture test compares byte for byte
            // with the saved file.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".mp4") ? Arrays.copyOfRange(CLIP, from, CLIP.length)
                    : ("picture " + exchange.getRequestURI().getPath()).getBytes();
            // The delay comes before any headers are sent, so a picture save is still running when
            // the test broadcasts its Cancel.
            if (exchange.getRequestURI().getPath().startsWith("/pics/") && slowPictures) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            if (exchange.getRequestURI().getPath().contains("broken")) {
                // a "broken" picture's connection drops halfway
                exchange.sendResponseHeaders(200, 0);
                // Length 0 makes the response chunked, so the client sees only half the body and
                // then a broken stream when the handler throws, never a clean end.
                exchange.getResponseBody().write(body, 0, body.length / 2);
                exchange.getResponseBody().flush();
                throw new java.io.IOException("dropped");
            }
            // 206 marks a honoured Range; either way the exact body length is declared up front.
            exchange.sendResponseHeaders(range != null ? 206 : 200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                // a "slow" file comes 2 KB every 40 ms
                boolean slow = exchange.getRequestURI().getPath().contains("slow");
                // With 2 KB chunks and a 40 ms pause after each, a full slow clip takes 150
                // chunks, about 6 s, which leaves time to pause or cancel. The flush lets the
                // client write bytes to disk early.
                for (int at = 0; at < body.length; at += 2048) {
                    os.write(body, at, Math.min(2048, body.length - at));
                    if (slow) {
                        os.flush();
                        try {
                            Thread.sleep(40);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        });
        // A cached pool lets a slow or delayed response run alongside other requests instead of
        // holding them up.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        // The Downloads album inside the app's vault, where the browser's default save is expected
        // to write.
        vault = new File(app.getFilesDir(), "lockerVault/Downloads");
    }

    @After
    public void tearDown() {
        // stop(0) drops open exchanges at once. The static MainAct references are cleared so the
        // next test builds its activities fresh.
        server.stop(0);
        MainAct.activityContext = MainAct.instance = null;
        if (downsScreen != null) downsScreen.pause().stop().destroy();
    }

    /**
     * Checks the condition before each wait, so a condition that is already true returns at once.
     * Otherwise it idles the app and sleeps 20 ms per round so server and service threads can
     * progress, and fails with "timed out" after 15 s.
     */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            BrowMainActTest.idle(100);
            Thread.sleep(20);
        }
    }

    MainAct home;

    /** The browser, opened from the vault's home as the user does. */
    BrowMainAct browser() {
        // The home activity is kept so albums() can count its album list after downloads land.
        home = Robolectric.buildActivity(MainAct.class).setup().get();
        return BrowMainActTest.open();
    }

    int albums() {
        // Runs posted main-looper work first, so adapter changes from a finished download are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) home.findViewById(R.id.rvAlbums)).getAdapter().getItemCount();
    }

    /** Runs the service the app asked for, with the intent it sent. */
    Intent runStartedService(Class<? extends Service> service) throws Exception {
        // A one-slot array because the lambda can only capture an effectively final variable;
        // await polls until the app has asked for a service.
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(service.getName(), started[0].getComponent().getClassName());
        // The service runs with the very intent the app sent, so tests can read its extras.
        Robolectric.buildService(service, started[0]).create().startCommand(0, 1);
        return started[0];
    }

    /**
     * Puts a task straight into DownloadDatabase, without any download. The tests rely on update
     * adding a new id. The statuses they use are 2 downloading, 3 paused, 4 finished, 6 failed and
     * 7 connecting. Progress 50 and size CLIP.length make the row look partly done.
     */
    DownloadTask row(int id, int status, String name) {
        DownloadTask task = new DownloadTask();
        task.setId(id);
        task.setUrl(base + "/media/" + name);
        task.setFileName(name);
        task.setDirectory(vault.getAbsolutePath());
        task.setSize(CLIP.length);
        task.setSizeText("");
        task.setSpeed("");
        task.setStatus(status);
        task.setProgress(50);
        DownloadDatabase.getInstance(app).update(task);
        return task;
    }

    ActivityController<DownsAct> downsScreen;

    /** The downloads screen; one opened before is left first, so that it hears no download. */
    DownsAct downloads() {
        if (downsScreen != null) downsScreen.pause().stop().destroy();
        downsScreen = Robolectric.buildActivity(DownsAct.class).setup();
        // Gives the screen time to load its lists from the database before the test reads them.
        BrowMainActTest.idle(500);
        return downsScreen.get();
    }

    static RecyclerView.ViewHolder rowOf(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void savesALinkedVideoIntoTheVaultAndListsItFinished() throws Exception {
        BrowMainAct act = browser();
        assertEquals(0, albums());
        BrowMainActTest.type(act, base + "/page.html");
        TabWebView view = BrowMainActTest.current(act);
        // Simulates a tap on a video link; the app answers with a dialog of actions, whose second
        // entry saves into the Downloads album.
        shadowOf((WebView) view).getWebViewClient().shouldOverrideUrlLoading(view, base + "/media/clip.mp4");
        ListView actions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs);
        actions.performItemClick(actions.getChildAt(1), 1, 1);

        runStartedService(DownloadService.class);
        // getDownloads(false) holds finished rows and getDownloads(true) unfinished ones, as the
        // later assertions show.
        await(() -> DownloadDatabase.getInstance(app).getDownloads(false).size() == 1);
        assertArrayEquals(CLIP, Files.readAllBytes(new File(vault, "clip.mp4").toPath()));
        // The vault's home lists the Downloads album.
        assertEquals(1, albums());
        // The download's notification opens the downloads screen.
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The finished download's notification is looked up by the task's id.
        android.app.Notification done = shadowOf(nm).getNotification(DownloadDatabase.getInstance(app).getDownloads(false).get(0).getId());
        assertEquals(DownsAct.class.getName(), shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());
        // The same link is now known as downloaded.
        assertEquals(1, BrowserFragment.instance.getDownloadStatus(base + "/media/clip.mp4"));

        downloads();
        // downloadList holds only unfinished rows, and DownloadsFragment's list holds the finished
        // ones.
        assertEquals(0, DownsAct.downloadList.size());
        assertEquals(1, DownloadsFragment.activeInstance.downloads.size());
        assertEquals("clip.mp4", DownloadsFragment.activeInstance.downloads.get(0).getFileName());
    }

    @Test
    public void savesALinkedSongIntoAChosenAlbum() throws Exception {
        BrowMainAct act = browser();
        new File(app.getFilesDir(), "lockerVault/Music").mkdirs();
        BrowMainActTest.type(act, base + "/page.html");
        TabWebView view = BrowMainActTest.current(act);
        shadowOf((WebView) view).getWebViewClient().shouldOverrideUrlLoading(view, base + "/media/song.mp3");
        ListView actions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs);
        // The third action opens an album chooser; the second album entry is expected to be the
        // Music folder created above.
        actions.performItemClick(actions.getChildAt(2), 2, 2);
        ListView albums = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        albums.performItemClick(albums.getChildAt(1), 1, 1);
        Intent started = runStartedService(DownloadService.class);
        // The service intent carries the DownloadTask as the serializable "DownloadInfo" extra.
        DownloadTask task = (DownloadTask) started.getSerializableExtra("DownloadInfo");
        assertEquals(new File(app.getFilesDir(), "lockerVault/Music").getAbsolutePath(), task.getDirectory());
        assertEquals("song.mp3", task.getFileName());
        await(() -> new File(app.getFilesDir(), "lockerVault/Music/song.mp3").exists()
                && DownloadDatabase.getInstance(app).getDownloads(false).size() == 1);
    }

    /** Starts a download of a slow file as the browser does, once some of it is on disk. */
    File startSlow(int id, String name) throws Exception {
        vault.mkdirs();
        // Status 2 starts the task as downloading. Waiting for a non-empty file ensures the pause
        // later cuts a transfer that has really begun.
        Robolectric.buildService(DownloadService.class, new Intent().putExtra("DownloadInfo", row(id, 2, name))).create().startCommand(0, 1);
        File file = new File(vault, name);
        await(() -> file.length() > 0);
        return file;
    }

    @Test
    public void pausesResumesAndCancelsARunningDownload() throws Exception {
        browser();
        File paused = startSlow(41, "slow.mp4");
        downloads();
        // past connecting, the row reads Downloading
        await(() -> DownsAct.downloadList.get(0).getStatus() == 2);
        RecyclerView list = DownloadListFragment.activeInstance.recyclerView;
        Button action = (Button) rowOf(list, 0).itemView.findViewById(R.id.BTNDownload);
        assertEquals(DownloadTask.pauseLabel, action.getText().toString());
        action.performClick();
        await(() -> DownloadDatabase.getInstance(app).getDownloads(true).get(0).getStatus() == 3);
        // The length is read once the database says paused. An unchanged length 500 ms later shows
        // no write goes on after the pause.
        long kept = paused.length();
        Thread.sleep(500);
        assertEquals(kept, paused.length());
        assertTrue(kept < CLIP.length);
        assertEquals(3, DownsAct.downloadList.get(0).getStatus());

        action.performClick();
        Intent resume = runStartedService(DownloadService.class);
        assertEquals(41, ((DownloadTask) resume.getSerializableExtra("DownloadInfo")).getId());
        await(() -> DownloadDatabase.getInstance(app).getDownloads(false).size() == 1);
        // Resuming sends one Range request from the kept length, e.g. "bytes=4096-" after 4096
        // bytes, and the appended rest must rebuild CLIP exactly.
        assertEquals(Arrays.asList("bytes=" + kept + "-"), ranges);
        assertArrayEquals(CLIP, Files.readAllBytes(paused.toPath()));
        // The finished row moves to the finished list.
        await(() -> DownsAct.downloadList.isEmpty());
        assertEquals(1, DownloadsFragment.activeInstance.downloads.size());

        // A second one cancelled leaves no file, no row and no "Download Complete".
        File cancelled = startSlow(42, "slow-two.mp4");
        downloads();
        // On an unfinished row, btnplay cancels the download.
        rowOf(DownloadListFragment.activeInstance.recyclerView, 0).itemView.findViewById(R.id.btnplay).performClick();
        await(() -> !cancelled.exists());
        // The wait covers a late write recreating the cancelled file after its deletion.
        Thread.sleep(500);
        assertFalse(cancelled.exists());
        assertTrue(DownloadDatabase.getInstance(app).getDownloads(true).isEmpty());
        // The first download's finished row is untouched by the cancel.
        assertEquals(1, DownloadDatabase.getInstance(app).getDownloads(false).size());
        assertEquals(null, shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(42));
    }

    @Test
    public void resumesFromTheStartWhenTheServerSendsTheWholeFile() throws Exception {
        vault.mkdirs();
        File file = new File(vault, "whole.mp4");
        // A 1000-byte partial file under a connecting row. The server ignores Range for "whole"
        // and replies 200 with the full clip, so keeping those 1000 bytes would leave a file that
        // no longer matches CLIP.
        Files.write(file.toPath(), Arrays.copyOf(CLIP, 1000));
        Robolectric.buildService(DownloadService.class, new Intent().putExtra("DownloadInfo", row(43, 7, "whole.mp4"))).create().startCommand(0, 1);
        await(() -> DownloadDatabase.getInstance(app).getDownloads(true).isEmpty());
        assertArrayEquals(CLIP, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void rowsOutOfViewFinishAndKeepALiveButton() throws Exception {
        browser();
        vault.mkdirs();
        // Ids 70 to 77 give eight unfinished rows; the list shows too few of them for position 7,
        // "late", to have a view holder.
        row(70, 7, "stale.mp4");
        for (int id = 71; id < 77; id++) row(id, 3, id + ".mp4");
        DownloadTask late = row(77, 2, "late.mp4");
        downloads();
        RecyclerView list = DownloadListFragment.activeInstance.recyclerView;
        assertEquals(null, rowOf(list, 7));
        // The last row finishes while it is scrolled out of view.
        Robolectric.buildService(DownloadService.class, new Intent().putExtra("DownloadInfo", late)).create().startCommand(0, 1);
        await(() -> DownloadDatabase.getInstance(app).getDownloads(false).size() == 1);
        // Once "late" finishes, seven rows stay unfinished and it heads the finished list.
        await(() -> DownsAct.downloadList.size() == 7);
        assertEquals(77, DownloadsFragment.activeInstance.downloads.get(0).getId());
        // The connecting row's holder comes back for paused rows, whose button works.
        for (int step = 0; step < 30; step++) {
            list.scrollBy(0, 40);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 1; i < 7; i++)
                if (rowOf(list, i) != null) assertTrue(rowOf(list, i).itemView.findViewById(R.id.BTNDownload).isEnabled());
        }
    }

    @Test
    public void aConnectingDownloadThatFailsCanBeTriedAgain() throws Exception {
        browser();
        vault.mkdirs();
        int closed;
        // A port is bound and released at once, so a connection to it is expected to be refused
        // rather than time out.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        DownloadTask task = row(81, 7, "refused.mp4");
        task.setUrl("http://127.0.0.1:" + closed + "/refused.mp4");
        DownloadDatabase.getInstance(app).update(task);
        downloads();
        Button action = (Button) rowOf(DownloadListFragment.activeInstance.recyclerView, 0).itemView.findViewById(R.id.BTNDownload);
        // A connecting row's button stays disabled until the attempt ends.
        assertFalse(action.isEnabled());
        Robolectric.buildService(DownloadService.class, new Intent().putExtra("DownloadInfo", task)).create().startCommand(0, 1);
        // After the refused connection the row reads status 6, failed, and its button turns into
        // an enabled retry.
        await(() -> DownsAct.downloadList.get(0).getStatus() == 6);
        assertEquals(DownloadTask.tryAgainLabel, action.getText().toString());
        assertTrue(action.isEnabled());
    }

    @Test
    public void cancelsFromTheListAndFromTheNotification() throws Exception {
        browser();
        row(51, 3, "one.mp4");
        row(52, 3, "two.mp4");
        downloads();
        RecyclerView list = DownloadListFragment.activeInstance.recyclerView;
        // Cancels the first paused row from the list; the second stays in both the screen and the
        // database.
        rowOf(list, 0).itemView.findViewById(R.id.btnplay).performClick();
        assertEquals(1, DownsAct.downloadList.size());
        assertEquals(1, DownloadDatabase.getInstance(app).getDownloads(true).size());

        // A service started with an empty intent still goes to the foreground with its own
        // notification.
        DownloadService service = Robolectric.buildService(DownloadService.class, new Intent()).create().startCommand(0, 1).get();
        // The foreground notification's own Cancel takes the service out of the foreground.
        android.app.Notification running = shadowOf(service).getLastForegroundNotification();
        Intent stop = shadowOf(running.actions[0].actionIntent).getSavedIntent();
        app.sendBroadcast(stop);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isForegroundStopped());

        // A download's notification Cancel reaches the running service.
        app.sendBroadcast(new Intent("STOP_ACTION").putExtra("Download_Id", 52));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DownloadDatabase.getInstance(app).getDownloads(true).isEmpty());
        assertTrue(DownsAct.downloadList.isEmpty());
    }

    @Test
    public void opensAFinishedFileThroughTheFileProvider() throws Exception {
        BrowMainAct act = browser();
        vault.mkdirs();
        // A real three-byte file lets the finished row offer Open rather than a download action.
        Files.write(new File(vault, "photo.jpg").toPath(), new byte[]{1, 2, 3});
        row(61, 4, "photo.jpg");
        downloads();
        RecyclerView list = DownloadsFragment.activeInstance.recyclerView;
        Button action = (Button) rowOf(list, 0).itemView.findViewById(R.id.BTNDownload);
        assertEquals(DownloadTask.openLabel, action.getText().toString());
        action.performClick();
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        // The file is shared through a content Uri under this authority, with read access granted
        // to the viewer.
        assertEquals("vault.alarmlock.MoviePlayerAct", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void savesPicturesDetectedOnThePageIntoTheVault() throws Exception {
        BrowMainAct act = browser();
        BrowMainActTest.type(act, base + "/page.html");
        TabWebView view = BrowMainActTest.current(act);
        // Four found sources. The relative /style.css one is not counted, leaving a.jpg, b.png and
        // broken.jpg, which later reach the service.
        String found = "[{\"src\":\"" + base + "/pics/a.jpg\"},{\"src\":\"" + base + "/pics/b.png\"},{\"src\":\"/style.css\"},{\"src\":\"" + base + "/pics/broken.jpg\"}]";
        // The alert result's receiver does nothing; only the message text matters to the browser.
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
            }
        });
        // The page's picture list reaches the browser as a JavaScript alert message.
        shadowOf((WebView) view).getWebChromeClient().onJsAlert(view, base + "/page.html", found, result);
        assertEquals("3", act.photosCounter.getText().toString());

        act.findViewById(R.id.LLDetectedPhotos).performClick();
        Intent started = shadowOf(act).getNextStartedActivity();
        ListDetectedPicsAct pics = Robolectric.buildActivity(ListDetectedPicsAct.class, started).setup().get();
        assertEquals(3, pics.picsList.getItemCount());
        // A long press selects the first; ticking the others selects all, so Select All clears them.
        RecyclerView grid = (RecyclerView) pics.findViewById(R.id.RVPictures);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivAlbumThumb).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkBox1).performClick();
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.checkBox1).performClick();
        pics.findViewById(R.id.TVSelectAll).performClick();
        assertTrue(pics.picsList.getSelectedPaths().isEmpty());
        // A second Select All selects all three again before saving.
        pics.findViewById(R.id.TVSelectAll).performClick();
        pics.findViewById(R.id.TVSave).performClick();
        Intent service = runStartedService(DownloadServicePictures.class);
        assertEquals(3, service.getStringArrayListExtra("DownloadInfo").size());
        // The wait also needs the progress dialog closed, so every picture, broken.jpg included,
        // has been handled first.
        await(() -> new File(vault, "b.png").exists() && new File(vault, "b.png").length() > 0
                && !pics.progressDialog.isShowing());
        // A picture whose connection drops leaves nothing behind to be taken as saved.
        assertFalse(new File(vault, "broken.jpg").exists());
        assertEquals("picture /pics/a.jpg", new String(Files.readAllBytes(new File(vault, "a.jpg").toPath())));
        assertEquals("picture /pics/b.png", new String(Files.readAllBytes(new File(vault, "b.png").toPath())));
        // Only the Downloads album exists, so the pictures join it rather than adding a new one.
        assertEquals(1, albums());

        // The progress notification's Cancel is addressed to this app's receiver and stops the saving.
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The selection is already empty after the save, so Select All below selects everything
        // again.
        assertTrue(pics.picsList.getSelectedPaths().isEmpty());
        // The earlier files are removed so the second save starts without them.
        new File(vault, "a.jpg").delete();
        new File(vault, "b.png").delete();
        // Each picture now waits 1 s on the server, so notification 177 is up and the save is
        // still running when Cancel is sent.
        slowPictures = true;
        pics.findViewById(R.id.TVSelectAll).performClick();
        pics.findViewById(R.id.TVSave).performClick();
        runStartedService(DownloadServicePictures.class);
        await(() -> shadowOf(nm).getNotification(177) != null);
        Intent cancel = shadowOf(shadowOf(nm).getNotification(177).actions[0].actionIntent).getSavedIntent();
        // The Cancel intent names this app's package, so the broadcast reaches only its receiver.
        assertEquals(app.getPackageName(), cancel.getPackage());
        app.sendBroadcast(cancel);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ListDetectedPicsAct.downloadActive);
        assertFalse(pics.progressDialog.isShowing());
    }
}
