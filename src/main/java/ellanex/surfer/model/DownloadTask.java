/*
 * Holds the state of one download and is Serializable so it can be placed in an Intent extra, as
 * DownloadAdapter does when starting DownloadService. The static strings are shared, mutable
 * labels that the adapter shows on the action button and in the status text. status is an integer
 * code that decides which labels appear and what a tap on the action button does.
 */
package ellanex.surfer.model;

import java.io.Serializable;

public class DownloadTask implements Serializable {
    /**
     * Action-button labels come first; status texts start at notDownloadedLabel. The two "Pause"
     * labels are separate fields, one shown while downloading and one while connecting.
     */
    public static String downloadLabel ="Download";
    public static String pauseLabel ="Pause";
    public static String resumeLabel ="Resume";
    public static String openLabel ="Open";
    public static String waitingLabel ="Waiting";
    public static String tryAgainLabel ="Try Again";
    public static String pauseActionLabel ="Pause";
    public static  String notDownloadedLabel  = "Not Download";
    public static  String downloadingLabel  = "Downloading";
    public static String pausedLabel ="Paused";
    public static String completeLabel ="Complete";
    public static  String waitingStatusLabel  = "Waiting";
    public static String failedLabel ="Failed";
    public static  String connectingLabel  = "Connecting";
    private String url;
    private String fileName;
    private String sizeText;
    private long size;
    /**
     * Codes set and read by DownloadAdapter: 1 not started, 2 downloading, 3 paused, 4 complete, 5
     * waiting, 6 failed, 7 connecting, 8 removed.
     */
    private int status;
    private int progress;
    private String speed;
    /**
     * DownloadAdapter also uses this as the notification id and matches it against thread names.
     */
    private int id;
    /**
     * Joined with fileName to locate the finished file.
     */
    private String directory;

    public String getUrl() {
        return url;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        return size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public int getProgress() {
        return progress;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public int getId() {
        return id;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public int getStatus() {
        return status;
    }

    public String getSpeed() {
        return speed;
    }

    public String getSizeText() {
        return sizeText;
    }

    public String getDirectory() {
        return directory;
    }
}
