package app.gallery;

/**
 * Holds an item with its position and a count. Only position and item have getters.
 */
public class SelectionInfo {

    private int position;
    private int count;
    private MediaItem item;

    public SelectionInfo(MediaItem i, int p, int c){
        position = p;
        count = c;
        item = i;
    }

    public int getPosition() {
        return position;
    }

    public MediaItem getItem(){
        return item;
    }
}
