package vault.alarmlock;

import android.graphics.drawable.Drawable;

import com.c.a.m;

/**
 * Request builder whose option setters always leave b holding an ImageRequestOptions. The typed
 * methods cast base results to this builder class.
 */
public class ImageRequestBuilder<TranscodeType> extends com.c.a.k<TranscodeType> {

    /**
     * Package-private; instances are made by ImageRequestManager.asResource.
     */
    ImageRequestBuilder(com.c.a.e_2 glide, com.c.a.l requestManager, Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    @Override
    public com.c.a.k a(float sizeMultiplier) {
        return typedSizeMultiplier(sizeMultiplier);
    }

    @Override
    public com.c.a.k a(com.c.a.g.c_2 requestListener) {
        return typedListener(requestListener);
    }

    @Override
    public com.c.a.k a(com.c.a.g.d_2 requestOptions) {
        return typedApply(requestOptions);
    }

    @Override
    public com.c.a.k a(m transitionOptions) {
        return typedTransition(transitionOptions);
    }

    @Override
    public com.c.a.k a(Object model) {
        return typedLoad(model);
    }

    /**
     * Every setter uses the same two branches. When a() is already an ImageRequestOptions, the
     * typed setter's result replaces b. Otherwise b is first applied onto a fresh
     * ImageRequestOptions. Either way b ends up as that type, so later calls take the first
     * branch.
     */
    public ImageRequestBuilder<TranscodeType> placeholder(int resourceId) {
        if (a() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) a()).typedPlaceholder(resourceId);
        } else {
            b = new ImageRequestOptions().typedApply(b).typedPlaceholder(resourceId);
        }
        return this;
    }

    public ImageRequestBuilder<TranscodeType> overrideSize(int width, int height) {
        if (a() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) a()).typedOverrideSize(width, height);
        } else {
            b = new ImageRequestOptions().typedApply(b).typedOverrideSize(width, height);
        }
        return this;
    }

    public ImageRequestBuilder<TranscodeType> placeholderDrawable(Drawable drawable) {
        if (a() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) a()).typedPlaceholderDrawable(drawable);
        } else {
            b = new ImageRequestOptions().typedApply(b).typedPlaceholderDrawable(drawable);
        }
        return this;
    }

    public ImageRequestBuilder<TranscodeType> downsample(com.c.a.c.b.h strategy) {
        if (a() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) a()).typedDownsample(strategy);
        } else {
            b = new ImageRequestOptions().typedApply(b).typedDownsample(strategy);
        }
        return this;
    }

    public ImageRequestBuilder<TranscodeType> decodeFormat(com.c.a.c.h decodeFormat) {
        if (a() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) a()).typedDecodeFormat(decodeFormat);
        } else {
            b = new ImageRequestOptions().typedApply(b).typedDecodeFormat(decodeFormat);
        }
        return this;
    }

    public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        if (a() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) a()).typedSkipMemoryCache(skipMemoryCache);
        } else {
            b = new ImageRequestOptions().typedApply(b).typedSkipMemoryCache(skipMemoryCache);
        }
        return this;
    }

    /**
     * Copy and clone both go through typedCopy, so both return this builder class.
     */
    @Override
    public com.c.a.k b() {
        return typedCopy();
    }

    public ImageRequestBuilder<TranscodeType> typedSizeMultiplier(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    /**
     * Unlike the other typed methods, this one changes the options rather than calling a base
     * builder method.
     */
    public ImageRequestBuilder<TranscodeType> typedError(int resourceId) {
        if (a() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) a()).typedError(resourceId);
        } else {
            b = new ImageRequestOptions().typedApply(b).typedError(resourceId);
        }
        return this;
    }

    public ImageRequestBuilder<TranscodeType> typedListener(com.c.a.g.c_2<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.a(requestListener);
    }

    /**
     * Applies another options object, which may be a plain base instance. Later setters then
     * convert b as described above.
     */
    public ImageRequestBuilder<TranscodeType> typedApply(com.c.a.g.d_2 requestOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    public ImageRequestBuilder<TranscodeType> typedTransition(m<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.a(transitionOptions);
    }

    public ImageRequestBuilder<TranscodeType> typedLoad(Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.a(model);
    }

    public ImageRequestBuilder<TranscodeType> dontTransform() {
        if (a() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) a()).typedDontTransform();
        } else {
            b = new ImageRequestOptions().typedApply(b).typedDontTransform();
        }
        return this;
    }

    @Override
    public Object clone() {
        return typedCopy();
    }

    public ImageRequestBuilder<TranscodeType> optionalFitCenter() {
        if (a() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) a()).typedOptionalFitCenter();
        } else {
            b = new ImageRequestOptions().typedApply(b).typedOptionalFitCenter();
        }
        return this;
    }

    public ImageRequestBuilder<TranscodeType> typedCopy() {
        return (ImageRequestBuilder<TranscodeType>) super.b();
    }
}
