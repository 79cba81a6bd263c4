package vault.alarmlock;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.c.a.c.m;
import com.c.a.i_2;

/**
 * Options subclass whose overrides all route through typed methods. Chained calls therefore keep
 * returning ImageRequestOptions without casts at the call site. Each typed method casts the base
 * result, which relies on the base returning an instance of this class.
 */
public final class ImageRequestOptions extends com.c.a.g.d_2 {

    public ImageRequestOptions typedCopy() {
        return (ImageRequestOptions) super.a();
    }

    public ImageRequestOptions typedDontAnimate() {
        return (ImageRequestOptions) super.e();
    }

    public ImageRequestOptions typedDontTransform() {
        return (ImageRequestOptions) super.f();
    }

    public ImageRequestOptions typedOptionalCenterCrop() {
        return (ImageRequestOptions) super.g();
    }

    public ImageRequestOptions typedOptionalCenterInside() {
        return (ImageRequestOptions) super.h();
    }

    public ImageRequestOptions typedOptionalFitCenter() {
        return (ImageRequestOptions) super.i();
    }

    public ImageRequestOptions typedCenterInside() {
        return (ImageRequestOptions) super.j();
    }

    public ImageRequestOptions typedFitCenter() {
        return (ImageRequestOptions) super.k();
    }

    /**
     * Copy and clone both go through typedCopy, so either one yields ImageRequestOptions.
     */
    @Override
    public com.c.a.g.d_2 a() {
        return typedCopy();
    }

    /**
     * The raw overrides must delegate to typed methods that call super. If a typed method called
     * the override instead, the pair would recurse without end.
     */
    @Override
    public com.c.a.g.d_2 a(float sizeMultiplier) {
        return typedSizeMultiplier(sizeMultiplier);
    }

    @Override
    public com.c.a.g.d_2 a(int resourceId) {
        return typedPlaceholder(resourceId);
    }

    @Override
    public com.c.a.g.d_2 a(int width, int height) {
        return typedOverrideSize(width, height);
    }

    @Override
    public com.c.a.g.d_2 a(Drawable drawable) {
        return typedPlaceholderDrawable(drawable);
    }

    @Override
    public com.c.a.g.d_2 a(com.c.a.c.d.a.k diskCacheStrategy) {
        return typedDiskCacheStrategy(diskCacheStrategy);
    }

    /**
     * The raw signature cannot tie the value type to the option type. The typed variant below
     * does.
     */
    @Override
    public com.c.a.g.d_2 a(com.c.a.c.i option, Object value) {
        return typedSet(option, value);
    }

    @Override
    public com.c.a.g.d_2 a(m transformation) {
        return typedTransform(transformation);
    }

    @Override
    public com.c.a.g.d_2 a(com.c.a.g.d_2 other) {
        return typedApply(other);
    }

    @Override
    public com.c.a.g.d_2 a(i_2 priority) {
        return typedPriority(priority);
    }

    @Override
    public com.c.a.g.d_2 a(Class resourceClass, m transformation) {
        return typedTransformClass(resourceClass, transformation);
    }

    @Override
    public com.c.a.g.d_2 a(boolean skipMemoryCache) {
        return typedSkipMemoryCache(skipMemoryCache);
    }

    @Override
    public com.c.a.g.d_2 b(int resourceId) {
        return typedError(resourceId);
    }

    @Override
    public com.c.a.g.d_2 b(com.c.a.c.b.h strategy) {
        return typedDownsample(strategy);
    }

    @Override
    public com.c.a.g.d_2 b(com.c.a.c.h decodeFormat) {
        return typedDecodeFormat(decodeFormat);
    }

    @Override
    public com.c.a.g.d_2 b(m transformation) {
        return typedOptionalTransform(transformation);
    }

    @Override
    public com.c.a.g.d_2 b(Class decodeClass) {
        return typedDecodeType(decodeClass);
    }

    public ImageRequestOptions typedSizeMultiplier(float sizeMultiplier) {
        return (ImageRequestOptions) super.a(sizeMultiplier);
    }

    public ImageRequestOptions typedOverrideSize(int width, int height) {
        return (ImageRequestOptions) super.a(width, height);
    }

    public ImageRequestOptions typedPlaceholderDrawable(Drawable drawable) {
        return (ImageRequestOptions) super.a(drawable);
    }

    public ImageRequestOptions typedDiskCacheStrategy(com.c.a.c.d.a.k diskCacheStrategy) {
        return (ImageRequestOptions) super.a(diskCacheStrategy);
    }

    /**
     * T binds the option and its value, so a mismatched pair fails at compile time.
     */
    public <T> ImageRequestOptions typedSet(com.c.a.c.i<T> option, T value) {
        return (ImageRequestOptions) super.a(option, value);
    }

    public ImageRequestOptions typedApply(com.c.a.g.d_2 other) {
        return (ImageRequestOptions) super.a(other);
    }

    public ImageRequestOptions typedPriority(i_2 priority) {
        return (ImageRequestOptions) super.a(priority);
    }

    /**
     * The transformation must target the same resource class that is passed with it.
     */
    public <T> ImageRequestOptions typedTransformClass(Class<T> resourceClass, m<T> transformation) {
        return (ImageRequestOptions) super.a(resourceClass, transformation);
    }

    public ImageRequestOptions typedSkipMemoryCache(boolean skipMemoryCache) {
        return (ImageRequestOptions) super.a(skipMemoryCache);
    }

    public ImageRequestOptions typedPlaceholder(int resourceId) {
        return (ImageRequestOptions) super.a(resourceId);
    }

    public ImageRequestOptions typedDownsample(com.c.a.c.b.h strategy) {
        return (ImageRequestOptions) super.b(strategy);
    }

    public ImageRequestOptions typedDecodeFormat(com.c.a.c.h decodeFormat) {
        return (ImageRequestOptions) super.b(decodeFormat);
    }

    /**
     * Only Bitmap transformations are accepted here, unlike typedTransformClass.
     */
    public ImageRequestOptions typedTransform(m<Bitmap> transformation) {
        return (ImageRequestOptions) super.a(transformation);
    }

    public ImageRequestOptions typedDecodeType(Class<?> decodeClass) {
        return (ImageRequestOptions) super.b(decodeClass);
    }

    /**
     * Returns a typed copy instead of calling Object.clone.
     */
    @Override
    public Object clone() {
        return typedCopy();
    }

    public ImageRequestOptions typedError(int resourceId) {
        return (ImageRequestOptions) super.b(resourceId);
    }

    public ImageRequestOptions typedOptionalTransform(m<Bitmap> transformation) {
        return (ImageRequestOptions) super.b(transformation);
    }

    @Override
    public com.c.a.g.d_2 e() {
        return typedDontAnimate();
    }

    @Override
    public com.c.a.g.d_2 f() {
        return typedDontTransform();
    }

    @Override
    public com.c.a.g.d_2 g() {
        return typedOptionalCenterCrop();
    }

    @Override
    public com.c.a.g.d_2 h() {
        return typedOptionalCenterInside();
    }

    @Override
    public com.c.a.g.d_2 i() {
        return typedOptionalFitCenter();
    }

    @Override
    public com.c.a.g.d_2 j() {
        return typedCenterInside();
    }

    @Override
    public com.c.a.g.d_2 k() {
        return typedFitCenter();
    }
}
