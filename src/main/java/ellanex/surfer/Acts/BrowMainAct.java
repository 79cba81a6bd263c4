/*
 * Runs the browser's main screen: it places the home, browser and history fragments in their
 * layout containers, and routes every bottom-bar, option-menu, URL-editor and tab-list action to
 * them. Open tabs are kept in openTabs as SearchEngine records. Each record's getIndex() is the id
 * of its web view inside BrowserFragment.instance.webContainer, and currentTabId picks the one
 * that is shown. Most methods reach the fragments through their static instance fields, so those
 * fragments must already exist before any click or back press is handled. onCreate sets the static
 * instance, loads preferences and the history store, commits the fragments and wires listeners,
 * then applies the theme and optionally starts the face-down accelerometer action. Night mode,
 * incognito, the search engine prefix and the exit choices are persisted through Prefs and the
 * default SharedPreferences.
 */
package ellanex.surfer.Acts;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ellanex.surfer.adapter.EngineAdapter;
import ellanex.surfer.adapter.HistoryAdapter;
import ellanex.surfer.adapter.TabListAdapter;
import ellanex.surfer.browser.BrowserFragment;
import ellanex.surfer.browser.ControlsFragment;
import ellanex.surfer.browser.HistoryFragment;
import ellanex.surfer.browser.HomeFragment;
import ellanex.surfer.model.Bookmark;
import ellanex.surfer.model.SearchEngine;
import ellanex.surfer.model.Setting;
import ellanex.surfer.model.Tab;
import ellanex.surfer.prefs.DownloadDatabase;
import ellanex.surfer.prefs.Prefs;
import ellanex.surfer.prefs.webviews.TabWebView;

import vault.alarmlock.AppUtils;
import vault.alarmlock.R;

/**
 * Implements TextWatcher so typing in the search box filters history suggestions, OnClickListener
 * as the single dispatcher for every chrome button, and OnCheckedChangeListener for the exit
 * dialog's checkboxes.
 */
public class BrowMainAct extends AppCompatActivity implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Assigned in onCreate before any fragment is committed; this class also reads its own state
     * through it, e.g. instance.openTabs in openUrl.
     */
    public static BrowMainAct instance;
    /**
     * Indexed by the engine position saved under "enginePos", so it must stay parallel to the six
     * labels and six address prefixes in showEngineDialog; a position outside 0..5 would throw in
     * onCreate and in the dialog.
     */
    int[] engineIcons = new int[]{R.drawable.google, R.drawable.yahoo,
            R.drawable.bing, R.drawable.duckgo, R.drawable.ask,
            R.drawable.aol};
    public TabListAdapter tabAdapter;
    public TextView tabsCounter, photosCounter, videosCounter;
    public FrameLayout optionShed, backButton, nextButton, homeButton;
    public ImageView engineButton;
    public EditText searchBox;
    public Bitmap homeScreenshot;
    public ViewGroup videoLayout;
    public LinearLayout bottomBar;
    public ImageView bookmarkButton;
    /**
     * nightMode has no initializer and stays null until onCreate unboxes Prefs.isNightMode into
     * it. playerOpen gates the video-panel branch of onBackPressed. inOtherFragment is raised by
     * showOtherFragment and cleared by back. refreshHomeOnResume defers the home screenshot to
     * showHomeTab when night mode changes while home is hidden.
     */
    public Boolean nightMode, playerOpen = false, inOtherFragment = false, urlLoaded = false,
            refreshHomeOnResume = false;
    public RecyclerView tabList;
    /**
     * Records whose index equals a tab's web view id; updateNavButtons counts those for
     * currentTabId into photosCounter, and closing a tab removes its records.
     */
    public ArrayList<Tab> tabRecords = new ArrayList<>();
    /**
     * One record per open tab, shared by reference with tabAdapter. getIndex() is the web view id,
     * getEnabled() is true while the tab shows the home page, getName() holds its last URL,
     * getSelected() drives the pressed bookmark icon, and setSelectedIcon receives the home
     * thumbnail.
     */
    public ArrayList<SearchEngine> openTabs = new ArrayList<>();
    /**
     * currentTabId is the id of the web view that openUrl, the back/next buttons and the counters
     * act on; it must match a child id in the web container or the casts there fail on null.
     */
    public int currentTabId, tabIndex;
    public RelativeLayout optionMenu;
    public View urlEditor, suggestionsView;
    /**
     * Filled in onCreate from Prefs.nightColorValues in reverse order; a night level (0 up to the
     * seek bar maximum) indexes it directly, so every saved level must stay below
     * nightColors.size().
     */
    public ArrayList<String> nightColors = new ArrayList<>();
    public SensorManager sensorManager;
    public Sensor sensor;
    /**
     * Copied from the "selectedPos" preference. 0 opens the launcher home, 1 launches the package
     * saved under "Package_Name", and 2 opens the URL saved under "URL_Name".
     */
    public int faceDownAction;
    public PowerManager powerManager;
    public TelephonyManager telephonyManager;
    public Animation optionSlideUp, optionSlideDown, optionFadeIn, optionFadeOut,
            rightIn, rightOut, leftOut, leftIn, pageEnterAnimation, pageExitAnimation;
    // Runs the configured action once when the device is turned screen-down
    public SensorEventListener faceDownListener = new SensorEventListener() {
        // values[2] is acceleration along the screen's z axis. Lying face up reads roughly +9.8,
        // which falls in the empty first branch, and face down reads roughly -9.8, which triggers
        // the action. Tilted readings match neither band and are ignored.
        public void onSensorChanged(SensorEvent se) {
            try {
                float z = se.values[2];
                if (z > 9 && z < 10) {

                } else if (z > -10 && z < -9) {
                    // Latch so that a sensor emitting many face-down samples in a row starts the
                    // action once instead of once per sample.
                    if (!sensorTriggered) {
                        sensorTriggered = true;
                        if (faceDownAction == 1) {
                            // A missing preference passes null as the package name to
                            // AppUtils.launchApp; any exception from it, or from the intents
                            // below, is swallowed by the surrounding catch.
                            String packageName = prefs.getString("Package_Name", null);
                            AppUtils.launchApp(BrowMainAct.this.getApplicationContext(), getPackageManager(), packageName);
                        }
                        if (faceDownAction == 2) {
                            pendingUrl = prefs.getString("URL_Name", null);
                            // Uri.parse on a null preference throws, which the catch below
                            // absorbs, so nothing opens when no URL was saved.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pendingUrl));
                            startActivity(intent);
                        }
                        if (faceDownAction == 0) {
                            // ACTION_MAIN with CATEGORY_HOME brings up the device launcher;
                            // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                            Intent home = new Intent(Intent.ACTION_MAIN);
                            home.addCategory(Intent.CATEGORY_HOME);
                            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(home);

                        }
                    }
                }


            } catch (Exception e) {
            }


        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    /**
     * Only ever set to true in the shown code, so the face-down action runs at most once for the
     * life of this activity instance.
     */
    boolean sensorTriggered;
    /**
     * Holds the last URL read from "URL_Name" for the face-down open action.
     */
    String pendingUrl;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    HistoryAdapter suggestionAdapter;
    /**
     * DownloadDatabase singleton obtained in onCreate; supplies getHistory for suggestions and
     * clearHistory on exit.
     */
    DownloadDatabase historyStore;
    RecyclerView visitedList;
    /**
     * Replaced on every showUrlEditor call with a fresh history list, reversed from the order
     * getHistory returns it.
     */
    ArrayList<Setting> allHistory = new ArrayList<Setting>();
    /**
     * Constructed from an empty list, so it starts empty. showUrlEditor later replaces it with a
     * full copy of the reversed history, and each keystroke filters this unfiltered copy rather
     * than the last filtered result.
     */
    ArrayList<Setting> filteredSource = new ArrayList<Setting>(allHistory);

    /**
     * Case-insensitive substring match on each entry's value, keeping input order. An empty
     * keyword matches everything because contains("") is true. Example: keyword "Wiki" becomes
     * "wiki" and keeps an entry "en.wikipedia.org" but drops "news.site".
     */
    private List<Setting> filterEntries(List<Setting> datas, String keyword) {
        keyword = keyword.toLowerCase();
        List<Setting> results = new ArrayList<Setting>();
        for (Setting data : datas) {

            if (data.value.toLowerCase().contains(keyword)) {
                results.add(data);
            }

        }
        return results;
    }

    /**
     * Puts a new BrowserFragment into RLWebviewFragment and pushes the transaction on the back
     * stack; commit is asynchronous, so BrowserFragment.instance is not available inside onCreate
     * itself.
     */
    private void showWebFragment() {
        BrowserFragment mFragment = new BrowserFragment();
        FragmentTransaction mFragmentTransaction = BrowMainAct.this.getFragmentManager().beginTransaction();
        mFragmentTransaction.replace(R.id.RLWebviewFragment, mFragment);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();

    }


    /**
     * Fills RLHomeFragment and is committed before showWebFragment, so both fragments are created
     * in the same pass after onCreate returns.
     */
    private void showHomeFragment() {
        HomeFragment mFragment = new HomeFragment();
        FragmentTransaction mFragmentTransaction = BrowMainAct.this.getFragmentManager().beginTransaction();
        mFragmentTransaction.replace(R.id.RLHomeFragment, mFragment);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();

    }

    /**
     * Raises inOtherFragment first so the next back press takes the branch that calls
     * super.onBackPressed and pops this HistoryFragment transaction.
     */
    private void showOtherFragment() {
        inOtherFragment = true;
        HistoryFragment mFragment = new HistoryFragment();
        FragmentTransaction mFragmentTransaction = BrowMainAct.this.getFragmentManager().beginTransaction();
        mFragmentTransaction.replace(R.id.RLOtherFragment, mFragment);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();
    }

    /**
     * Opens the downloads screen, sliding it in from the right while this screen leaves to the
     * left.
     */
    private void openDownloads() {
        Intent downloadsIntent = new Intent(this, DownsAct.class);
        startActivity(downloadsIntent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Does nothing when the menu is already hidden. Otherwise it plays the fade and slide, and
     * waits 200 ms before setting GONE so the views are still visible while the animation runs,
     * then clears the animations so they do not replay.
     */
    private void hideOptionMenu() {
        if (optionMenu.getVisibility() == View.VISIBLE) {
            optionShed.startAnimation(optionFadeOut);
            optionMenu.startAnimation(optionSlideDown);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    optionShed.setVisibility(View.GONE);
                    optionMenu.setVisibility(View.GONE);
                    optionMenu.clearAnimation();
                    optionShed.clearAnimation();
                }
            }, 200);
        }
    }

    /**
     * Reached only when incognito is already on. Cancel just switches incognito off and keeps the
     * tabs. Exit also switches it off, destroys every open tab's web view and starts again with
     * one fresh tab on the home page.
     */
    private void showIncognitoDialog() {
        final Dialog dialog = new Dialog(BrowMainAct.this, R.style.CustomDialogTheme);
        LayoutInflater inflater = BrowMainAct.this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.incognito_dialog,
                null);
        dialog.setContentView(dialogView);
        TextView messageText = (TextView) dialogView.findViewById(R.id.tv_dialogText);
        TextView okText = (TextView) dialogView.findViewById(R.id.tvOk);
        TextView cancelText = (TextView) dialogView.findViewById(R.id.tvCancel);
        // AppUtils.typeface must already be loaded; it is applied to the three dialog labels here.
        okText.setTypeface(AppUtils.typeface);
        messageText.setTypeface(AppUtils.typeface);
        cancelText.setTypeface(AppUtils.typeface);
        if (Prefs.isNightMode(getApplicationContext())) {
            dialogView.findViewById(R.id.dialog_bg).setBackgroundResource(R.drawable.dialog_bg_with_header_deep_grey_night_mode);
            cancelText.setTextColor(getResources().getColor(R.color.night_text));
            TextView tvDescription = (TextView) dialogView.findViewById(R.id.TVDes);
            tvDescription.setTextColor(getResources().getColor(R.color.night_text));
            messageText.setTextColor(getResources().getColor(R.color.night_text));
            okText.setTextColor(getResources().getColor(R.color.night_text));
        }
        dialogView.findViewById(R.id.rlCancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Prefs.setIncognito(getApplicationContext(), false);
                        updateIncognitoIcon((ImageView) findViewById(R.id.BTNIncognito));
                        dialog.dismiss();
                        Toast.makeText(BrowMainAct.this, "Incognito Browsing is off", Toast.LENGTH_SHORT).show();
                    }
                });
        dialogView.findViewById(R.id.rlExit).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Prefs.setIncognito(getApplicationContext(), false);
                        updateIncognitoIcon((ImageView) findViewById(R.id.BTNIncognito));
                        // Each tab's web view is found by its record's index and destroyed before
                        // the records are cleared, so no web view is left in the container without
                        // a matching record.
                        for (int i = 0; i < openTabs.size(); i++) {
                            SearchEngine currentSearchEngine = openTabs
                                    .get(i);
                            TabWebView destroyableweb = (TabWebView) BrowserFragment.instance.webContainer.findViewById(currentSearchEngine.getIndex());
                            destroyableweb.destroy();
                        }
                        // The adapter shares this list, so it is notified right after clearing to
                        // drop all rows before a new tab is added.
                        openTabs.clear();
                        tabAdapter.notifyDataSetChanged();
                        // A new tab is opened before showHomeTab, which looks up the record for
                        // currentTabId to mark it as showing home.
                        BrowserFragment.instance.openNewTab();
                        showHomeTab();
                        dialog.dismiss();
                        Toast.makeText(BrowMainAct.this, "Incognito Browsing is off", Toast.LENGTH_SHORT).show();
                    }
                });
        dialog.show();
    }

    /**
     * The seek bar position is the night level, which indexes nightColors. Dragging previews the
     * colour on the Night_Mode overlay immediately, but the level is only saved when the finger
     * lifts.
     */
    private void showNightModeDialog() {
        final Dialog dialog = new Dialog(BrowMainAct.this, R.style.CustomDialogTheme);

        LayoutInflater inflater = BrowMainAct.this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.d_night_m,
                null);
        dialog.setContentView(dialogView);
        final TextView levelText = (TextView) dialogView.findViewById(R.id.TVPercentage);

        // The initial text shows the bare level, while onProgressChanged later writes it with a
        // "%" suffix.
        levelText.setText(String.valueOf(Prefs.getNightLevel(getApplicationContext())));
        final SeekBar levelBar = (SeekBar) dialogView.findViewById(R.id.SBNightMode);

        levelBar.setProgress(Prefs.getNightLevel(getApplicationContext()));
        if (Prefs.isNightMode(getApplicationContext())) {
            TextView tv_dialogText = ((TextView) dialogView.findViewById(R.id.tv_dialogText));
            tv_dialogText.setTextColor(getResources().getColor(R.color.night_text));
            TextView tvOk = ((TextView) dialogView.findViewById(R.id.tvOk));
            tvOk.setTextColor(getResources().getColor(R.color.night_text));
            TextView TVBritness = ((TextView) dialogView.findViewById(R.id.TVBritness));
            TVBritness.setTextColor(getResources().getColor(R.color.night_text));
            levelText.setTextColor(getResources().getColor(R.color.night_text));
            dialogView.findViewById(R.id.LLMain).setBackgroundResource(R.drawable.dialog_bg_with_header_deep_grey_night_mode);
        }

        levelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                levelText.setText(String.valueOf(progress)+"%");
                // progress is used directly as an index, so the seek bar maximum must not exceed
                // nightColors.size() - 1.
                findViewById(R.id.Night_Mode).setBackgroundColor(Color.parseColor(nightColors.get(progress)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Persisting only on release means intermediate levels seen while dragging are
                // previewed but never stored.
                Prefs.setNightLevel(getApplicationContext(), seekBar.getProgress());
            }
        });

        dialogView.findViewById(R.id.rlExit).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Lists six engines whose labels, query prefixes and engineIcons line up by position. Choosing
     * one stores its prefix under "searchString" and its position under "enginePos"; openUrl later
     * appends non-URL input to that prefix. Example: choosing position 3, then typing "cats",
     * loads the fourth prefix followed by "cats".
     */
    private void showEngineDialog() {
        final String[] engineLabels = new String[]{"Google", "Yahoo", "Bing",
                "DuckDuckGo", "Ask", "AOL"};
        final String[] engineAddresses = new String[]{
                "https://www.google.com/search?q=",
                "https://search.yahoo.com/mobile/s?p=", "http://www.bing.com/search?q=",
                "https://duckduckgo.com/?q=", "http://www.ask.com/web?q=",
                "http://search.aol.com/aol/search?s_chn=prt_bon-mobile&q="};

        final Dialog dialog = new Dialog(BrowMainAct.this, R.style.CustomDialogTheme);
        LayoutInflater inflater = BrowMainAct.this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.d_engine_choos, null);
        final ListView engineList = (ListView) dialogView.findViewById(R.id.lvDirs);
        if (Prefs.isNightMode(getApplicationContext()))
            dialogView.findViewById(R.id.dialog_bg).setBackgroundResource(R.drawable.night_edit_text_bg);
        // The saved "enginePos" (default 0) marks which row the adapter shows as selected when the
        // dialog opens.
        final EngineAdapter adapter = new EngineAdapter(BrowMainAct.this, engineLabels, engineIcons, prefs.getInt("enginePos", 0));
        engineList.setAdapter(adapter);
        engineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // commit writes both keys synchronously, so the next openUrl already sees the new
                // prefix.
                prefsEditor.putString("searchString", engineAddresses[position]);
                prefsEditor.putInt("enginePos", position);
                prefsEditor.commit();
                adapter.setSelectedIndex(position);
                dialog.dismiss();
                // Updates the toolbar icon from the same position so it matches the stored engine.
                engineButton.setImageResource(engineIcons[position]);
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Infers keyboard visibility from height changes of urlEditor. The first layout only records a
     * baseline, because lastHeight starts at 0. After that, a shrink reports visible and a growth
     * reports hidden. Example: 900 px then 520 px reports true, and back to 900 px reports false;
     * an unchanged height reports nothing.
     */
    public void setKeyboardListener(final KeyboardVisibilityListener listener) {
        final View rootView = urlEditor;
        // Each call adds its own global layout observer with its own lastHeight, so onCreate's two
        // calls both react to every height change.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    private int lastHeight;

                    @Override
                    public void onGlobalLayout() {
                        int currentHeight = rootView.getHeight();
                        if (this.lastHeight != 0) {
                            if (this.lastHeight > currentHeight)
                                listener.onKeyboardVisibilityChanged(true);
                            else if (this.lastHeight < currentHeight)
                                listener.onKeyboardVisibilityChanged(false);
                        }
                        // Stored after the comparison so the next layout pass compares against
                        // this pass's height.
                        this.lastHeight = currentHeight;
                    }
                });
    }

    /**
     * Chooses one of four icons from two flags: night mode picks the night variant, and incognito
     * picks the "on" variant.
     */
    public void updateIncognitoIcon(ImageView icon) {
        if (Prefs.isNightMode(getApplicationContext())) {
            if (Prefs.isIncognito(getApplicationContext()))
                icon.setImageResource(R.drawable.night_incognito_on);
            else
                icon.setImageResource(R.drawable.night_incognito);
        } else {
            if (Prefs.isIncognito(getApplicationContext()))
                icon.setImageResource(R.drawable.incognito_on);
            else
                icon.setImageResource(R.drawable.incognito);
        }
    }

    /**
     * Hides or shows the forward (right) button container; onCreate starts it visible.
     */
    public void setRightButtonHidden(Boolean hide) {
        if (hide) {
            findViewById(R.id.FLRight).setVisibility(View.GONE);
        } else {
            findViewById(R.id.FLRight).setVisibility(View.VISIBLE);
        }
    }

    public void openUrl(String url, Boolean load) {
        // Hides every tab's web view so that only the one for currentTabId, shown on the next
        // line, is visible.
        for (int i = 0; i < instance.openTabs.size(); i++) {
            SearchEngine currentSearchEngine = instance.openTabs.get(i);
            BrowserFragment.instance.webContainer.findViewById(
                    currentSearchEngine.getIndex()).setVisibility(View.GONE);
        }
        BrowserFragment.instance.webContainer.findViewById(currentTabId).setVisibility(View.VISIBLE);
        TabWebView showableWebView = (TabWebView) BrowserFragment.instance.webContainer.findViewById(currentTabId);
        if (load) {
            urlLoaded = true;
            // The browser fragment's title text shows the raw input until the page supplies its
            // own.
            BrowserFragment.instance.searchText.setText(url);
            boolean isUrl = Prefs.isUrl(url);
            if (url.contains(".com")) {
                if (!url.contains("http")) {
                    isUrl = true;
                    url = "http://" + url;
                } else
                    isUrl = true;
            }
            if (isUrl)
                showableWebView.loadUrl(url);
            else
                showableWebView.loadUrl(prefs.getString("searchString", "https://www.google.com/search?q=") + url);
            // With load true the view is left GONE here after loadUrl; this method does not make
            // it visible again.
            showableWebView.setVisibility(View.GONE);
        }
        // Clearing focus also fires the focus listener that hides the history list, and the
        // keyboard is closed explicitly.
        searchBox.clearFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        // The stop/refresh pair is switched to its idle state by this method whatever load was.
        BrowserFragment.instance.stopButton.setVisibility(View.GONE);
        BrowserFragment.instance.refreshButton.setVisibility(View.VISIBLE);
        // Finds the record for the current tab, keeps its URL as the name when the web view has
        // one, and marks it as no longer showing home.
        SearchEngine currentSearchEngine = null;
        for (int i = 0; i < openTabs.size(); i++) {
            currentSearchEngine = openTabs.get(i);
            if (currentSearchEngine.getIndex() == currentTabId) {
                TabWebView tw = (TabWebView) BrowserFragment.instance.rootView.findViewById(currentTabId);
                if (tw.getUrl() != null)
                    currentSearchEngine.setName(tw.getUrl());
                currentSearchEngine.setEnabled(false);
                break;
            }
        }
        // Only when coming from home: home slides out left while the browser slides in from the
        // right. After 300 ms, matching the animation, home is hidden and tab thumbnails are
        // refreshed.
        if (HomeFragment.activeInstance.rootView.getVisibility() == View.VISIBLE) {
            HomeFragment.activeInstance.rootView.startAnimation(leftOut);
            BrowserFragment.instance.rootView.setVisibility(View.VISIBLE);
            BrowserFragment.instance.rootView.startAnimation(rightIn);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    HomeFragment.activeInstance.rootView.setVisibility(View.GONE);
                    BrowserFragment.instance.updateTabThumbnails();
                }
            }, 300);
        }
        // Switches the bottom bar to browser mode and refreshes the counters for the current tab.
        updateNavButtons();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        DisplayMetrics metrics = new DisplayMetrics();
        BrowMainAct.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen size is published in Prefs before anything else so captureHomeScreenshot can crop
        // to the screen width.
        Prefs.screenWidth = metrics.widthPixels;
        Prefs.screenHeight = metrics.heightPixels;

        // The reversed copy means night level 0 maps to the last entry of Prefs.nightColorValues.
        Collections.addAll(nightColors, Prefs.nightColorValues);
        Collections.reverse(nightColors);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        nightMode = Prefs.isNightMode(getApplicationContext());
        // Set before the history store, fragments and listeners, all of which may read it.
        instance = this;
        historyStore = DownloadDatabase.getInstance(instance);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        // Home is committed before the browser fragment; both commits run after onCreate returns.
        showHomeFragment();

        optionSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.option_slide_up);
        optionSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.option_slide_down);
        optionFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.option_fade_in);
        optionFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.option_fade_out);

        rightIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
        rightOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
        leftOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_out);
        leftIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_in);
        pageEnterAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
        pageExitAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
        optionMenu = (RelativeLayout) findViewById(R.id.RLOption);
        optionShed = (FrameLayout) findViewById(R.id.FLOption_Shed);
        tabsCounter = (TextView) findViewById(R.id.TVTabs);
        urlEditor = findViewById(R.id.urlEditor);
        suggestionsView = findViewById(R.id.urlSuggestions);

        backButton = (FrameLayout) findViewById(R.id.BTNBack);
        nextButton = (FrameLayout) findViewById(R.id.BTNNext);
        homeButton = (FrameLayout) findViewById(R.id.FLHomec);
        bookmarkButton = (ImageView) findViewById(R.id.BTNBookmark);
        searchBox = (EditText) findViewById(R.id.etSearch);
        bottomBar = (LinearLayout) findViewById(R.id.LLBottomBar);
        engineButton = (ImageView) findViewById(R.id.ivEngine);
        videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        photosCounter = (TextView) findViewById(R.id.TVPhotosCounter);
        videosCounter = (TextView) findViewById(R.id.TVVideosCounter);
        // Registers this activity as the watcher; onTextChanged filters the history suggestions as
        // the user types.
        searchBox.addTextChangedListener(this);
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the IME Done action is consumed. Blank or whitespace-only input shows a
                // toast but is still reported as handled, so the keyboard does not act on it
                // further.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Concatenation with "" turns the Editable into a String.
                    String searchVal = "" + searchBox.getText();
                    if (searchVal.trim().length() > 0) {
                        urlEditor.setVisibility(View.GONE);
                        suggestionsView.setVisibility(View.GONE);
                        openUrl(searchVal, true);
                    } else
                        Toast.makeText(getApplicationContext(), "Please enter keywords or URL", Toast.LENGTH_LONG).show();
                    handled = true;

                }
                return handled;
            }
        });
        // visitedList is assigned further down in onCreate; this listener only reads it when focus
        // changes later, so the order is safe at runtime.
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    visitedList.setVisibility(View.VISIBLE);
                else
                    visitedList.setVisibility(View.GONE);
            }
        });
        // Commits the browser fragment after the search box listeners are in place.
        showWebFragment();
        urlEditor = findViewById(R.id.urlEditor);
        suggestionsView = findViewById(R.id.urlSuggestions);
        // Shows the suggestion panel while the keyboard is judged visible and hides it when the
        // keyboard closes.
        setKeyboardListener(new KeyboardVisibilityListener() {

            @Override
            public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
                if (keyboardVisible)
                    suggestionsView.setVisibility(View.VISIBLE);
                else
                    suggestionsView.setVisibility(View.GONE);
            }
        });
        // The Go button routes through onClick, case R.id.tvGo.
        TextView go = (TextView) findViewById(R.id.tvGo);
        go.setTypeface(AppUtils.typeface);
        go.setOnClickListener(this);
        visitedList = (RecyclerView) findViewById(R.id.recyclerVisited);
        // Suggestions are laid out as a vertical list; its adapter is created later by
        // showUrlEditor.
        visitedList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        setKeyboardListener(new KeyboardVisibilityListener() {

            @Override
            public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
                if (keyboardVisible)
                    suggestionsView.setVisibility(View.VISIBLE);
                else
                    suggestionsView.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.FLMenu).setOnClickListener(this);
        findViewById(R.id.FLHistory).setOnClickListener(this);
        findViewById(R.id.BTNBookmark).setOnClickListener(this);
        findViewById(R.id.FLOption_Shed).setOnClickListener(this);
        findViewById(R.id.FLLeft).setOnClickListener(this);
        findViewById(R.id.FLRight).setOnClickListener(this);
        findViewById(R.id.FLBookmark).setOnClickListener(this);
        findViewById(R.id.FLBookmarkh).setOnClickListener(this);
        findViewById(R.id.FLHome).setOnClickListener(this);
        findViewById(R.id.FLIncognito).setOnClickListener(this);
        findViewById(R.id.FLTab).setOnClickListener(this);
        findViewById(R.id.FLNewTab).setOnClickListener(this);
        findViewById(R.id.FLDownload).setOnClickListener(this);
        findViewById(R.id.FLNight_Mode).setOnClickListener(this);
        findViewById(R.id.tvwww).setOnClickListener(this);
        findViewById(R.id.tvslash).setOnClickListener(this);
        findViewById(R.id.tvcom).setOnClickListener(this);
        findViewById(R.id.LLDetectedPhotos).setOnClickListener(this);
        findViewById(R.id.LLDetectedVideos).setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        engineButton.setOnClickListener(this);
        // Restores the icon of the last chosen engine, position 0 when nothing was saved.
        engineButton.setImageResource(engineIcons[prefs.getInt("enginePos", 0)]);
        setRightButtonHidden(false);
        updateIncognitoIcon((ImageView) findViewById(R.id.BTNIncognito));
        tabList = (RecyclerView) findViewById(R.id.RVTabList);
        // The adapter holds openTabs itself, so any change to that list must be followed by a
        // notify call on tabAdapter.
        tabAdapter = new TabListAdapter(instance.openTabs);
        tabList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        // Reverse layout puts adapter position 0 at the bottom of the tab list.
        llm.setReverseLayout(true);
        tabList.setLayoutManager(llm);
        tabList.setItemAnimator(new DefaultItemAnimator());
        tabList.setAdapter(tabAdapter);
        // Dragging up or down reorders tabs, and swiping left or right closes one (see
        // TabSwipeCallback).
        TabSwipeCallback callback = new TabSwipeCallback(tabAdapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(tabList);
        // Takes the first home thumbnail after a 2100 ms delay so the home fragment has time to
        // lay out.
        captureHomeScreenshot();

        // Runs after all views are looked up. openTabs is still empty here, so applyTheme's loops
        // that read HomeFragment.activeInstance do not run yet.
        applyTheme(nightMode);
        try {
            // Only when the "faceDown" preference is on. The first accelerometer is registered at
            // normal rate; a device without one makes get(0) throw, which is caught and logged,
            // and no action is ever triggered.
            if (prefs.getBoolean("faceDown", false)) {
                faceDownAction = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
                sensor = sensorManager
                        .getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(faceDownListener, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Pauses every tab's web view. Each tab has its own try, so a missing view or an unset
        // BrowserFragment.instance only skips that tab.
        for (int i = 0; i < openTabs.size(); i++) {
            try {
                TabWebView pausableWeb = (TabWebView) BrowserFragment.instance.webContainer.findViewById(openTabs.get(i).getIndex());
                pausableWeb.onPause();
            } catch (Exception e) {
            }
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // Mirrors onPause, resuming each tab's web view before the activity resumes.
        for (int i = 0; i < openTabs.size(); i++) {
            try {
                TabWebView pausableWeb = (TabWebView) BrowserFragment.instance.webContainer.findViewById(openTabs.get(i).getIndex());
                pausableWeb.onResume();
            } catch (Exception e) {
            }
        }
        super.onResume();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // filteredSource is non-empty only after showUrlEditor found history, which is also the
        // only path that creates suggestionAdapter, so the adapter is never null inside this
        // branch.
        if (!filteredSource.isEmpty()) {
            List<Setting> filteredList = filterEntries(filteredSource, "" + s);
            suggestionAdapter.updateItems(filteredList);
            // Returns to the top so the best remaining match is visible after each keystroke.
            visitedList.scrollToPosition(0);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * Builds the home container's drawing cache now and reads it 2100 ms later. The cache is
     * cropped from the top-left to screen width by width / 1.3. Example: a width of 1080 gives a
     * height of 830. The result becomes the thumbnail of every tab currently showing home.
     */
    public void captureHomeScreenshot() {
        final RelativeLayout homeLayout = (RelativeLayout) findViewById(R.id.RLHomeFragment);
        homeLayout.setDrawingCacheEnabled(true);
        homeLayout.buildDrawingCache();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                homeScreenshot = homeLayout.getDrawingCache();
                if (homeScreenshot != null) {
                    try {
                        // If the crop is larger than the cached bitmap, createBitmap throws
                        // IllegalArgumentException. The catch then leaves homeScreenshot as the
                        // uncropped cache, and no tab thumbnails are updated.
                        homeScreenshot = Bitmap.createBitmap(homeScreenshot, 0, 0, Prefs.screenWidth, (int) ((double) Prefs.screenWidth / 1.3d));
                        for (int i = 0; i < openTabs.size(); i++) {
                            final SearchEngine currentSearchEngine = openTabs.get(i);

                            // Only tabs marked as showing home get the home screenshot; tabs on a
                            // web page keep their own thumbnails.
                            if (currentSearchEngine.getEnabled()) {
                                currentSearchEngine.setSelectedIcon(homeScreenshot);
                            }
                        }
                        tabAdapter.notifyDataSetChanged();

                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, 2100);
    }

    /**
     * Switches from the browser view to home. The browser slides out right and home slides in from
     * the left. The current tab is marked as showing home, and after 300 ms the browser view is
     * hidden and thumbnails refreshed. The home screenshot is retaken if night mode changed while
     * home was hidden.
     */
    public void showHomeTab() {
        BrowserFragment.instance.rootView.startAnimation(rightOut);
        HomeFragment.activeInstance.rootView.setVisibility(View.VISIBLE);
        HomeFragment.activeInstance.rootView.startAnimation(leftIn);
        for (int i = 0; i < openTabs.size(); i++) {
            SearchEngine currentSearchEngine = openTabs.get(i);
            if (currentSearchEngine.getIndex() == currentTabId) {
                currentSearchEngine.setEnabled(true);
                // A tab that has a stored URL hides the right button here; the FLNewTab and swipe
                // paths set it visible again after calling this method.
                if (!currentSearchEngine.getName().equals(""))
                    findViewById(R.id.FLRight).setVisibility(View.GONE);
            }
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                BrowserFragment.instance.rootView.setVisibility(View.GONE);
                BrowserFragment.instance.updateTabThumbnails();
                if (refreshHomeOnResume) {
                    captureHomeScreenshot();
                }
            }
        }, 300);
        // Restores the home-mode buttons and resets both media counters to "0".
        showBrowserChrome();
    }

    /**
     * Exit confirmation with two checkboxes whose states are read from "cbHistory" and
     * "cbReminded". Exit removes cookies and finishes the activity, clearing history first only
     * when the history box is checked. Cancel just closes the dialog.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(BrowMainAct.this, R.style.CustomDialogTheme);
        LayoutInflater inflater = BrowMainAct.this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.d_exit_browser,
                null);
        dialog.setContentView(dialogView);
        TextView messageText = (TextView) dialogView.findViewById(R.id.tv_dialogText);
        TextView okText = (TextView) dialogView.findViewById(R.id.tvOk);
        TextView cancelText = (TextView) dialogView.findViewById(R.id.tvCancel);
        okText.setTypeface(AppUtils.typeface);
        messageText.setTypeface(AppUtils.typeface);
        cancelText.setTypeface(AppUtils.typeface);
        TextView historyLabel = (TextView) dialogView.findViewById(R.id.tvclrHistory);
        historyLabel.setTypeface(AppUtils.typeface);
        TextView remindedLabel = (TextView) dialogView.findViewById(R.id.tvclrReminded);
        remindedLabel.setTypeface(AppUtils.typeface);
        final CheckBox clrHistory = (CheckBox) dialogView.findViewById(R.id.clrHistory);
        final CheckBox clrReminded = (CheckBox) dialogView.findViewById(R.id.clrReminded);
        clrHistory.setChecked(prefs.getBoolean("cbHistory", false));
        clrReminded.setChecked(prefs.getBoolean("cbReminded", false));
        // Ticking either box directly fires onCheckedChanged, which saves its state under its key.
        clrHistory.setOnCheckedChangeListener(this);
        clrReminded.setOnCheckedChangeListener(this);
        if (Prefs.isNightMode(getApplicationContext())) {
            dialogView.findViewById(R.id.dialog_bg).setBackgroundResource(R.drawable.dialog_bg_with_header_deep_grey_night_mode);

            cancelText.setTextColor(getResources().getColor(R.color.night_text));
            historyLabel.setTextColor(getResources().getColor(R.color.night_text));
            remindedLabel.setTextColor(getResources().getColor(R.color.night_text));
            messageText.setTextColor(getResources().getColor(R.color.night_text));
            okText.setTextColor(getResources().getColor(R.color.night_text));
        }
        dialogView.findViewById(R.id.flReminded).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // setChecked also fires onCheckedChanged, so tapping the row updates
                        // "cbReminded" as well as the Prefs value written next.
                        clrReminded.setChecked(!clrReminded.isChecked());
                        Prefs.setClearReminded(getApplicationContext(), clrReminded.isChecked());
                    }
                });
        dialogView.findViewById(R.id.flHistory).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same pattern for history: the listener stores "cbHistory" and
                        // Prefs.setClearHistory records the new state.
                        clrHistory.setChecked(!clrHistory.isChecked());
                        Prefs.setClearHistory(getApplicationContext(), clrHistory.isChecked());
                    }
                });
        dialogView.findViewById(R.id.rlCancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialogView.findViewById(R.id.rlExit).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (clrHistory.isChecked()) {
                            historyStore.clearHistory();
                        }
                        // Cookies are removed on every exit through this dialog, whether or not
                        // history is cleared.
                        CookieManager.getInstance().removeAllCookie();
                        finish();
                    }
                });
        dialog.show();
    }

    /**
     * Home-mode chrome: shows the back, bookmark-home and home buttons, resets the bookmark icon
     * to unpressed for the current theme, and zeroes both counters.
     */
    public void showBrowserChrome() {
        findViewById(R.id.FLLeft).setVisibility(View.VISIBLE);
        findViewById(R.id.FLBookmarkh).setVisibility(View.VISIBLE);
        if (Prefs.isNightMode(getApplicationContext())) {
            bookmarkButton.setImageResource(R.drawable.night_bookmark_unpress);
        } else
            bookmarkButton.setImageResource(R.drawable.bookmark_unpress);
        findViewById(R.id.FLHome).setVisibility(View.VISIBLE);
        photosCounter.setText("0");
        videosCounter.setText("0");
    }

    /**
     * Browser-mode chrome. It hides the home-mode buttons and shows the right button, then hides
     * it again when the current page can go forward. The bookmark icon is set to pressed only for
     * a selected tab; it is not reset here otherwise. Both counters count entries tied to
     * currentTabId. Example: tabRecords indices 3, 5, 3 with currentTabId 3 show "2".
     */
    public void updateNavButtons() {
        findViewById(R.id.FLLeft).setVisibility(View.GONE);
        findViewById(R.id.FLBookmarkh).setVisibility(View.GONE);
        int i;
        for (i = 0; i < openTabs.size(); i++) {
            SearchEngine currentSearchEngine = openTabs.get(i);
            if (currentSearchEngine.getIndex() == currentTabId) {
                if (Prefs.isNightMode(getApplicationContext())) {
                    if (currentSearchEngine.getSelected()) {
                        bookmarkButton.setImageResource(R.drawable.night_bookmark_pressed);
                    }
                } else {
                    if (currentSearchEngine.getSelected()) {
                        bookmarkButton.setImageResource(R.drawable.bookmark_pressed);
                    }
                }
            }
        }
        findViewById(R.id.FLHome).setVisibility(View.GONE);
        findViewById(R.id.FLRight).setVisibility(View.VISIBLE);
        // Web view ids are the tab ids, so the current tab's view is looked up in the web
        // container, where no other view carries such an id.
        TabWebView currentWebView = (TabWebView) BrowserFragment.instance.webContainer.findViewById(currentTabId);
        if (currentWebView.canGoForward())
            findViewById(R.id.FLRight).setVisibility(View.GONE);


        int count = 0;
        for (i = 0; i < instance.tabRecords.size(); i++) {
            Tab record = instance.tabRecords.get(i);
            if (record.index == instance.currentTabId) {
                count++;
            }
        }

        instance.photosCounter.setText(count + "");


        count = 0;
        // Videos are counted from the browser fragment's mediaItems whose position equals the
        // current tab id.
        for (i = 0; i < BrowserFragment.instance.mediaItems.size(); i++) {
            if (BrowserFragment.instance.mediaItems.get(i).getPosition() == instance.currentTabId) {
                count++;
            }
        }
        instance.videosCounter.setText(count + "");
    }

    /**
     * Back is resolved in a fixed priority: tab list, then option menu, then URL editor, then
     * history fragment, then browser page. Home comes last, where back means exiting. Each level
     * consumes the press, so only one thing closes per press.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.BLVTab).getVisibility() == View.VISIBLE) {
            hideTabList();
        } else if (optionMenu.getVisibility() == View.VISIBLE) {
            optionShed.startAnimation(optionFadeOut);
            optionMenu.startAnimation(optionSlideDown);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    optionShed.setVisibility(View.GONE);
                    optionMenu.setVisibility(View.GONE);
                    optionMenu.clearAnimation();
                    optionShed.clearAnimation();
                }
            }, 200);

        } else if (urlEditor.getVisibility() == View.VISIBLE) {
            urlEditor.setVisibility(View.GONE);


        } else if (inOtherFragment) {
            inOtherFragment = false;
            if (HistoryFragment.activeInstance.rootView.getVisibility() == View.VISIBLE)
                HistoryFragment.activeInstance.rootView.startAnimation(instance.rightOut);
            // Only this branch calls super, which pops the HistoryFragment transaction added by
            // showOtherFragment.
            super.onBackPressed();
        } else if (BrowserFragment.instance.rootView.getVisibility() == View.VISIBLE) {
            // While the video player (ControlsFragment) is open, back closes it before it steps
            // back in page history.
            if (playerOpen && ControlsFragment.panel.getVisibility() == View.VISIBLE) {
                ControlsFragment.hide();
            } else {
                // goBack belongs to BrowserFragment, which decides what happens when the page has
                // no history.
                BrowserFragment.instance.goBack();
            }
        } else {
            // When getClearReminded is false the exit dialog asks. When it is true the app exits
            // directly, clearing history only if Prefs.shouldClearOnExit says so and always
            // removing cookies.
            if (!Prefs.getClearReminded(getApplicationContext())) {
                showExitDialog();
            } else {
                if (Prefs.shouldClearOnExit(getApplicationContext())) {
                    historyStore.clearHistory();
                }
                CookieManager.getInstance().removeAllCookie();
                finish();
            }
        }
    }

    /**
     * Stores each exit-dialog checkbox under its own key; any other id falls through, and the
     * commit then writes nothing new.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.clrHistory:
                prefsEditor.putBoolean("cbHistory", isChecked);
                break;
            case R.id.clrReminded:
                prefsEditor.putBoolean("cbReminded", isChecked);
                break;
        }
        prefsEditor.commit();
    }

    @Override
    public void onClick(View v) {

        // Each case handles one button id; most first close the option menu so the action is not
        // covered by it.
        switch (v.getId()) {

            case R.id.FLIncognito:
                // Turning incognito off goes through the confirmation dialog, while turning it on
                // takes effect immediately with a toast.
                if (Prefs.isIncognito(getApplicationContext())) {
                    showIncognitoDialog();
                } else {
                    Toast.makeText(this, "Incognito Browsing is on", Toast.LENGTH_SHORT).show();
                    Prefs.setIncognito(getApplicationContext(), true);
                    updateIncognitoIcon((ImageView) findViewById(R.id.BTNIncognito));
                }
                hideOptionMenu();
                break;
            case R.id.FLNewTab:
                // Opens a tab, closes the tab list and shows home. The right button is made
                // visible after showHomeTab, overriding the hide it may apply.
                BrowserFragment.instance.openNewTab();
                hideTabList();
                showHomeTab();
                findViewById(R.id.FLRight).setVisibility(View.VISIBLE);
                break;
            case R.id.FLHistory:
                hideOptionMenu();
                showOtherFragment();
                break;
            case R.id.FLHomec:
                hideOptionMenu();
                showHomeTab();
                break;
            case R.id.FLNight_Mode:
                hideOptionMenu();
                // The flag is flipped once and pushed to the home fragment, Prefs, the browser
                // fragment and this activity's own views, so all of them agree.
                nightMode = !nightMode;
                HomeFragment.activeInstance.setNightMode(nightMode);
                Prefs.setNightMode(getApplicationContext(), nightMode);
                BrowserFragment.instance.setNightMode(nightMode);
                applyTheme(nightMode);
                // The level dialog only opens when switching night mode on.
                if (nightMode) {
                    showNightModeDialog();
                    Toast.makeText(BrowMainAct.this, "Night Mode is on", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BrowMainAct.this, "Night Mode is off", Toast.LENGTH_SHORT).show();
                }
                // The home thumbnail must be retaken in the new theme; if home is hidden,
                // refreshHomeOnResume defers that to the next showHomeTab.
                if (HomeFragment.activeInstance.rootView.getVisibility() == View.VISIBLE)
                    captureHomeScreenshot();
                else
                    refreshHomeOnResume = true;
                break;
            case R.id.FLDownload:
                hideOptionMenu();
                openDownloads();
                break;
            case R.id.LLDetectedVideos:
                hideOptionMenu();
                BrowserFragment.instance.showVideoDialog();
                break;
            case R.id.LLDetectedPhotos:
                hideOptionMenu();
                Intent intent = new Intent(this, ListDetectedPicsAct.class);
                startActivity(intent);
                break;
            case R.id.BTNBack:
                hideOptionMenu();
                // Steps back in the current tab's page history; at its start the tab returns to
                // home instead.
                TabWebView currentWebView = (TabWebView) BrowserFragment.instance.webContainer.findViewById(currentTabId);
                if (currentWebView.canGoBack()) {
                    // Flag read by BrowserFragment when the previous page appears.
                    BrowserFragment.instance.animateNextPage = true;
                    currentWebView.goBack();
                } else
                    showHomeTab();
                break;
            case R.id.BTNNext:
                hideOptionMenu();
                currentWebView = (TabWebView) BrowserFragment.instance.webContainer.findViewById(currentTabId);
                // From home, openUrl with load false just returns to the tab's current page
                // without loading anything. In the browser it moves forward only when there is
                // forward history.
                if (BrowserFragment.instance.rootView.getVisibility() == View.GONE) {
                    openUrl("", false);
                } else {
                    if (currentWebView.canGoForward()) {
                        currentWebView.goForward();
                    }
                }
                break;
            case R.id.FLBookmark:
                hideOptionMenu();
                BrowserFragment.instance.toggleBookmark();
                break;
            case R.id.FLTab:
                // Thumbnails are refreshed before the list becomes visible so each row shows the
                // tab's latest state.
                BrowserFragment.instance.updateTabThumbnails();
                findViewById(R.id.BLVTab).setVisibility(View.VISIBLE);
                findViewById(R.id.FLNewTab).setVisibility(View.VISIBLE);
                findViewById(R.id.RVTabList).setVisibility(View.VISIBLE);
                findViewById(R.id.BLVTab).startAnimation(optionFadeIn);
                // The overlay is made clickable so taps behind the tab list do not reach the page;
                // hideTabList undoes this.
                findViewById(R.id.BLVTab).setClickable(true);
                tabAdapter.notifyDataSetChanged();
                break;
            case R.id.FLMenu:
                // Toggles the option menu. Opening shows the views first so the fade and slide are
                // visible, then clears the animations after 300 ms.
                if (optionMenu.getVisibility() == View.VISIBLE) {
                    hideOptionMenu();
                } else {
                    optionShed.setVisibility(View.VISIBLE);
                    optionMenu.setVisibility(View.VISIBLE);
                    optionShed.startAnimation(optionFadeIn);
                    optionMenu.startAnimation(optionSlideUp);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            optionMenu.clearAnimation();
                            optionShed.clearAnimation();
                        }
                    }, 300);

                }
                break;
            case R.id.FLOption_Shed:
                hideOptionMenu();
                break;
            case R.id.ivEngine:
                showEngineDialog();
                break;
            case R.id.tvGo:
                // Same input check as the keyboard Done action, but here the URL is opened before
                // the editor and suggestions are hidden.
                String searchVal = "" + searchBox.getText();
                if (searchVal.trim().length() > 0) {
                    openUrl(searchVal, true);
                    urlEditor.setVisibility(View.GONE);
                    suggestionsView.setVisibility(View.GONE);
                } else
                    Toast.makeText(getApplicationContext(), "Please enter keywords or URL", Toast.LENGTH_LONG).show();
                break;

            case R.id.tvwww:
                // setText replaces the whole text with the old text plus the suffix, so the cursor
                // is moved to the end afterwards for typing to continue there.
                searchBox.setText(searchBox.getText() + "www.");
                searchBox.setSelection(searchBox.getText().length());
                break;
            case R.id.tvslash:
                searchBox.setText(searchBox.getText() + "/");
                searchBox.setSelection(searchBox.getText().length());
                break;
            case R.id.tvcom:
                searchBox.setText(searchBox.getText() + ".com");
                searchBox.setSelection(searchBox.getText().length());
                break;

        }


    }

    /**
     * Stops the overlay taking taps at once, and hides the list, overlay and new-tab button after
     * the 200 ms fade.
     */
    public void hideTabList() {
        findViewById(R.id.BLVTab).startAnimation(optionFadeOut);
        findViewById(R.id.BLVTab).setClickable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                findViewById(R.id.RVTabList).setVisibility(View.GONE);
                findViewById(R.id.BLVTab).setVisibility(View.GONE);
                findViewById(R.id.FLNewTab).setVisibility(View.GONE);
            }
        }, 200);
    }

    /**
     * Both branches restyle the same set of views, so a view added to one must be added to the
     * other. The bookmark icon is pressed only for a selected current tab while home is not
     * visible. Both end with updateIncognitoIcon, which sets the incognito image on top of the
     * background chosen here.
     */
    public void applyTheme(Boolean nightMode) {
        if (nightMode) {
            findViewById(R.id.LLBottomBar).setBackgroundColor(getResources().getColor(R.color.night_bottom_bar));
            findViewById(R.id.RLOption).setBackgroundColor(getResources().getColor(R.color.night_bottom_bar));
            findViewById(R.id.BTNHome).setBackgroundResource(R.drawable.night_home);
            findViewById(R.id.BTNMenu).setBackgroundResource(R.drawable.night_menu);
            findViewById(R.id.BTNTab).setBackgroundResource(R.drawable.night_add_pages);
            findViewById(R.id.BTNLeft).setBackgroundResource(R.drawable.night_left);
            findViewById(R.id.BTNRight).setBackgroundResource(R.drawable.night_right);
            findViewById(R.id.BTNHistory).setBackgroundResource(R.drawable.night_history);
            findViewById(R.id.BTNNight_Mode).setBackgroundResource(R.drawable.night_night);
            findViewById(R.id.BTNDownload).setBackgroundResource(R.drawable.night_downloads);
            // Clears any bookmark background so only the image resource set below shows.
            bookmarkButton.setBackground(null);

            int i;
            for (i = 0; i < openTabs.size(); i++) {
                SearchEngine currentSearchEngine = openTabs.get(i);
                if (currentSearchEngine.getIndex() == currentTabId) {
                    if (currentSearchEngine.getSelected()) {
                        if (HomeFragment.activeInstance.rootView.getVisibility() != View.VISIBLE)
                            bookmarkButton.setImageResource(R.drawable.night_bookmark_pressed);
                        else
                            bookmarkButton.setImageResource(R.drawable.night_bookmark_unpress);
                    } else {
                        bookmarkButton.setImageResource(R.drawable.night_bookmark_unpress);
                    }
                }
            }
            if (Prefs.isIncognito(getApplicationContext())) {
                findViewById(R.id.BTNIncognito).setBackgroundResource(R.drawable.night_incognito_on);
            } else {
                findViewById(R.id.BTNIncognito).setBackgroundResource(R.drawable.night_incognito);
            }
            findViewById(R.id.VMenu_dividerTop).setBackgroundColor(getResources().getColor(R.color.night_search_bar));
            findViewById(R.id.FLDividerCenter).setBackgroundColor(getResources().getColor(R.color.night_search_bar));
            findViewById(R.id.VMenu_divider).setBackgroundColor(getResources().getColor(R.color.night_search_bar));
            ((TextView) findViewById(R.id.TVVideoStart)).setTextColor(getResources().getColor(R.color.night_tab_text));
            ((TextView) findViewById(R.id.TVVideoEnd)).setTextColor(getResources().getColor(R.color.night_tab_text));
            ((TextView) findViewById(R.id.TVPhotoStart)).setTextColor(getResources().getColor(R.color.night_tab_text));
            ((TextView) findViewById(R.id.TVPhotoEnd)).setTextColor(getResources().getColor(R.color.night_tab_text));
            photosCounter.setTextColor(getResources().getColor(R.color.night_tab_text));
            videosCounter.setTextColor(getResources().getColor(R.color.night_tab_text));
            tabsCounter.setTextColor(getResources().getColor(R.color.night_tab_text));
            // The overlay colour comes from the saved night level, the same index the night dialog
            // writes.
            findViewById(R.id.Night_Mode).setBackgroundColor(Color.parseColor(nightColors.get(Prefs.getNightLevel(getApplicationContext()))));
            findViewById(R.id.FLRight).setBackgroundColor(Color.parseColor("#CC353D45"));
            findViewById(R.id.FLLeft).setBackgroundColor(Color.parseColor("#CC353D45"));
            findViewById(R.id.FLHome).setBackgroundColor(Color.parseColor("#CC353D45"));
            findViewById(R.id.FLBookmarkh).setBackgroundColor(Color.parseColor("#CC353D45"));
            Window window = getWindow();
            // Drawing system bar backgrounds without translucency is what lets the status bar
            // colour below take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // setStatusBarColor exists only from API 21, so older devices keep their default
            // status bar.
            if (Build.VERSION.SDK_INT >= 21)
                window.setStatusBarColor(getResources().getColor(R.color.night_status_bar));

            urlEditor.setBackgroundColor(getResources().getColor(R.color.night_bg));
            findViewById(R.id.etSearch).setBackgroundColor(getResources().getColor(R.color.night_bg));
            ((EditText) findViewById(R.id.etSearch)).setTextColor(getResources().getColor(R.color.night_text));
            ((EditText) findViewById(R.id.etSearch)).setHintTextColor(getResources().getColor(R.color.night_text));
            ((TextView) findViewById(R.id.tvGo)).setTextColor(getResources().getColor(R.color.night_tab_text));

            ((TextView) findViewById(R.id.tvwww)).setTextColor(getResources().getColor(R.color.night_text));
            ((TextView) findViewById(R.id.tvcom)).setTextColor(getResources().getColor(R.color.night_text));
            ((TextView) findViewById(R.id.tvslash)).setTextColor(getResources().getColor(R.color.night_text));
            suggestionsView.setBackgroundColor(getResources().getColor(R.color.night_bg));


        } else {
            findViewById(R.id.LLBottomBar).setBackgroundColor(getResources().getColor(R.color.colorAccent));
            findViewById(R.id.RLOption).setBackgroundColor(getResources().getColor(R.color.colorAccent));
            findViewById(R.id.BTNHome).setBackgroundResource(R.drawable.home);
            findViewById(R.id.BTNMenu).setBackgroundResource(R.drawable.menu);
            findViewById(R.id.BTNTab).setBackgroundResource(R.drawable.add_pages);
            findViewById(R.id.BTNLeft).setBackgroundResource(R.drawable.left);
            findViewById(R.id.BTNRight).setBackgroundResource(R.drawable.right);
            findViewById(R.id.BTNHistory).setBackgroundResource(R.drawable.history);
            findViewById(R.id.BTNNight_Mode).setBackgroundResource(R.drawable.night);
            findViewById(R.id.BTNDownload).setBackgroundResource(R.drawable.downloads);
            bookmarkButton.setBackground(null);

            int i;
            for (i = 0; i < openTabs.size(); i++) {
                SearchEngine currentSearchEngine = openTabs.get(i);
                if (currentSearchEngine.getIndex() == currentTabId) {
                    if (currentSearchEngine.getSelected()) {
                        if (HomeFragment.activeInstance.rootView.getVisibility() != View.VISIBLE)
                            bookmarkButton.setImageResource(R.drawable.bookmark_pressed);
                        else
                            bookmarkButton.setImageResource(R.drawable.bookmark_unpress);
                    } else {
                        bookmarkButton.setImageResource(R.drawable.bookmark_unpress);
                    }
                }
            }

            if (Prefs.isIncognito(getApplicationContext())) {
                findViewById(R.id.BTNIncognito).setBackgroundResource(R.drawable.incognito_on);
            } else {
                findViewById(R.id.BTNIncognito).setBackgroundResource(R.drawable.incognito);
            }
            findViewById(R.id.VMenu_dividerTop).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            findViewById(R.id.FLDividerCenter).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            findViewById(R.id.VMenu_divider).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            ((TextView) findViewById(R.id.TVVideoStart)).setTextColor(getResources().getColor(R.color.text_black));
            ((TextView) findViewById(R.id.TVVideoEnd)).setTextColor(getResources().getColor(R.color.text_black));
            ((TextView) findViewById(R.id.TVPhotoStart)).setTextColor(getResources().getColor(R.color.text_black));
            ((TextView) findViewById(R.id.TVPhotoEnd)).setTextColor(getResources().getColor(R.color.text_black));
            photosCounter.setTextColor(getResources().getColor(R.color.text_black));
            videosCounter.setTextColor(getResources().getColor(R.color.text_black));
            tabsCounter.setTextColor(getResources().getColor(R.color.text_blackb));
            // Day mode sets the overlay to a fully transparent colour instead of hiding the view.
            findViewById(R.id.Night_Mode).setBackgroundColor(Color.parseColor("#00000000"));
            findViewById(R.id.FLRight).setBackgroundColor(Color.parseColor("#CCFFFFFF"));
            findViewById(R.id.FLLeft).setBackgroundColor(Color.parseColor("#CCFFFFFF"));
            findViewById(R.id.FLHome).setBackgroundColor(Color.parseColor("#CCFFFFFF"));
            findViewById(R.id.FLBookmarkh).setBackgroundColor(Color.parseColor("#CCFFFFFF"));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= 21)
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

            urlEditor.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            findViewById(R.id.etSearch).setBackgroundColor(getResources().getColor(R.color.colorAccent));
            ((TextView) findViewById(R.id.tvGo)).setTextColor(getResources().getColor(R.color.text_brownb));
            ((EditText) findViewById(R.id.etSearch)).setTextColor(getResources().getColor(R.color.text_brownb));
            ((EditText) findViewById(R.id.etSearch)).setHintTextColor(getResources().getColor(R.color.text_brownb));
            ((TextView) findViewById(R.id.tvwww)).setTextColor(getResources().getColor(R.color.text_blackb));
            ((TextView) findViewById(R.id.tvcom)).setTextColor(getResources().getColor(R.color.text_blackb));
            ((TextView) findViewById(R.id.tvslash)).setTextColor(getResources().getColor(R.color.text_blackb));
            suggestionsView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        }
        updateIncognitoIcon((ImageView) findViewById(R.id.BTNIncognito));
    }

    /**
     * Opens the URL editor with focus and the soft keyboard, and reloads history as suggestions,
     * newest order reversed from the store. The box is emptied only when opened from home, so in
     * the browser it keeps the current text. Picking a suggestion loads it into the current web
     * view when the browser is showing, or goes through openUrl from home.
     */
    public void showUrlEditor() {
        urlEditor.setVisibility(View.VISIBLE);
        searchBox.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
        // A fresh list is read each time so visits since the last opening appear.
        allHistory = historyStore.getHistory();
        if (HomeFragment.activeInstance.rootView.getVisibility() == View.VISIBLE)
            searchBox.setText("");
        Collections.reverse(allHistory);
        // Refreshing the unfiltered copy here is what lets onTextChanged start from the full
        // history.
        filteredSource = new ArrayList<Setting>(allHistory);
        // With no history the list is hidden and no adapter is built.
        if (allHistory.isEmpty()) {
            visitedList.setVisibility(View.GONE);
        } else {
            // The click and action callbacks do the same thing, so tapping a row and its action
            // both open the entry.
            suggestionAdapter = new HistoryAdapter(getApplicationContext(), allHistory, new HistoryAdapter.ItemClickListener() {
                @Override
                public void onItemClick(Setting item) {
                    if (BrowserFragment.instance.rootView.getVisibility() != View.VISIBLE) {
                        openUrl(item.value, true);
                    } else {
                        TabWebView currentWebView = (TabWebView) BrowserFragment.instance.webContainer.findViewById(currentTabId);
                        currentWebView.loadUrl(item.value);
                    }
                    urlEditor.setVisibility(View.GONE);
                    suggestionsView.setVisibility(View.GONE);
                }
            }, null, new HistoryAdapter.ItemActionListener() {
                @Override
                public void onItemAction(Setting item) {
                    if (BrowserFragment.instance.rootView.getVisibility() != View.VISIBLE) {
                        openUrl(item.value, true);
                    } else {
                        TabWebView currentWebView = (TabWebView) BrowserFragment.instance.webContainer.findViewById(currentTabId);
                        currentWebView.loadUrl(item.value);
                    }
                    urlEditor.setVisibility(View.GONE);
                    suggestionsView.setVisibility(View.GONE);
                }

            });
            visitedList.setAdapter(suggestionAdapter);
        }
    }

    /**
     * Implemented in onCreate to show or hide the suggestion panel.
     */
    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean keyboardVisible);
    }

    /**
     * Drag and swipe handling for the tab list. Up/down drags reorder openTabs and left/right
     * swipes close a tab. It works on the outer activity's openTabs and web container, while
     * notifications go to the adapter given here.
     */
    public class TabSwipeCallback extends ItemTouchHelper.SimpleCallback {
        private TabListAdapter tabAdapter;

        public TabSwipeCallback(TabListAdapter tabAdapter) {
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            this.tabAdapter = tabAdapter;
        }

        /**
         * Moves the dragged record to the target position and notifies the adapter, with a 70 ms
         * vibration as feedback. Example: with A, B, C and a drag from 0 to 2, removing A leaves
         * B, C, and inserting at 2 gives B, C, A. Returning false tells ItemTouchHelper that the
         * move was not accepted.
         */
        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            SearchEngine engineToMove = openTabs.get(viewHolder.getAdapterPosition());
            openTabs.remove(viewHolder.getAdapterPosition());
            openTabs.add(target.getAdapterPosition(), engineToMove);
            tabAdapter.notifyItemMoved(viewHolder.getAdapterPosition(),
                    target.getAdapterPosition());
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(70);
            return false;
        }

        /**
         * Closes the swiped tab. Its tabRecords are removed and its web view hidden and destroyed.
         * If it was current, a neighbour takes over: the row after it at position 0, otherwise the
         * row before. The neighbour's view, URL, title, favicon and download button are then
         * shown. The record is removed last, and an empty list gets a fresh tab on the home page.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            SearchEngine currentSearchEngine = openTabs.get(viewHolder.getAdapterPosition());
            TabWebView destroyableweb = (TabWebView) BrowserFragment.instance.webContainer.findViewById(currentSearchEngine.getIndex());
            // Removes every record tied to the closed tab's web view id; i-- re-checks the slot
            // that shifts into place after a removal.
            for (int i = 0; i < instance.tabRecords.size(); i++) {
                if (instance.tabRecords.get(i).index == destroyableweb.getId()) {
                    instance.tabRecords.remove(i);
                    i--;
                }
            }
            destroyableweb.setVisibility(View.GONE);
            destroyableweb.destroy();
            // Neighbour selection uses adapter positions before the swiped record is removed, so
            // +1 and -1 still point at live rows.
            if (currentTabId == openTabs.get(viewHolder.getAdapterPosition()).getIndex()) {
                Log.e("possss", String.valueOf(viewHolder.getAdapterPosition()));
                if (viewHolder.getAdapterPosition() == 0) {
                    // The only tab at position 0 has no neighbour; the empty-list branch below
                    // then opens a new tab.
                    if (openTabs.size() != 1) {
                        currentSearchEngine = openTabs.get(viewHolder.getAdapterPosition() + 1);
                        TabWebView showableWebView = (TabWebView) BrowserFragment.instance.webContainer.findViewById(currentSearchEngine.getIndex());
                        // If the neighbour shows home, the home view is brought up for it as well.
                        if (openTabs.get(viewHolder.getAdapterPosition() + 1).getEnabled())
                            showHomeTab();
                        showableWebView.setVisibility(View.VISIBLE);
                        instance.searchBox.setText(showableWebView.getUrl());
                        BrowserFragment.instance.searchText.setText(showableWebView.getTitle());
                        try {
                            // Any exception while setting the favicon falls back to the bundled
                            // globe image.
                            BrowserFragment.instance.siteIcon.setImageBitmap(showableWebView.getFavicon());
                        } catch (Exception e) {
                            BrowserFragment.instance.siteIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.browser_globe));
                        }
                        Boolean set = false;
                        // The download button is shown only when a media item matches both
                        // currentTabId and the neighbour's URL; otherwise it is hidden.
                        for (int i = 0; i < BrowserFragment.instance.mediaItems.size(); i++) {
                            Bookmark b = BrowserFragment.instance.mediaItems.get(i);
                            if (instance.currentTabId == b.getPosition() && showableWebView.getUrl().equals(b.getUrl())) {
                                BrowserFragment.instance.downloadFab.setVisibility(View.VISIBLE);
                                set = true;
                                break;
                            }
                        }
                        if (!set)
                            BrowserFragment.instance.downloadFab.setVisibility(View.GONE);

                        // From here on, currentTabId points at the neighbour, whose row is redrawn
                        // to show it as current.
                        currentTabId = showableWebView.getId();
                        tabAdapter.notifyItemChanged(viewHolder.getAdapterPosition() + 1);
                    }
                } else {
                    currentSearchEngine = openTabs.get(viewHolder.getAdapterPosition() - 1);
                    TabWebView showableWebView = (TabWebView) BrowserFragment.instance.webContainer.findViewById(currentSearchEngine.getIndex());
                    if (openTabs.get(viewHolder.getAdapterPosition() - 1).getEnabled())
                        showHomeTab();
                    instance.searchBox.setText(showableWebView.getUrl());
                    BrowserFragment.instance.searchText.setText(showableWebView.getTitle());
                    try {
                        BrowserFragment.instance.siteIcon.setImageBitmap(showableWebView.getFavicon());
                    } catch (Exception e) {
                        BrowserFragment.instance.siteIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.browser_globe));
                    }
                    Boolean set = false;
                    for (int i = 0; i < BrowserFragment.instance.mediaItems.size(); i++) {
                        Bookmark b = BrowserFragment.instance.mediaItems.get(i);
                        if (instance.currentTabId == b.getPosition() && showableWebView.getUrl().equals(b.getUrl())) {
                            BrowserFragment.instance.downloadFab.setVisibility(View.VISIBLE);
                            set = true;
                            break;
                        }
                    }
                    if (!set)
                        BrowserFragment.instance.downloadFab.setVisibility(View.GONE);
                    showableWebView.setVisibility(View.VISIBLE);
                    currentTabId = showableWebView.getId();
                    tabAdapter.notifyItemChanged(viewHolder.getAdapterPosition() - 1);
                }
            }

            // The record is removed only after the neighbour has been chosen, so the positions
            // used above stay valid.
            openTabs.remove(viewHolder.getAdapterPosition());
            tabAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());

            // An empty list gets a new tab and the home view, and the tab list is closed.
            if (openTabs.size() == 0) {
                BrowserFragment.instance.openNewTab();
                showHomeTab();
                hideTabList();
            }
            // The tab counter always shows the remaining number of open tabs.
            tabsCounter.setText(String.valueOf(openTabs.size()));

            // Re-attaching the adapter after a second rebinds every row once the removal animation
            // has finished.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    tabList.setAdapter(tabAdapter);
                }
            }, 1000);

        }


    }

}
