/*
 * Shows the stored downloads as a vertical list. onCreateView inflates the layout and stores this
 * fragment in the static activeInstance. It then reads the downloads from the DownloadDatabase
 * singleton, passing false, and hands that list to a DownloadAdapter on the RecyclerView. An empty
 * result shows the "No downloads" label, and night mode paints the background black.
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

import java.util.ArrayList;

import ellanex.surfer.Acts.BrowMainAct;
import ellanex.surfer.adapter.DownloadAdapter;
import ellanex.surfer.model.DownloadTask;
import ellanex.surfer.prefs.DownloadDatabase;
import ellanex.surfer.prefs.Prefs;

import vault.alarmlock.R;

public class DownloadsFragment extends Fragment {
    public View rootView;
    public ArrayList<DownloadTask> downloads = new ArrayList<>();
    public DownloadAdapter downloadsAdapter;
    public RecyclerView recyclerView;
    /**
     * Static handle to the most recently created instance, set in onCreateView; it stays null
     * until the first view is built.
     */
    public static DownloadsFragment activeInstance = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = inflater.inflate(R.layout.frag_task, viewGroup, false);
        activeInstance = this;

        // Replaces the field's initial empty list, and this same list object goes to the adapter
        // below.
        downloads = DownloadDatabase.getInstance(this.getActivity()).getDownloads(false);
        // The empty label is only ever made visible here; nothing in this class hides it again.
        if (downloads.isEmpty()) {
            // Show no downloads.
            ((TextView) rootView.findViewById(R.id.tvEmpty)).setText("No downloads");
            rootView.findViewById(R.id.tvEmpty).setVisibility(View.VISIBLE);
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.RVDownloadList);
        downloadsAdapter = new DownloadAdapter(downloads, false);
        // Fixed size means adapter content changes do not trigger a relayout of the RecyclerView's
        // own bounds.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(downloadsAdapter);

        // Night mode is read through BrowMainAct.instance, not through this fragment's own
        // activity.
        if (Prefs.isNightMode(BrowMainAct.instance)) {
            rootView.findViewById(R.id.activity_task).setBackgroundColor(Color.parseColor("#000000"));
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }
}
