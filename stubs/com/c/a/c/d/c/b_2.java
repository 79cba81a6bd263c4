// Stand-in for the image loader's DrawableTransitionOptions under its short name (the library is not served): c() is the 300 ms cross-fade.
package com.c.a.c.d.c;

import android.graphics.drawable.Drawable;

public final class b_2 extends com.c.a.m<b_2, Drawable> {
    private b_2() {
        super(300);
    }

    /** A cross-fade of 300 ms. */
    public static b_2 c() {
        return new b_2();
    }
}
