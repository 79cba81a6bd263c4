/*
 * Runs downloads in a foreground service. Each start command posts the shared foreground
 * notification, starts one DownloadThread for the DownloadTask in the intent, names that thread
 * after the task id and returns START_STICKY. The thread streams the URL into the target file,
 * resuming with a Range header when the file already exists. It reports each state change three
 * ways: a per-task notification keyed by the task id, a local broadcast that DownloadReceiver
 * turns into list updates, and a row update in DownloadDatabase. Cancelling finds the thread by
 * its id name, appends CANCLE and interrupts it, so the thread can tell a cancel from a pause. A
 * repeating timer stops the service once the database reports no active downloads.
 */
package ellanex.surfer.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixranix.StopForegroundReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import ellanex.surfer.Acts.DownsAct;
import ellanex.surfer.model.DownloadTask;
import ellanex.surfer.prefs.DownloadDatabase;

import vault.alarmlock.R;

public class DownloadService extends Service {
    /**
     * One ongoing notification under a fixed id stands for all running downloads.
     */
    Notification foregroundNotification;
    /**
     * Handles the system-wide STOP_ACTION broadcasts sent by each download notification's Cancel
     * button. The extra carries the task id, and the default -20 marks an intent without one.
     * Foreground state is dropped even when there is no id, and errors from cancelling are
     * ignored.
     */
    public BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("STOP_ACTION")) {
                Log.e("rftgh", "------- STOP_ACTION*");
                stopForeground(true);
                try {
                    int id = intent.getIntExtra("Download_Id", -20);
                    if (id != -20) cancelDownload(id);
                } catch (Exception e) {
                }
            }

        }
    };
    /**
     * Set on every start command to the running service.
     */
    public static DownloadService instance;

    public void stopForegroundService() {
        stopForeground(true);
    }

    /**
     * Every live thread named with the id is renamed and interrupted. Its read loop then ends with
     * the interrupted IOException and, seeing CANCLE in the name, deletes the partial file instead
     * of saving a paused state. The database row and the task's notification are removed
     * afterwards, and a NOTIFY_ACTION broadcast with the id goes out system-wide rather than
     * through the local manager.
     */
    public void cancelDownload(int id) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(String.valueOf(id))) {
                thread.setName(thread.getName() + "CANCLE");
                thread.interrupt();
            }
        }
        DownloadDatabase.getInstance(getApplicationContext()).deleteDownload(id);
        NotificationManagerCompat.from(this.getApplicationContext()).cancel(id);
        Intent notifyIntent = new Intent("NOTIFY_ACTION");
        notifyIntent.putExtra("Download_Id", id);
        sendBroadcast(notifyIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(stopReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;

        // The foreground notification's Cancel action broadcasts stop_Foreground to
        // StopForegroundReceiver, which is separate from the per-download STOP_ACTION buttons.
        Intent stopIntent = new Intent(getApplicationContext(), StopForegroundReceiver.class);
        stopIntent.setAction("stop_Foreground");
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, stopIntent, 0);

        foregroundNotification = new NotificationCompat.Builder(getApplicationContext())
                .setTicker("Download Task Running").setContentTitle("Browser").setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentText("Download Task Running").setSmallIcon(R.drawable.notification_circle)
                .setOngoing(true).addAction(new android.support.v4.app.NotificationCompat.Action(R.drawable.downloads_cancel, "Cancel", contentIntent)).build();

        startForeground(1001, foregroundNotification);

        // Stop the service once no download is active any more
        final Timer idleTimer = new Timer();
        // Checks every 2 seconds after a first wait of 2 seconds; the timer cancels itself before
        // stopping the service. Database errors are ignored, so the checks go on. Each start
        // command starts its own timer.
        idleTimer.schedule(new TimerTask() {
            public void run() {
                try {
                    if (DownloadDatabase.getInstance(getApplicationContext()).getActiveDownloads(true).size() == 0) {
                        idleTimer.cancel();
                        stopSelf();
                    }
                } catch (Exception e) {
                }
            }
        }, 2000, 2000);

        // A null intent from a sticky restart, or one without the extra, throws
        // NullPointerException here and starts no thread.
        try {
            DownloadTask info = (DownloadTask) intent.getSerializableExtra("DownloadInfo");
            Thread thread = new DownloadThread(getApplicationContext(), info);
            // The id as thread name is what cancelDownload searches for.
            thread.setName(String.valueOf(info.getId()));
            thread.start();
        } catch (NullPointerException ex) {
        }


        IntentFilter filter = new IntentFilter("STOP_ACTION");
        registerReceiver(stopReceiver, filter);
        return Service.START_STICKY;
    }

    /**
     * Downloads one task on its own thread. info is the model object whose fields are set before
     * each broadcast and database write. builder holds the task's notification and is created by
     * showStartNotification, which must run before any other notification method.
     */
    class DownloadThread extends Thread {

        private final DecimalFormat decimalFormat = new DecimalFormat("0.00");
        public NotificationManagerCompat notificationManager;
        NotificationCompat.Builder builder;
        Context context;
        private DownloadTask info;
        private LocalBroadcastManager broadcaster;

        DownloadThread(Context context, DownloadTask info) {
            this.info = info;
            this.context = context;
            broadcaster = LocalBroadcastManager.getInstance(context);
            notificationManager = NotificationManagerCompat.from(context);
        }

        /**
         * Formats bytes as megabytes with two decimals; e.g. 5242880 of 10485760 bytes gives
         * 5.00M/10.00M.
         */
        private String formatSize(long downloaded, long size) {
            return decimalFormat.format((float) downloaded / 1048576) + "M/" +
                    decimalFormat.format((float) size / 1048576) + "M";
        }

        /**
         * Sets status 7, posts an indeterminate progress notification that opens DownsAct, then
         * broadcasts and saves that state. The Cancel action is added after the first post, so it
         * first appears with the next notify. Its request code is the task id, so each download
         * gets its own PendingIntent, and FLAG_ONE_SHOT lets it fire once.
         */
        private void showStartNotification() {
            info.setStatus(7);

            Intent intent = new Intent(getApplicationContext(), DownsAct.class);
            PendingIntent contentIntent = PendingIntent.getActivity(DownloadService.this.getApplicationContext(), 0, intent, 0);


            builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(info.getFileName())
                    .setSmallIcon(R.drawable.image_download)
                    .setProgress(100, 0, true)
                    .setContentText("Connecting")
                    .setContentIntent(contentIntent)
                    .setSubText("0.00/0 MB")
                    .setTicker("Start download " + info.getFileName());

            notifyBuilder();

            broadcastInfo(info);
            saveInfo(info);

            Intent cancelIntent = new Intent();
            cancelIntent.putExtra("Download_Id", info.getId());
            cancelIntent.setAction("STOP_ACTION");
            PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(DownloadService.this.getApplicationContext(), info.getId(), cancelIntent, PendingIntent.FLAG_ONE_SHOT);

            builder.addAction(R.drawable.ic_close_black_24dp, "Cancel", cancelPendingIntent);

        }

        /**
         * Records status 3 with the last known progress and size text; it runs after an interrupt
         * and reuses the builder made at start.
         */
        private void showPausedNotification(int progress, String text) {
            info.setStatus(3);
            info.setProgress(progress);
            info.setSizeText(text);
            builder.setProgress(100, progress, false);
            builder.setContentText(DownloadTask.pausedLabel + "    " + progress + "%");
            builder.setSubText(text);
            notifyBuilder();
            broadcastInfo(info);
            saveInfo(info);
        }

        /**
         * Sets status 2; the read loop calls it at most once per window of more than a second.
         */
        private void updateProgressWithSpeed(int progress, String length, String speed) {
            info.setSizeText(length);
            info.setSpeed(speed);
            info.setProgress(progress);
            info.setStatus(2);
            builder.setProgress(100, progress, false);
            builder.setContentText(DownloadTask.downloadingLabel + "    " + progress + "%    " + speed);
            builder.setSubText(length);
            builder.setTicker("");
            notifyBuilder();

            broadcastInfo(info);
            saveInfo(info);
        }


        /**
         * Sets status 4 with full progress. Clearing the builder's actions removes the Cancel
         * button, and setProgress(0, 0, false) removes the bar.
         */
        private void showCompleteNotification() {

            info.setSpeed("");
            info.setSizeText("");
            info.setStatus(4);
            info.setProgress(100);

            builder.setContentText("Download Complete");
            builder.mActions.clear();
            builder.setProgress(0, 0, false);
            builder.setSmallIcon(R.drawable.downloads_tick);
            builder.setTicker(info.getFileName() + " download Complete");
            builder.setSubText("");

            notifyBuilder();

            broadcastInfo(info);
            saveInfo(info);

        }

        /**
         * Writes the whole task row, so every state change persists.
         */
        private void saveInfo(DownloadTask info) {
            DownloadDatabase.getInstance(DownloadService.this.getApplicationContext()).update(info);
        }

        /**
         * Builds a fresh notification without the Cancel action and broadcasts status 6 so the
         * list marks the row failed. After saving, it deletes the task's row from the database.
         */
        private void showFailedNotification() {
            info.setStatus(6);

            Intent intent = new Intent(getApplicationContext(), DownsAct.class);
            PendingIntent contentIntent = PendingIntent.getActivity(DownloadService.this.getApplicationContext(), 0, intent, 0);

            builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(info.getFileName())
                    .setSmallIcon(R.drawable.image_download)
                    .setProgress(0, 0, false)
                    .setContentText(DownloadTask.failedLabel)
                    .setContentIntent(contentIntent)
                    .setTicker("Fail download " + info.getFileName());

            notifyBuilder();

            broadcastInfo(info);
            saveInfo(info);

            DownloadDatabase.getInstance(DownloadService.this.getApplicationContext()).deleteDownload(info.getId());

        }

        /**
         * Posting under the task id replaces that task's previous notification; it is the same id
         * cancelDownload cancels.
         */
        private void notifyBuilder() {
            notificationManager.notify(info.getId(), builder.build());
        }

        /**
         * Every state uses the downloading label as action, matching the only action
         * DownloadReceiver registers; the receiver reads the state from the task's status.
         */
        public void broadcastInfo(DownloadTask info) {
            Intent intent = new Intent();
            intent.setAction(DownloadTask.downloadingLabel);
            intent.putExtra("object of info", info);
            broadcaster.sendBroadcast(intent);
        }

        @Override
        public void run() {

            showStartNotification();
            Log.e("progress", "connecting");
            info.setStatus(7);
            broadcastInfo(info);

            // startTime marks the start of the current timing window, and kbpsCurrentlyDownloaded
            // the file length at that start.
            long startTime = 0;
            long kbpsCurrentlyDownloaded = 0;

            long progress = 0;
            String sizeText = "";
            HttpURLConnection connection = null;
            File file = null;
            try {
                URL url = new URL(info.getUrl());
                connection = (HttpURLConnection) url.openConnection();
                // Only the connect step is limited to 3 seconds; a timeout surfaces as an
                // IOException handled below.
                connection.setConnectTimeout(3000);
                connection.setRequestMethod("GET");
                file = new File(info.getDirectory(), info.getFileName());
                // An existing file is treated as an earlier partial run, and the request asks for
                // the bytes after its length; e.g. a 4096-byte file sends Range: bytes=4096-.
                if (file.exists()) {
                    long downloadedLength = file.length();
                    connection.setRequestProperty("Range", "bytes=" + downloadedLength + "-");
                }
                // A server that ignores the range sends the whole file (200), which starts it anew.
                OutputStream os = new FileOutputStream(file, file.exists() && connection.getResponseCode() != HttpURLConnection.HTTP_OK);
                InputStream is = new BufferedInputStream(connection.getInputStream());

                Boolean kbpsFlag = false;

                byte[] buffer = new byte[1024];
                int count;


                Log.e("progress", "connecting");

                // read returns -1 only at end of stream; each pass writes up to 1024 bytes.
                while ((count = is.read(buffer, 0, buffer.length)) != -1) {
                    // Pause and cancel interrupt this thread; not every HTTP stack throws for that.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new IOException("thread interrupted");
                    }
                    os.write(buffer, 0, count);

                    if (startTime == 0) {
                        startTime = System.currentTimeMillis();
                    }
                    long currentTime = System.currentTimeMillis();
                    // After more than 1000 ms, speed is the file's growth over the window in
                    // kilobytes; e.g. 3072000 new bytes give 3000.
                    if (currentTime - startTime > 1000) {
                        long downloadedLength = file.length();

                        long kbps = (downloadedLength - kbpsCurrentlyDownloaded) / 1024;
                        kbpsCurrentlyDownloaded = downloadedLength;

                        // A whole percent of the expected size; e.g. 2500000 of 10000000 bytes
                        // gives 25. An unknown size of 0 reports 0.
                        progress = info.getSize() != 0 ? 100 * downloadedLength / info.getSize() : 0;

                        startTime = currentTime;

                        // The first interval is skipped so the speed is measured over a full second
                        if (kbpsFlag) {
                            sizeText = formatSize(downloadedLength, info.getSize());
                            updateProgressWithSpeed((int) progress, sizeText, String.valueOf(kbps) + "/kbps");
                            Log.e("progress", String.valueOf(progress));
                        } else {
                            kbpsFlag = true;
                        }

                    }


                }
                os.close();
                is.close();
                connection.disconnect();

                // With no size given (0) the end of the stream completes it; a short file failed.
                if (info.getSize() == 0 || file.length() == info.getSize()) {
                    showCompleteNotification();
                    Log.e("progress", "Complate");
                    stopForeground(true);
                } else {
                    showFailedNotification();
                }


            } catch (IOException e) {
                e.printStackTrace();
                e.getMessage();

                // A read error after the last byte arrived still counts as complete.
                if (file != null && file.length() == info.getSize()) {
                    showCompleteNotification();
                    Log.e("progress", "Complate");
                } else if (e.getMessage() == null || e.getMessage().equals("thread interrupted")) {

                    Log.e("progress", "pause" + String.valueOf(progress));
                    // A cancelled download's row is deleted: saving its state would bring it back.
                    if (Thread.currentThread().getName().contains("CANCLE")) {
                        file.delete();
                        notificationManager.cancel(info.getId());
                    } else {
                        // Pause records the progress and size text of the last reported window,
                        // not the exact byte count.
                        showPausedNotification((int) progress, sizeText);
                    }
                } else {
                    showFailedNotification();
                }
                try {
                    Log.e("messeage", e.getMessage());
                } catch (NullPointerException ex) {
                }

                // Foreground state is dropped after every IO outcome, including pause.
                stopForeground(true);


            } catch (Exception e) {
                stopForeground(true);
                e.printStackTrace();
                Log.e("progress", "Failed");
                showFailedNotification();
            }


        }


    }


}
