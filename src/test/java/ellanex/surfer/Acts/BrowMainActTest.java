/*
 * Exercises the browser activity through its real views and the static fragment instances it
 * publishes, with the main looper paused. Every helper that clicks also advances the looper clock,
 * because the activity and its fragments finish many actions in posted or delayed work. Each test
 * opens the browser with `open`, which waits 3 seconds. Text is typed through the home search bar
 * (`type`), and `loaded` reads the URL last given to the current tab's WebView, found by `current`
 * under currentTabId. A fresh DownloadDatabase is installed before each test, and MainAct's
 * statics are cleared after each one, so history, bookmarks and the vault home never carry over.
 */
package ellanex.surfer.Acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import ellanex.surfer.browser.BrowserFragment;
import ellanex.surfer.browser.HistoryFragment;
import ellanex.surfer.browser.HomeFragment;
import ellanex.surfer.model.Tab;
import ellanex.surfer.prefs.DownloadDatabase;
import ellanex.surfer.prefs.Prefs;
import ellanex.surfer.prefs.webviews.TabWebView;
import vault.alarmlock.R;

@RunWith(RobolectricTestRunner.class)
public class BrowMainActTest {

    /** A store of this test's own, set at once so that no timer of an earlier test's service takes its place. */
    static void resetStore() throws Exception {
        // The Context constructor is not public, so reflection builds the instance. Writing it
        // into the static `instance` field makes every `getInstance` call in this test return the
        // new, empty store.
        java.lang.reflect.Constructor<DownloadDatabase> make = DownloadDatabase.class.getDeclaredConstructor(android.content.Context.class);
        make.setAccessible(true);
        Field f = DownloadDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, make.newInstance(org.robolectric.RuntimeEnvironment.getApplication()));
    }

    /**
     * Advances the paused main looper's clock by `ms`, running everything posted or delayed up to
     * that time.
     */
    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    static BrowMainAct open() {
        BrowMainAct act = Robolectric.buildActivity(BrowMainAct.class).setup().get();
        // 3000 ms lets the delayed startup work run, for example the seeded home tiles the first
        // test counts.
        idle(3000);
        return act;
    }

    static TabWebView current(BrowMainAct act) {
        // Each tab's WebView sits in the fragment's container with the tab id as its view id. A
        // stale currentTabId finds no view and leads to a ClassCastException-free null.
        return (TabWebView) BrowserFragment.instance.webContainer.findViewById(act.currentTabId);
    }

    static String loaded(BrowMainAct act) {
        // Only the URL handed to `loadUrl` is read. No page is fetched.
        return shadowOf((WebView) current(act)).getLastLoadedUrl();
    }

    static void type(BrowMainAct act, String text) {
        // The home search bar is tapped first to bring up the editor that holds etSearch and tvGo.
        // The one-second idle lets the load and the fragment swap finish.
        HomeFragment.activeInstance.rootView.findViewById(R.id.RLSearchBar).performClick();
        ((EditText) act.findViewById(R.id.etSearch)).setText(text);
        act.findViewById(R.id.tvGo).performClick();
        idle(1000);
    }

    /** A page title arriving for the current tab, as the web view reports it. */
    static void titleArrives(BrowMainAct act, String title) {
        TabWebView view = current(act);
        // Calls the chrome client the way the WebView reports a title. Per the tests, history
        // entries and bookmark labels are taken at this point.
        shadowOf((WebView) view).getWebChromeClient().onReceivedTitle(view, title);
    }

    static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so a store left behind by an earlier test's timers is replaced.
        resetStore();
    }

    @org.junit.After
    public void tearDown() {
        // Both statics are nulled in one chained assignment, so a test that built MainAct does not
        // leave it reachable to the next.
        vault.alarmlock.MainAct.activityContext = vault.alarmlock.MainAct.instance = null;
    }

    @Test
    public void opensOnHomeTilesAndLoadsATypedAddress() {
        vault.alarmlock.MainAct home = Robolectric.buildActivity(vault.alarmlock.MainAct.class).setup().get();
        // The browser is reached through MainAct's menu. The started intent is then used to build
        // BrowMainAct, because Robolectric does not launch it by itself.
        shadowOf(home).clickMenuItem(R.id.action_browser);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowMainAct.class.getName(), started.getComponent().getClassName());
        BrowMainAct act = Robolectric.buildActivity(BrowMainAct.class, started).setup().get();
        idle(3000);
        // Seven seeded tiles and the trailing Add More tile.
        assertEquals(8, HomeFragment.activeInstance.bookmarks.size());
        // The seeded tile's icon is written under files/bookmarks, named by its label.
        assertTrue(new File(act.getFilesDir(), "bookmarks/Google.png").exists());
        assertEquals(View.VISIBLE, HomeFragment.activeInstance.rootView.getVisibility());

        type(act, "http://127.0.0.1:8080/page.html");
        assertEquals("http://127.0.0.1:8080/page.html", loaded(act));
        assertEquals(View.GONE, HomeFragment.activeInstance.rootView.getVisibility());
        assertEquals(View.VISIBLE, BrowserFragment.instance.rootView.getVisibility());
        // Once an address is submitted, the home page and the URL editor are hidden and the
        // browser fragment shows.
        assertEquals(View.GONE, act.urlEditor.getVisibility());

        act.findViewById(R.id.FLDownload).performClick();
        assertEquals(DownsAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void typedTextIsAnAddressOrASearchInTheChosenEngine() {
        BrowMainAct act = open();
        type(act, "example.com");
        assertEquals("http://example.com", loaded(act));
        type(act, "kittens");
        assertEquals("https://www.google.com/search?q=kittens", loaded(act));

        act.findViewById(R.id.ivEngine).performClick();
        ListView engines = (ListView) dialogView(R.id.lvDirs);
        // Row 3 of the engine dialog is picked. The index itself is stored, and the next search
        // goes to that engine.
        engines.performItemClick(engines.getChildAt(3), 3, 3);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(act).getInt("enginePos", 0));
        type(act, "kittens");
        assertEquals("https://duckduckgo.com/?q=kittens", loaded(act));
    }

    @Test
    public void opensSwitchesAndClosesTabs() {
        BrowMainAct act = open();
        int first = act.currentTabId;
        // FLTab opens the tab list, and FLNewTab inside it adds a tab and makes it current.
        act.findViewById(R.id.FLTab).performClick();
        act.findViewById(R.id.FLNewTab).performClick();
        idle(1000);
        int second = act.currentTabId;
        assertNotEquals(first, second);
        assertEquals(2, act.openTabs.size());
        assertEquals("2", act.tabsCounter.getText().toString());

        // The new tab is listed first; opening the other one makes it current.
        act.findViewById(R.id.FLTab).performClick();
        idle(500);
        RecyclerView list = act.tabList;
        // The list is newest first, so row 1 is the first tab.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.LLOpen).performClick();
        idle(1000);
        assertEquals(first, act.currentTabId);

        // A detected picture of the tab being closed goes with it.
        act.tabRecords.add(new Tab("http://127.0.0.1/a.jpg", second));
        act.findViewById(R.id.FLTab).performClick();
        idle(500);
        // Row 0 is the second tab.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.BTNClose).performClick();
        idle(1000);
        assertEquals(1, act.openTabs.size());
        assertEquals(first, act.openTabs.get(0).getIndex());
        assertTrue(act.tabRecords.isEmpty());
        // The closed tab's view is still found by its id here, and `destroy()` was called on it.
        assertTrue(shadowOf((WebView) BrowserFragment.instance.webContainer.findViewById(second)).wasDestroyCalled());

        // Closing the last tab leaves a fresh one on the home screen.
        act.findViewById(R.id.FLTab).performClick();
        idle(500);
        // The first tab is now the only one. Closing it opens a new tab with a new id, shown on
        // the home screen.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.BTNClose).performClick();
        idle(1000);
        assertEquals(1, act.openTabs.size());
        assertNotEquals(first, act.currentTabId);
        assertEquals(View.VISIBLE, HomeFragment.activeInstance.rootView.getVisibility());
    }

    /** A new tab on the given page, where the page's script reports a video. */
    static void newTabWithVideo(BrowMainAct act, String page) {
        act.findViewById(R.id.FLTab).performClick();
        act.findViewById(R.id.FLNewTab).performClick();
        idle(1000);
        type(act, page);
        TabWebView view = current(act);
        // A page's script reports media through a JS alert whose message is a JSON array of `src`
        // objects. The receiver does nothing, since the test does not wait for a reply.
        shadowOf((WebView) view).getWebChromeClient().onJsAlert(view, page, "[{\"src\":\"http://127.0.0.1:8080/v.mp4\"}]",
                new android.webkit.JsResult(r -> { }));
    }

    /** Opens the tab list and taps the given view of the given row. */
    static void tapTab(BrowMainAct act, int row, int viewId) {
        act.findViewById(R.id.FLTab).performClick();
        idle(500);
        // Rows are in tab-list order, newest first. The idles let the list open and the tap
        // finish.
        act.tabList.findViewHolderForAdapterPosition(row).itemView.findViewById(viewId).performClick();
        idle(1000);
    }

    @Test
    public void closingTheCurrentTabShowsTheDownloadButtonForTheNeighboursVideo() {
        BrowMainAct act = open();
        newTabWithVideo(act, "http://127.0.0.1:8080/one.html");
        int one = act.currentTabId;
        newTabWithVideo(act, "http://127.0.0.1:8080/two.html");
        // Listed newest first: two (current), one, the home tab. The first row goes to the next one.
        tapTab(act, 0, R.id.BTNClose);
        assertEquals(one, act.currentTabId);
        assertEquals(View.VISIBLE, BrowserFragment.instance.downloadFab.getVisibility());
        // A current tab further down goes to the previous one.
        tapTab(act, 1, R.id.LLOpen);
        tapTab(act, 1, R.id.BTNClose);
        assertEquals(one, act.currentTabId);
        assertEquals(View.VISIBLE, BrowserFragment.instance.downloadFab.getVisibility());
    }

    @Test
    public void visitedPagesLandInHistoryButNotInIncognito() {
        BrowMainAct act = open();
        type(act, "http://127.0.0.1:8080/one.html");
        titleArrives(act, "One");
        // The history entry is written when the title arrives, keyed by the loaded URL.
        assertEquals(1, DownloadDatabase.getInstance(act).getHistory().size());
        assertEquals("http://127.0.0.1:8080/one.html", DownloadDatabase.getInstance(act).getHistory().get(0).value);

        // With incognito on, the next page and title add nothing, so the count stays 1.
        act.findViewById(R.id.FLIncognito).performClick();
        assertTrue(Prefs.isIncognito(act));
        type(act, "http://127.0.0.1:8080/two.html");
        titleArrives(act, "Two");
        assertEquals(1, DownloadDatabase.getInstance(act).getHistory().size());

        // Turning it off with Exit closes every tab and starts one fresh home tab.
        int tab = act.currentTabId;
        act.findViewById(R.id.FLIncognito).performClick();
        // rlExit is the dialog's confirm button. Confirming turns incognito off and replaces all
        // tabs with one new tab.
        dialogView(R.id.rlExit).performClick();
        idle(1000);
        assertFalse(Prefs.isIncognito(act));
        assertEquals(1, act.openTabs.size());
        assertNotEquals(tab, act.currentTabId);
    }

    @Test
    public void historyScreenOpensAnEntryAndClearsAll() {
        BrowMainAct act = open();
        // Added oldest to newest. The list shows newest first, so "Gone" is row 0 and "New" is row
        // 0 after it is removed.
        DownloadDatabase.getInstance(act).addHistory("Old", "http://127.0.0.1:8080/old.html");
        DownloadDatabase.getInstance(act).addHistory("New", "http://127.0.0.1:8080/new.html");
        DownloadDatabase.getInstance(act).addHistory("Gone", "http://127.0.0.1:8080/gone.html");
        act.findViewById(R.id.FLHistory).performClick();
        idle(1000);
        RecyclerView rows = (RecyclerView) HistoryFragment.activeInstance.rootView.findViewById(R.id.recyclerView);
        // The row's own action removes it; a tap on the row while it goes does nothing.
        View gone = rows.findViewHolderForAdapterPosition(0).itemView;
        gone.findViewById(R.id.ivAction).performClick();
        gone.performClick();
        idle(500);
        // Both the store and the adapter drop the row, so the screen and the database agree.
        assertEquals(2, DownloadDatabase.getInstance(act).getHistory().size());
        assertEquals(2, rows.getAdapter().getItemCount());
        // Newest first.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(1000);
        assertEquals("http://127.0.0.1:8080/new.html", loaded(act));

        act.findViewById(R.id.FLHistory).performClick();
        idle(1000);
        // Clearing asks first, and rlExit confirms. The empty-state text then shows.
        HistoryFragment.activeInstance.rootView.findViewById(R.id.BTNClearH).performClick();
        dialogView(R.id.rlExit).performClick();
        assertTrue(DownloadDatabase.getInstance(act).getHistory().isEmpty());
        assertEquals(View.VISIBLE, HistoryFragment.activeInstance.rootView.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void bookmarksThePageAsAHomeTileAndDeletesTheTile() {
        BrowMainAct act = open();
        type(act, "http://127.0.0.1:8080/news.html");
        titleArrives(act, "Local News");
        // The half-second idle lets the tile and its icon file be written.
        act.findViewById(R.id.FLBookmark).performClick();
        idle(500);
        DownloadDatabase store = DownloadDatabase.getInstance(act);
        assertTrue(store.isBookmarked("http://127.0.0.1:8080/news.html"));
        // For the title "Local News" the icon file is Local.png.
        assertTrue(new File(act.getFilesDir(), "bookmarks/Local.png").exists());
        // Seeded 8 plus the new tile, which is placed first.
        assertEquals(9, HomeFragment.activeInstance.bookmarks.size());
        assertEquals("Local News", HomeFragment.activeInstance.bookmarks.get(0).label);

        // A second tap asks to remove it: REMOVE drops the bookmark, its tile and its icon.
        act.findViewById(R.id.FLBookmark).performClick();
        dialogView(R.id.rlExit).performClick();
        assertFalse(store.isBookmarked("http://127.0.0.1:8080/news.html"));
        assertEquals(8, HomeFragment.activeInstance.bookmarks.size());
        assertFalse(new File(act.getFilesDir(), "bookmarks/Local.png").exists());

        // Bookmarked again, the tile's long press deletes it from home and from the store.
        act.findViewById(R.id.FLBookmark).performClick();
        idle(500);
        assertTrue(store.isBookmarked("http://127.0.0.1:8080/news.html"));
        RecyclerView tiles = (RecyclerView) HomeFragment.activeInstance.rootView.findViewById(R.id.RVPostList);
        // Made visible by hand so the tile RecyclerView lays out its rows. Otherwise
        // `findViewHolderForAdapterPosition` finds nothing.
        HomeFragment.activeInstance.rootView.setVisibility(View.VISIBLE);
        idle(500);
        // A long press asks to delete, and rlExit confirms. The store, the tile and the icon all
        // go.
        tiles.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        dialogView(R.id.rlExit).performClick();
        assertFalse(store.isBookmarked("http://127.0.0.1:8080/news.html"));
        assertEquals(8, HomeFragment.activeInstance.bookmarks.size());
        assertFalse(new File(act.getFilesDir(), "bookmarks/Local.png").exists());

        // The Add More tile adds a site by hand, in a colour of its own.
        tiles.findViewHolderForAdapterPosition(7).itemView.performClick();
        ((EditText) dialogView(R.id.etTitle)).setText("Mine");
        ((EditText) dialogView(R.id.etUrl)).setText("http://127.0.0.1:8080/mine.html");
        dialogView(R.id.rlOk).performClick();
        assertTrue(store.isBookmarked("http://127.0.0.1:8080/mine.html"));
        assertEquals(9, HomeFragment.activeInstance.bookmarks.size());
        // The hand-added tile lands at index 7, before Add More, and gets a non-zero colour.
        assertNotEquals(0, HomeFragment.activeInstance.bookmarks.get(7).getColor());

        // The page's tab still counts as bookmarked, though its tile and icon are gone: REMOVE
        // clears that all the same, so the next tap bookmarks the page again.
        act.findViewById(R.id.FLBookmark).performClick();
        dialogView(R.id.rlExit).performClick();
        act.findViewById(R.id.FLBookmark).performClick();
        idle(500);
        assertTrue(store.isBookmarked("http://127.0.0.1:8080/news.html"));
    }

    /** A shown word lies within the control's bounds on the screen. */
    static boolean wordOn(View view, View control) {
        // A group counts if any descendant does. The search stops at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (wordOn(((ViewGroup) view).getChildAt(i), control)) return true;
            return false;
        }
        Rect word = new Rect(), on = new Rect();
        // A leaf counts only if it is a shown TextView, its text contains a Latin letter, and its
        // on-screen rectangle lies wholly inside the control's. An icon with no word inside its
        // button fails.
        return view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().matches(".*[A-Za-z].*")
                && view.getGlobalVisibleRect(word) && control.getGlobalVisibleRect(on) && on.contains(word);
    }

    @Test
    public void everyBarAndMenuButtonShowsItsWord() {
        BrowMainAct act = open();
        // The menu is opened first so that its buttons are on screen for the check.
        act.findViewById(R.id.FLMenu).performClick();
        idle(500);
        for (int id : new int[]{R.id.BTNBack, R.id.BTNNext, R.id.FLHomec, R.id.FLTab, R.id.FLMenu,
                R.id.FLBookmark, R.id.FLHistory, R.id.FLIncognito, R.id.FLDownload, R.id.FLNight_Mode})
            assertTrue(act.getResources().getResourceEntryName(id), wordOn(act.getWindow().getDecorView(), act.findViewById(id)));
    }

    /** The text's colour against its background's, at least the 4.5:1 contrast of body text. */
    static boolean readable(TextView text) {
        // The background is drawn into a single pixel, so only its colour at that point is
        // compared, which fits a uniform fill.
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        text.getBackground().setBounds(0, 0, 1, 1);
        text.getBackground().draw(new Canvas(pixel));
        // The ratio is (lighter + 0.05) / (darker + 0.05). For example, white text (1.0) on black
        // (0.0) gives 1.05 / 0.05 = 21, and equal colours give 1.
        float a = Color.luminance(text.getCurrentTextColor()), b = Color.luminance(pixel.getPixel(0, 0));
        return (Math.max(a, b) + 0.05f) / (Math.min(a, b) + 0.05f) >= 4.5f;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchAndAddressBarsReadInDayAndNight() {
        BrowMainAct act = open();
        type(act, "http://127.0.0.1:8080/page.html");
        titleArrives(act, "Page");
        // The first pass checks the day look. The click at the end of it switches night mode on,
        // so the second pass checks the night look.
        for (int night = 0; night < 2; night++) {
            assertTrue(readable((TextView) HomeFragment.activeInstance.rootView.findViewById(R.id.TVSearchBar)));
            assertTrue(readable((TextView) BrowserFragment.instance.rootView.findViewById(R.id.TVSearch)));
            act.findViewById(R.id.FLNight_Mode).performClick();
        }
    }

    @Test
    public void nightModeTurnsOnAndStoresItsLevel() {
        BrowMainAct act = open();
        act.findViewById(R.id.FLNight_Mode).performClick();
        assertTrue(Prefs.isNightMode(act));
        assertTrue(act.nightMode);
        SeekBar level = (SeekBar) dialogView(R.id.SBNightMode);
        // `setProgress` alone does not reach the stop-tracking callback, so it is called by hand.
        // That callback is where the level is stored.
        level.setProgress(80);
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
        assertEquals(80, Prefs.getNightLevel(act));
        int overlay = ((ColorDrawable) act.findViewById(R.id.Night_Mode).getBackground()).getColor();
        // The overlay colour comes from nightColors at the stored level. Level 80's alpha is
        // higher than level 10's, so a higher level gives a darker overlay.
        assertEquals(Color.parseColor(act.nightColors.get(80)), overlay);
        assertTrue(Color.alpha(overlay) > Color.alpha(Color.parseColor(act.nightColors.get(10))));

        // A second tap on the same control turns night mode off.
        act.findViewById(R.id.FLNight_Mode).performClick();
        assertFalse(Prefs.isNightMode(act));
    }

    @Test
    public void exitDialogClearsHistoryAndCanStopAsking() {
        BrowMainAct act = open();
        DownloadDatabase.getInstance(act).addHistory("A", "http://127.0.0.1:8080/a.html");
        act.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A tap on the box itself is enough.
        ((CheckBox) dialog.findViewById(R.id.clrHistory)).setChecked(true);
        // flReminded is clicked with the box already checked. Both choices are saved and then
        // applied by rlExit.
        dialog.findViewById(R.id.flReminded).performClick();
        dialog.findViewById(R.id.rlExit).performClick();
        assertTrue(act.isFinishing());
        assertTrue(DownloadDatabase.getInstance(act).getHistory().isEmpty());

        // Next time back leaves at once, clearing history as chosen.
        BrowMainAct again = open();
        DownloadDatabase.getInstance(again).addHistory("B", "http://127.0.0.1:8080/b.html");
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertTrue(DownloadDatabase.getInstance(again).getHistory().isEmpty());
    }

    @Test
    public void faceDownRunsTheChosenActionOnce() {
        // Face-down is enabled with "selectedPos" 2 and a URL. With these values, turning the
        // phone over starts a VIEW intent for that URL.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putBoolean("faceDown", true).putInt("selectedPos", 2).putString("URL_Name", "http://127.0.0.1:8080/").commit();
        // The accelerometer is registered before the activity starts, so `act.sensor` finds it.
        shadowOf((android.hardware.SensorManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.SENSOR_SERVICE))
                .addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        BrowMainAct act = open();
        android.hardware.SensorEvent up = org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(act.sensor).setValues(new float[]{0, 0, 9.5f}).setTimestamp(1).build();
        act.faceDownListener.onSensorChanged(up);
        assertEquals(null, shadowOf(act).getNextStartedActivity());
        android.hardware.SensorEvent down = org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(act.sensor).setValues(new float[]{0, 0, -9.5f}).setTimestamp(2).build();
        act.faceDownListener.onSensorChanged(down);
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:8080/", view.getDataString());
        // A repeated face-down reading starts nothing more, so the action runs once per turn-over.
        act.faceDownListener.onSensorChanged(down);
        assertEquals(null, shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void leavingWithTheScreenOffClosesTheVaultAndAsksForThePassword() throws Exception {
        vault.alarmlock.MainAct home = Robolectric.buildActivity(vault.alarmlock.MainAct.class).setup().get();
        org.robolectric.android.controller.ActivityController<BrowMainAct> browser =
                Robolectric.buildActivity(BrowMainAct.class).setup();
        idle(3000);
        // The screen is reported off before the browser is paused and stopped. That is the case
        // where the vault closes.
        shadowOf((android.os.PowerManager) home.getSystemService(android.content.Context.POWER_SERVICE)).setIsInteractive(false);
        browser.pause().stop();
        // Real time passes as well as looper time before the check.
        Thread.sleep(1500);
        idle(100);
        assertTrue(home.isFinishing());
        assertTrue(browser.get().isFinishing());
        Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(vault.alarmlock.ManageSpAct.class.getName(), next.getComponent().getClassName());
        // The password screen is started with CLEAR_TOP, and both the vault home and the browser
        // are finishing.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aDetectedVideoPlaysInTheInAppPlayerAndBackClosesIt() {
        BrowMainAct act = open();
        type(act, "http://127.0.0.1:8080/videos.html");
        TabWebView view = current(act);
        android.webkit.JsResult result = new android.webkit.JsResult(new android.webkit.JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(android.webkit.JsResult r) {
            }
        });
        shadowOf((WebView) view).getWebChromeClient().onJsAlert(view, "http://127.0.0.1:8080/videos.html",
                "[{\"src\":\"http://127.0.0.1:8080/media/clip.mp4\"},{\"src\":\"/logo.png\"}]", result);
        assertEquals(View.VISIBLE, BrowserFragment.instance.downloadFab.getVisibility());
        assertEquals("1", act.videosCounter.getText().toString());

        BrowserFragment.instance.downloadFab.performClick();
        RecyclerView videos = (RecyclerView) dialogView(R.id.RVVideoList);
        idle(100);
        // The video is selected in the dialog's list, then rlPlay opens it in the in-app player
        // rather than starting another app.
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        dialogView(R.id.rlPlay).performClick();
        idle(500);
        assertTrue(act.playerOpen);
        assertEquals(View.VISIBLE, ellanex.surfer.browser.ControlsFragment.panel.getVisibility());

        // Back closes the player first, leaving the browser page visible.
        act.onBackPressed();
        idle(500);
        assertFalse(act.playerOpen);
        // The page stays where it was.
        assertEquals(View.VISIBLE, BrowserFragment.instance.rootView.getVisibility());
    }

    @Test
    public void longPressOnALinkedPictureOffersItsActionsAndOpensItInANewTab() {
        BrowMainAct act = open();
        type(act, "http://127.0.0.1:8080/gallery.html");
        TabWebView view = current(act);
        shadowOf((WebView) view).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://127.0.0.1:8080/big%20photo.jpg"));
        com.android.internal.view.menu.ContextMenuBuilder menu = new com.android.internal.view.menu.ContextMenuBuilder(act);
        // `onCreateContextMenu` is called directly with a real menu builder, since no long press
        // reaches the WebView.
        BrowserFragment.instance.onCreateContextMenu(menu, view, null);
        assertEquals(4, menu.size());
        // The header is the URL's last path segment with the space decoded. Four actions are
        // offered, and "Save image to.." has id 456.
        assertEquals("big photo.jpg", menu.getHeaderTitle().toString());
        assertEquals("Save image to..", menu.findItem(456).getTitle().toString());

        int first = act.currentTabId;
        // Item 111 opens the link in a new tab. The URL is loaded still encoded, exactly as the
        // hit test gave it.
        menu.performIdentifierAction(111, 0);
        idle(500);
        assertEquals(2, act.openTabs.size());
        assertNotEquals(first, act.currentTabId);
        assertEquals("http://127.0.0.1:8080/big%20photo.jpg", loaded(act));
    }
}
