/*
 * Copies each chosen file into destDir on a background thread, with per-file progress and a
 * running count in a custom dialog that becomes a summary at the end. onPreExecute builds the
 * dialog and wires its button to set cancelRequested. doInBackground runs hideAll, which calls
 * hideFile for each path. hideFile streams the bytes, publishes percentages, deletes or keeps the
 * source, records the hidden name against the source folder and fills the path lists. showResult
 * reports the counts and hands them, with sourcePaths and destPaths, to the listener.
 */
package com.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.db.FileRecordStore;
import vault.alarmlock.AppUtils;
import vault.alarmlock.MainAct;
import vault.alarmlock.R;

public class HideFilesTask extends AsyncTask<Void, Integer, TaskResult> {
    private FileRecordStore records;
    /**
     * Set by the dialog button on the UI thread and polled by the copy loop on the worker thread,
     * hence volatile; the task stops after the chunk being written.
     */
    private volatile boolean cancelRequested = false;
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView countText;
    private Activity activity;
    private ArrayList<String> filePaths;
    private boolean keepOriginals;
    /**
     * Refreshed from the activity state in showProgress. Once true, count updates are skipped, and
     * showResult neither updates the dialog nor calls the listener.
     */
    private boolean activityGone = false;
    private String destDir;
    private TaskListener listener;
    /**
     * Last percentage shown. It is reset to -1 at the start of each file so that file's first 0
     * goes through.
     */
    private int lastProgress = -1;
    private int failCount = 0;
    private int successCount = 0;
    /**
     * Number of paths, set in onPreExecute. hideFile declares a local of the same name for the
     * byte count, which hides this field there.
     */
    private int total = 0;
    private int bufferSize = 4096;
    /**
     * Next number for the count text, incremented on the UI thread inside the posted runnable.
     */
    private int currentIndex = 1;
    /**
     * Sources still on disk after hiding, either kept on request or not deletable.
     */
    private ArrayList<String> sourcePaths = new ArrayList<>();
    /**
     * Paths actually written, one per success.
     */
    private ArrayList<String> destPaths = new ArrayList<>();

    public HideFilesTask(Activity activity, ArrayList<String> filePaths, boolean keepOriginals, String destDir, TaskListener listener) {
        this.activity = activity;
        this.filePaths = filePaths;
        this.keepOriginals = keepOriginals;
        this.destDir = destDir;
        this.listener = listener;
        records = FileRecordStore.getInstance(activity);
    }

    /**
     * Copies one file and returns SUCCESS, FAIL on an IOException, or CANCELLED when cancel was
     * pressed mid-copy. Each FAIL or CANCELLED adds to failCount, and each SUCCESS adds to
     * successCount.
     */
    private TaskResult hideFile(File sourceFile, File destFile) {
        InputStream is = null;
        OutputStream os = null;
        File targetFile = destFile;
        // pick a free name like "name(1).ext" when the destination already exists
        for (int i = 1; i <= 50; i++) {
            if (targetFile.exists()) {
                String name = destFile.getName();
                int index = name.lastIndexOf(".");
                // With no dot, or only a leading one, the counter goes at the end, so .nomedia
                // becomes .nomedia(1).
                if (index <= 0)
                    index = name.length();
                name = name.substring(0, index);
                // Built from the original name on each pass, so photo.jpg tries photo(1).jpg, then
                // photo(2).jpg, rather than photo(1)(2).jpg.
                String newName = name + "(" + i + ")" + destFile.getName().substring(index);
                targetFile = new File(destDir + "/" + newName);
                if (!targetFile.exists())
                    break;
            } else {
                break;
            }
        }
        // Looked up before the copy because the source may be deleted afterwards, and the type is
        // needed for the MediaStore removal.
        MediaType mediaType = AppUtils.getMediaType(activity, sourceFile.getName());
        try {
            is = new FileInputStream(sourceFile);
            os = new FileOutputStream(targetFile);
            byte[] buff = new byte[bufferSize];
            lastProgress = -1;
            long bytesRead = 0;
            // Byte count for the percentage, taken from the stream before reading. With 10000
            // available and 4096 read, 100 * 4096 / 10000 gives 40.
            int total = is.available();
            // Each file starts at 0, which showProgress accepts even after the previous file
            // reached 100, so the bar resets.
            publishProgress(0);

            for (int n; (n = is.read(buff)) != -1; ) {
                bytesRead += n;
                // A reported size of 0 skips the percentage, so the division never divides by
                // zero.
                if (total > 0)
                    publishProgress((int) (100 * bytesRead / total));
                os.write(buff, 0, n);
                // Checked after each chunk is written. The partial target is closed and deleted so
                // no truncated copy is left in destDir.
                if (cancelRequested) {
                    os.flush();
                    os.close();
                    is.close();
                    try {
                        targetFile.delete();
                    } catch (Exception ignored) {
                    }
                    break;
                }
            }
            if (cancelRequested) {
                failCount++;

                return TaskResult.CANCELLED;
            }
            // Both streams are closed before the source is deleted.
            os.flush();
            os.close();
            is.close();
            if (!AppUtils.skipSourceDelete) {
                // keepOriginals leaves the source in place and reports its path to the listener.
                // Otherwise the source is deleted, with FileUtils.deleteQuietly as the fallback.
                // MediaStore is told only when one of the deletes succeeded; a source neither
                // could delete (e.g. on the SD card) is reported too, for the caller to delete.
                if (keepOriginals) {
                    sourcePaths.add(sourceFile.getAbsolutePath());
                } else if (!sourceFile.delete()) {
                    if (FileUtils.deleteQuietly(sourceFile)) {
                        AppUtils.removeFromMediaStore(activity, sourceFile, mediaType);
                    } else {
                        sourcePaths.add(sourceFile.getAbsolutePath());
                    }
                } else {
                    AppUtils.removeFromMediaStore(activity, sourceFile, mediaType);
                }
            }
        } catch (IOException e) {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
            failCount++;
            return TaskResult.FAIL;
        }
        successCount++;
        // Stores the hidden name, including any (n) suffix, against the folder the source came
        // from.
        records.addRecord(targetFile.getName(), sourceFile.getParent());
        // keep the path of the file written, "(n)" suffix included
        destPaths.add(targetFile.getPath());
        if (listener != null) {
            // Called on the worker thread, not the UI thread.
            listener.onFileProcessed(targetFile.getPath());
        }
        return TaskResult.SUCCESS;
    }


    /**
     * Processes paths in order. A FAIL only counts and the loop goes on, while a CANCELLED
     * dismisses the dialog and ends the task at once, leaving later paths untouched.
     */
    protected TaskResult hideAll(Void... par) {
        for (String path : filePaths) {
            String name = new File(path).getName();
            File sourceFile = new File(path);
            File dest = new File(destDir + "/" + name);

            if (!activityGone) {
                // Posted before each copy, so the first file shows 1/total, matching what
                // onPreExecute already set.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        countText.setText(currentIndex + "/" + total);
                        currentIndex++;
                    }
                });
            }

            TaskResult result = hideFile(sourceFile, dest);

            if (result == TaskResult.CANCELLED) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                return TaskResult.CANCELLED;
            }
        }
        return TaskResult.SUCCESS;
    }

    protected void showResult(TaskResult result) {
        super.onPostExecute(result);
        try {
            if (!activityGone) {
                // For a finished run the dialog stays open as a summary, and the listener is
                // called only when its button, now OK, is tapped. A cancelled run closes the
                // dialog and calls the listener right away.
                if (result != TaskResult.CANCELLED) {
                    ((TextView) progressDialog.findViewById(R.id.btn_cancel)).setText("OK");
                    progressDialog.findViewById(R.id.process_layout).setVisibility(View.GONE);
                    progressDialog.findViewById(R.id.tv_finish).setVisibility(View.VISIBLE);
                    ((TextView) progressDialog.findViewById(R.id.tvTitle)).setText("Task Complete");
                    ((TextView) progressDialog.findViewById(R.id.tvTitle)).setTypeface(AppUtils.typefaceBold);
                    ((TextView) progressDialog.findViewById(R.id.tvTitle)).setTextSize(18);

                    if (MainAct.activityContext != null)
                        MainAct.activityContext.updateEmptyState();

                    // For example, 3 successes and 1 failure give the three-files line, then a
                    // newline and "1 File failed to hide". With no successes only the failure
                    // count is shown.
                    String subtitle;
                    if (successCount == 0) {
                        subtitle = failCount
                                + " " + (failCount > 1 ? "File" + "s" : "File")
                                + " failed to hide";
                    } else {
                        subtitle = (successCount > 1
                                ? successCount + " Files were moved to Clock Vault."
                                : "One " + "File" + " was moved to Clock Vault")
                                + (failCount > 0 ? "\n" + failCount
                                + " " + (failCount > 1 ? "File" + "s" : "File")
                                + " failed to hide" : "");
                    }
                    ((TextView) progressDialog.findViewById(R.id.tv_finish)).setText(subtitle);
                    progressDialog.findViewById(R.id.btn_cancel).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                        listener.onTaskFinished(result, successCount, failCount, sourcePaths, destPaths);
                                    }
                                }
                            }
                    );
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    listener.onTaskFinished(result, successCount, failCount, sourcePaths, destPaths);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Called on the UI thread for each publishProgress. It rechecks whether the activity still
     * exists (isDestroyed from API 17, isFinishing before). The bar only moves forward, so
     * repeated or lower values are dropped, except the 0 that each file starts with.
     */
    protected void showProgress(Integer... progress) {
        activityGone = Build.VERSION.SDK_INT >= 17 ? activity.isDestroyed() : activity.isFinishing();
        int p = progress[0];
        if ((p - lastProgress > 0 || p == 0) && !activityGone) {
            try {
                progressBar.setProgress(p);
                percentText.setText(p + "%");
                lastProgress = p;
            } catch (Exception e) {
            }
        }
        super.onProgressUpdate(progress);
    }


    @Override
    protected TaskResult doInBackground(Void... par) {
        return hideAll(par);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        showResult(result);
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onTaskStarted();
        }
        // The dialog and its views are created on the UI thread before doInBackground starts, so
        // the view fields are set before any progress or count update arrives.
        progressDialog = new ProgressDialog(activity, R.style.CustomDialogTheme);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.d_progress, null);
        ((TextView) dialogView.findViewById(R.id.btn_cancel)).setTypeface(AppUtils.typefaceBold);
        ((TextView) dialogView.findViewById(R.id.textView2)).setTypeface(AppUtils.typefaceRegular);
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TextView) v.findViewById(R.id.btn_cancel)).setText("Please Wait...");
                        // Only sets the flag. The dialog stays up until the copy loop sees it and
                        // the task ends.
                        cancelRequested = true;
                    }
                }
        );
        // show() comes before setContentView because ProgressDialog installs its own layout when
        // first shown; the custom view set afterwards replaces it.
        progressDialog.show();
        progressDialog.setContentView(dialogView);
        // Back presses and outside taps cannot close it, so only the button paths end the dialog.
        progressDialog.setCancelable(false);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar1);
        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
        percentText = (TextView) dialogView.findViewById(R.id.tvProgress);
        countText = (TextView) dialogView.findViewById(R.id.tvCount);
        // total must be set before the first posted count runnable reads it.
        total = filePaths.size();
        countText.setText("1/" + total);
        textView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.text_alpha_in));
        super.onPreExecute();

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        showProgress(progress);
    }


}
