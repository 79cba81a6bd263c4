/*
 * Hosts the browser's tab WebViews in one container and wires each one to a page client and a
 * chrome client, which together drive progress, favicon, title, history, bookmarks, night-mode
 * styling and media detection. onCreateView builds the toolbar, opens the first tab through
 * openNewTab and starts a timer that re-arms script injection. Each tab's WebView id equals the
 * tab counter kept by BrowMainAct, and most methods find the current view by looking up
 * currentTabId in webContainer. Injected scripts report page links and sources through alert();
 * onJsAlert turns them into image records (tabRecords) and video records (mediaItems), which feed
 * the counters, the download button and the video dialog.
 */
package ellanex.surfer.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import bellatro.lockapps.ImageUtils;
import bellatro.lockapps.VaultDialogs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ellanex.surfer.Acts.BrowMainAct;
import ellanex.surfer.Acts.DownsAct;
import ellanex.surfer.model.Bookmark;
import ellanex.surfer.model.DownloadTask;
import ellanex.surfer.model.SearchEngine;
import ellanex.surfer.model.Shortcut;
import ellanex.surfer.model.Tab;
import ellanex.surfer.prefs.DownloadDatabase;
import ellanex.surfer.prefs.Prefs;
import ellanex.surfer.prefs.webviews.TabWebView;
import ellanex.surfer.prefs.webviews.VideoChromeClient;
import ellanex.surfer.prefs.widgets.DisplayUtils;
import ellanex.surfer.prefs.widgets.ProgressBarView;

import vault.alarmlock.AppUtils;
import vault.alarmlock.MainAct;
import vault.alarmlock.ManageSpAct;
import vault.alarmlock.R;

/**
 * Acts as the click listener for its own search text, stop, refresh and download buttons. The
 * static instance is assigned in onCreateView, so the chrome client and other classes always reach
 * the most recently created fragment.
 */
public class BrowserFragment extends Fragment implements View.OnClickListener {

    /**
     * Only one of this and stopButton is visible at a time: onPageStarted and Refresh show the
     * stop button, and Stop shows this one again.
     */
    public FrameLayout refreshButton;

    public FrameLayout stopButton;
    public ImageView siteIcon;
    public TextView searchText;
    public ProgressBarView progressBar;
    public LinearLayout progressContainer;
    /**
     * Set in onCreateView; onJsAlert reads mediaItems through it and onPageStarted clears
     * pageLoaded through it.
     */
    public static BrowserFragment instance;
    /**
     * DownloadDatabase singleton, used here for history entries, bookmarks, bookmark colors and
     * the bookmarked check in onPageStarted.
     */
    DownloadDatabase bookmarkStore;
    /**
     * Icon of the current tab, replaced when the current tab reports a new icon; toggleBookmark
     * writes it out as the bookmark's PNG and falls back to the globe drawable when it is null.
     */
    Bitmap favicon;
    public RelativeLayout webContainer;
    /**
     * Title last received for the current tab; toggleBookmark does nothing while it is still null.
     */
    public String pageTitle = null;
    /**
     * onPageStarted plays its enter or exit animation only when the started URL differs from this
     * value, then stores the new URL here.
     */
    String lastUrl;
    public VideoListAdapter videoAdapter;
    public View rootView;
    public FloatingActionButton downloadFab;
    /**
     * When true, the next page start with a new URL plays the exit animation and hides the view
     * after 300 ms; onPageStarted clears it again.
     */
    public Boolean animateNextPage = false;
    public View nonVideoView;
    public View loadingView;
    LinearLayout topBar;

    /**
     * True from the first non-final progress report of the current tab until its report of 100;
     * progressPeaked limits intermediate updates above 80 to one per load.
     */
    public boolean progressAnimating = false;
    public boolean progressPeaked = false;
    public boolean pageLoaded = false;
    /**
     * Video sources found on every tab. Bookmark is reused as a record: title holds the source
     * URL, position the tab id, url the page URL, and bookmarked the selection flag in the video
     * dialog.
     */
    public ArrayList<Bookmark> mediaItems = new ArrayList<>();
    /**
     * Copies of the mediaItems entries for the current tab and page, rebuilt each time
     * showVideoDialog opens so dialog selections never change mediaItems.
     */
    public ArrayList<Bookmark> currentMedia = new ArrayList<>();
    /**
     * Last value passed to updateProgress; the final fill loop in onProgressChanged starts from
     * it.
     */
    public int progressValue = 0;
    Dialog videoDialog = null;
    /**
     * Set to true by injectTask on the timer thread every 10 s and cleared by a tab's touch
     * listener, so a touch triggers a re-injection at most once per timer tick.
     */
    Boolean injectScriptsReady = false;
    TimerTask injectTask = new TimerTask() {
        @Override
        public void run() {
            injectScriptsReady = true;
        }
    };

    /**
     * Runs injectTask; started in onCreateView and cancelled in onDestroyView.
     */
    Timer refreshTimer;
    Animation zoomInAnimation;

    /**
     * Pending callback from onShowFileChooser; answered with null if another chooser opens first,
     * otherwise answered and cleared in onActivityResult for request code 1.
     */
    private ValueCallback<Uri[]> fileChooserCallback;
    /**
     * "file:" followed by the capture file's absolute path; onActivityResult returns it when the
     * chooser ends OK without a result intent.
     */
    private String cameraImagePath;
    private ValueCallback<Uri> uploadMessage;
    private Uri cameraUri = null;

    /**
     * Draws the picture onto a bitmap as wide as the screen and width/1.3 high, truncated to int:
     * a 1080 px screen gives 1080 x 830. RGB_565 has no alpha channel, and the picture is drawn at
     * its own scale, so anything beyond that area is clipped.
     */
    public Bitmap pictureToBitmap(final PictureDrawable pictureDrawable) {
        int width = getResources().getDisplayMetrics().widthPixels;
        Bitmap finalSize = Bitmap.createBitmap(width,
                (int) (width / 1.3),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(finalSize);
        canvas.drawPicture(pictureDrawable.getPicture());
        return finalSize;
    }

    /**
     * Returns, in a new list, the tabRecords entries whose index equals currentTabId, i.e. the
     * image records of the current tab; the entries themselves are shared with tabRecords.
     */
    public ArrayList<Tab> getCurrentTabMedia() {

        ArrayList<Tab> media = new ArrayList<>();

        for (int i = 0; i < BrowMainAct.instance.tabRecords.size(); i++) {
            if (BrowMainAct.instance.tabRecords.get(i).index == (BrowMainAct.instance.currentTabId)) {
                media.add(BrowMainAct.instance.tabRecords.get(i));
            }
        }

        return media;
    }

    /**
     * Keeps the bar and progressValue in step; onProgressChanged relies on progressValue for where
     * the final fill starts.
     */
    public void updateProgress(int value) {
        progressBar.setProgress(value);
        progressValue = value;
    }

    /**
     * Runs one of three scripts 1 s after the call, chosen by substring of the view's current URL.
     * Each script reports through alert(), which lands in onJsAlert, so the choice here decides
     * which JSON keys onJsAlert later reads.
     */
    public void injectPageScripts(final WebView webView) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (webView != null) {
                    if (webView.getUrl().contains("google")) {
                        // Collects every href attribute into a JSON array of {href} objects and
                        // alerts it, then makes every anchor alert "Clicked" when tapped, which
                        // onJsAlert uses to drop this tab's images and inject again.
                        webView.loadUrl("javascript:var srcNodeList = document.querySelectorAll('[href]');\n" +
                                "var arr = [];" +
                                "for (var i = 0; i < srcNodeList.length; i++) {\n" +
                                "  var item = srcNodeList[i];\n" +
                                "           subitem = {};" +
                                "           subitem ['href'] = item.getAttribute('href');" +
                                "           arr.push(subitem);" +
                                "}" +
                                "jsonString = JSON.stringify(arr);" +
                                "alert(jsonString);" +
                                "var z = document.getElementsByTagName('a');" +
                                "for(var i = 0; i < z.length; i++){" +
                                "var c = z[i].addEventListener('click', function(){alert('Clicked')}, false);" +
                                "}");
                    } else if (webView.getUrl().contains("facebook")) {
                        // Pairs elements of the two classes by index, gives each clickable element
                        // its index as id, and on click alerts the data-store attribute of the
                        // paired element.
                        webView.loadUrl("javascript:var vclick = document.getElementsByClassName('_1o0y');var vtag = document.getElementsByClassName('_53mw');var varr = [];for(var i = 0; i < vclick.length; i++){var vurl = vtag[i].getAttribute('data-store');varr.push(vurl);vclick[i].id = i;vclick[i].addEventListener('click', function(){ var b=this.id; alert(varr[b]); }, false);}");

                    } else {
                        // Collects every src and every href value, both stored under the key
                        // 'src', alerts the JSON array, and makes anchors alert "Clicked" on tap
                        // just like the first script.
                        webView.loadUrl("javascript:var srcNodeList = document.querySelectorAll('[src]');" +
                                "var arr = [];for (var i = 0; i < srcNodeList.length; i++) {  var item = srcNodeList[i];" +
                                "           subitem = {};           subitem ['src'] = item.getAttribute('src');           arr.push(subitem);}" +

                                "var hrefNodeList = document.querySelectorAll('[href]');for (var h = 0; h < hrefNodeList.length; h++) {   var itemh = hrefNodeList[h];" +
                                "   subitem = {};   subitem ['src'] = itemh.getAttribute('href');   arr.push(subitem);}" +

                                "jsonString = JSON.stringify(arr);alert(jsonString);" +
                                "var z = document.getElementsByTagName('a');for(var i = 0; i < z.length; i++){   z[i].addEventListener('click', function(){alert('Clicked');}, false);}");
                    }
                }
            }
        }, 1000);

    }

    /**
     * Restyles the toolbar and container for the chosen mode and injects a CSS rule into every
     * open tab, found by the SearchEngine index that doubles as WebView id. Inverting html and
     * then inverting img and video a second time leaves media looking close to its original colors
     * while the page itself turns dark.
     */
    public void setNightMode(Boolean nightMode) {
        if (nightMode) {
            rootView.findViewById(R.id.nonVideoLayout).setBackgroundColor(getResources().getColor(R.color.night_bg));
            rootView.findViewById(R.id.BTNRefresh).setBackgroundResource(R.drawable.night_refresh);
            rootView.findViewById(R.id.BTNCancle).setBackgroundResource(R.drawable.night_cance_searchl);
            rootView.findViewById(R.id.TVSearch).setBackgroundColor(getResources().getColor(R.color.night_bg));
            webContainer.setBackgroundColor(getResources().getColor(R.color.night_bg));

            for (int i = 0; i < BrowMainAct.instance.openTabs.size(); i++) {
                TabWebView webView = (TabWebView) webContainer.findViewById(BrowMainAct.instance.openTabs.get(i).getIndex());
                webView.loadUrl("javascript:!function(d){d.head.appendChild(d.createElement(\"style\"))." +
                "innerText=\"html,img,video{-webkit-filter:invert(1)hue-rotate(180deg);" +
                "filter:invert(1)hue-rotate(180deg)}body{background:#000000}\"}(document);" +
                "document.getElementsByTagName('body')[0].setAttribute('style', 'background-color: black;');");
                // Drops each tab's cached resources, disk files included, so later loads fetch
                // fresh content under the new style.
                webView.clearCache(true);

            }
        } else {
            rootView.findViewById(R.id.nonVideoLayout).setBackgroundColor(getResources().getColor(R.color.colorAccent));
            rootView.findViewById(R.id.BTNRefresh).setBackgroundResource(R.drawable.refresh);
            rootView.findViewById(R.id.BTNCancle).setBackgroundResource(R.drawable.cance_searchl);
            rootView.findViewById(R.id.TVSearch).setBackgroundResource(R.drawable.edit_text_bg);
            webContainer.setBackgroundColor(getResources().getColor(R.color.colorAccent));

            for (int i = 0; i < BrowMainAct.instance.openTabs.size(); i++) {
                try {
                    // Each tab is handled inside try, so a tab whose view cannot be found or cast
                    // is skipped instead of aborting the loop.
                    TabWebView webView = (TabWebView) webContainer.findViewById(BrowMainAct.instance.openTabs.get(i).getIndex());
                    // Appends another style element rather than removing the night one; with equal
                    // selectors the later rule wins, so invert(0) and a white background take
                    // effect.
                    webView.loadUrl("javascript:!function(d){d.head.appendChild(d.createElement(\"style\"))." +
                            "innerText=\"html,img,video{-webkit-filter:invert(0)hue-rotate(0deg);" +
                            "filter:invert(0)hue-rotate(0deg)}body{background:#FFFFFF}\"}(document);" +
                            "document.getElementsByTagName('body')[0].setAttribute('style', 'background-color: white;');");
                    webView.clearCache(true);
                } catch (Exception e) {
                }
            }
        }

        // Replaces the bar with a fresh 4 dp ProgressBarView aligned to the bottom; the field then
        // points at the new view, so updateProgress drives the one on screen.
        progressContainer.removeAllViews();
        progressBar = new ProgressBarView(getActivity());
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(4));
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressContainer.addView(progressBar, param);
    }

    /**
     * Linear search over all tabs' records at once, comparing each record's title with the string,
     * so a URL already recorded on any tab is not added a second time.
     */
    public boolean containsMediaUrl(ArrayList<Tab> items, String title) {
        for (Tab item : items) {
            if (item.title.equals(title)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A match needs both the same title and the same tab id, so the same video source found on two
     * tabs yields two entries in mediaItems.
     */
    public boolean containsItem(ArrayList<Bookmark> items, String title, int tabId) {
        for (Bookmark item : items) {
            if (item.getTitle().equals(title) && item.getPosition() == tabId) {
                Log.d("zxczxc" + item.getTitle(), title);
                return true;
            }
        }

        return false;
    }

    public String cleanGoogleImageUrl(String url) {
        String cleaned = "Not Decode";
        try {
            // A malformed percent escape makes decode throw IllegalArgumentException, which is not
            // caught here and ends onJsAlert's loop in its generic catch.
            cleaned = URLDecoder.decode(url, "UTF-8");
            String[] removeCoordinates = cleaned.split("&");
            cleaned = removeCoordinates[0].replace("/imgres?imgurl=", "");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return cleaned;
    }

    /**
     * Creates a tab: a configured WebView whose id is the next tab number, its clients, and a
     * SearchEngine record inserted at position 0 of openTabs, then makes it current. The chrome
     * client's onCreateWindow and the "Open Link In New Tab" menu item both call back into this
     * method.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void openNewTab() {
        // Tab numbers only ever increase here, so every WebView id and SearchEngine index stays
        // unique even after tabs are closed.
        BrowMainAct.instance.tabIndex = BrowMainAct.instance.tabIndex + 1;
        favicon = BitmapFactory.decodeResource(BrowMainAct.instance.getResources(), R.drawable.browser_globe);
        if (favicon != null)
            ((ImageView) rootView.findViewById(R.id.ivWebIcon)).setImageBitmap(favicon);

        final TabWebView newWebView = new TabWebView(getActivity());
        // Images stay blocked during the first load; onPageFinished turns network images and
        // automatic image loading back on for this view.
        newWebView.getSettings().setBlockNetworkImage(true);
        newWebView.getSettings().setLoadsImagesAutomatically(false);
        newWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        newWebView.getSettings().setDisplayZoomControls(false);
        newWebView.getSettings().setBuiltInZoomControls(true);
        newWebView.getSettings().setJavaScriptEnabled(true);
        newWebView.getSettings().setDomStorageEnabled(true);

        // With multiple windows enabled, window.open and target links reach onCreateWindow below
        // instead of navigating this view in place.
        newWebView.getSettings().setSupportMultipleWindows(true);
        newWebView.setId(BrowMainAct.instance.tabIndex);
        newWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        newWebView.getSettings().setUseWideViewPort(true);
        newWebView.getSettings().setAllowFileAccess(true);
        newWebView.getSettings().setDomStorageEnabled(true);

        WebSettings settings = newWebView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setLightTouchEnabled(true);

        if (Prefs.isNightMode(getActivity()))
            newWebView.setBackgroundColor(Color.parseColor("#000000"));

        newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        newWebView.setWebViewClient(new BrowserFragment.BrowserPageClient());
        // Returning false leaves the touch to the WebView's normal handling; injection happens
        // only when the timer has armed the flag.
        newWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (injectScriptsReady) {
                    injectPageScripts(newWebView);
                    injectScriptsReady = false;
                }
                return false;
            }
        });
        // The chrome client gets the layout parts it needs to swap in fullscreen video; the
        // overrides below add media detection, progress, icon, title and file-chooser handling.
        VideoChromeClient mediaClient = new VideoChromeClient(nonVideoView, topBar, BrowMainAct.instance.videoLayout, BrowMainAct.instance.bottomBar, loadingView, newWebView) {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                // Hides the opener, reads the link under the last touch as the target, opens a new
                // tab and loads that link into it 200 ms later.
                view.setVisibility(View.GONE);
                final String urlHTML = view.getHitTestResult().getExtra();

                openNewTab();
                // openNewTab has already made the new tab current, so this lookup returns the
                // freshly created view.
                final TabWebView webView = (TabWebView) rootView.findViewById(BrowMainAct.instance.currentTabId);

                webContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                webView.setVisibility(View.VISIBLE);
                webView.startAnimation(zoomInAnimation);

                for (int i = 0; i < BrowMainAct.instance.openTabs.size(); i++) {
                    SearchEngine engine = BrowMainAct.instance.openTabs.get(i);
                    if (BrowMainAct.instance.currentTabId == engine.getIndex()) {
                        // Clearing enabled makes updateTabThumbnails capture this tab's page
                        // instead of showing the home screenshot; the name becomes the target URL.
                        engine.setEnabled(false);
                        engine.setName(urlHTML);
                    }
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(urlHTML);

                    }
                }, 200);


                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);

            }

            // The injected page scripts report links and sources through alert()
            @Override
            public boolean onJsAlert(WebView thisWebView, String url, final String message, JsResult result) {
                Log.e("msg", message);

                // The message is parsed as a JSON array. On Google pages each href is cleaned and
                // kept as an image record when it has an image extension, contains "http" and is
                // not yet recorded; elsewhere video sources go to mediaItems and image sources to
                // tabRecords.
                try {
                    if (url.contains("google")) {
                        JSONArray entries = new JSONArray(message);
                        for (int i = 0; i < entries.length(); i++) {
                            JSONObject entry = (JSONObject) entries.get(i);

                            final String cleaned = cleanGoogleImageUrl(entry.optString("href"));
                            if (isImageFile(getActivity(), cleaned) && (cleaned.contains("http")) && !containsMediaUrl(BrowMainAct.instance.tabRecords, cleaned)) {

                                // The record is tagged with the id of the tab this client was
                                // created for, which is the same view as thisWebView.
                                Tab item = new Tab(cleaned, newWebView.getId());
                                BrowMainAct.instance.tabRecords.add(item);
                            }
                        }
                    } else {
                        JSONArray entries = new JSONArray(message);

                        for (int i = 0; i < entries.length(); i++) {
                            JSONObject entry = (JSONObject) entries.get(i);
                            // optString returns an empty string for a missing key, and an empty
                            // string matches no extension here.
                            String source = entry.optString("src");
                            if (isVideoFile(getActivity(), source)) {
                                if (!containsItem(mediaItems, source, thisWebView.getId())) {
                                    Bookmark bookmark = new Bookmark();
                                    bookmark.setTitle(source);
                                    bookmark.setPosition(thisWebView.getId());
                                    bookmark.setUrl(thisWebView.getUrl());
                                    bookmark.setBookmarked(false);
                                    mediaItems.add(bookmark);
                                }
                                // The download button is shown for every video source found,
                                // duplicates included; the recount below hides it again when the
                                // current page has none.
                                downloadFab.setVisibility(View.VISIBLE);

                            } else if (isImageFile(BrowMainAct.instance, source) && (source.contains("http")) && !containsMediaUrl(BrowMainAct.instance.tabRecords, source)) {
                                Tab item = new Tab(source, newWebView.getId());
                                BrowMainAct.instance.tabRecords.add(item);
                            }

                        }
                    }

                } catch (JSONException e) {
                    // Messages that are not JSON, other than "Clicked", return false so the
                    // WebView handles the alert its default way; "Clicked" goes on to the recount
                    // and re-injection below.
                    if (!message.equals("Clicked")) return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Counts image records of the current tab; for example three records with index 5
                // while currentTabId is 5 show "3".
                int totalImages = 0;
                for (int i = 0; i < BrowMainAct.instance.tabRecords.size(); i++) {
                    if (BrowMainAct.instance.tabRecords.get(i).index == (BrowMainAct.instance.currentTabId)) {
                        totalImages++;
                    }
                }

                BrowMainAct.instance.photosCounter.setText(totalImages + "");

                // Videos count only when both the tab id and the page URL match, so sources from
                // earlier pages in the same tab are not counted.
                int totalvideos = 0;
                for (int i = 0; i < BrowserFragment.instance.mediaItems.size(); i++) {
                    if (BrowserFragment.instance.mediaItems.get(i).getPosition() == BrowMainAct.instance.currentTabId
                            && BrowserFragment.instance.mediaItems.get(i).getUrl().equals(thisWebView.getUrl())) {
                        totalvideos++;
                    }

                }

                BrowMainAct.instance.videosCounter.setText(totalvideos + "");

                if (totalvideos == 0) {
                    downloadFab.setVisibility(View.GONE);
                    BrowMainAct.instance.videosCounter.setText("0");
                }

                BrowMainAct.instance.videosCounter.setText(totalvideos + "");

                // After a tapped link, this tab's image records are removed from the end
                // backwards, so removals never shift entries not yet visited, and scripts are
                // injected again to collect the next page's sources.
                if (message.equals("Clicked")) {
                    for (int i = BrowMainAct.instance.tabRecords.size() - 1; i >= 0; i--) {
                        if (BrowMainAct.instance.tabRecords.get(i).index == (thisWebView.getId())) {
                            BrowMainAct.instance.tabRecords.remove(i);
                        }
                    }
                    injectPageScripts(thisWebView);
                }

                // Confirming lets the page script continue past alert(), and returning true tells
                // the WebView the alert was handled, so no dialog appears.
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Thumbnails are refreshed on every progress report, and in night mode the style
                // is injected again on each report so each new document also receives it.
                updateTabThumbnails();

                if (Prefs.isNightMode(BrowMainAct.instance)) {
                    view.loadUrl("javascript:!function(d){d.head.appendChild(d.createElement(\"style\"))." +
                            "innerText=\"html,img,video{-webkit-filter:invert(1)hue-rotate(180deg);" +
                            "filter:invert(1)hue-rotate(180deg)}body{background:#000}\"}(document);" +
                            "document.getElementsByTagName('body')[0].setAttribute('style', 'background-color: black;');");
                }

                // Only the current tab drives the bar. Reports 10, 45, 85, 92, 100 give: 10 starts
                // the animation with the bar at 79 (the loop ends there); 45 is ignored; 85 sets
                // the bar once and marks it peaked; 92 is ignored; 100 fills 85..100 and resets
                // both flags.
                if (view.getId() == BrowMainAct.instance.currentTabId) {
                    if (!progressAnimating) {
                        if (progress != 100) {
                            for (int i = 0; i < 80; i++) {
                                updateProgress(i);
                            }
                            progressAnimating = true;
                        } else {
                            // When the first report is already 100, no animation runs and the view
                            // is just made visible.
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (progressBar.getProgress() < progress && progress != 100 && progress > 80) {
                            if (!progressPeaked) {
                                updateProgress(progress);
                                progressPeaked = true;
                            }
                        } else if (progress == 100) {
                            pageLoaded = true;

                            for (int i = progressValue; i < 101; i++) {
                                updateProgress(i);
                            }
                            progressAnimating = false;
                            progressPeaked = false;
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                // A null icon, or the very same object as favicon, shows the globe. Any other icon
                // is stored on the matching SearchEngine, and it replaces favicon only for the
                // current tab.
                if (icon != null) {
                    if (icon == favicon) {
                        Bitmap defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.browser_globe);
                        siteIcon.setImageBitmap(defaultIcon);
                    } else {
                        if (view.getId() == BrowMainAct.instance.currentTabId) {
                            BrowserFragment.this.favicon = icon;
                            siteIcon.setImageBitmap(BrowserFragment.this.favicon);
                        }
                        for (int i = 0; i < BrowMainAct.instance.openTabs.size(); i++) {
                            if (BrowMainAct.instance.openTabs.get(i).getIndex() == view.getId()) {
                                BrowMainAct.instance.openTabs.get(i).setIcon(icon);
                            }
                        }
                    }
                } else {
                    Bitmap defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.browser_globe);
                    siteIcon.setImageBitmap(defaultIcon);
                }

                // The superclass always receives the fragment's favicon, not the icon passed in.
                super.onReceivedIcon(view, BrowserFragment.this.favicon);

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // This error-page title makes the view visible, since no normal completion path
                // will follow.
                if (title.equals("Webpage not available")) {
                    view.setVisibility(View.VISIBLE);
                }

                if (BrowMainAct.instance.currentTabId == view.getId()) {
                    pageTitle = title;
                    searchText.setText(pageTitle);
                }

                // History records every tab's titles unless incognito is on, while the search text
                // changes only for the current tab.
                if (!Prefs.isIncognito(getActivity())) {
                    bookmarkStore.addHistory(title, view.getUrl());
                }

                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                // A pending earlier request is answered with null first, so it is released before
                // the new callback replaces it.
                if (fileChooserCallback != null)
                    fileChooserCallback.onReceiveValue(null);

                fileChooserCallback = filePathCallback;
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera option is offered only when a camera activity exists and a capture
                // file could be created in the public Pictures directory; otherwise the chooser
                // shows only the gallery picker.
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    // create the file where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", cameraImagePath);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e("Error ImageFile", "Unable to create Image File", ex);
                    }
                    // continue only if the file was successfully created
                    if (photoFile != null) {
                        // The "file:" prefix lets onActivityResult turn the path back into a file
                        // Uri with Uri.parse.
                        cameraImagePath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }

                // Create File Chooser Intent
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");


                // Create array to hold Intents
                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                // Create Chooser Intent
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                // Run File Chooser Intent
                BrowserFragment.this.startActivityForResult(chooserIntent, 1);
                return true;
            }
        };


        // Entering fullscreen sets the fullscreen and keep-screen-on window flags, dims the system
        // bars and hides the top bar. Leaving clears both flags, which also undoes the
        // keep-screen-on flag onCreateView added for the whole window.
        mediaClient.setFullscreenListener(new VideoChromeClient.FullscreenListener() {
            @Override
            public void onFullscreenChanged(boolean fullscreen) {
                if (fullscreen) {

                    WindowManager.LayoutParams attrs = getActivity().                    getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    if (Build.VERSION.                    SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        getActivity().getWindow().                        getDecorView().                        setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);


                    topBar.setVisibility(View.GONE);

                } else {

                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);



                    topBar.setVisibility(View.VISIBLE);




                }
            }
        });

        // Bind the custom WebChromeClient to the WebView
        newWebView.setWebChromeClient(mediaClient);
        // Set the client that handles page loads and link clicks
        newWebView.setWebViewClient(new BrowserFragment.BrowserPageClient());

        // Every tab fills the container, and later children of a RelativeLayout draw above earlier
        // ones, so the newest tab is on top until visibility changes.
        webContainer.addView(newWebView);

        // Register the WebView for a context menu
        registerForContextMenu(newWebView);

        // The SearchEngine acts as the tab record: index is the WebView id, name the URL, selected
        // the bookmarked state, enabled chooses the home screenshot as thumbnail, and the selected
        // icon is the thumbnail.
        SearchEngine newEngine = new SearchEngine();
        newEngine.setIndex(BrowMainAct.instance.tabIndex);
        newEngine.setName("");
        newEngine.setSelected(false);
        newEngine.setEnabled(true);
        newEngine.setSelectedIcon(BrowMainAct.instance.homeScreenshot);
        BrowMainAct.instance.openTabs.add(0, newEngine);

        // Make the new tab the current one
        BrowMainAct.instance.currentTabId = BrowMainAct.instance.tabIndex;

        // The counter reflects openTabs, which now includes the tab inserted at position 0.
        BrowMainAct.instance.tabsCounter.setText(String.valueOf(BrowMainAct.instance.openTabs.size()));

        updateTabThumbnails();

        BrowMainAct.instance.applyTheme(BrowMainAct.instance.nightMode);


    }

    /**
     * Shows a list of plain strings in r_item_layout, reusing rows through a view holder; getItem
     * returns null, so click handlers work with the position.
     */
    private class LabelAdapter extends BaseAdapter {

        LayoutInflater inflater;
        ArrayList<String> labels;

        public LabelAdapter(ArrayList<String> labels) {
            this.labels = labels;
            inflater = LayoutInflater.from(BrowMainAct.instance);
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(final int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        class LabelHolder {
            TextView label;
        }

        @Override
        public View getView(final int position, View contentView, final ViewGroup parent) {

            LabelHolder holder;
            if (contentView == null) {
                holder = new LabelHolder();
                contentView = inflater.inflate(R.layout.r_item_layout, null);
                holder.label = (TextView) contentView.findViewById(R.id.textView1);
                contentView.setTag(holder);
            } else {
                holder = (LabelHolder) contentView.getTag();
            }

            holder.label.setText(labels.get(position));

            return contentView;
        }
    }

    // 0 = still downloading, 1 = already downloaded, 2 = not downloaded yet
    public int getDownloadStatus(String url) {
        int status = 0;
        DownloadDatabase db = DownloadDatabase.getInstance(getActivity());
        ArrayList<DownloadTask> currentDownloads = db.getDownloads(true);

        for (int i = 0; i < currentDownloads.size(); i++) {
            if (currentDownloads.get(i).getFileName().equals(new File(url).getName().replace("%20", " "))) {
                return status;
            }
        }

        ArrayList<DownloadTask> finishedDowloads = db.getDownloads(false);

        for (int i = 0; i < finishedDowloads.size(); i++) {
            if (finishedDowloads.get(i).getFileName().equals(new File(url).getName().replace("%20", " "))) {
                return 1;
            }
        }

        return 2;
    }

    /**
     * Goes back in the current tab's history; with no history left it shows the home tab instead.
     */
    public void goBack() {
        TabWebView currentWebView = (TabWebView) webContainer.findViewById(BrowMainAct.instance.currentTabId);

        if (currentWebView.canGoBack()) {
            currentWebView.goBack();
        } else {
            BrowMainAct.instance.showHomeTab();
        }
    }

    /**
     * Enabled tabs show the home screenshot; every other tab, not only the current one, has its
     * page captured and scaled by pictureToBitmap. A failed capture keeps the old thumbnail.
     */
    public void updateTabThumbnails() {
        for (int i = 0; i < BrowMainAct.instance.openTabs.size(); i++) {
            SearchEngine engine = BrowMainAct.instance.openTabs.get(i);
            if (engine.getEnabled()) {
                engine.setSelectedIcon(BrowMainAct.instance.homeScreenshot);
            } else {
                WebView currentWebView = (WebView) webContainer.findViewById(engine.getIndex());
                Picture pic = currentWebView.capturePicture();
                if (pic != null) {
                    try {
                        engine.setSelectedIcon(pictureToBitmap(new PictureDrawable(pic)));
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Reads the current tab's selected flag to decide between adding and removing. Adding saves
     * the favicon as a PNG, stores the bookmark, adds a home shortcut and, on success, marks the
     * tab and button and picks a color from the icon.
     */
    public void toggleBookmark() {
        TabWebView currentWebView = (TabWebView) webContainer.findViewById(BrowMainAct.instance.currentTabId);

        if (pageTitle != null) {
            Boolean bookState = null;
            for (int i = 0; i < BrowMainAct.instance.openTabs.size(); i++) {
                SearchEngine engine = BrowMainAct.instance.openTabs.get(i);
                if (engine.getIndex() == BrowMainAct.instance.currentTabId) {
                    bookState = engine.getSelected();
                }
            }

            // bookState stays null when no SearchEngine matches currentTabId, and unboxing null
            // throws here.
            if (!bookState) {
                String title = pageTitle;
                final String url = currentWebView.getUrl();
                if (favicon == null) {
                    favicon = BitmapFactory.decodeResource(getResources(), R.drawable.browser_globe);
                }

                File bookmarkDirectory = new File(BrowMainAct.instance.getFilesDir() + "/bookmarks");

                if (!bookmarkDirectory.exists()) {
                    bookmarkDirectory.mkdir();
                }


                // The icon file is named after the first word of the title: "News Home" becomes
                // "News.png", then "News1.png", "News2.png" while earlier ones exist.
                String iconName = title;
                if (title.contains(" ")) {
                    iconName = title.substring(0, title.indexOf(" "));
                }
                // Taking the last path component keeps a title word containing '/' from creating a
                // file outside the bookmarks directory: "a/b" becomes "b".
                iconName = new File(iconName).getName();

                File bookmarkIcon = new File(bookmarkDirectory, iconName + ".png");
                for (int n = 1; bookmarkIcon.exists(); n++) {
                    bookmarkIcon = new File(bookmarkDirectory, iconName + n + ".png");
                }
                try (FileOutputStream iconOut = new FileOutputStream(bookmarkIcon)) {
                    favicon.compress(Bitmap.CompressFormat.PNG, 100, iconOut);
                } catch (IOException e) {
                    e.printStackTrace();
                }


                // The returned int plays three roles below: nonzero means the bookmark was stored,
                // it becomes the shortcut's color, and it is the fallback when the palette finds
                // no dominant color.
                final int result = bookmarkStore.addBookmark(title, url, bookmarkIcon.getAbsolutePath(), 0);
                boolean bookmarked = false;
                if (result != 0) {
                    bookmarked = true;
                }


                Shortcut newShortcut = new Shortcut();
                newShortcut.setColor(result);
                newShortcut.setFilePath(bookmarkIcon.getAbsolutePath());
                newShortcut.setLabel(title);
                newShortcut.setIconUrl(url);
                newShortcut.setAddItem(false);

                // The shortcut is added before the result is checked, and the home list is
                // reloaded only when the bookmark was stored.
                HomeFragment.activeInstance.bookmarks.add(newShortcut);

                if (bookmarked) {
                    HomeFragment.activeInstance.loadBookmarks();
                    BrowMainAct.instance.bookmarkButton.setBackground(null);
                    if (Prefs.isNightMode(getActivity())) {
                        BrowMainAct.instance.bookmarkButton.setImageResource(R.drawable.night_bookmark_pressed);
                    } else {
                        BrowMainAct.instance.bookmarkButton.setImageResource(R.drawable.bookmark_pressed);
                    }
                    for (int i = 0; i < BrowMainAct.instance.openTabs.size(); i++) {
                        SearchEngine engine = BrowMainAct.instance.openTabs.get(i);
                        if (engine.getIndex() == BrowMainAct.instance.currentTabId) {
                            engine.setSelected(true);
                        }
                    }
                    // Palette generation runs asynchronously; its listener later stores the
                    // dominant color for this URL, so the bookmark row already exists when the
                    // color is written.
                    android.support.v7.graphics.Palette.from(favicon).generate(new android.support.v7.graphics.Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(android.support.v7.graphics.Palette palette) {
                            try {
                                int bookmarkColor = palette.getDominantColor(result);
                                bookmarkStore.setBookmarkColor(url, bookmarkColor);
                            } catch (Exception e) {
                            }
                        }
                    });
                }

            } else {
                showRemoveBookmarkDialog();
            }

        }

    }

    /**
     * Reuses the d_clear_downloads layout relabelled for bookmarks. Confirming deletes the
     * bookmark, removes the icon file whose path deleteBookmark returns, resets the button and the
     * tab's selected flag, and reloads the home bookmarks.
     */
    private void showRemoveBookmarkDialog() {

        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogThemeb) ;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.d_clear_downloads, null);
        dialog.setContentView(alertLayout);

        TextView tv_dialogText = (TextView) alertLayout.findViewById(R.id.tv_dialogText);
        TextView tvok = (TextView) alertLayout.findViewById(R.id.tvOk);
        tvok.setText("REMOVE");
        tvok.setTypeface(AppUtils.typeface);
        tvok.setTextColor(getResources().getColor(R.color.deep_grey_dark));
        tv_dialogText.setText("Remove from bookmarks?");
        tv_dialogText.setTypeface(AppUtils.typeface);

        if (Prefs.isNightMode(getActivity())) {
            alertLayout.findViewById(R.id.LLMain).setBackgroundResource(R.drawable.night_edit_text_bg);
            ((TextView) alertLayout.findViewById(R.id.tvOk)).setTextColor(getResources().getColor(R.color.night_text));
            tv_dialogText.setTextColor(getResources().getColor(R.color.night_text));
            ((TextView) alertLayout.findViewById(R.id.tvCancel)).setTextColor(getResources().getColor(R.color.night_text));
        }
        ((TextView) alertLayout.findViewById(R.id.tvCancel)).setTypeface(AppUtils.typeface);

        alertLayout.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();

            }
        });


        alertLayout.findViewById(R.id.rlExit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                TabWebView currentWebView = (TabWebView) webContainer.findViewById(BrowMainAct.instance.currentTabId);
                String url = currentWebView.getUrl();
                File deleteFile = new File(bookmarkStore.deleteBookmark(url));
                if (deleteFile.exists()) {
                    deleteFile.delete();
                }
                BrowMainAct.instance.bookmarkButton.setBackground(null);
                if (Prefs.isNightMode(getActivity())) {
                    BrowMainAct.instance.bookmarkButton.setImageResource(R.drawable.night_bookmark_unpress);
                } else {
                    BrowMainAct.instance.bookmarkButton.setImageResource(R.drawable.bookmark_unpress);
                }
                for (int i = 0; i < BrowMainAct.instance.openTabs.size(); i++) {
                    SearchEngine engine = BrowMainAct.instance.openTabs.get(i);
                    if (engine.getIndex() == BrowMainAct.instance.currentTabId) {
                        engine.setSelected(false);
                    }
                }

                HomeFragment.activeInstance.loadBookmarks();

            }
        });

        dialog.show();
    }


    /**
     * Dismisses the shared video dialog and returns it; showVideoDialog must have created it
     * first.
     */
    protected Dialog dismissVideoDialog() {
        videoDialog.dismiss();
        return videoDialog;
    }

    /**
     * Copies the current tab's videos for the current page into currentMedia and shows them in a
     * single-select list. Download and Play act only on the first selected entry; with nothing
     * found, only the "no video" text and an OK button remain.
     */
    public Dialog showVideoDialog() {
        currentMedia.clear();
        WebView webview = (WebView) webContainer.findViewById(BrowMainAct.instance.currentTabId);

        for (int i = 0; i < mediaItems.size(); i++) {
            Bookmark item = mediaItems.get(i);
            if (item.getPosition() == (BrowMainAct.instance.currentTabId) && item.getUrl().equals(webview.getUrl())) {
                Bookmark bookmark = new Bookmark();
                bookmark.setTitle(item.getTitle());
                bookmark.setPosition(item.getPosition());
                bookmark.setUrl(item.getUrl());
                bookmark.setBookmarked(item.getBookmarked());
                currentMedia.add(bookmark);
            }
        }


        videoDialog = new Dialog(BrowMainAct.instance, R.style.CustomDialogThemeb);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.d_video_detect, null);
        videoDialog.setContentView(alertLayout);

        BrowMainAct.instance.videosCounter.setText(currentMedia.size() + "");

        if (Prefs.isNightMode(BrowMainAct.instance)) {
            alertLayout.findViewById(R.id.dialog_bg).setBackgroundResource(R.drawable.dialog_bg_with_header_deep_grey_night_mode);
            ((TextView) alertLayout.findViewById(R.id.tvOk)).setTextColor(getResources().getColor(R.color.night_text));
            ((TextView) alertLayout.findViewById(R.id.tvCancel)).setTextColor(getResources().getColor(R.color.night_text));

            ((TextView) alertLayout.findViewById(R.id.TVNoVideo)).setTextColor(getResources().getColor(R.color.night_text));
            ((TextView) alertLayout.findViewById(R.id.tvokk)).setTextColor(getResources().getColor(R.color.night_text));
        }

        RelativeLayout download = (RelativeLayout) videoDialog.findViewById(R.id.rlDownload);
        RelativeLayout play = (RelativeLayout) videoDialog.findViewById(R.id.rlPlay);


        RecyclerView recycler = (RecyclerView) videoDialog.findViewById(R.id.RVVideoList);

        // With no videos the download button is hidden too, so it only reappears when onJsAlert
        // finds a new source.
        if (currentMedia.size() == 0) {
            recycler.setVisibility(View.GONE);
            downloadFab.setVisibility(View.GONE);
            alertLayout.findViewById(R.id.TVNoVideo).setVisibility(View.VISIBLE);

            download.setVisibility(View.GONE);
            play.setVisibility(View.GONE);
            alertLayout.findViewById(R.id.rlok).setVisibility(View.VISIBLE);
        }

        videoAdapter = new VideoListAdapter(currentMedia);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(BrowMainAct.instance));
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setAdapter(videoAdapter);

        download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Boolean noneSelected = true;
                for (int i = 0; i < currentMedia.size(); i++) {
                    Bookmark item = currentMedia.get(i);
                    if (item.getBookmarked()) {
                        // Status 2 (never downloaded) opens the action dialog as a video, since
                        // any kind other than 342 and 64 means video; statuses 1 and 0 just report
                        // the state.
                        if (getDownloadStatus(item.getTitle()) == (2)) {
                            showMediaDialog(item.getTitle(), 541);
                            dismissVideoDialog();                            noneSelected = false;
                            break;
                        }
                        if (getDownloadStatus(item.getTitle()) == (1)) {
                            Toast.makeText(getActivity(), "Download Complate", Toast.LENGTH_SHORT).show();
                            noneSelected = false;
                            break;
                        }
                        if (getDownloadStatus(item.getTitle()) == (0)) {
                            Toast.makeText(getActivity(), "Download Running", Toast.LENGTH_SHORT).show();
                            noneSelected = false;
                            break;
                        }
                    }
                }
                if (noneSelected) {
                    Toast.makeText(BrowMainAct.instance, "Please Select Video", Toast.LENGTH_SHORT).show();
                }
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Boolean noneSelected = true;
                for (int i = 0; i < currentMedia.size(); i++) {
                    Bookmark item = currentMedia.get(i);
                    if (item.getBookmarked()) {
                        // When the player is not open, a ControlsFragment receives the URL as its
                        // "url" argument and replaces RLOtherFragment on the back stack; otherwise
                        // the open player is told to play it.
                        if (!BrowMainAct.instance.playerOpen) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", item.getTitle());
                            ControlsFragment controls = new ControlsFragment();
                            controls.setArguments(bundle);
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.replace(R.id.RLOtherFragment, controls);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else {
                            ControlsFragment.playVideo(item.getTitle());
                        }

                        dismissVideoDialog();                        noneSelected = false;
                        break;
                    }
                }
                if (noneSelected) {
                    Toast.makeText(BrowMainAct.instance, "Please Select Video", Toast.LENGTH_SHORT).show();
                }
            }
        });
        alertLayout.findViewById(R.id.rlok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismissVideoDialog();
            }
        });
        videoDialog.show();
        return videoDialog;
    }

    /**
     * Single-selection list over currentMedia. Tapping a checked row clears every selection;
     * tapping an unchecked row selects every entry with that title and clears the rest, then the
     * whole list is redrawn.
     */
    class VideoListAdapter extends RecyclerView.Adapter {
        private ArrayList<Bookmark> items;

        class VideoViewHolder extends RecyclerView.ViewHolder {
            LinearLayout rowLayout;
            TextView fileNameView;
            TextView lengthView;
            RadioButton selectRadio;
            Context context;

            VideoViewHolder(View v) {
                super(v);
                fileNameView = (TextView) v.findViewById(R.id.TVFileName);
                lengthView = (TextView) v.findViewById(R.id.TVLength);
                selectRadio = (RadioButton) v.findViewById(R.id.CBCheckBox);
                rowLayout = (LinearLayout) v.findViewById(R.id.MainLL);
                context = v.getContext();
            }
        }

        /**
         * Keeps the caller's list itself, so selection flags set here are visible to the Download
         * and Play handlers.
         */
        VideoListAdapter(ArrayList<Bookmark> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public VideoViewHolder createItemView(ViewGroup parent, int viewType) {
            return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.r_currvideolist, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((VideoViewHolder) holder, position);
        }

        public void bindItem(final VideoViewHolder holder, int position) {
            final Bookmark item = items.get(position);
            if (item != null) {
                // Only the file name part of the source URL is shown, and the text color changes
                // only in night mode.
                holder.fileNameView.setText(new File(item.getTitle()).getName());
                if (Prefs.isNightMode(getActivity())) {
                    holder.fileNameView.setTextColor(getResources().getColor(R.color.night_text));
                }
                holder.selectRadio.setChecked(item.getBookmarked());
                holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (holder.selectRadio.isChecked()) {
                            for (int i = 0; i < items.size(); i++) {
                                items.get(i).setBookmarked(false);
                            }
                        } else {
                            for (int i = 0; i < items.size(); i++) {
                                Bookmark bookmark = items.get(i);
                                if (bookmark.getTitle().equals(item.getTitle())) {
                                    bookmark.setBookmarked(true);
                                } else {
                                    bookmark.setBookmarked(false);
                                }
                            }
                        }
                        videoAdapter.notifyDataSetChanged();
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * The extension is the text after the last '.', lowercased; "photo.JPG" gives "jpg", a name
     * without a dot is used whole, and "x.png?s=1" gives "png?s=1", which must appear in
     * R.array.image_types to match. isAudioFile and isVideoFile work the same way with their own
     * arrays.
     */
    public static boolean isImageFile(Context context, String filePath) {
        String extension = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase();
        List<String> extensions = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.image_types)));
        return extensions.contains(extension);
    }

    /**
     * A plain substring test, so ".mp4" anywhere in the URL, query included, matches; callers use
     * it only after the extension checks fail.
     */
    public static boolean isMp4File(String filePath) {
        return filePath.contains(".mp4");
    }

    public static boolean isAudioFile(Context context, String filePath) {
        String extension = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase();
        List<String> extensions = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.audio_types)));
        return extensions.contains(extension);
    }

    public static boolean isVideoFile(Context context, String filePath) {
        String extension = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase();
        List<String> extensions = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.video_types)));
        return extensions.contains(extension);
    }

    /**
     * Keeps the screen on, inflates the layout, sets instance, wires buttons, the progress bar and
     * the download button, then opens the first tab and applies night mode inside try so a failure
     * still returns the view. The root starts hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rootView = inflater.inflate(R.layout.frag_webview, container, false);

        instance = this;

        zoomInAnimation = AnimationUtils.loadAnimation(BrowMainAct.instance, R.anim.zoom_in);
        refreshButton = (FrameLayout) rootView.findViewById(R.id.btnRefresh);
        stopButton = (FrameLayout) rootView.findViewById(R.id.btnStop);
        siteIcon = (ImageView) rootView.findViewById(R.id.ivWebIcon);
        searchText = (TextView) rootView.findViewById(R.id.TVSearch);
        progressContainer = (LinearLayout) rootView.findViewById(R.id.LLProgress);

        stopButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        progressBar = new ProgressBarView(getActivity());
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(4));
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        progressContainer.addView(progressBar, param);

        bookmarkStore = DownloadDatabase.getInstance(getActivity());

        webContainer = (RelativeLayout) rootView.findViewById(R.id.RLWebviewContainer);
        downloadFab = (FloatingActionButton) rootView.findViewById(R.id.FBDownloads);

        downloadFab.setOnClickListener(this);
        // The button's word, drawn on it, shows and hides with it.
        final View fabLabel = rootView.findViewById(R.id.TVDownloads);
        // The listener runs on every layout pass of the tree, which a visibility change of the
        // button triggers, and copies its visibility to the label.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> fabLabel.setVisibility(downloadFab.getVisibility()));

        nonVideoView = rootView.findViewById(R.id.nonVideoLayout);
        // Inflated without a parent; the chrome client places it while a video loads.
        loadingView = getActivity().getLayoutInflater().inflate(R.layout.view_loading_video, null);
        topBar = (LinearLayout) rootView.findViewById(R.id.LLTopBar);

        if (Prefs.isNightMode(getActivity())) {
            webContainer.setBackgroundColor(getResources().getColor(R.color.night_bg));
        }
        rootView.setVisibility(View.GONE);

        rootView.findViewById(R.id.TVSearch).setOnClickListener(this);

        try {
            openNewTab();
            setNightMode(BrowMainAct.instance.nightMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Periodically allow the page scripts to be injected again on the next touch
        refreshTimer = new Timer();
        // The first tick comes 10 s after creation and then every 10 s on the timer's own thread,
        // which only sets the flag.
        refreshTimer.scheduleAtFixedRate(injectTask, 10000, 10000);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops the injection timer together with the view.
        refreshTimer.cancel();
        super.onDestroyView();
    }

    /**
     * Unregisters the face-down sensor listener, then checks once after 1 s on a timer thread. If
     * a call is active or another app is in front, both activities finish; if the screen is off
     * they finish and ManageSpAct starts with CLEAR_TOP. The timer cancels itself after that one
     * run.
     */
    @Override
    public void onStop() {
        try {
            if (BrowMainAct.instance.sensorManager != null) {
                BrowMainAct.instance.sensorManager.unregisterListener(BrowMainAct.instance.faceDownListener);
            }
        } catch (Exception e) {
        }
        if (BrowMainAct.instance.telephonyManager != null) {
            // Re-check the lock state shortly after the fragment stops
            final Timer lockTimer = new Timer();
            TimerTask lockCheck = new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (ImageUtils.isInCall(BrowMainAct.instance.telephonyManager)
                                || !ImageUtils.getForegroundPackage(BrowMainAct.instance).equals(BrowMainAct.instance.getPackageName())) {
                            if (MainAct.instance != null) {
                                MainAct.instance.finish();
                            }
                            if (BrowMainAct.instance != null) {
                                BrowMainAct.instance.finish();
                            }
                        }
                        if (!ImageUtils.isScreenOn(BrowMainAct.instance.powerManager)) {
                            if (MainAct.instance != null) {
                                MainAct.instance.finish();
                            }
                            if (BrowMainAct.instance != null) {
                                BrowMainAct.instance.finish();
                            }
                            Intent intent = new Intent(BrowMainAct.instance, ManageSpAct.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                    lockTimer.cancel();
                }
            };
            lockTimer.schedule(lockCheck, 1000);
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {

        // All buttons act on the current tab's WebView, looked up by currentTabId.
        TabWebView currentWebView = (TabWebView) webContainer.findViewById(BrowMainAct.instance.currentTabId);

        switch (v.getId()) {

            case R.id.TVSearch:
                BrowMainAct.instance.showUrlEditor();
                break;
            case R.id.btnStop:
                currentWebView.stopLoading();
                refreshButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
                break;
            case R.id.btnRefresh:
                currentWebView.reload();
                refreshButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                break;

            case R.id.FBDownloads:
                showVideoDialog();
                break;
        }


    }

    /**
     * mediaKind 342 labels the actions for images, 64 for audio and any other value for video.
     * Position 0 loads the URL in the current tab, 1 downloads it into lockerVault/Downloads under
     * the app's files directory, creating it and registering it with MainAct when new, and 2
     * downloads to a folder the user picks.
     */
    private void showMediaDialog(final String url, final int mediaKind) {

        final ArrayList<String> commands = new ArrayList<>();

        commands.add(mediaKind == 342 ? "View image" : mediaKind == 64 ? "Play audio" : "Play video");
        commands.add("Save " + (mediaKind == 342 ? "image" : mediaKind == 64 ? "audio" : "video"));
        commands.add("Save " + (mediaKind == 342 ? "image to.." : mediaKind == 64 ? "audio to.." : "video to..") );

        final Dialog dialog = new Dialog(BrowMainAct.instance, R.style.CustomDialogTheme);
        final LayoutInflater inflater = BrowMainAct.instance.getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.d_restore_choos, null);

        TextView header = (TextView) alertLayout.findViewById(R.id.textView1);
        header.setText("Select Action");
        header.setTypeface(AppUtils.headerTypeface);

        ListView listView = (ListView) alertLayout.findViewById(R.id.lvDirs);
        LabelAdapter adapter = new LabelAdapter(commands);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Close our current dialog
                dialog.dismiss();

                switch (pos) {
                    case 0:
                        TabWebView webView = (TabWebView) webContainer.findViewById(BrowMainAct.instance.currentTabId);
                        webView.loadUrl(url);
                        break;
                    case 1:
                        String destinationDir = BrowMainAct.instance.getFilesDir().getAbsolutePath() + "/lockerVault" + "/Downloads";
                        File destination = new File(destinationDir);
                        if (!destination.exists()) {
                            destination.mkdir();
                            MainAct.instance.addFolder(destinationDir);
                        }
                        new DownsAct.DownloadFileTask().execute(url, destinationDir);
                        break;
                    case 2:
                        VaultDialogs.showDestChooser(BrowMainAct.instance, null, false, new VaultDialogs.FolderSelectListener() {
                            @Override
                            public void onFolderPicked(String path) {
                                new DownsAct.DownloadFileTask().execute(url, path);
                            }

                            @Override
                            public void onFolderCreated(String path) {
                                MainAct.instance.addFolder(path);
                                new DownsAct.DownloadFileTask().execute(url, path);
                            }
                        }, null, false, false);
                        break;
                }
            }
        });

        dialog.setContentView(alertLayout);
        dialog.show();
    }

    /**
     * Builds a menu from the current tab's hit test. Item ids decide the action: 123 opens the
     * link in this tab, 111 in a new tab, 342, 64 and 541 save to the default Downloads folder,
     * and 456, 987 and 789 let the user pick the folder.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Obtain reference for selected web view info
        super.onCreateContextMenu(menu, view, menuInfo);


        final TabWebView webView = (TabWebView) webContainer.findViewById(BrowMainAct.instance.currentTabId);
        final WebView.HitTestResult result = webView.getHitTestResult();

        MenuItem.OnMenuItemClickListener menuListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                if (menuItem.getItemId() == 342 || menuItem.getItemId() == 64 || menuItem.getItemId() == 541) {

                    final String destinationDir = BrowMainAct.instance.getFilesDir().getAbsolutePath() + "/lockerVault" + "/Downloads";

                    File destination = new File(destinationDir);
                    if (!destination.exists()) {
                        destination.mkdir();
                        MainAct.instance.addFolder(destinationDir);
                    }
                    new DownsAct.DownloadFileTask().execute(result.getExtra(), destinationDir);

                } else if (menuItem.getItemId() == 123) {
                    webView.loadUrl(result.getExtra());
                } else if (menuItem.getItemId() == 456 || menuItem.getItemId() == 987 || menuItem.getItemId() == 789) {
                    VaultDialogs.showDestChooser(BrowMainAct.instance, null, false, new VaultDialogs.FolderSelectListener() {
                        @Override
                        public void onFolderPicked(String path) {
                            new DownsAct.DownloadFileTask().execute(result.getExtra(), path);
                        }

                        @Override
                        public void onFolderCreated(String path) {
                            MainAct.instance.addFolder(path);
                            new DownsAct.DownloadFileTask().execute(result.getExtra(), path);
                        }
                    }, null, false, false);

                } else if (menuItem.getItemId() == 111) {
                    // Same steps as onCreateWindow: hide this tab, open a new one, show it with
                    // the zoom animation, disable its home thumbnail, name it and load the link
                    // 200 ms later.
                    webView.setVisibility(View.GONE);
                    final String urlHTML = webView.getHitTestResult().getExtra();

                    openNewTab();
                    final TabWebView newTabView = (TabWebView) rootView.findViewById(BrowMainAct.instance.currentTabId);

                    webContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    newTabView.setVisibility(View.VISIBLE);
                    newTabView.startAnimation(zoomInAnimation);

                    for (int i = 0; i < BrowMainAct.instance.openTabs.size(); i++) {
                        SearchEngine engine = BrowMainAct.instance.openTabs.get(i);
                        if (BrowMainAct.instance.currentTabId == engine.getIndex()) {
                            engine.setEnabled(false);
                            engine.setName(urlHTML);
                        }
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            newTabView.loadUrl(urlHTML);
                        }
                    }, 200);
                }
                return true;
            }
        };

        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

            // Menu options for an image.
            //set the header title to the image url
            String url = result.getExtra();
            // For image hits the header shows the file name, or a timestamp name ending in .jpg
            // when the name has no known image extension; the download still uses the hit URL.
            String keyName = new File(url).getName();
            String extension = keyName.substring(keyName.lastIndexOf(".") + 1, keyName.length());
            if (!isImageFile(BrowMainAct.instance, keyName)) {
                keyName = System.currentTimeMillis() + ".jpg";
            }

            // substring never returns null, so the length test decides; a name without a dot makes
            // the extension the whole name, which passes when longer than one character.
            if (extension != null && extension.length() > 1) {
                menu.setHeaderTitle(keyName);
                menu.add(0, 123, 0, "Open Link").setOnMenuItemClickListener(menuListener);
                menu.add(0, 111, 0, "Open Link In New Tab").setOnMenuItemClickListener(menuListener);
                menu.add(0, 342, 1, "Save image").setOnMenuItemClickListener(menuListener);
                menu.add(0, 456, 2, "Save image to..").setOnMenuItemClickListener(menuListener);
            }
        } else if (result.getType() == WebView.HitTestResult.ANCHOR_TYPE ||
                result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {


            // Anchor links get a menu only when their name has an image, video or audio extension;
            // other links fall through with no items added.
            final String url = result.getExtra();
            final String keyName = new File(url).getName();
            final String extension = keyName.substring(keyName.lastIndexOf(".") + 1, keyName.length());


            if (extension != null && extension.length() > 1) {

                if (isImageFile(BrowMainAct.instance, keyName)) {

                    String title = keyName.replace("%20", " ");
                    // Names over 30 characters are cut to 30 plus ".." and the extension:
                    // "a_very_long_video_file_name_for_testing.mp4" becomes
                    // "a_very_long_video_file_name_fo..mp4".
                    if (title.length() > 30) {
                        String shortName = title.substring(0, 30);
                        shortName += ".." + extension;
                        title = shortName;
                    }
                    menu.setHeaderTitle(title);

                    // Menu options for an image.
                    //set the header title to the image url
                    menu.add(0, 123, 0, "Open Link").setOnMenuItemClickListener(menuListener);
                    menu.add(0, 111, 0, "Open Link In New Tab").setOnMenuItemClickListener(menuListener);
                    menu.add(0, 342, 1, "Save image").setOnMenuItemClickListener(menuListener);
                    menu.add(0, 456, 2, "Save image to..").setOnMenuItemClickListener(menuListener);
                } else if (isVideoFile(BrowMainAct.instance, keyName)) {

                    String title = keyName.replace("%20", " ");
                    if (title.length() > 30) {
                        String shortName = title.substring(0, 30);
                        shortName += ".." + extension;
                        title = shortName;
                    }
                    menu.setHeaderTitle(title);


                    menu.add(0, 123, 0, "Open Link").setOnMenuItemClickListener(menuListener);
                    menu.add(0, 111, 0, "Open Link In New Tab").setOnMenuItemClickListener(menuListener);
                    menu.add(0, 541, 1, "Save video").setOnMenuItemClickListener(menuListener);
                    menu.add(0, 789, 2, "Save video to..").setOnMenuItemClickListener(menuListener);
                } else if (isAudioFile(BrowMainAct.instance, keyName)) {

                    String title = keyName.replace("%20", " ");
                    if (title.length() > 30) {
                        String shortName = title.substring(0, 30);
                        shortName += ".." + extension;
                        title = shortName;
                    }
                    menu.setHeaderTitle(title);


                    menu.add(0, 123, 0, "Open Link").setOnMenuItemClickListener(menuListener);
                    menu.add(0, 111, 0, "Open Link In New Tab").setOnMenuItemClickListener(menuListener);
                    menu.add(0, 64, 1, "Save audio").setOnMenuItemClickListener(menuListener);
                    menu.add(0, 987, 2, "Save audio to..").setOnMenuItemClickListener(menuListener);

                }
            }
        }
    }

    /**
     * Creates an empty file in the public Pictures directory named "JPEG_", a yyyyMMdd_HHmmss
     * stamp, "_", a unique part added by createTempFile, and ".jpg"; it throws IOException when
     * the directory cannot hold it.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    /**
     * On Lollipop and later, request code 1 with a pending callback is answered: OK without an
     * intent returns the camera path, OK with a data string returns that Uri, anything else
     * returns null. The callback is always delivered and then cleared, so the next chooser can
     * start.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 1 && fileChooserCallback != null) {

                Uri[] result = null;

                if (resultCode == Activity.RESULT_OK) {

                    if (intent == null) {
                        // If there is not data, then we may have taken a photo
                        if (cameraImagePath != null) {
                            result = new Uri[]{Uri.parse(cameraImagePath)};
                        }
                    } else {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            result = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }

                fileChooserCallback.onReceiveValue(result);
                fileChooserCallback = null;

            } else {
                super.onActivityResult(requestCode,resultCode,intent);
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // On KitKat and earlier the single-Uri callback is answered the same way, falling back
            // to cameraUri when the result has no intent.
            if (requestCode == 1 && uploadMessage != null) {

                if (requestCode == 1 && uploadMessage != null) {
                    Uri result = null;
                    try {
                        if (resultCode != Activity.RESULT_OK) {
                            result = null;
                        } else {
                            // retrieve from the private variable if the intent is null
                            result = intent == null ? cameraUri : intent.getData();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "activity :" + e, Toast.LENGTH_LONG).show();
                    }

                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;

                }

            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }


    /**
     * Page-level client shared by every tab: it routes link clicks by scheme and file type, keeps
     * the address text, history and thumbnails current, and handles visibility, animation and
     * bookmark state at page start and finish.
     */
    private class BrowserPageClient extends WebViewClient {
        private boolean clearHistoryOnFinish = false;

        @Override
        public void onLoadResource(WebView view, String url) {
            // Each loaded resource refreshes the forward-button state from whether this view can
            // go forward.
            BrowMainAct.instance.setRightButtonHidden(view.canGoForward());
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } else if (!url.startsWith("http")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    // Reached only when no activity accepted the link; the URL is then classified
                    // by name just like an http link, and unmatched ones load in this view.
                    File f = new File(url);
                    if (isVideoFile(BrowMainAct.instance, f.getName())) {
                        // Status 2 opens the action dialog with the matching kind (541 video, 64
                        // audio, 342 image); statuses 1 and 0 only show a toast and nothing is
                        // loaded.
                        if (getDownloadStatus(url) == (2)) {
                            showMediaDialog(url, 541);
                        } else if (getDownloadStatus(url) == (1)) {
                            Toast.makeText(getActivity(), "Download Complate", Toast.LENGTH_SHORT).show();
                        } else if (getDownloadStatus(url) == (0)) {
                            Toast.makeText(getActivity(), "Download Running", Toast.LENGTH_SHORT).show();
                        }
                    } else if (isAudioFile(BrowMainAct.instance, f.getName())) {
                        if (getDownloadStatus(url) == (2)) {
                            showMediaDialog(url, 64);
                        } else if (getDownloadStatus(url) == (1)) {
                            Toast.makeText(getActivity(), "Download Complate", Toast.LENGTH_SHORT).show();
                        } else if (getDownloadStatus(url) == (0)) {
                            Toast.makeText(getActivity(), "Download Running", Toast.LENGTH_SHORT).show();
                        }
                    } else if (isImageFile(BrowMainAct.instance, f.getName())) {
                        if (getDownloadStatus(url) == (2)) {
                            showMediaDialog(url, 342);
                        } else if (getDownloadStatus(url) == (1)) {
                            Toast.makeText(getActivity(), "Download Complate", Toast.LENGTH_SHORT).show();
                        } else if (getDownloadStatus(url) == (0)) {
                            Toast.makeText(getActivity(), "Download Running", Toast.LENGTH_SHORT).show();
                        }

                    } else if (isMp4File(url)) {
                        if (getDownloadStatus(url) == (2)) {
                            showMediaDialog(url, 541);
                        } else if (getDownloadStatus(url) == (1)) {
                            Toast.makeText(getActivity(), "Download Complate", Toast.LENGTH_SHORT).show();
                        } else if (getDownloadStatus(url) == (0)) {
                            Toast.makeText(getActivity(), "Download Running", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        BrowMainAct.instance.searchBox.setText(url);
                        updateTabThumbnails();
                        view.loadUrl(url);
                    }
                }
            } else {
                File f = new File(url);

                if (isVideoFile(BrowMainAct.instance, f.getName())) {
                    if (getDownloadStatus(url) == (2)) {
                        showMediaDialog(url, 541);
                    } else if (getDownloadStatus(url) == (1)) {
                        Toast.makeText(getActivity(), "Download Complate", Toast.LENGTH_SHORT).show();
                    } else if (getDownloadStatus(url) == (0)) {
                        Toast.makeText(getActivity(), "Download Running", Toast.LENGTH_SHORT).show();
                    }
                } else if (isAudioFile(BrowMainAct.instance, f.getName())) {
                    if (getDownloadStatus(url) == (2)) {
                        showMediaDialog(url, 64);
                    } else if (getDownloadStatus(url) == (1)) {
                        Toast.makeText(getActivity(), "Download Complate", Toast.LENGTH_SHORT).show();
                    } else if (getDownloadStatus(url) == (0)) {
                        Toast.makeText(getActivity(), "Download Running", Toast.LENGTH_SHORT).show();
                    }
                } else if (isImageFile(BrowMainAct.instance, f.getName())) {
                    if (getDownloadStatus(url) == (2)) {
                        showMediaDialog(url, 342);
                    } else if (getDownloadStatus(url) == (1)) {
                        Toast.makeText(getActivity(), "Download Complate", Toast.LENGTH_SHORT).show();
                    } else if (getDownloadStatus(url) == (0)) {
                        Toast.makeText(getActivity(), "Download Running", Toast.LENGTH_SHORT).show();
                    }
                } else if (isMp4File(url)) {
                    if (getDownloadStatus(url) == (2)) {
                        showMediaDialog(url, 541);
                    } else if (getDownloadStatus(url) == (1)) {
                        Toast.makeText(getActivity(), "Download Complate", Toast.LENGTH_SHORT).show();
                    } else if (getDownloadStatus(url) == (0)) {
                        Toast.makeText(getActivity(), "Download Running", Toast.LENGTH_SHORT).show();
                    }

                } else {

                    // Plain pages update the address text and thumbnails before loading in the
                    // same view.
                    BrowMainAct.instance.searchBox.setText(url);
                    updateTabThumbnails();

                    view.loadUrl(url);
                }
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Shows the final URL. When the activity's urlLoaded flag is set, history is cleared
            // once so Back does not return to pages before that load.
            BrowMainAct.instance.searchBox.setText(url);
            if (BrowMainAct.instance.urlLoaded) {
                view.clearHistory();
                BrowMainAct.instance.urlLoaded = false;
            }
            updateTabThumbnails();

            if (Prefs.isNightMode(BrowMainAct.instance))
                view.loadUrl("javascript:!function(d){d.head.appendChild(d.createElement(\"style\"))." +
                        "innerText=\"html,img,video{-webkit-filter:invert(1)hue-rotate(180deg);" +
                        "filter:invert(1)hue-rotate(180deg)}body{background:#000}\"}(document);" +
                        "document.getElementsByTagName('body')[0].setAttribute('style', 'background-color: black;');");

            // The view is shown only when it reports full progress; onProgressChanged's 100 report
            // also shows it.
            if (view.getProgress() == 100) {
                view.setVisibility(View.VISIBLE);
            }

            // Re-enables the images that openNewTab blocked, then schedules the page scripts for 1
            // s later.
            view.getSettings().setBlockNetworkImage(false);
            view.getSettings().setLoadsImagesAutomatically(true);
            if (clearHistoryOnFinish) {
                TabWebView currentWebView = (TabWebView) webContainer.findViewById(BrowMainAct.instance.currentTabId);
                clearHistoryOnFinish = false;
                currentWebView.clearHistory();
            }
            injectPageScripts(view);

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
            // Returns early while the activity, its photo counter or the site icon are not ready
            // yet, leaving every step below undone for this start.
            if (BrowMainAct.instance == null || BrowMainAct.instance.photosCounter == null || siteIcon == null)
                return;

            // Counters reset for the new page; onJsAlert fills them again after the scripts run.
            BrowMainAct.instance.photosCounter.setText("0");
            BrowMainAct.instance.videosCounter.setText("0");
            instance.pageLoaded = false;
            Bitmap defaultIcon = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.browser_globe);
            siteIcon.setImageBitmap(defaultIcon);

            // Only the first SearchEngine with this view's id is renamed, since ids are unique.
            for (int i = 0; i < BrowMainAct.instance.openTabs.size(); i++) {
                SearchEngine engine = BrowMainAct.instance.openTabs.get(i);
                if (engine.getIndex() == view.getId()) {
                    engine.setName(url);
                    break;
                }
            }


            if (Prefs.isNightMode(BrowMainAct.instance))
                view.loadUrl("javascript:!function(d){d.head.appendChild(d.createElement(\"style\"))." +
                        "innerText=\"html,img,video{-webkit-filter:invert(1)hue-rotate(180deg);" +
                        "filter:invert(1)hue-rotate(180deg)}body{background:#000}\"}(document);" +
                        "document.getElementsByTagName('body')[0].setAttribute('style', 'background-color: black;');");

            if (!url.equals(lastUrl)) {
                if (animateNextPage) {
                    animateNextPage = false;
                    webContainer.startAnimation(BrowMainAct.instance.pageExitAnimation);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.GONE);
                        }
                    }, 300);
                } else {
                    webContainer.startAnimation(BrowMainAct.instance.pageEnterAnimation);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (url.contains("www.")) {
                                view.setVisibility(View.GONE);
                            }
                        }
                    }, 300);
                }


                lastUrl = url;
            }


            refreshButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);


            // The bookmark state is stored per tab, but the shared button is updated for whichever
            // tab started loading, not only the current one.
            Boolean bookmarked = bookmarkStore.isBookmarked(url);
            for (int i = 0; i < BrowMainAct.instance.openTabs.size(); i++) {
                SearchEngine engine = BrowMainAct.instance.openTabs.get(i);
                if (engine.getIndex() == view.getId()) {
                    engine.setSelected(bookmarked);
                }
            }

            if (Prefs.isNightMode(BrowMainAct.instance)) {
                if (bookmarked) {
                    BrowMainAct.instance.bookmarkButton.setImageResource(R.drawable.night_bookmark_pressed);
                } else {
                    BrowMainAct.instance.bookmarkButton.setImageResource(R.drawable.night_bookmark_unpress);
                }
            } else {
                if (bookmarked) {
                    BrowMainAct.instance.bookmarkButton.setImageResource(R.drawable.bookmark_pressed);
                } else {
                    BrowMainAct.instance.bookmarkButton.setImageResource(R.drawable.bookmark_unpress);
                }
            }

            // Shows the progress area for this load; onProgressChanged then animates the bar.
            progressContainer.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

    }
}
