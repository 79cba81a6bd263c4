/*
 * Subclass of Glide's RequestOptions whose setters keep returning ImageRequestOptions, so
 * ImageRequestBuilder can chain typed calls without losing the subclass. Each typed method calls
 * the base setter and casts the result. Each overridden base setter forwards to its typed twin, so
 * a call through a plain RequestOptions reference still takes the typed path. The casts hold only
 * when the base setter returns an ImageRequestOptions, such as this same object, and throw
 * ClassCastException otherwise.
 */
package vault.alarmlock;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class ImageRequestOptions extends RequestOptions {

    /**
     * Backs clone(); the copy must come back as this class for the cast to pass.
     */
    public ImageRequestOptions typedCopy() {
        return (ImageRequestOptions) super.clone();
    }

    public ImageRequestOptions typedDontAnimate() {
        return (ImageRequestOptions) super.dontAnimate();
    }

    public ImageRequestOptions typedDontTransform() {
        return (ImageRequestOptions) super.dontTransform();
    }

    /**
     * The optional crop variants have typed twins and overrides, but centerCrop has no override in
     * this class, so ImageRequestBuilder.centerCrop calls it untyped.
     */
    public ImageRequestOptions typedOptionalCenterCrop() {
        return (ImageRequestOptions) super.optionalCenterCrop();
    }

    public ImageRequestOptions typedOptionalCenterInside() {
        return (ImageRequestOptions) super.optionalCenterInside();
    }

    public ImageRequestOptions typedOptionalFitCenter() {
        return (ImageRequestOptions) super.optionalFitCenter();
    }

    public ImageRequestOptions typedCenterInside() {
        return (ImageRequestOptions) super.centerInside();
    }

    public ImageRequestOptions typedFitCenter() {
        return (ImageRequestOptions) super.fitCenter();
    }

    /**
     * Clone goes through typedCopy, so it yields ImageRequestOptions.
     */
    @Override
    public RequestOptions clone() {
        return typedCopy();
    }

    /**
     * From here on, some overrides forward under new names: override goes to typedOverrideSize,
     * placeholder(Drawable) to typedPlaceholderDrawable, format to typedDecodeFormat, decode to
     * typedDecodeType, and transform(Class, Transformation) to typedTransformClass.
     */
    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return typedSizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions placeholder(int resourceId) {
        return typedPlaceholder(resourceId);
    }

    @Override
    public RequestOptions override(int width, int height) {
        return typedOverrideSize(width, height);
    }

    @Override
    public RequestOptions placeholder(Drawable drawable) {
        return typedPlaceholderDrawable(drawable);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy strategy) {
        return typedDownsample(strategy);
    }

    /**
     * The raw Option and value go into the generic typedSet unchecked, so a value of the wrong
     * type is not caught at compile time.
     */
    @Override
    public RequestOptions set(Option option, Object value) {
        return typedSet(option, value);
    }

    /**
     * The raw Transformation is forwarded to typedTransform, which is declared for Bitmap
     * transformations.
     */
    @Override
    public RequestOptions transform(Transformation transformation) {
        return typedTransform(transformation);
    }

    /**
     * ImageRequestBuilder and ImageRequestManager rely on this to move a plain RequestOptions into
     * this class; for example, new ImageRequestOptions().typedApply(options) gives an instance of
     * this class carrying the settings of options.
     */
    @Override
    public RequestOptions apply(RequestOptions other) {
        return typedApply(other);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return typedPriority(priority);
    }

    @Override
    public RequestOptions transform(Class resourceClass, Transformation transformation) {
        return typedTransformClass(resourceClass, transformation);
    }

    @Override
    public RequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return typedSkipMemoryCache(skipMemoryCache);
    }

    @Override
    public RequestOptions error(int resourceId) {
        return typedError(resourceId);
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return typedDiskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public RequestOptions format(DecodeFormat decodeFormat) {
        return typedDecodeFormat(decodeFormat);
    }

    @Override
    public RequestOptions optionalTransform(Transformation transformation) {
        return typedOptionalTransform(transformation);
    }

    @Override
    public RequestOptions decode(Class decodeClass) {
        return typedDecodeType(decodeClass);
    }

    /**
     * The typed setters below take the same arguments as their base methods and differ only in the
     * cast on the return value.
     */
    public ImageRequestOptions typedSizeMultiplier(float sizeMultiplier) {
        return (ImageRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public ImageRequestOptions typedOverrideSize(int width, int height) {
        return (ImageRequestOptions) super.override(width, height);
    }

    public ImageRequestOptions typedPlaceholderDrawable(Drawable drawable) {
        return (ImageRequestOptions) super.placeholder(drawable);
    }

    public ImageRequestOptions typedDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (ImageRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    /**
     * T ties the value to the option's type for callers that use this method directly.
     */
    public <T> ImageRequestOptions typedSet(Option<T> option, T value) {
        return (ImageRequestOptions) super.set(option, value);
    }

    public ImageRequestOptions typedApply(RequestOptions other) {
        return (ImageRequestOptions) super.apply(other);
    }

    public ImageRequestOptions typedPriority(Priority priority) {
        return (ImageRequestOptions) super.priority(priority);
    }

    /**
     * T ties the transformation to the resource class, for example a Transformation<Bitmap> paired
     * with Bitmap.class.
     */
    public <T> ImageRequestOptions typedTransformClass(Class<T> resourceClass, Transformation<T> transformation) {
        return (ImageRequestOptions) super.transform(resourceClass, transformation);
    }

    public ImageRequestOptions typedSkipMemoryCache(boolean skipMemoryCache) {
        return (ImageRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    public ImageRequestOptions typedPlaceholder(int resourceId) {
        return (ImageRequestOptions) super.placeholder(resourceId);
    }

    public ImageRequestOptions typedDownsample(DownsampleStrategy strategy) {
        return (ImageRequestOptions) super.downsample(strategy);
    }

    public ImageRequestOptions typedDecodeFormat(DecodeFormat decodeFormat) {
        return (ImageRequestOptions) super.format(decodeFormat);
    }

    /**
     * Also receives the raw transform(Transformation) calls above, without a compile-time check.
     */
    public ImageRequestOptions typedTransform(Transformation<Bitmap> transformation) {
        return (ImageRequestOptions) super.transform(transformation);
    }

    public ImageRequestOptions typedDecodeType(Class<?> decodeClass) {
        return (ImageRequestOptions) super.decode(decodeClass);
    }

    public ImageRequestOptions typedError(int resourceId) {
        return (ImageRequestOptions) super.error(resourceId);
    }

    public ImageRequestOptions typedOptionalTransform(Transformation<Bitmap> transformation) {
        return (ImageRequestOptions) super.optionalTransform(transformation);
    }

    /**
     * Like those above, the no-argument overrides below forward to typed twins, so chained calls
     * made on the base type keep the subclass.
     */
    @Override
    public RequestOptions dontAnimate() {
        return typedDontAnimate();
    }

    @Override
    public RequestOptions dontTransform() {
        return typedDontTransform();
    }

    @Override
    public RequestOptions optionalCenterCrop() {
        return typedOptionalCenterCrop();
    }

    @Override
    public RequestOptions optionalCenterInside() {
        return typedOptionalCenterInside();
    }

    @Override
    public RequestOptions optionalFitCenter() {
        return typedOptionalFitCenter();
    }

    /**
     * centerInside and fitCenter are overridden here, unlike centerCrop.
     */
    @Override
    public RequestOptions centerInside() {
        return typedCenterInside();
    }

    @Override
    public RequestOptions fitCenter() {
        return typedFitCenter();
    }
}
