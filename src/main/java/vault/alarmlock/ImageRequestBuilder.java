/*
 * Extends Glide's request builder so that chained calls keep returning this builder class and its
 * options end up as ImageRequestOptions. The inherited untyped methods forward to typed twins,
 * which call the base method and cast its result. The option setters rewrite the requestOptions
 * field through the typed setters of ImageRequestOptions. ImageRequestManager.asResource creates
 * these builders.
 */
package vault.alarmlock;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request builder whose option setters always leave requestOptions holding an
 * ImageRequestOptions. The typed methods cast base results to this builder class.
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private; ImageRequestManager.asResource passes its Glide, itself as the manager, the
     * resource class and its context.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each untyped override from here down to load only forwards to its typed twin, so a caller
     * holding the base type still gets an ImageRequestBuilder back at run time.
     */
    @Override
    public RequestBuilder thumbnail(float sizeMultiplier) {
        return typedThumbnail(sizeMultiplier);
    }

    @Override
    public RequestBuilder listener(RequestListener requestListener) {
        return typedListener(requestListener);
    }

    @Override
    public RequestBuilder apply(RequestOptions requestOptions) {
        return typedApply(requestOptions);
    }

    @Override
    public RequestBuilder transition(TransitionOptions transitionOptions) {
        return typedTransition(transitionOptions);
    }

    @Override
    public RequestBuilder load(Object model) {
        return typedLoad(model);
    }

    /**
     * Every setter uses the same two branches. When getMutableOptions() is already an
     * ImageRequestOptions, the typed setter's result replaces requestOptions. Otherwise
     * requestOptions is first applied onto a fresh ImageRequestOptions. Either way requestOptions
     * ends up as that type, so later calls take the first branch.
     */
    public ImageRequestBuilder<TranscodeType> placeholder(int resourceId) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).typedPlaceholder(resourceId);
        } else {
            requestOptions = new ImageRequestOptions().typedApply(requestOptions).typedPlaceholder(resourceId);
        }
        return this;
    }

    /**
     * Maps onto the options' override(width, height) through typedOverrideSize; for example,
     * overrideSize(200, 100) asks for a 200 by 100 target in either branch.
     */
    public ImageRequestBuilder<TranscodeType> overrideSize(int width, int height) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).typedOverrideSize(width, height);
        } else {
            requestOptions = new ImageRequestOptions().typedApply(requestOptions).typedOverrideSize(width, height);
        }
        return this;
    }

    public ImageRequestBuilder<TranscodeType> placeholderDrawable(Drawable drawable) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).typedPlaceholderDrawable(drawable);
        } else {
            requestOptions = new ImageRequestOptions().typedApply(requestOptions).typedPlaceholderDrawable(drawable);
        }
        return this;
    }

    public ImageRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).typedDiskCacheStrategy(strategy);
        } else {
            requestOptions = new ImageRequestOptions().typedApply(requestOptions).typedDiskCacheStrategy(strategy);
        }
        return this;
    }

    /**
     * Named decodeFormat here, but it lands in the options' format(DecodeFormat) through
     * typedDecodeFormat.
     */
    public ImageRequestBuilder<TranscodeType> decodeFormat(DecodeFormat decodeFormat) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).typedDecodeFormat(decodeFormat);
        } else {
            requestOptions = new ImageRequestOptions().typedApply(requestOptions).typedDecodeFormat(decodeFormat);
        }
        return this;
    }

    public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).typedSkipMemoryCache(skipMemoryCache);
        } else {
            requestOptions = new ImageRequestOptions().typedApply(requestOptions).typedSkipMemoryCache(skipMemoryCache);
        }
        return this;
    }

    /**
     * Clone goes through typedCopy, so it returns this builder class.
     */
    @Override
    public RequestBuilder clone() {
        return typedCopy();
    }

    /**
     * The cast holds only if the base call returns an ImageRequestBuilder, such as this builder;
     * otherwise it throws ClassCastException. The same rule applies to every typed method here
     * that casts a super result.
     */
    public ImageRequestBuilder<TranscodeType> typedThumbnail(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    /**
     * Like placeholder, this one changes the options rather than calling a base builder method.
     */
    public ImageRequestBuilder<TranscodeType> error(int resourceId) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).typedError(resourceId);
        } else {
            requestOptions = new ImageRequestOptions().typedApply(requestOptions).typedError(resourceId);
        }
        return this;
    }

    /**
     * Takes a listener typed to TranscodeType; the raw listener(RequestListener) override above
     * passes its argument in unchecked.
     */
    public ImageRequestBuilder<TranscodeType> typedListener(RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    /**
     * Applies another options object, which may be a plain base instance. Later setters then
     * convert requestOptions as described above.
     */
    public ImageRequestBuilder<TranscodeType> typedApply(RequestOptions requestOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * The wildcard bound accepts transition options built for TranscodeType or any supertype; for
     * example, options typed for Drawable also fit a builder of BitmapDrawable.
     */
    public ImageRequestBuilder<TranscodeType> typedTransition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    /**
     * The model is passed to the base load unchanged; the untyped load(Object) override also ends
     * up here.
     */
    public ImageRequestBuilder<TranscodeType> typedLoad(Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.load(model);
    }

    public ImageRequestBuilder<TranscodeType> dontTransform() {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).typedDontTransform();
        } else {
            requestOptions = new ImageRequestOptions().typedApply(requestOptions).typedDontTransform();
        }
        return this;
    }

    /**
     * Only the options change, through typedOptionalFitCenter; this builder has no setters for
     * centerInside or fitCenter.
     */
    public ImageRequestBuilder<TranscodeType> optionalFitCenter() {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).typedOptionalFitCenter();
        } else {
            requestOptions = new ImageRequestOptions().typedApply(requestOptions).typedOptionalFitCenter();
        }
        return this;
    }

    /**
     * Backs clone(); the cast requires the base clone to return an object of this class.
     */
    public ImageRequestBuilder<TranscodeType> typedCopy() {
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * ImageRequestOptions has no typed twin for centerCrop, so the base result is stored without a
     * cast; the field only needs to be a RequestOptions.
     */
    public ImageRequestBuilder<TranscodeType> centerCrop() {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = getMutableOptions().centerCrop();
        } else {
            requestOptions = new ImageRequestOptions().typedApply(requestOptions).centerCrop();
        }
        return this;
    }

    /**
     * Stored on the options, not passed to the builder's thumbnail; typedThumbnail is the separate
     * route to a thumbnail.
     */
    public ImageRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).typedSizeMultiplier(sizeMultiplier);
        } else {
            requestOptions = new ImageRequestOptions().typedApply(requestOptions).typedSizeMultiplier(sizeMultiplier);
        }
        return this;
    }

    public ImageRequestBuilder<TranscodeType> dontAnimate() {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).typedDontAnimate();
        } else {
            requestOptions = new ImageRequestOptions().typedApply(requestOptions).typedDontAnimate();
        }
        return this;
    }

    /**
     * Follows the same untyped pattern as centerCrop: the key is handed to the options' signature
     * method and no cast is applied.
     */
    public ImageRequestBuilder<TranscodeType> signature(Key signature) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = getMutableOptions().signature(signature);
        } else {
            requestOptions = new ImageRequestOptions().typedApply(requestOptions).signature(signature);
        }
        return this;
    }

    /**
     * The covariant return type keeps chained addListener calls typed, and the cast follows the
     * same rule as the other typed methods.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }
}
