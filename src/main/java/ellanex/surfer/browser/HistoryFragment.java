/*
 * Shows browsing history with the newest entry first, and lets the user remove entries or open one
 * in the current browser tab. onCreateView reads the entries from the DownloadDatabase singleton
 * and reverses them. When there are entries, it attaches a HistoryAdapter and a swipe helper;
 * otherwise only the empty label appears. The swipe, item-action and clear-all paths all follow
 * the same order: change historyItems, notify the adapter, delete from the store, then call
 * updateEmptyView. onActivityCreated runs after onCreateView, so it can anchor the first-visit
 * Snackbar on recyclerView. openUrl switches screens through the static BrowMainAct.instance,
 * BrowserFragment.instance and HomeFragment.activeInstance.
 */
package ellanex.surfer.browser;

import android.app.Dialog;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import ellanex.surfer.Acts.BrowMainAct;
import ellanex.surfer.adapter.HistoryAdapter;
import ellanex.surfer.model.SearchEngine;
import ellanex.surfer.model.Setting;
import ellanex.surfer.prefs.DownloadDatabase;
import ellanex.surfer.prefs.Prefs;
import ellanex.surfer.prefs.webviews.TabWebView;

import vault.alarmlock.R;
import vault.alarmlock.AppUtils;

public class HistoryFragment extends Fragment {

    public View rootView;

    /**
     * The same DownloadDatabase singleton the other fragments use; here it supplies history rows
     * and deletes them by value.
     */
    DownloadDatabase historyStore;
    /**
     * Mirrors the adapter's rows in display order. Each removal must change this list before the
     * adapter is notified, so the two sets of positions stay equal.
     */
    ArrayList<Setting> historyItems = new ArrayList<>();
    HistoryAdapter historyAdapter;

    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    public static HistoryFragment activeInstance = null;
    TextView emptyView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The isHistoryVisited flag in the default preferences limits the hint to the first visit.
        // commit writes it synchronously before returning.
        final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(BrowMainAct.instance);
        SharedPreferences.Editor editor = defaultPrefs.edit();
        if (!defaultPrefs.getBoolean("isHistoryVisited", false)) {
            // History is opened for the first time, show the swipe hint
            Snackbar snackbar = Snackbar.make(recyclerView, "Swipe history card to remove history item", Snackbar.LENGTH_LONG);
            View view = snackbar.getView();
            // snackbar_text is the design library's message TextView inside the Snackbar view;
            // making it white keeps the hint readable whatever the theme.
            TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            snackbar.show();
            // first time task
            editor.putBoolean("isHistoryVisited", true);
            editor.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keep the screen on
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.frag_history, container, false);
        // rightIn is an Animation object held by the activity and reused by openUrl for the
        // browser screen.
        rootView.startAnimation(BrowMainAct.instance.rightIn);
        activeInstance = this;

        rootView.findViewById(R.id.FLBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowMainAct.instance.onBackPressed();
            }
        });

        rootView.findViewById(R.id.BTNClearH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses the in-memory list, so the dialog is offered only while rows are
                // displayed.
                if (historyItems.isEmpty()) {
                    Toast.makeText(BrowMainAct.instance, "No History to clear", Toast.LENGTH_SHORT).show();
                } else {
                    showClearDialog();
                }
            }
        });
        ((TextView) rootView.findViewById(R.id.toolbar_title)).setTypeface(AppUtils.typeface);
        emptyView = (TextView) rootView.findViewById(R.id.tvEmpty);
        historyStore = DownloadDatabase.getInstance(BrowMainAct.instance);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(BrowMainAct.instance, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        historyItems = historyStore.getHistory();
        // Reversed in place, so the store's order is shown backwards: rows A, B, C are displayed
        // as C, B, A.
        Collections.reverse(historyItems);

        if (Prefs.isNightMode(BrowMainAct.instance)) {
            rootView.findViewById(R.id.activity_history).setBackgroundColor(Color.parseColor("#000000"));
            rootView.findViewById(R.id.toolbar).setBackgroundColor(Color.parseColor("#272726"));
            ((TextView) rootView.findViewById(R.id.toolbar_title)).setTextColor(getResources().getColor(R.color.night_tab_text));
            rootView.findViewById(R.id.BTNBack).setBackgroundResource(R.drawable.night_back);
            ((TextView) rootView.findViewById(R.id.BTNClearH)).setTextColor(getResources().getColor(R.color.night_tab_text));
        }

        // The adapter and swipe helper exist only on this branch. showClearDialog is reachable
        // only when historyItems is non-empty, which can only happen here, so historyAdapter is
        // non-null whenever the dialog uses it.
        if (!historyItems.isEmpty()) {
            historyAdapter = new HistoryAdapter(BrowMainAct.instance, historyItems, new HistoryAdapter.ItemClickListener() {
                @Override
                public void onItemClick(Setting history) {
                    // value carries the entry's URL; load true makes openUrl load it into the
                    // current tab.
                    openUrl(history.value, true);
                }
            }, new HistoryAdapter.ItemLongClickListener() {
                @Override
                public void onItemLongClick(Setting history) {
                    Snackbar snackbar = Snackbar.make(recyclerView, "Swipe history card to remove history item", Snackbar.LENGTH_LONG);
                    View view = snackbar.getView();
                    TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            }, new HistoryAdapter.ItemActionListener() {
                @Override
                public void onItemAction(Setting history) {
                    // The position comes from the Setting object the adapter passes back, not from
                    // a view holder position.
                    int pos = historyItems.indexOf(history);
                    historyItems.remove(pos);
                    historyAdapter.notifyItemRemoved(pos);
                    historyStore.deleteHistory(history.value);
                    updateEmptyView();
                }
            });
            recyclerView.setAdapter(historyAdapter);
            // Drag flags of 0 disable reordering, and a swipe in either horizontal direction
            // deletes the row.
            ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }
                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                    // getAdapterPosition reflects earlier removals. After deleting row 0 of [C, B,
                    // A], swiping B gives position 0, which matches historyItems.
                    int pos = viewHolder.getAdapterPosition();
                    Setting removed = historyItems.get(pos);
                    historyItems.remove(pos);

                    historyAdapter.notifyItemRemoved(pos);

                    // The store row is deleted after the list and adapter change, keyed by the
                    // entry's value rather than its position.
                    historyStore.deleteHistory(removed.value);
                    updateEmptyView();
                }
            };
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    private void showClearDialog() {
        final Dialog dialog = new Dialog(BrowMainAct.instance, R.style.CustomDialogThemeb);
        // Reuses the clear-downloads dialog layout and replaces its texts, so rlExit is the
        // confirm button and rlCancel only closes the dialog.
        View view = BrowMainAct.instance.getLayoutInflater().inflate(R.layout.d_clear_downloads, null);

        dialog.setContentView(view);
        TextView tv = (TextView) view.findViewById(R.id.tv_dialogText);
        TextView tvOk = (TextView) view.findViewById(R.id.tvOk);
        tvOk.setText("CLEAR");
        tvOk.setTextColor(getResources().getColor(R.color.deep_grey_dark));
        tv.setText("Clear history?");

        tvOk.setTypeface(AppUtils.typeface);
        ((TextView) view.findViewById(R.id.tvCancel)).setTypeface(AppUtils.typeface);
        tv.setTypeface(AppUtils.typeface);

        view.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (Prefs.isNightMode(getActivity())) {
            view.findViewById(R.id.LLMain).setBackgroundResource(R.drawable.night_edit_text_bg);
            ((TextView) view.findViewById(R.id.tvOk)).setTextColor(getResources().getColor(R.color.night_text));
            tv.setTextColor(getResources().getColor(R.color.night_text));
            ((TextView) view.findViewById(R.id.tvCancel)).setTextColor(getResources().getColor(R.color.night_text));
        }
        view.findViewById(R.id.rlExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The visible rows are cleared only when clearHistory returns true. On false the
                // dialog closes and the list stays as it was.
                if (historyStore.clearHistory()) {

                    // The size must be read before clear(). For example, 5 rows give
                    // notifyItemRangeRemoved(0, 5), while reading it afterwards would give 0.
                    int itemCount = historyItems.size();

                    // Clear actual data container
                    historyItems.clear();
                    // Notify adapter
                    historyAdapter.notifyItemRangeRemoved(0, itemCount);
                    updateEmptyView();
                }
            }
        });
        dialog.show();
    }

    /**
     * Runs after every removal, so the label appears as soon as the last row goes and hides
     * whenever rows remain.
     */
    private void updateEmptyView() {
        if (historyItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides every open tab's view and then shows the current tab. When load is true, it also
     * loads url into that tab. It then swaps this screen for the browser, renames the current tab
     * and closes this screen after a delay. With load false, only the screens are switched.
     */
    public void openUrl(String url, Boolean load) {

        // Each tab's web view uses the tab's index as its view id. All of them are hidden here, so
        // only the current tab is made visible next.
        for (int i = 0; i < BrowMainAct.instance.openTabs.size(); i++) {
            SearchEngine tabCheck = BrowMainAct.instance.openTabs.get(i);
            BrowserFragment.instance.webContainer.findViewById(tabCheck.getIndex()).setVisibility(View.GONE);
        }
        BrowserFragment.instance.webContainer.findViewById(BrowMainAct.instance.currentTabId).setVisibility(View.VISIBLE);
        TabWebView currentWebView = (TabWebView) BrowserFragment.instance.webContainer.findViewById(BrowMainAct.instance.currentTabId);

        if (load) {
            currentWebView.setVisibility(View.GONE);
            currentWebView.loadUrl(url);
        }

        // This screen animates out while the browser screen animates in with the shared rightIn
        // animation.
        rootView.startAnimation(BrowMainAct.instance.leftOut);

        BrowserFragment.instance.rootView.setVisibility(View.VISIBLE);
        BrowserFragment.instance.rootView.startAnimation(BrowMainAct.instance.rightIn);
        // If the home screen is still showing, it is hidden so the browser screen is the only one
        // visible.
        if (HomeFragment.activeInstance.rootView.getVisibility() == View.VISIBLE) {
            HomeFragment.activeInstance.rootView.setVisibility(View.GONE);
            BrowserFragment.instance.rootView.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < BrowMainAct.instance.openTabs.size(); i++) {
            SearchEngine tabCheck = BrowMainAct.instance.openTabs.get(i);
            // Stops at the first tab whose index matches currentTabId. It renames that tab to the
            // web view's URL, unless getUrl is null, and sets its enabled flag to false.
            if (tabCheck.getIndex() == BrowMainAct.instance.currentTabId) {
                TabWebView tabWebView = (TabWebView) BrowserFragment.instance.rootView.findViewById(BrowMainAct.instance.currentTabId);
                if (tabWebView.getUrl() != null)
                    tabCheck.setName(tabWebView.getUrl());
                tabCheck.setEnabled(false);
                break;
            }
        }
        // A Handler created on the UI thread posts to that thread's looper. The 300 ms delay lets
        // the slide animations play before this screen is hidden and the back action runs.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.setVisibility(View.GONE);
                BrowMainAct.instance.updateNavButtons();
                BrowMainAct.instance.onBackPressed();
            }
        }, 300);
    }
}
