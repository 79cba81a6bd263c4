/*
 * Holds one shortcut tile's label, icon URL, local image file path, background colour and addItem
 * flag. ShortcutAdapter reads the path, colour, label and addItem, which is a boxed Boolean and
 * null until set.
 */
package ellanex.surfer.model;

public class Shortcut {
    public String label;
    public String iconUrl;
    public String filePath;
    public int color;
    public Boolean addItem;

    public Boolean getAddItem() {
        return addItem;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setAddItem(Boolean addItem) {
        this.addItem = addItem;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getColor() {
        return color;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
