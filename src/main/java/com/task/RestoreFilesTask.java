/*
 * Moves hidden files, or whole hidden folders, back to a public folder on a background thread,
 * using the same progress dialog and cancel flag as the hide task. onPreExecute sets up the dialog
 * and the count total. doInBackground runs restoreAll, which sends single files to restoreFile and
 * folders to restoreDirectory, which recurses and calls restoreFile per file. restoreFile works
 * out the destination, moves or copies the bytes, deletes the source, drops its record and adds
 * the new file to MediaStore. showResult shows the tallies, passes them with failedPaths to the
 * listener and clears AppUtils.restoreRunning.
 */
package com.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.db.FileRecordStore;
import vault.alarmlock.AppUtils;
import vault.alarmlock.R;

/**
 * Moves files back out to AppUtils.restorePath. It tries a rename first and falls back to a stream
 * copy. Directories in the list are walked recursively.
 */
public class RestoreFilesTask extends AsyncTask<Void, Integer, TaskResult> {
    private volatile boolean cancelRequested = false;
    private FileRecordStore records;
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView countText;
    private Activity activity;
    private ArrayList<String> filePaths;
    private boolean activityGone = false;
    private int lastProgress = -1;
    private int failCount = 0;
    private int successCount = 0;
    /**
     * Count shown after the slash. It is the number of entries in the first path when that path is
     * a folder, otherwise the number of paths; set in onPreExecute.
     */
    private int total = 0;
    private int bufferSize = 4096;
    /**
     * When set, a copy writes through the ContentResolver to the URI of the DocumentFile that
     * AppUtils returns for the destination, instead of using a FileOutputStream.
     */
    private boolean useContentResolver;
    private boolean keepStructure;
    private boolean flatten;
    /**
     * Prefix of each hidden path that is replaced by AppUtils.restorePath.
     */
    private String sourceRoot;
    private String subPath;
    /**
     * Counts every file passed to restoreFile, including files inside folders and ones that fail,
     * and feeds the count text.
     */
    private int processedCount = 0;
    private TaskListener listener;
    /**
     * Top-level file paths whose restore returned FAIL. They are passed to the listener in its
     * last list argument.
     */
    private ArrayList<String> failedPaths = new ArrayList<>();

    public RestoreFilesTask(Activity act, ArrayList<String> paths, boolean useContentResolver, TaskListener listener, String sourceRoot, String subPath, boolean keepStructure, boolean flatten) {
        activity = act;
        filePaths = paths;
        this.useContentResolver = useContentResolver;
        this.listener = listener;
        this.sourceRoot = sourceRoot;
        this.subPath = subPath;
        this.keepStructure = keepStructure;
        this.flatten = flatten;
        records = FileRecordStore.getInstance(act);
    }

    /**
     * The destination is built by text replacement on the absolute path. Take f = sourceRoot +
     * "/a/b.jpg" with subPath "a". keepStructure gives restorePath + "/a/b.jpg", and otherwise the
     * result is restorePath + "/b.jpg". flatten puts every file directly under restorePath + "/" + name,
     * whatever subPath is.
     */
    private TaskResult restoreFile(File f) {
        String destPath = f.getAbsolutePath();
        // Counted before any work, so a failing or cancelled file still moves the count on.
        processedCount++;
        if (!flatten) {
            if (keepStructure) {
                if (subPath.equals("")) {
                    // With no subPath, both structure modes map sourceRoot/x/y.jpg to
                    // restorePath/x/y.jpg, keeping every folder below the root.
                    destPath = destPath.replace(sourceRoot, AppUtils.restorePath);
                } else {
                    destPath = destPath.replace(sourceRoot + "/" + subPath, AppUtils.restorePath + "/" + subPath);
                }
            } else {
                if (subPath.equals("")) {
                    destPath = destPath.replace(sourceRoot, AppUtils.restorePath);
                } else {
                    destPath = destPath.replace(sourceRoot + "/" + subPath, AppUtils.restorePath);
                }
            }
        } else {
            if (subPath.equals("")) {
                // Both branches give restorePath + "/" + name, since replacing the whole of
                // sourceRoot yields restorePath itself.
                destPath = sourceRoot.replace(sourceRoot, AppUtils.restorePath) + "/" + f.getName();
            } else {
                destPath = sourceRoot.replace(sourceRoot, AppUtils.restorePath) + "/" + f.getName();
            }
        }
        // Without a restorePath, the file is sent to the external storage root under its own name.
        if (AppUtils.restorePath == null) {
            destPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + f.getName();
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                countText.setText(processedCount + "/" + total);
            }
        });
        File dest = new File(destPath);
        // Parent folders are created first so that both the rename and the stream copy have a
        // folder to write into.
        if (!dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        // renameTo moves the file without copying when source and destination are on the same file
        // system. When it returns false, the bytes are copied here and the source is removed
        // below.
        if (!f.renameTo(dest)) {
            OutputStream os = null;
            InputStream is = null;
            try {
                if (useContentResolver) {
                    os = activity.getContentResolver().openOutputStream(AppUtils.getDocumentFile(dest, false, activity).getUri());
                } else {
                    os = new FileOutputStream(dest);
                }
                is = new FileInputStream(f);
                byte[] buff = new byte[bufferSize];
                lastProgress = -1;
                long bytesRead = 0;
                // Local byte count for the percentage, hiding the total field inside this block. A
                // size of 0 skips progress.
                int total = is.available();
                publishProgress(0);
                for (int n; (n = is.read(buff)) != -1; ) {
                    bytesRead += n;
                    if (total > 0)
                        publishProgress((int) (100 * bytesRead / total));
                    os.write(buff, 0, n);
                    // On cancel the partly written destination is deleted. The source stays hidden
                    // with its record kept, because the method returns before the delete and
                    // removeRecord below.
                    if (cancelRequested) {
                        try {
                            os.flush();
                            os.close();
                            is.close();
                            dest.delete();
                        } catch (Exception ignored) {
                            continue;
                        }
                        break;
                    }
                }
                if (cancelRequested) {
                    failCount++;

                    return TaskResult.CANCELLED;
                }
                os.flush();
                os.close();
                is.close();
            } catch (Exception e) {
                IOUtils.closeQuietly(is);
                IOUtils.closeQuietly(os);
                failCount++;
                return TaskResult.FAIL;
            }
        }
        // Reached after either a successful rename, where the source is already gone and both
        // deletes have nothing to remove, or a finished copy.
        if (!f.delete()) {
            FileUtils.deleteQuietly(f);
        }
        // Keyed by the hidden file's name, the same name the hide task passes to addRecord.
        records.removeRecord(f.getName());
        // The type is taken from the name so the new public file can be added to MediaStore.
        MediaType mediaType = AppUtils.getMediaType(activity, f.getName());
        AppUtils.addToMediaStore(activity, dest, mediaType);
        successCount++;
        if (listener != null) {
            listener.onFileProcessed(dest.getPath());
        }
        return TaskResult.SUCCESS;
    }


    /**
     * Recurses into subfolders. A CANCELLED from any file, at this level or below, returns early.
     */
    private TaskResult restoreDirectory(File dir) {
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                if (restoreDirectory(file) == TaskResult.CANCELLED) {
                    return TaskResult.CANCELLED;
                }
            } else {
                if (restoreFile(file) == TaskResult.CANCELLED) {
                    return TaskResult.CANCELLED;
                }
            }
        }
        return TaskResult.SUCCESS;
    }

    /**
     * Handles each path in turn. A single file's FAIL is noted in failedPaths and the loop
     * continues, a CANCELLED ends the task, and a folder is restored whole when total is above
     * zero.
     */
    protected TaskResult restoreAll(Void... par) {
        TaskResult result;
        for (String path : filePaths) {
            File file = new File(path);
            if (!file.isDirectory()) {
                result = restoreFile(file);
                if (result == TaskResult.FAIL) {
                    failedPaths.add(file.getPath());
                } else if (result == TaskResult.CANCELLED) {
                    return TaskResult.CANCELLED;
                }
                continue;
            }
            // Inside this loop total is 0 only when the first path is a folder with no entries.
            if (total > 0) {
                if (!activityGone) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Shows 1/total before the folder's files update the count through
                            // processedCount.
                            countText.setText("1/" + total);
                        }
                    });
                }
                result = restoreDirectory(file);
                if (result == TaskResult.CANCELLED) {
                    return TaskResult.CANCELLED;
                } else {
                    if (result == TaskResult.FAIL) {
                        failedPaths.add(file.getPath());
                        continue;
                    } else {
                        // File.delete removes a folder only when it is empty, so a folder with
                        // anything left in it stays in place.
                        file.delete();
                    }
                }
            } else {
                // An empty folder is removed and the task stops with FAIL, skipping any later
                // paths.
                if (file.listFiles().length <= 0) {
                    file.delete();
                }
                return TaskResult.FAIL;
            }
        }
        return TaskResult.SUCCESS;
    }

    protected void showResult(TaskResult result) {
        super.onPostExecute(result);
        try {
            if (!activityGone) {
                if (result != TaskResult.CANCELLED) {
                    ((TextView) progressDialog.findViewById(R.id.btn_cancel)).setTypeface(AppUtils.typefaceBold);
                    ((TextView) progressDialog.findViewById(R.id.btn_cancel)).setText("OK");
                    progressDialog.findViewById(R.id.process_layout).setVisibility(View.GONE);
                    progressDialog.findViewById(R.id.tv_finish).setVisibility(View.VISIBLE);
                    ((TextView) progressDialog.findViewById(R.id.tvTitle)).setText("Task Complete");
                    ((TextView) progressDialog.findViewById(R.id.tvTitle)).setTypeface(AppUtils.typefaceBold);
                    ((TextView) progressDialog.findViewById(R.id.tvTitle)).setTextSize(18);
                    // The text is built from both counts: 2 failures and 5 successes give "2 Files
                    // failed to restore," followed directly by the five-files line. With total at
                    // 0 it says no files remain.
                    if (total > 0) {
                        if (failCount > 0)
                            ((TextView) progressDialog.findViewById(R.id.tv_finish)).setText(failCount + " Files failed to restore,");
                        if (successCount > 0)
                            ((TextView) progressDialog.findViewById(R.id.tv_finish)).setText(((TextView) progressDialog.findViewById(R.id.tv_finish)).getText().toString() + successCount + " Files were restored to public gallery.");
                    } else {
                        ((TextView) progressDialog.findViewById(R.id.tv_finish)).setText("No files remaining to restore.");
                    }
                    progressDialog.findViewById(R.id.btn_cancel).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                        // The listener gets null for the source list and
                                        // failedPaths as its last argument.
                                        listener.onTaskFinished(result, successCount, failCount, null, failedPaths);
                                    }
                                }
                            }
                    );
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    listener.onTaskFinished(result, successCount, failCount, null, failedPaths);
                }
                // Inside the activityGone check, so it is reset only while the activity still
                // exists.
                AppUtils.restoreRunning = false;
            }
        } catch (Exception e) {
        }
    }


    protected void showProgress(Integer... progress) {
        // Refreshes activityGone from the activity state. The bar only moves forward, except for
        // the 0 each copied file starts with.
        activityGone = Build.VERSION.SDK_INT >= 17 ? activity.isDestroyed() : activity.isFinishing();
        int p = progress[0];
        if ((p - lastProgress > 0 || p == 0) && !activityGone) {
            progressBar.setProgress(p);
            percentText.setText(p + "%");
            lastProgress = p;
        }
        super.onProgressUpdate(progress);
    }

    @Override
    protected TaskResult doInBackground(Void... par) {
        return restoreAll(par);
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
        progressDialog = new ProgressDialog(activity, R.style.CustomDialogTheme);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.d_progress, null);
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TextView) v.findViewById(R.id.btn_cancel)).setText("Please Wait...");
                        cancelRequested = true;
                    }
                }
        );
        // Shown before setContentView so the custom view replaces the layout ProgressDialog
        // installs on show.
        progressDialog.show();
        // Only the first path decides the total: for a folder, its direct entries including
        // subfolders are counted; otherwise the number of paths is used. An empty list leaves
        // total at 0.
        if (filePaths.size() > 0) {
            if (new File(filePaths.get(0)).isDirectory()) {
                total = new File(filePaths.get(0)).list().length;
            } else {
                total = filePaths.size();
            }
        }
        progressDialog.setContentView(dialogView);
        progressDialog.setCancelable(false);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar1);
        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        // The shared progress layout is retitled here for restoring.
        tvTitle.setText("Please wait..\nUnhiding file(s)");
        tvTitle.setTypeface(AppUtils.typefaceBold);
        textView.setTypeface(AppUtils.typefaceRegular);
        ((TextView) progressDialog.findViewById(R.id.btn_cancel)).setTypeface(AppUtils.typefaceBold);
        countText = (TextView) dialogView.findViewById(R.id.tvCount);
        percentText = (TextView) dialogView.findViewById(R.id.tvProgress);
        textView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.text_alpha_in));
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        showProgress(progress);
    }
}
