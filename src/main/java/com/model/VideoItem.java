/*
 * Holds a gallery file's path, name and title with a selected flag. The flag starts false and
 * changes only through the public field or setSelected.
 */
package com.model;

/**
 * A photo or video of the device's gallery that can be picked for hiding.
 */
public class VideoItem {
    public String path;
    public String name;
    public String title;
    public boolean selected;

    public VideoItem(String path, String name, String title) {
        this.path = path;
        this.name = name;
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
