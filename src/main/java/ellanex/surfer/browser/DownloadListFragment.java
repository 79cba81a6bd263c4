/*
 * Lists DownsAct.downloadList in a RecyclerView, through a DownloadAdapter built on that same
 * list, so rows change as that list changes and the adapter is notified. activeInstance lets
 * outside code reach the adapter of the fragment created last. The empty-list message and the
 * night-mode background are both decided once, when the view is created.
 */
package ellanex.surfer.browser;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ellanex.surfer.Acts.BrowMainAct;
import ellanex.surfer.Acts.DownsAct;
import ellanex.surfer.adapter.DownloadAdapter;
import ellanex.surfer.prefs.Prefs;

import vault.alarmlock.R;

/**
 * The running downloads of DownsAct. Its rows are DownsAct.downloadList, which DownloadReceiver
 * updates as the service reports.
 */
public class DownloadListFragment extends Fragment {
    public View rootView;
    public DownloadAdapter downloadsAdapter;
    public RecyclerView recyclerView;
    /**
     * Replaced on every onCreateView and never cleared here, so it can still point at a fragment
     * whose view is gone.
     */
    public static DownloadListFragment activeInstance = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = inflater.inflate(R.layout.frag_task, viewGroup, false);
        activeInstance = this;

        // Checked only at creation: the message stays visible even if downloads arrive later, and
        // it is not shown if the list empties later.
        if (DownsAct.downloadList.isEmpty()) {
            ((TextView) rootView.findViewById(R.id.tvEmpty)).setText("No running downloads");
            rootView.findViewById(R.id.tvEmpty).setVisibility(View.VISIBLE);
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.RVDownloadList);
        // Handed DownsAct.downloadList itself, so the adapter and DownsAct work on the same list
        // object.
        downloadsAdapter = new DownloadAdapter(DownsAct.downloadList, true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(downloadsAdapter);

        // Night mode is read with BrowMainAct.instance as the context, so that activity must
        // already exist when this view is created.
        if (Prefs.isNightMode(BrowMainAct.instance)) {
            rootView.findViewById(R.id.activity_task).setBackgroundColor(Color.parseColor("#000000"));
        }
        return rootView;
    }
}
