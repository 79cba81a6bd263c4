/*
 * Hosts two fragments and owns the static downloadList that the running-downloads fragment shows.
 * onCreate refills that list from DownloadDatabase.getDownloads(true). It then registers
 * DownloadReceiver and a NOTIFY_ACTION receiver that removes a cancelled download by id; onDestroy
 * unregisters both. DownloadFileTask adds downloads from elsewhere, using BrowMainAct.instance as
 * its context, and notifies the list fragment only when one is active.
 */
package ellanex.surfer.Acts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import ellanex.surfer.browser.DownloadListFragment;
import ellanex.surfer.browser.DownloadsFragment;
import ellanex.surfer.model.DownloadTask;
import ellanex.surfer.prefs.DownloadDatabase;
import ellanex.surfer.service.DownloadReceiver;
import ellanex.surfer.service.DownloadService;

import vault.alarmlock.R;

/**
 * The downloads screen: the running downloads above (DownloadListFragment) and the finished ones
 * below (DownloadsFragment).
 */
public class DownsAct extends AppCompatActivity {
    /**
     * The running downloads shown in DownloadListFragment. DownloadReceiver updates its rows and
     * drops the finished ones.
     */
    public static ArrayList<DownloadTask> downloadList = new ArrayList<>();

    /**
     * A download cancelled from its notification leaves the running list.
     */
    BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id falls back to -1 when the extra is absent. If no task matches, nothing is
            // removed.
            int id = intent.getIntExtra("Download_Id", -1);
            for (int i = 0; i < downloadList.size(); i++) {
                if (downloadList.get(i).getId() == id) {
                    // The removal and the notification use the same index. The break ends the loop
                    // right after the removal, so indices never shift under it and only the first
                    // match goes.
                    downloadList.remove(i);
                    // With no active fragment the list still changes; the rows are rebuilt from it
                    // when the fragment shows.
                    if (DownloadListFragment.activeInstance != null)
                        DownloadListFragment.activeInstance.downloadsAdapter.notifyItemRemoved(i);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_downloads);
        // The static list outlives the activity, so without the clear each reopening would add the
        // stored downloads again.
        downloadList.clear();
        downloadList.addAll(DownloadDatabase.getInstance(this).getDownloads(true));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.FLRunning, new DownloadListFragment())
                .replace(R.id.FLFinished, new DownloadsFragment())
                .commit();
        // Paired with the unregister calls in onDestroy.
        DownloadReceiver.register(this);
        registerReceiver(cancelReceiver, new IntentFilter("NOTIFY_ACTION"));
    }

    @Override
    protected void onDestroy() {
        DownloadReceiver.unregister(this);
        unregisterReceiver(cancelReceiver);
        super.onDestroy();
    }

    /**
     * execute(url, directory): reads the file's size, stores a new connecting download and hands
     * it to DownloadService.
     */
    public static class DownloadFileTask extends AsyncTask<String, Void, DownloadTask> {

        @Override
        protected DownloadTask doInBackground(String... params) {
            // params[0] is the URL and params[1] the target directory.
            String url = params[0];
            long size = 0;
            try {
                // Only the headers are read, to learn the size; getHeaderField is what makes the
                // request. A missing Content-Length or any exception leaves size at 0, and the
                // task is still created.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(3000);
                String length = connection.getHeaderField("Content-Length");
                if (length != null)
                    size = Long.parseLong(length);
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            DownloadTask task = new DownloadTask();
            // Masking with 0x7fffffff keeps the id non-negative whatever the time value.
            task.setId((int) (System.currentTimeMillis() & 0x7fffffff));
            task.setUrl(url);
            task.setFileName(new File(url).getName().replace("%20", " "));
            task.setDirectory(params[1]);
            task.setSize(size);
            // The size is shown in units of 1048576 bytes with two decimals. For example, 5242880
            // gives "0.00M/5.00M", and an unknown size gives "0.00M/0.00M".
            task.setSizeText("0.00M/" + decimalFormat.format((float) size / 1048576) + "M");
            task.setSpeed("");
            task.setStatus(7);
            task.setProgress(0);
            // Stored before DownloadService receives the task.
            DownloadDatabase.getInstance(BrowMainAct.instance).update(task);
            return task;
        }

        @Override
        protected void onPostExecute(DownloadTask task) {
            // onPostExecute runs on the UI thread, so the shared list and the adapter change on
            // the same thread as the cancel receiver.
            downloadList.add(task);
            if (DownloadListFragment.activeInstance != null)
                DownloadListFragment.activeInstance.downloadsAdapter.notifyItemInserted(downloadList.size() - 1);
            Intent intent = new Intent(BrowMainAct.instance, DownloadService.class);
            intent.putExtra("DownloadInfo", task);
            BrowMainAct.instance.startService(intent);
        }
    }
}
