/*
 * Stops the picture batch when its broadcast arrives: it cancels the current PictureDownloadTask,
 * clears notifications, runs cancelDownloads and stops DownloadServicePictures, then sets
 * downloadActive false and closes the activity's dialog. DownloadServicePictures.instance and its
 * task must exist, and errors from the activity are ignored.
 */
package ellanex.surfer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ellanex.surfer.Acts.ListDetectedPicsAct;

public class PhotoCancelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        DownloadServicePictures.instance.downloadTask.cancel(true);
        DownloadServicePictures.instance.notificationManager.cancelAll();
        DownloadServicePictures.instance.cancelDownloads();
        DownloadServicePictures.instance.stopSelf();


        try {
            if (ListDetectedPicsAct.instance != null) {
                ListDetectedPicsAct.downloadActive = false;
                ListDetectedPicsAct.instance.progressDialog.dismiss();

                ListDetectedPicsAct.instance.picsList.clearSelection();


            }
        } catch (Exception e) {

        }
    }
}
