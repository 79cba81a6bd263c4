/*
 * Holds one bookmark's title, url, bookmarked flag and int position, with plain getters and
 * setters. The flag is a boxed Boolean, so it is null until set.
 */
package ellanex.surfer.model;

public class Bookmark {
    private String title;
    private Boolean bookmarked;
    private int position;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setBookmarked(Boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getBookmarked() {
        return bookmarked;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getPosition() {
        return position;
    }
}
