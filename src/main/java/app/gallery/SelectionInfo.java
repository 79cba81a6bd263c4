/*
 * Pairs a MediaItem with a position and a count set once at construction; count is stored but has
 * no accessor.
 */
package app.gallery;

public class SelectionInfo {

    private int position;
    private int count;
    private MediaItem item;

    public SelectionInfo(MediaItem item, int position, int count){
        this.position = position;
        this.count = count;
        this.item = item;
    }

    public int getPosition() {
        return position;
    }

    public MediaItem getItem(){
        return item;
    }
}
