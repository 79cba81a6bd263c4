/*
 * Saves a list of picture URLs, one at a time, into the app's lockerVault/Downloads folder while a
 * foreground service keeps the process running. Each URL gets its own PictureDownloadTask.
 * onStartCommand reads the list, posts a progress notification and starts the first task. Each
 * task's onPostExecute then advances currentIndex and starts the next one, so downloads run
 * strictly in sequence and the last one calls finishDownloads. Notification and dialog updates go
 * through ListDetectedPicsAct.instance, which must exist while the service runs. The batch also
 * stops when the notification's Cancel action, the task's cancel flag or
 * ListDetectedPicsAct.downloadActive turning false ends it.
 */
package ellanex.surfer.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import ellanex.surfer.Acts.ListDetectedPicsAct;

import vault.alarmlock.AppUtils;
import vault.alarmlock.MainAct;
import vault.alarmlock.R;

public class DownloadServicePictures extends Service {
    /**
     * Set on each start command so PhotoCancelReceiver can reach the running service and its
     * current task.
     */
    public static DownloadServicePictures instance;
    public NotificationManagerCompat notificationManager;
    /**
     * The task for the current URL; each next download replaces it.
     */
    public PictureDownloadTask downloadTask;
    NotificationCompat.Builder notificationBuilder;
    Intent actionIntent;
    PendingIntent cancelIntent;
    Notification progressNotification;
    ArrayList<String> urls = new ArrayList<String>();
    Notification notification;
    int notificationId = 177;
    /**
     * currentIndex is the position in urls being saved.
     */
    int currentIndex = 0;
    /**
     * Counts every task that ended before the last one, whether saved, skipped or failed, because
     * handleResult increments it for every task but the final one.
     */
    public int savedCount = 0;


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
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        notification = new Notification.Builder(DownloadServicePictures.this)
                .setTicker("Download Task Running")
                .setContentTitle("Vault")
                .setContentText("Download Task Running")
                .setSmallIcon(R.drawable.notification_circle)
                .setOngoing(false)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MIN)
                .build();
        // This foreground notification is separate from the progress notification posted under
        // notificationId.
        startForeground(1007, notification);

        notificationManager = NotificationManagerCompat.from(this);
        instance = this;

        // A null intent from a sticky restart, or a missing extra, throws NullPointerException and
        // starts nothing. An empty list also starts nothing, and the service stays in the
        // foreground.
        try {
            urls = intent.getStringArrayListExtra("DownloadInfo");
            if (urls.size() != 0) {
                showStartNotification();
                // currentIndex is not reset here, so a later start command continues from the
                // index the previous list reached.
                startDownload(currentIndex);
            }
        } catch (NullPointerException ex) {
        }

        return Service.START_STICKY;
    }

    private void startDownload(int index) {
        if (index != -1) {
            String imageUrl = urls.get(index);

            // The URL and index travel through the constructor, so execute is called with no
            // params.
            downloadTask = (PictureDownloadTask) new PictureDownloadTask(imageUrl, index).execute();

        }
    }

    /**
     * Runs on the activity's UI thread and creates the builder there. updateProgressNotification
     * can use that builder only after this runnable has run. The bar starts at 0 of urls.size(),
     * labelled as picture 1, and the Cancel action broadcasts vault.alarmlock.USER_ACTION to this
     * package once.
     */
    private void showStartNotification() {

        ListDetectedPicsAct.instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                actionIntent = new Intent("vault.alarmlock.USER_ACTION");
                actionIntent.setPackage(getPackageName());

                cancelIntent = PendingIntent.getBroadcast(getApplicationContext(), 365215, actionIntent, PendingIntent.FLAG_ONE_SHOT);
                notificationBuilder = new NotificationCompat.Builder(DownloadServicePictures.this);

                notificationBuilder
                        .setTicker("Saving").setSmallIcon(R.drawable.image_download).setContentTitle("Browser")
                        .setProgress(urls.size(), 0, false).setContentText("Downloading Photos (1/" + urls.size() + ")").setOngoing(true).addAction(R.drawable.ic_close_black_24dp, "Cancel", cancelIntent).setAutoCancel(false);
                progressNotification = notificationBuilder.build();

                notificationManager.notify(notificationId, progressNotification);
            }
        });
    }

    /**
     * Called after picture index ends: the bar moves to index of size and the label names index +
     * 1. E.g. index 2 of 5 puts the bar at 2/5 with text (3/5), and the activity gets the same
     * count.
     */
    private void updateProgressNotification(int position) {
        ListDetectedPicsAct.instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                notificationBuilder.setProgress(urls.size(), position, false).setContentText("Downloading Photos (" + (position + 1) + "/" + urls.size() + ")").setOngoing(true).setAutoCancel(false);
                progressNotification = notificationBuilder.build();

                notificationManager.notify(notificationId, progressNotification);
                ListDetectedPicsAct.instance.updateProgress((position + 1), urls.size());
            }
        });
    }

    /**
     * Runs after the last picture, or from the background loop when downloadActive turns false. It
     * shows the saved message, makes the folder if it is missing and registers it with MainAct,
     * stops the service and clears this app's notifications. Errors closing the activity's dialog
     * are ignored.
     */
    private void finishDownloads() {

        ListDetectedPicsAct.instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AppUtils.showMessage(ListDetectedPicsAct.instance, "Photos Saved to Vault");
                String folderPath = getFilesDir().getAbsolutePath() + "/lockerVault/Downloads/";
                File folder = new File(folderPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                    if (MainAct.instance != null) {
                        MainAct.instance.addFolder(folderPath);
                    }
                }
            }
        });
        DownloadServicePictures.this.stopSelf();
        notificationManager.cancelAll();
        try {
            if (ListDetectedPicsAct.instance != null) {
                ListDetectedPicsAct.instance.progressDialog.dismiss();
                ListDetectedPicsAct.instance.picsList.clearSelection();

            }
        } catch (Exception e) {
        }
    }

    /**
     * Does the same as finishDownloads, but shows the message only when at least one earlier task
     * ended, and cancels the current task.
     */
    public void cancelDownloads() {

        ListDetectedPicsAct.instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (savedCount >= 1) {
                    AppUtils.showMessage(ListDetectedPicsAct.instance, "Photos saved to Vault");
                }
                String folderPath = getFilesDir().getAbsolutePath() + "/lockerVault/Downloads/";
                File folder = new File(folderPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                    if (MainAct.instance != null) {
                        MainAct.instance.addFolder(folderPath);
                    }
                }
            }
        });
        // cancel(true) interrupts the task's thread and makes isCancelled true, so onPostExecute
        // is skipped and no next download starts.
        downloadTask.cancel(true);
        DownloadServicePictures.this.stopSelf();
        notificationManager.cancelAll();
        try {
            if (ListDetectedPicsAct.instance != null) {
                ListDetectedPicsAct.instance.progressDialog.dismiss();
                ListDetectedPicsAct.instance.picsList.clearSelection();

            }
        } catch (Exception e) {
        }
    }


    /**
     * One picture download; index is its position in urls and is reported to the notification when
     * the download ends.
     */
    public class PictureDownloadTask extends AsyncTask<String, Integer, String> {

        String url;
        int index = 0;


        PictureDownloadTask(String url, int index) {
            this.url = url;
            this.index = index;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        /**
         * Always returns null; errors end only this picture, so the chain still moves on to the
         * next one.
         */
        protected String downloadPicture(String... params) {
            // Outside the try, so that a failed read closes them and drops the partial picture.
            File pictureFile = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                final int BUFFER_SIZE = 1024;
                final String downloadFolder = getFilesDir().getAbsolutePath() + "/lockerVault/Downloads/";
                // The folder is created only while ListDetectedPicsAct has an instance. Otherwise
                // a missing folder makes the FileOutputStream throw, and the picture is skipped
                // through the catch below.
                if (ListDetectedPicsAct.instance != null) {
                    // Made here, before the first file is written into it (addFolder posts to the
                    // UI thread itself).
                    File folder = new File(downloadFolder);

                    if (!folder.exists()) {
                        folder.mkdirs();
                        if (MainAct.instance != null) {
                            MainAct.instance.addFolder(downloadFolder);
                        }
                    }
                }

                // The file name is the last path segment of the URL string; e.g. a URL ending in
                // /img/cat.jpg saves cat.jpg, and a query string stays part of the name.
                String filePath = downloadFolder + new File(url).getName();
                pictureFile = new File(filePath);
                // An existing file with that name is kept and the picture counts as done, so when
                // names repeat across URLs only the first is saved.
                if (pictureFile.exists()) {
                    return null;
                }

                URL downloadURL = new URL(url);
                URLConnection urlConnection = downloadURL.openConnection(); //open a connection to the URL
                urlConnection.connect();

                // openStream opens its own connection, separate from the one connected above.
                inputStream = new BufferedInputStream(downloadURL.openStream(), 8192);

                outputStream = new FileOutputStream(pictureFile);

                byte data[] = new byte[BUFFER_SIZE];
                int count;

                while ((count = inputStream.read(data)) != -1) {

                    //Check for cancellation
                    if (isCancelled()) {
                        try {
                            if (pictureFile.exists()) {
                                pictureFile.delete();
                            }
                        } catch (Exception e) {
                        }
                        DownloadServicePictures.this.stopSelf();
                        notificationManager.cancelAll();
                        cancelDownloads();

                        break;
                    }

                    //Keep writing only while the picture list is still active
                    if (ListDetectedPicsAct.downloadActive) {
                        outputStream.write(data, 0, count);
                    } else {
                        try {
                            if (pictureFile.exists()) {
                                pictureFile.delete();
                            }
                        } catch (Exception e) {

                        }

                        DownloadServicePictures.this.finishDownloads();
                        break;
                    }
                }

                //Close streams
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            } catch (Exception e) {
                // Closing here releases the file so the partial picture can be deleted.
                try {
                    if (outputStream != null) outputStream.close();
                    if (inputStream != null) inputStream.close();
                } catch (Exception ignored) {
                }
                if (pictureFile != null) pictureFile.delete();
            }

            return null;
        }




        /**
         * Runs on the main thread after each picture, whether it was saved or not. With 3 URLs,
         * index 0 ends with savedCount 1 and currentIndex 1, and index 1 ends with savedCount 2
         * and currentIndex 2. Index 2 then equals size - 1, so finishDownloads runs.
         */
        protected void handleResult(String result) {

            try {
                updateProgressNotification(index);
                if (currentIndex == (urls.size() - 1)) {
                    finishDownloads();
                } else {
                    savedCount++;
                    currentIndex++;
                    startDownload(currentIndex);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        protected void handleProgress(Integer... progress) {
            super.onProgressUpdate();
        }


        @Override
        protected String doInBackground(String... params) {
            return downloadPicture(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            handleProgress(progress);
        }
    }
}
