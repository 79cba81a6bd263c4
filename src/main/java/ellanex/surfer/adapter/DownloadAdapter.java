/*
 * Shows download tasks as cards in a RecyclerView and turns button taps into changes of each
 * DownloadTask's state. Binding reads the task's integer status to pick the action and status
 * labels. Tapping the action button advances that status and then does one of three things: it
 * starts DownloadService with the task as an extra, interrupts the thread named after the task id,
 * or opens the finished file through a FileProvider URI. The remove button drops the row from one
 * of two lists, chosen by the constructor flag, and then deletes the record from DownloadDatabase.
 */
package ellanex.surfer.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ellanex.surfer.Acts.BrowMainAct;
import ellanex.surfer.Acts.DownsAct;
import ellanex.surfer.browser.DownloadsFragment;
import ellanex.surfer.browser.DownloadListFragment;
import ellanex.surfer.model.DownloadTask;
import ellanex.surfer.prefs.DownloadDatabase;
import ellanex.surfer.prefs.Prefs;
import ellanex.surfer.service.DownloadService;

import vault.alarmlock.R;

/**
 * A raw RecyclerView.Adapter with no holder type, so onBindViewHolder casts to DownloadHolder;
 * createHolder only ever builds that class.
 */
public class DownloadAdapter extends RecyclerView.Adapter {
    /**
     * Rows are read from this list by index, while the remove handler removes entries from lists
     * held by other screens rather than from this field directly.
     */
    private ArrayList<DownloadTask> downloads;
    /**
     * When true, the remove button reads "Cancel", removal targets DownsAct.downloadList and the
     * task's notification is cancelled. When false, it reads "Clear" and removal targets
     * DownloadsFragment's list.
     */
    private Boolean cancelMode;

    public DownloadAdapter(ArrayList<DownloadTask> downloads, Boolean isDownloadManager) {
        this.downloads = downloads;
        cancelMode = isDownloadManager;
    }

    /**
     * Takes the text after the last dot, lowercased, and checks it against the image_types string
     * array; e.g. "Photo.JPG" gives "jpg". With no dot, lastIndexOf returns -1, so the whole name
     * is compared. The array is reread from resources on every call.
     */
    private static boolean isImageFile(Context c, String path) {
        String extension = path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
        List<String> list = new ArrayList<>(Arrays.asList(c.getResources().getStringArray(R.array.image_types)));
        return list.contains(extension);
    }

    /**
     * Same extension rule as isImageFile, checked against audio_types.
     */
    private static boolean isAudioFile(Context c, String path) {
        String extension = path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
        List<String> list = new ArrayList<>(Arrays.asList(c.getResources().getStringArray(R.array.audio_types)));
        return list.contains(extension);
    }

    /**
     * Same extension rule, checked against video_types.
     */
    private static boolean isVideoFile(Context c, String path) {
        String extension = path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
        List<String> list = new ArrayList<>(Arrays.asList(c.getResources().getStringArray(R.array.video_types)));
        return list.contains(extension);
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDownload((DownloadHolder) holder, position);
    }

    /**
     * Fills the row for the given position and installs both click listeners, which capture this
     * task object. Any exception thrown while binding is caught and dropped, so the row keeps
     * whatever was set before it. A null entry leaves the row untouched.
     */
    public void bindDownload(final DownloadHolder holder, final int position) {
        try {
            final DownloadTask download = downloads.get(position);
            if (download != null) {
                // Night colours are applied only when night mode is on; nothing here sets the day
                // colours.
                if (Prefs.isNightMode(holder.context)) {
                    holder.cardView.setBackgroundColor(holder.context.getResources().getColor(R.color.night_bg));
                    holder.fileNameView.setTextColor(holder.context.getResources().getColor(R.color.night_text));
                    holder.sizeView.setTextColor(holder.context.getResources().getColor(R.color.night_text));
                    holder.speedView.setTextColor(holder.context.getResources().getColor(R.color.night_text));
                    holder.statusView.setTextColor(holder.context.getResources().getColor(R.color.night_text));
                }
                // Base texts come from the task; the status switch below may then overwrite size
                // and speed.
                holder.fileNameView.setText(download.getFileName());
                holder.sizeView.setText(download.getSizeText());
                holder.speedView.setText(download.getSpeed());
                holder.progressBar.setProgress(download.getProgress());
                if (cancelMode)
                    holder.removeButton.setText("Cancel");
                else
                    holder.removeButton.setText("Clear");
                // Each case sets both action and status text. Case 1 also blanks size and speed,
                // because nothing has been fetched yet. Only case 7 leaves the action button disabled.
                holder.actionButton.setEnabled(true);
                // Status codes used here: 1 not started, 2 downloading, 3 paused, 4 complete, 5
                // waiting, 6 failed, 7 connecting. Any other value shows a toast and leaves the
                // action label as it was.
                switch (download.getStatus()) {
                    case 1:
                        holder.actionButton.setText(DownloadTask.downloadLabel);
                        holder.statusView.setText(DownloadTask.notDownloadedLabel);
                        holder.sizeView.setText("");
                        holder.speedView.setText("");
                        break;
                    case 2:
                        holder.actionButton.setText(DownloadTask.pauseLabel);
                        holder.statusView.setText(DownloadTask.downloadingLabel);
                        break;
                    case 3:
                        holder.actionButton.setText(DownloadTask.resumeLabel);
                        holder.statusView.setText(DownloadTask.pausedLabel);
                        // Paused rows show a fixed zero speed instead of the last reported one.
                        holder.speedView.setText("0/kbps");
                        break;
                    case 4:
                        holder.actionButton.setText(DownloadTask.openLabel);
                        holder.statusView.setText(DownloadTask.completeLabel);
                        holder.speedView.setText("");
                        break;
                    case 5:
                        holder.actionButton.setText(DownloadTask.waitingLabel);
                        holder.statusView.setText(DownloadTask.waitingStatusLabel);
                        break;
                    case 6:
                        holder.actionButton.setText(DownloadTask.tryAgainLabel);
                        holder.statusView.setText(DownloadTask.failedLabel);
                        break;
                    case 7:
                        holder.actionButton.setText(DownloadTask.pauseActionLabel);
                        holder.actionButton.setEnabled(false);
                        holder.statusView.setText(DownloadTask.connectingLabel);
                        break;
                    default:
                        Toast.makeText(holder.context, "Download Status Is Empty", Toast.LENGTH_SHORT).show();
                        break;
                }
                // Reads the status again at tap time, since it may have changed after binding.
                // Statuses 1, 3 and 6 move the task to 7 and hand it to DownloadService. The row's
                // status text is not rebound here; it changes on the next bind.
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Built against the static BrowMainAct.instance rather than the holder's
                        // context, so that reference must be set before any tap.
                        Intent serviceIntent = new Intent(BrowMainAct.instance, DownloadService.class);
                        switch (download.getStatus()) {
                            case 1:
                                holder.actionButton.setText(DownloadTask.downloadLabel);
                                download.setStatus(7);
                                serviceIntent.putExtra("DownloadInfo", download);
                                BrowMainAct.instance.startService(serviceIntent);
                                break;
                            case 3:
                                download.setStatus(7);
                                serviceIntent.putExtra("DownloadInfo", download);
                                BrowMainAct.instance.startService(serviceIntent);
                                break;
                            // Pausing only sets status 3 and interrupts matching threads; no
                            // intent is sent.
                            case 2:
                                download.setStatus(3);
                                // download threads are named after the download id
                                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                                    if (thread.getName().equals(String.valueOf(download.getId())))
                                        thread.interrupt();
                                }
                                break;
                            case 6:
                                download.setStatus(7);
                                serviceIntent.putExtra("DownloadInfo", download);
                                BrowMainAct.instance.startService(serviceIntent);
                                break;
                            // Opens the file at directory plus file name through a content URI
                            // with read permission granted. The MIME type is image, video or audio
                            // by extension, checked in that order; a file of any other type gets
                            // no intent.
                            case 4:
                                holder.actionButton.setText(DownloadTask.openLabel);
                                if (isImageFile(holder.context, download.getFileName())) {
                                    // getUriForFile throws IllegalArgumentException if this
                                    // authority has no matching provider or the file lies outside
                                    // its configured paths.
                                    Uri photoUri = FileProvider.getUriForFile(BrowMainAct.instance,
                                            "vault.alarmlock.MoviePlayerAct",
                                            new File(download.getDirectory(), download.getFileName()).getAbsoluteFile());
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setDataAndType(photoUri, "image/*");
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    BrowMainAct.instance.startActivity(intent);
                                } else if (isVideoFile(holder.context, download.getFileName())) {
                                    Uri photoUri = FileProvider.getUriForFile(BrowMainAct.instance,
                                            "vault.alarmlock.MoviePlayerAct",
                                            new File(download.getDirectory(), download.getFileName()).getAbsoluteFile());
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setDataAndType(photoUri, "video/*");
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    BrowMainAct.instance.startActivity(intent);

                                } else if (isAudioFile(holder.context, download.getFileName())) {
                                    Uri photoUri = FileProvider.getUriForFile(BrowMainAct.instance,
                                            "vault.alarmlock.MoviePlayerAct",
                                            new File(download.getDirectory(), download.getFileName()).getAbsoluteFile());
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setDataAndType(photoUri, "audio/*");
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    BrowMainAct.instance.startActivity(intent);
                                }

                                break;
                            // Waiting tasks ignore taps apart from resetting the label.
                            case 5:
                                holder.actionButton.setText(DownloadTask.waitingLabel);
                                break;
                            // An unknown status at tap time is turned into failed (6), so the next
                            // tap takes the retry path of case 6.
                            default:
                                download.setStatus(6);
                                holder.actionButton.setText(DownloadTask.tryAgainLabel);
                                holder.statusView.setText(DownloadTask.failedLabel);
                                holder.speedView.setText("");
                                Toast.makeText(holder.context, "Download Status Is Empty", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
                holder.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Status 8 appears in no bind case; it marks the shared task object as
                        // removed before the row is dropped.
                        download.setStatus(8);
                        for (Thread thread : Thread.getAllStackTraces().keySet()) {
                            if (thread.getName().equals(String.valueOf(download.getId()))) {
                                // The matching thread gets "CANCLE" appended before being
                                // interrupted, so, unlike after a pause, its name no longer equals
                                // the id. A later pause lookup by id will not find it.
                                thread.setName(thread.getName() + "CANCLE");
                                thread.interrupt();
                            }
                        }
                        if (cancelMode) {
                            // Uses the holder's adapter position read at tap time, not the
                            // position it was bound at.
                            DownsAct.downloadList.remove(holder.getAdapterPosition());
                            DownloadListFragment.activeInstance.downloadsAdapter.notifyItemRemoved(holder.getAdapterPosition());
                            // The notification id is the download id.
                            NotificationManagerCompat.from(holder.context).cancel(download.getId());
                        } else {
                            DownloadsFragment.activeInstance.downloads.remove(holder.getAdapterPosition());
                            DownloadsFragment.activeInstance.downloadsAdapter.notifyItemRemoved(holder.getAdapterPosition());
                        }
                        // The database record is deleted by id in both modes, after the list
                        // update.
                        DownloadDatabase.getInstance(holder.context).deleteDownload(download.getId());
                    }
                });
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Every row uses r_downloadlist regardless of viewType.
     */
    public DownloadHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.r_downloadlist, parent, false);
        return new DownloadHolder(view);
    }

    /**
     * Caches the row's views and the inflating context; bindDownload uses that context for
     * resources, night mode and toasts.
     */
    public class DownloadHolder extends RecyclerView.ViewHolder {
        TextView fileNameView;
        public TextView speedView;
        public Button removeButton;
        public TextView sizeView;
        public TextView statusView;
        public Button actionButton;
        public ProgressBar progressBar;
        public CardView cardView;
        Context context;

        public DownloadHolder(final View view) {
            super(view);
            fileNameView = (TextView) view.findViewById(R.id.TVFileName);
            speedView = (TextView) view.findViewById(R.id.TVSpeed);
            removeButton = (Button) view.findViewById(R.id.btnplay);
            sizeView = (TextView) view.findViewById(R.id.TVDownloadPerSize);
            statusView = (TextView) view.findViewById(R.id.TVStatus);
            actionButton = (Button) view.findViewById(R.id.BTNDownload);
            progressBar = (ProgressBar) view.findViewById(R.id.PBProgress);
            cardView = (CardView) view.findViewById(R.id.cardLayout);
            context = view.getContext();

        }

    }
}
