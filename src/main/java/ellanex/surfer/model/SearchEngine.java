/*
 * Holds one search engine entry: a name, a normal and a selected icon bitmap, an index, and
 * enabled and selected flags. Both flags are boxed Booleans and stay null until set.
 */
package ellanex.surfer.model;

import android.graphics.Bitmap;

public class SearchEngine {
    private String name;
    private Bitmap icon;
    private Bitmap selectedIcon;
    private int index;
    private Boolean enabled;
    private Boolean selected;

    public Boolean getSelected() {
        return selected;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setSelectedIcon(Bitmap selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public Bitmap getSelectedIcon() {
        return selectedIcon;
    }
}
