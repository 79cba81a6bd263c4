package app.gallery;

/**
 * Title, path and size are stored as given strings, with no parsing or checks.
 */
public class FileInfo {

    String title;
    String path;
    String size;

    public FileInfo(String title, String path, String size){
        this.title = title;
        this.size = size;
        this.path = path;
    }

}
