/*
 * Lists the open browser tabs, each a SearchEngine entry whose getIndex() is both the view id of
 * its WebView inside BrowserFragment.instance.webContainer and the key matched against tabRecords
 * and mediaItems. Binding shows the page title or "Home", the tab's stored bitmap, and a border on
 * the row of BrowMainAct.instance.currentTabId. Tapping a row makes that tab current, shows its
 * WebView or the home screen, and refreshes the toolbar, counters, download button and bookmark
 * icon. The close button destroys the tab's WebView, drops its media items and records, hands the
 * current tab to a neighbour when needed, and opens a fresh tab once the list is empty. All of
 * this reads and writes the static BrowMainAct.instance and BrowserFragment.instance, which must
 * exist while the list is shown.
 */
package ellanex.surfer.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ellanex.surfer.Acts.BrowMainAct;
import ellanex.surfer.model.Bookmark;
import ellanex.surfer.model.SearchEngine;
import ellanex.surfer.prefs.Prefs;

import vault.alarmlock.R;

public class TabListAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference; the close handler removes entries from this list directly.
     */
    private ArrayList<SearchEngine> tabs;

    public TabListAdapter(ArrayList<SearchEngine> tabs) {
        this.tabs = tabs;
    }


    @Override
    public int getItemCount() {
        return tabs.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTabHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTab((TabViewHolder) holder, position);
    }

    /**
     * A null entry is skipped, so its row keeps whatever a recycled holder last showed.
     */
    public void bindTab(final TabViewHolder holder, int position) {
        final SearchEngine selected = tabs.get(position);
        if (selected != null) {
            // The tab's WebView must exist in webContainer under this id, since its title is read
            // without a null check.
            WebView webView = (WebView) ellanex.surfer.browser.BrowserFragment.instance.webContainer.findViewById(selected.getIndex());
            String webTitle = webView.getTitle();
            // A null or empty page title shows "Home".
            if (webTitle != null && !webTitle.equals("")) holder.titleText.setText(webTitle);
            else holder.titleText.setText("Home");
            // A tab whose getEnabled() is true always shows "Home", overriding the page title.
            if (selected.getEnabled()) holder.titleText.setText("Home");
            if (selected.getSelectedIcon() != null)
                holder.thumbnailView.setImageBitmap(selected.getSelectedIcon());
            // Only the current tab's row gets the border; every other row gets a fully transparent
            // background, which also clears a border left on a recycled row.
            if (BrowMainAct.instance.currentTabId == selected.getIndex()) {
                holder.tabLayout.setBackgroundResource(R.drawable.border_item);
            } else {
                holder.tabLayout.setBackgroundColor(Color.parseColor("#00000000"));
            }
            // Vibrates for 70 ms and returns false, leaving the long press unconsumed so the row's
            // click handler can still run on release.
            holder.openLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Vibrator v = (Vibrator) holder.context.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(70);
                    return false;
                }
            });
            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tab is looked up again through holder.getAdapterPosition() rather than through selected.
                    // Its WebView is destroyed before any bookkeeping.
                    ellanex.surfer.prefs.webviews.TabWebView webView = (ellanex.surfer.prefs.webviews.TabWebView) ellanex.surfer.browser.BrowserFragment.instance.webContainer.findViewById(tabs.get(holder.getAdapterPosition()).getIndex());
                    webView.destroy();

                    // Drops every media item tied to the closed tab; after a removal x steps back
                    // so the entry that slid into slot x is checked too. Example: positions [5, 5,
                    // 2] with index 5 lose both leading items and keep the 2.
                    for (int x = 0; x < ellanex.surfer.browser.BrowserFragment.instance.mediaItems.size(); x++) {
                        if (selected.getIndex() == ellanex.surfer.browser.BrowserFragment.instance.mediaItems.get(x).getPosition()) {
                            ellanex.surfer.browser.BrowserFragment.instance.mediaItems.remove(x);
                            x--;
                        }
                    }
                    // Same removal for the tab's photo records.
                    for (int x = 0; x < BrowMainAct.instance.tabRecords.size(); x++) {
                        if (BrowMainAct.instance.tabRecords.get(x).index == selected.getIndex()) {
                            BrowMainAct.instance.tabRecords.remove(x);
                            x--;
                        }
                    }
                    // Closing the current tab switches to its neighbour: the previous one, or the next if it was first
                    if (BrowMainAct.instance.currentTabId == tabs.get(holder.getAdapterPosition()).getIndex()) {

                        // Example: closing the current tab at position 2 of 4 selects position 1;
                        // closing it at position 0 of 3 selects position 1.
                        if (holder.getAdapterPosition() != 0) {
                            int neighbourPosition = holder.getAdapterPosition() - 1;
                            ellanex.surfer.prefs.webviews.TabWebView neighbourView = (ellanex.surfer.prefs.webviews.TabWebView) ellanex.surfer.browser.BrowserFragment.instance.webContainer.findViewById(tabs.get(neighbourPosition).getIndex());
                            // A neighbour whose getEnabled() is true is a home tab, so the home
                            // screen is shown before the toolbar is filled from its WebView.
                            if (tabs.get(neighbourPosition).getEnabled()) {
                                BrowMainAct.instance.showHomeTab();
                            }
                            // The toolbar takes the neighbour's URL and title, then its favicon.
                            BrowMainAct.instance.searchBox.setText(neighbourView.getUrl());
                            ellanex.surfer.browser.BrowserFragment.instance.searchText.setText(neighbourView.getTitle());
                            // Any exception while setting the favicon falls back to the
                            // browser_globe drawable.
                            try {
                                ellanex.surfer.browser.BrowserFragment.instance.siteIcon.setImageBitmap(neighbourView.getFavicon());
                            } catch (Exception e) {
                                ellanex.surfer.browser.BrowserFragment.instance.siteIcon.setImageBitmap(BitmapFactory.decodeResource(BrowMainAct.instance.getResources(), R.drawable.browser_globe));
                            }
                            // The download button is shown only when a media item of the neighbour
                            // has exactly the neighbour page's URL.
                            Boolean itemExist = false;
                            for (int i = 0; i < ellanex.surfer.browser.BrowserFragment.instance.mediaItems.size(); i++) {
                                Bookmark item = ellanex.surfer.browser.BrowserFragment.instance.mediaItems.get(i);
                                if (neighbourView.getId() == item.getPosition()) {
                                    if (neighbourView.getUrl().equals(item.getUrl())) {
                                        itemExist = true;
                                        ellanex.surfer.browser.BrowserFragment.instance.downloadFab.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                            }
                            if (!itemExist) {
                                ellanex.surfer.browser.BrowserFragment.instance.downloadFab.setVisibility(View.GONE);
                            }
                            // currentTabId takes the neighbour view's id, which equals its tab
                            // index because the view was found by that id.
                            neighbourView.setVisibility(View.VISIBLE);
                            BrowMainAct.instance.currentTabId = neighbourView.getId();
                            // Rebinding the neighbour moves the current-tab border onto it.
                            BrowMainAct.instance.tabAdapter.notifyItemChanged(neighbourPosition);
                        } else {
                            // A sole tab has no neighbour; currentTabId stays as it is and the
                            // empty-list branch below opens a new tab.
                            if (tabs.size() != 1) {
                                // Mirror of the branch above, using the tab after the closed one.
                                int neighbourPosition = holder.getAdapterPosition() + 1;
                                ellanex.surfer.prefs.webviews.TabWebView neighbourView = (ellanex.surfer.prefs.webviews.TabWebView) ellanex.surfer.browser.BrowserFragment.instance.webContainer.findViewById(tabs.get(neighbourPosition).getIndex());
                                if (tabs.get(neighbourPosition).getEnabled()) {
                                    BrowMainAct.instance.showHomeTab();
                                }
                                BrowMainAct.instance.searchBox.setText(neighbourView.getUrl());
                                ellanex.surfer.browser.BrowserFragment.instance.searchText.setText(neighbourView.getTitle());
                                try {
                                    ellanex.surfer.browser.BrowserFragment.instance.siteIcon.setImageBitmap(neighbourView.getFavicon());
                                } catch (Exception e) {
                                    ellanex.surfer.browser.BrowserFragment.instance.siteIcon.setImageBitmap(BitmapFactory.decodeResource(BrowMainAct.instance.getResources(), R.drawable.browser_globe));
                                }
                                // Same download-button rule as above: shown only when a media item
                                // of the neighbour has its exact URL.
                                Boolean itemExist = false;
                                for (int i = 0; i < ellanex.surfer.browser.BrowserFragment.instance.mediaItems.size(); i++) {
                                    Bookmark item = ellanex.surfer.browser.BrowserFragment.instance.mediaItems.get(i);
                                    if (neighbourView.getId() == item.getPosition()) {
                                        if (neighbourView.getUrl().equals(item.getUrl())) {
                                            itemExist = true;
                                            ellanex.surfer.browser.BrowserFragment.instance.downloadFab.setVisibility(View.VISIBLE);
                                            break;
                                        }
                                    }
                                }
                                if (!itemExist) {
                                    ellanex.surfer.browser.BrowserFragment.instance.downloadFab.setVisibility(View.GONE);
                                }
                                neighbourView.setVisibility(View.VISIBLE);
                                BrowMainAct.instance.currentTabId = neighbourView.getId();
                                BrowMainAct.instance.tabAdapter.notifyItemChanged(neighbourPosition);
                            }
                        }
                    }
                    // Removal comes after the neighbour steps, whose positions assume the closed
                    // tab is still listed. getAdapterPosition still reads the old slot here
                    // because RecyclerView learns of the removal only from the next line.
                    tabs.remove(holder.getAdapterPosition());
                    BrowMainAct.instance.tabAdapter.notifyItemRemoved(holder.getAdapterPosition());
                    // Closing the last tab opens a fresh one, shows the home screen and hides the
                    // tab list.
                    if (tabs.size() == 0) {
                        ellanex.surfer.browser.BrowserFragment.instance.openNewTab();
                        BrowMainAct.instance.showHomeTab();
                        BrowMainAct.instance.hideTabList();
                    }
                    // The counter shows the size of tabs at this point.
                    BrowMainAct.instance.tabsCounter.setText(String.valueOf(tabs.size()));
                }
            });
            holder.openLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set first, because the lookups below read currentTabId.
                    BrowMainAct.instance.currentTabId = selected.getIndex();
                    if (!selected.getEnabled()) {
                        // Shows the browser view, hides the WebView of every entry in openTabs,
                        // then shows only the chosen one.
                        ellanex.surfer.browser.BrowserFragment.instance.rootView.setVisibility(View.VISIBLE);
                        for (int l = 0; l < BrowMainAct.instance.openTabs.size(); l++) {
                            SearchEngine tab = BrowMainAct.instance.openTabs.get(l);
                            ellanex.surfer.browser.BrowserFragment.instance.webContainer.findViewById(tab.getIndex()).setVisibility(View.GONE);
                        }
                        ellanex.surfer.prefs.webviews.TabWebView tabView = (ellanex.surfer.prefs.webviews.TabWebView) ellanex.surfer.browser.BrowserFragment.instance.webContainer.findViewById(BrowMainAct.instance.currentTabId);
                        tabView.setVisibility(View.VISIBLE);
                        ellanex.surfer.browser.BrowserFragment.instance.searchText.setText(tabView.getTitle());
                        // The site icon comes from the tab's stored icon, not from the WebView's
                        // favicon.
                        ellanex.surfer.browser.BrowserFragment.instance.siteIcon.setImageBitmap(selected.getIcon());
                        if (ellanex.surfer.browser.HomeFragment.activeInstance.rootView.getVisibility() == View.VISIBLE) {
                            BrowMainAct.instance.openUrl("", false);
                        }
                        // The photo counter counts tabRecords for this tab and the video counter
                        // counts mediaItems for it; 3 records with index 7 show "3" for tab 7.
                        int photoCount = 0;
                        for (int x = 0; x < BrowMainAct.instance.tabRecords.size(); x++) {
                            if (BrowMainAct.instance.tabRecords.get(x).index == BrowMainAct.instance.currentTabId) {
                                photoCount += 1;
                            }
                        }
                        BrowMainAct.instance.photosCounter.setText(photoCount + "");
                        int videoCount = 0;
                        for (int x = 0; x < ellanex.surfer.browser.BrowserFragment.instance.mediaItems.size(); x++) {
                            if (ellanex.surfer.browser.BrowserFragment.instance.mediaItems.get(x).getPosition() == BrowMainAct.instance.currentTabId) {
                                videoCount += 1;
                            }
                        }
                        BrowMainAct.instance.videosCounter.setText(videoCount + "");
                        BrowMainAct.instance.searchBox.setText(tabView.getUrl());
                        // The download button follows the same exact-URL rule as in the close
                        // handler.
                        Boolean itemExist = false;
                        for (int i = 0; i < ellanex.surfer.browser.BrowserFragment.instance.mediaItems.size(); i++) {
                            Bookmark item = ellanex.surfer.browser.BrowserFragment.instance.mediaItems.get(i);
                            if (BrowMainAct.instance.currentTabId == item.getPosition()) {
                                if (tabView.getUrl().equals(item.getUrl())) {
                                    itemExist = true;
                                    ellanex.surfer.browser.BrowserFragment.instance.downloadFab.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                        }
                        if (!itemExist) {
                            ellanex.surfer.browser.BrowserFragment.instance.downloadFab.setVisibility(View.GONE);
                        }
                    } else {
                        // For a home tab the home screen is shown if it is hidden. Otherwise
                        // FLRight follows the tab's URL: a non-empty URL hides it, a null URL
                        // shows it, and an empty URL leaves it as it was.
                        if (ellanex.surfer.browser.HomeFragment.activeInstance.rootView.getVisibility() == View.GONE) {
                            BrowMainAct.instance.showHomeTab();
                        } else {
                            ellanex.surfer.prefs.webviews.TabWebView tabView = (ellanex.surfer.prefs.webviews.TabWebView) ellanex.surfer.browser.BrowserFragment.instance.webContainer.findViewById(selected.getIndex());
                            if(tabView.getUrl() != null){
                                if(!tabView.getUrl().equals("")){
                                    BrowMainAct.instance.findViewById(R.id.FLRight).setVisibility(View.GONE);
                                }
                            }else{
                                BrowMainAct.instance.findViewById(R.id.FLRight).setVisibility(View.VISIBLE);
                            }
                        }
                        // A home tab reports no photos or videos, so both counters read 0.
                        BrowMainAct.instance.videosCounter.setText("0");
                        BrowMainAct.instance.photosCounter.setText("0");
                    }
                    // The bookmark icon shows the pressed or unpressed image according to
                    // selected.getSelected(), in its night or day variant.
                    if (Prefs.isNightMode(BrowMainAct.instance)) {
                        if (selected.getSelected()) {
                            BrowMainAct.instance.bookmarkButton.setImageResource(R.drawable.night_bookmark_pressed);
                        } else {
                            BrowMainAct.instance.bookmarkButton.setImageResource(R.drawable.night_bookmark_unpress);
                        }

                    } else {
                        if (selected.getSelected()) {
                            BrowMainAct.instance.bookmarkButton.setImageResource(R.drawable.bookmark_pressed);
                        } else {
                            BrowMainAct.instance.bookmarkButton.setImageResource(R.drawable.bookmark_unpress);
                        }
                    }
                    // The tab list closes after every switch, to a home tab or not.
                    BrowMainAct.instance.hideTabList();

                }
            });
        }
    }

    public TabViewHolder createTabHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.r_tablist, parent, false);
        return new TabViewHolder(view);
    }


    public class TabViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageButton closeButton;
        LinearLayout openLayout;
        ImageView thumbnailView;
        RelativeLayout tabLayout;
        /**
         * Kept so the long-press handler can reach the vibrator service.
         */
        Context context;
        public int defaultWidth = Prefs.screenWidth;

        public TabViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.TVTitle);
            closeButton = (ImageButton) itemView.findViewById(R.id.BTNClose);
            openLayout = (LinearLayout) itemView.findViewById(R.id.LLOpen);
            thumbnailView = (ImageView) itemView.findViewById(R.id.IVWebSc);
            tabLayout = (RelativeLayout) itemView.findViewById(R.id.RLOpenTab);
            context = itemView.getContext();
        }


    }
}
