/*
 * Moves a page's full-screen HTML5 video into videoLayout. The page view is hidden, and the
 * optional videoHolder is removed from the layout, while the video view is shown. onHideCustomView
 * undoes each of these steps, tells WebView the video has left full screen, and forgets the stored
 * view and callback. The listener hears true on entry and false on exit.
 * getVideoLoadingProgressView supplies the given loading view if there is one.
 */
package ellanex.surfer.prefs.webviews;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A WebChromeClient that plays HTML5 video full screen: the page is hidden, the video's view goes
 * into videoLayout, and the listener (which hides the top bar) hears of each change.
 */
public class VideoChromeClient extends WebChromeClient {

    public interface FullscreenListener {
        void onFullscreenChanged(boolean fullscreen);
    }

    private View nonVideoView;
    private ViewGroup videoLayout;
    private View videoHolder;
    private View loadingView;
    private View customView;
    private CustomViewCallback customViewCallback;
    private FullscreenListener fullscreenListener;

    public VideoChromeClient(View nonVideoView, LinearLayout topBar, ViewGroup videoLayout, View videoHolder,
                             View loadingView, TabWebView webView) {
        this.nonVideoView = nonVideoView;
        this.videoLayout = videoLayout;
        this.videoHolder = videoHolder;
        this.loadingView = loadingView;
    }

    public void setFullscreenListener(FullscreenListener listener) {
        fullscreenListener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Kept so that onHideCustomView can remove this exact view and notify WebView through the
        // callback.
        customView = view;
        customViewCallback = callback;
        // INVISIBLE rather than GONE, so the page keeps its layout space while hidden.
        nonVideoView.setVisibility(View.INVISIBLE);
        if (videoHolder != null)
            videoHolder.setVisibility(View.GONE);
        videoLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (fullscreenListener != null)
            fullscreenListener.onFullscreenChanged(true);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is dropped; both forms take the same path.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // Without a full-screen view there is nothing to undo, and the listener is not told of a
        // change that never happened.
        if (customView == null)
            return;
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(customView);
        nonVideoView.setVisibility(View.VISIBLE);
        if (videoHolder != null)
            videoHolder.setVisibility(View.VISIBLE);
        if (customViewCallback != null)
            customViewCallback.onCustomViewHidden();
        customView = null;
        customViewCallback = null;
        if (fullscreenListener != null)
            fullscreenListener.onFullscreenChanged(false);
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (loadingView != null) {
            // Made visible here and returned as it is; nothing in this class hides it again.
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        return super.getVideoLoadingProgressView();
    }
}
