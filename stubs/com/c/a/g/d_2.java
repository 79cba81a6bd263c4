// Stand-in for the image loader's RequestOptions under its short name (the library is not served): a mutable option set; setters change this object and return it, a() copies, a(d_2) merges what the other one set. Options with no effect here (disk cache, priority, format, transformations) are accepted and ignored.
package com.c.a.g;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.c.a.i_2;

public class d_2 implements Cloneable {
    private static final int SIZE = 1, PLACEHOLDER = 2, ERROR = 4, OVERRIDE = 8, SKIP_MEMORY = 16, ANIMATE = 32, SCALE = 64;

    /** Which fields were set (SIZE, PLACEHOLDER, ...), for a(d_2). */
    private int set;
    private float sizeMultiplier = 1f;
    private int placeholderId, errorId, width, height;
    private Drawable placeholder;
    private boolean skipMemoryCache, dontAnimate, centerCrop;

    /** Copy (Object's clone; never this.clone(), which the app's subclass routes back here). */
    public d_2 a() {
        try {
            return (d_2) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Size multiplier for the decoded size. */
    public d_2 a(float sizeMultiplier) {
        this.sizeMultiplier = sizeMultiplier;
        set |= SIZE;
        return this;
    }

    /** Placeholder resource. */
    public d_2 a(int resourceId) {
        placeholderId = resourceId;
        placeholder = null;
        set |= PLACEHOLDER;
        return this;
    }

    /** Override of the target size. */
    public d_2 a(int width, int height) {
        this.width = width;
        this.height = height;
        set |= OVERRIDE;
        return this;
    }

    /** Placeholder drawable. */
    public d_2 a(Drawable drawable) {
        placeholder = drawable;
        placeholderId = 0;
        set |= PLACEHOLDER;
        return this;
    }

    /** Merges the fields the other options set. */
    public d_2 a(d_2 o) {
        int s = o.set;
        if ((s & SIZE) != 0) sizeMultiplier = o.sizeMultiplier;
        if ((s & PLACEHOLDER) != 0) {
            placeholderId = o.placeholderId;
            placeholder = o.placeholder;
        }
        if ((s & ERROR) != 0) errorId = o.errorId;
        if ((s & OVERRIDE) != 0) {
            width = o.width;
            height = o.height;
        }
        if ((s & SKIP_MEMORY) != 0) skipMemoryCache = o.skipMemoryCache;
        if ((s & ANIMATE) != 0) dontAnimate = o.dontAnimate;
        if ((s & SCALE) != 0) centerCrop = o.centerCrop;
        set |= s;
        return this;
    }

    /** Skip the memory cache. */
    public d_2 a(boolean skip) {
        skipMemoryCache = skip;
        set |= SKIP_MEMORY;
        return this;
    }

    /** Error resource. */
    public d_2 b(int resourceId) {
        errorId = resourceId;
        set |= ERROR;
        return this;
    }

    /** No cross-fade. */
    public d_2 e() {
        dontAnimate = true;
        set |= ANIMATE;
        return this;
    }

    /** No transformation. */
    public d_2 f() {
        return centerCrop(false);
    }

    /** (Optional) center crop: crops to the target's aspect ratio; the other scale modes just turn it off. */
    public d_2 g() {
        return centerCrop(true);
    }

    // Optional center inside, optional fit center, center inside, fit center: no crop.
    public d_2 h() { return centerCrop(false); }
    public d_2 i() { return centerCrop(false); }
    public d_2 j() { return centerCrop(false); }
    public d_2 k() { return centerCrop(false); }

    private d_2 centerCrop(boolean crop) {
        centerCrop = crop;
        set |= SCALE;
        return this;
    }

    // Accepted and ignored: downsample strategy, option, transformations, priority, disk cache
    // strategy (there is no disk cache), decode format and decode class.

    public d_2 a(com.c.a.c.d.a.k strategy) { return this; }
    public <T> d_2 a(com.c.a.c.i<T> option, T value) { return this; }
    public d_2 a(com.c.a.c.m<Bitmap> transformation) { return this; }
    public d_2 a(i_2 priority) { return this; }
    public <T> d_2 a(Class<T> resourceClass, com.c.a.c.m<T> transformation) { return this; }
    public d_2 b(com.c.a.c.b.h strategy) { return this; }
    public d_2 b(com.c.a.c.h format) { return this; }
    public d_2 b(com.c.a.c.m<Bitmap> transformation) { return this; }
    public d_2 b(Class<?> decodeClass) { return this; }

    // Read by the builder k (another package); override width/height are 0 when not set.
    public int getPlaceholderId() { return placeholderId; }
    public Drawable getPlaceholderDrawable() { return placeholder; }
    public int getErrorId() { return errorId; }
    public int getOverrideWidth() { return width; }
    public int getOverrideHeight() { return height; }
    public float getSizeMultiplier() { return sizeMultiplier; }
    public boolean isSkipMemoryCache() { return skipMemoryCache; }
    public boolean isDontAnimate() { return dontAnimate; }
    public boolean isCenterCrop() { return centerCrop; }
}
