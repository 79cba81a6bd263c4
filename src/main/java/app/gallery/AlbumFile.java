/*
 * Holds a media file's name, path, last-modified time and selection flag as public fields; the Uri
 * is set after construction through setUri.
 */
package app.gallery;

import android.net.Uri;

public class AlbumFile {
    public boolean selected;
    public String name;
    public String path;
    public Uri uri;
    public long lastModified;

    public AlbumFile(String name, String path,long lastModified) {
        this.path = path;
        this.name = name;
        this.lastModified = lastModified;
    }

    public void setUri(Uri uri){
        this.uri = uri;
    }
}
