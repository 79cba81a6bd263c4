/*
 * Glide request manager whose builders are ImageRequestBuilder instances and whose default options
 * are stored as ImageRequestOptions. as(Class) creates the builder directly, while load, asBitmap
 * and asDrawable cast the base results to that builder type.
 */
package vault.alarmlock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager {

    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public RequestBuilder as(Class resourceClass) {
        return asResource(resourceClass);
    }

    @Override
    public RequestBuilder load(Object model) {
        return loadDrawable(model);
    }

    @Override
    protected void setRequestOptions(RequestOptions options) {
        // A plain RequestOptions is first copied onto a new ImageRequestOptions, so later option
        // calls can safely cast to the subclass.
        if (options instanceof ImageRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new ImageRequestOptions().typedApply(options));
        }
    }

    /**
     * Also reached through load(Object); the cast holds only if the base load returns a builder
     * made by as(Class) above.
     */
    public ImageRequestBuilder<Drawable> loadDrawable(Object model) {
        return (ImageRequestBuilder<Drawable>) super.load(model);
    }

    /**
     * glide and context are fields inherited from RequestManager, and each call returns a new
     * builder.
     */
    public <ResourceType> ImageRequestBuilder<ResourceType> asResource(Class<ResourceType> resourceClass) {
            return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public RequestBuilder asBitmap() {
        return typedAsBitmap();
    }

    @Override
    public RequestBuilder asDrawable() {
        return typedAsDrawable();
    }

    /**
     * Both casts depend on the base calls going through the overridden as(Class).
     */
    public ImageRequestBuilder<Bitmap> typedAsBitmap() {
            return (ImageRequestBuilder<Bitmap>) super.asBitmap();
    }

    public ImageRequestBuilder<Drawable> typedAsDrawable() {
            return (ImageRequestBuilder<Drawable>) super.asDrawable();
    }

}
