package app.gallery;

/**
 * An intruder photo's path, time and app name, stored as given strings, with no parsing or checks.
 */
public class FileInfo {

    String path;
    String time;
    String appName;

    public FileInfo(String path, String time, String appName){
        this.path = path;
        this.appName = appName;
        this.time = time;
    }

}
