/*
 * A WebView subclass that adds no behaviour of its own; its two constructors let it be created
 * from code or inflated from a layout.
 */
package ellanex.surfer.prefs.webviews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of one browser tab. Its view id is the tab's id.
 */
public class TabWebView extends WebView {

    public TabWebView(Context context) {
        super(context);
    }

    public TabWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
