/*
 * Receives the progress broadcasts that download threads send with a DownloadTask extra. It finds
 * the task with the same id in the shared DownsAct.downloadList and copies the size text, progress
 * and status into it. When that task's row is on screen, it also redraws the row in the
 * DownloadListFragment list. register must run before broadcasts arrive, and unregister removes
 * the instance it made. On completion the task moves to the DownloadsFragment list and leaves the
 * active list; on failure its status is set to failed in place. The static helpers read
 * DownloadListFragment.activeInstance, so that fragment must exist while broadcasts are handled.
 */
package ellanex.surfer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import ellanex.surfer.Acts.DownsAct;
import ellanex.surfer.adapter.DownloadAdapter;
import ellanex.surfer.browser.DownloadListFragment;
import ellanex.surfer.browser.DownloadsFragment;
import ellanex.surfer.model.DownloadTask;

import vault.alarmlock.R;

public class DownloadReceiver extends BroadcastReceiver {
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    /**
     * Holds the instance made by the latest register call, which is the one unregister removes.
     */
    public static DownloadReceiver receiver;

    /**
     * Returns the holder bound to that adapter position, or null when the row has no holder;
     * callers check isItemVisible first so the row is laid out.
     */
    public static DownloadAdapter.DownloadHolder getViewHolder(int position) {
        return (DownloadAdapter.DownloadHolder) DownloadListFragment.activeInstance.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * Replaces the static receiver with a new one and subscribes it, through the app-local
     * broadcast manager, to the downloading label, which is the action DownloadService's threads
     * use for every state.
     */
    public static void register(Context context) {
        receiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadTask.downloadingLabel);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    /**
     * Does nothing when register was never called; the static field stays set after removal.
     */
    public static void unregister(Context context) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    /**
     * True when the position lies between the first and last visible rows, inclusive; e.g. first 3
     * and last 8 make positions 3 to 8 visible and 9 not. The cast requires the list to use a
     * LinearLayoutManager. Off-screen rows are only updated in the model object.
     */
    public static boolean isItemVisible(int position) {
        LinearLayoutManager layoutManager;
        int first;
        int last;
        boolean isVisible = false;
        layoutManager = (LinearLayoutManager) DownloadListFragment.activeInstance.recyclerView.getLayoutManager();
        first = layoutManager.findFirstVisibleItemPosition();
        last = layoutManager.findLastVisibleItemPosition();
        if (first <= position && position <= last) {
            isVisible = true;
        }
        return isVisible;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();

        String action = intent.getAction();
        // The task is matched to a list entry by id, since the extra need not be the same object
        // held in the list.
        DownloadTask info = (DownloadTask) intent.getSerializableExtra("object of info");
        // -1 means no entry has that id; if ids repeat, the loop keeps the last match.
        int dPosition = -1;

        // Find the list position of the received task
        for (int position = 0; position < DownsAct.downloadList.size(); position++) {
            DownloadTask task = DownsAct.downloadList.get(position);
            if (info.getId() == task.getId()) {
                dPosition = position;
            }
        }


        // Broadcasts for tasks that are not in the active list are ignored.
        if (DownsAct.downloadList.size() > dPosition && dPosition != -1) {

            DownloadTask task = DownsAct.downloadList.get(dPosition);

            if (action != null) {
                // Update model
                task.setSizeText(info.getSizeText());
                task.setProgress(info.getProgress());
                task.setStatus(info.getStatus());

                // Status codes are those the case comments name; any other status only updates the
                // model.
                switch (info.getStatus()) {

                    // downloading
                    case 2:
                        // While downloading, the button shows the pause label and is enabled, and
                        // the speed text comes from the broadcast.
                        if (isItemVisible(dPosition)) {
                            DownloadAdapter.DownloadHolder viewHolder = getViewHolder(dPosition);
                            viewHolder.sizeView.setText(info.getSizeText());
                            viewHolder.progressBar.setProgress(info.getProgress());
                            viewHolder.statusView.setText(DownloadTask.downloadingLabel);
                            viewHolder.actionButton.setText(DownloadTask.pauseLabel);
                            viewHolder.speedView.setText(info.getSpeed());
                            viewHolder.actionButton.setEnabled(true);
                        }

                        break;

                    // connecting
                    case 7:
                        // While connecting, the button is disabled and the speed text is left as
                        // it was.
                        if (isItemVisible(dPosition)) {
                            DownloadAdapter.DownloadHolder viewHolder = getViewHolder(dPosition);
                            viewHolder.sizeView.setText(info.getSizeText());
                            viewHolder.progressBar.setProgress(info.getProgress());
                            viewHolder.statusView.setText(DownloadTask.connectingLabel);
                            viewHolder.actionButton.setText(DownloadTask.pauseActionLabel);
                            viewHolder.actionButton.setEnabled(false);
                        }

                        break;

                    // complete
                    case 4:
                        // The visible row is shown as complete before the entry is moved out of
                        // the active list.
                        if (isItemVisible(dPosition)) {

                            DownloadAdapter.DownloadHolder viewHolder = getViewHolder(dPosition);
                            viewHolder.sizeView.setText("");
                            viewHolder.speedView.setText("");
                            viewHolder.progressBar.setProgress(100);
                            viewHolder.statusView.setText(DownloadTask.completeLabel);
                            viewHolder.actionButton.setText(DownloadTask.openLabel);
                            viewHolder.actionButton.setEnabled(true);
                        }

                        // Appends the entry to the completed list and tells the active adapter
                        // that its row was removed, before the entry leaves downloadList below. An
                        // IndexOutOfBoundsException is only logged, so the removal still runs.
                        try {
                            DownloadsFragment.activeInstance.downloads.add(DownsAct.downloadList.get(dPosition));
                            DownloadsFragment.activeInstance.downloadsAdapter.notifyDataSetChanged();
                            DownloadListFragment.activeInstance.downloadsAdapter.notifyItemRemoved(dPosition);
                            DownloadsFragment.activeInstance.rootView.findViewById(R.id.tvEmpty).setVisibility(View.GONE);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }


                        // Removes every entry with this id, so a duplicate id is dropped as well.
                        for (int position = 0; position < DownsAct.downloadList.size(); position++) {
                            if (DownsAct.downloadList.get(position).getId() == task.getId()) {
                                DownsAct.downloadList.remove(position);
                            }
                        }

                        break;

                    // failed
                    case 6:
                        // A failed row offers the try-again action.
                        if (isItemVisible(dPosition)) {
                            DownloadAdapter.DownloadHolder viewHolder = getViewHolder(dPosition);
                            viewHolder.sizeView.setText(info.getSizeText());
                            viewHolder.progressBar.setProgress(info.getProgress());
                            viewHolder.statusView.setText(DownloadTask.failedLabel);
                            viewHolder.actionButton.setText(DownloadTask.tryAgainLabel);
                            viewHolder.actionButton.setEnabled(true);
                        }

                        // Sets the failed status on every entry with this id, including
                        // duplicates; the matched entry already got it above.
                        for (int position = 0; position < DownsAct.downloadList.size(); position++) {
                            if (DownsAct.downloadList.get(position).getId() == task.getId()) {
                                DownsAct.downloadList.get(position).setStatus(6);
                            }
                        }

                        break;

                    // paused
                    case 3:
                        // A paused row shows a zero speed in place of the last measured one.
                        if (isItemVisible(dPosition)) {
                            DownloadAdapter.DownloadHolder viewHolder = getViewHolder(dPosition);
                            viewHolder.sizeView.setText(info.getSizeText());
                            viewHolder.progressBar.setProgress(info.getProgress());
                            viewHolder.statusView.setText(DownloadTask.pausedLabel);
                            viewHolder.actionButton.setText(DownloadTask.resumeLabel);
                            viewHolder.actionButton.setEnabled(true);
                            viewHolder.speedView.setText("0/kbps");
                        }

                        break;

                    default:
                        break;
                }

            }
        }

    }

}
