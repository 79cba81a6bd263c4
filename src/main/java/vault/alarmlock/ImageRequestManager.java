package vault.alarmlock;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.c.a.d.m;

/**
 * Request manager that hands out ImageRequestBuilder instances and keeps its options typed.
 */
public class ImageRequestManager extends com.c.a.l {

    public ImageRequestManager(com.c.a.e_2 glide, com.c.a.d.h lifecycle, m treeNode) {
        super(glide, lifecycle, treeNode);
    }

    @Override
    public com.c.a.k a(Class resourceClass) {
        return asResource(resourceClass);
    }

    @Override
    public com.c.a.k a(Object model) {
        return loadDrawable(model);
    }

    /**
     * Any options given are wrapped into ImageRequestOptions first, so super only ever receives
     * that type.
     */
    @Override
    protected void a(com.c.a.g.d_2 options) {
        if (options instanceof ImageRequestOptions) {
            super.a(options);
        } else {
            super.a(new ImageRequestOptions().typedApply(options));
        }
    }

    /**
     * The cast depends on the base load method producing ImageRequestBuilder instances, via the
     * override of asResource above.
     */
    public ImageRequestBuilder<Drawable> loadDrawable(Object model) {
        return (ImageRequestBuilder<Drawable>) super.a(model);
    }

    public <ResourceType> ImageRequestBuilder<ResourceType> asResource(Class<ResourceType> resourceClass) {
            return new ImageRequestBuilder<>(a, this, resourceClass);
    }

    @Override
    public com.c.a.k f() {
        return typedAsBitmap();
    }

    @Override
    public com.c.a.k g() {
        return typedAsDrawable();
    }

    /**
     * Both casts depend on the base calls going through the overridden a(Class).
     */
    public ImageRequestBuilder<Bitmap> typedAsBitmap() {
            return (ImageRequestBuilder<Bitmap>) super.f();
    }

    public ImageRequestBuilder<Drawable> typedAsDrawable() {
            return (ImageRequestBuilder<Drawable>) super.g();
    }

}
