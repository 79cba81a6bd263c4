/*
 * Holds a tab's title and index; selected starts false and is set directly.
 */
package ellanex.surfer.model;

public class Tab {
    public String title;
    public boolean selected;
    public int index;

    public Tab(String title, int index) {
        this.title = title;
        this.index = index;
    }
}
