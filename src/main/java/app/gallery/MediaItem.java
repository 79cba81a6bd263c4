/*
 * Holds a file path, a height that AlbumAdapter's viewMode 1 treats as dp with 0 meaning unset,
 * and a selection flag, all public and mutable.
 */
package app.gallery;

public class MediaItem {
    public String path;
    public int heightRatio;
    public boolean selected;

    public MediaItem(String path, int heightRatio) {
        this.path = path;
        this.heightRatio = heightRatio;
    }

    public int getHeightRatio() {
        return heightRatio;
    }

    public void setHeightRatio(int heightRatio) {
        this.heightRatio = heightRatio;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
