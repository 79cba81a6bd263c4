/*
 * Runs deletions off the UI thread. doInBackground resolves each path to a DocumentFile under the
 * granted tree through AppUtils.findDocumentFile and deletes it. onPostExecute then reports on the
 * UI thread whether all of them went.
 */
package com.saf.task;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;

import vault.alarmlock.AppUtils;

/**
 * Deletes files on the SD card through its document-tree grant: each path is found in the tree
 * by its folders below the card's root (pref "extSdCardPath", stored with the grant).
 */
public class DeleteDocumentsTask extends AsyncTask<Void, Void, Boolean> {
    private Activity activity;
    private ArrayList<String> paths;
    private Uri treeUri;
    private DeletionListener listener;

    public interface DeletionListener {
        /** On the UI thread; true when every file was deleted. */
        void onDeletionFinished(boolean allDeleted);
    }

    public DeleteDocumentsTask(Activity activity, ArrayList<String> paths, Uri treeUri, DeletionListener listener) {
        this.activity = activity;
        this.paths = paths;
        this.treeUri = treeUri;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean allDeleted = true;
        // Loops over a copy, so changes the caller makes to its list meanwhile cannot disturb the
        // iteration.
        for (String path : new ArrayList<>(paths)) {
            DocumentFile document = AppUtils.findDocumentFile(activity, new File(path), treeUri);
            // A path that does not resolve counts as a failure, just like a refused delete. The
            // loop goes on, so one failure does not stop the rest, and an empty list reports true.
            if (document == null || !document.delete()) {
                allDeleted = false;
            }
        }
        return allDeleted;
    }

    @Override
    protected void onPostExecute(Boolean allDeleted) {
        // With no listener the result is simply dropped.
        if (listener != null) {
            listener.onDeletionFinished(allDeleted);
        }
    }
}
