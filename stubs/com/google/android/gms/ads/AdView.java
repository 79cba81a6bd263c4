// Stand-in for the ads SDK's banner view (the SDK is not served): an empty frame that never loads
// an ad and never calls its listener, so the ad slot stays hidden.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
    }

    /** loadAd under its short name. */
    public void a(c_2 request) {
    }

    public void loadAd(c_2 request) {
    }

    /** resume under its short name. */
    public void a() {
    }

    /** pause under its short name. */
    public void b() {
    }

    /** destroy under its short name. */
    public void c() {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
