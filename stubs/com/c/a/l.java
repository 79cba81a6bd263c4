// Stand-in for the image loader's RequestManager under its short name (the library is not served): holds the default options and makes request builders, always through the overridable a(Class)/g() so the app's ImageRequestManager makes its own builders.
package com.c.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.c.a.g.d_2;

import java.io.File;

public class l {
    protected final e_2 a;
    /** Default options; k starts from these and copies them on first change. */
    d_2 defaults;

    public l(e_2 glide, com.c.a.d.h lifecycle, com.c.a.d.m treeNode) {
        a = glide;
        a(new d_2());
    }

    /** Sets the default options (the app's subclass wraps them into its own options type). */
    protected void a(d_2 options) {
        defaults = options;
    }

    /** A builder for the given resource class (Drawable or Bitmap). */
    public <R> k<R> a(Class<R> resourceClass) {
        return new k<>(a, this, resourceClass);
    }

    /** Load a model as a Drawable. */
    public k<Drawable> a(Object model) {
        return g().a(model);
    }

    /** Load a file path, URL or content/file/android.resource URI string. */
    public k<Drawable> b(String model) {
        return a((Object) model);
    }

    public k<Drawable> b(File model) {
        return a((Object) model);
    }

    /** As Bitmap. */
    public k<Bitmap> f() {
        return a(Bitmap.class);
    }

    /** As Drawable. */
    public k<Drawable> g() {
        return a(Drawable.class);
    }
}
