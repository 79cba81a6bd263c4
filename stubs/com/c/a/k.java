// Stand-in for the image loader's RequestBuilder under its short name (the library is not served): collects model, options, listeners and transition; a(ImageView) loads off the main thread and sets placeholder, result or error image.
package com.c.a;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v7.content.res.AppCompatResources;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ViewTarget;
import com.c.a.c.a_2;
import com.c.a.c.b.o;
import com.c.a.g.c_2;
import com.c.a.g.d_2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class k<T> implements Cloneable {
    /** Requests of views when ViewTarget has no tag id. */
    private static final Map<ImageView, WeakReference<Request<?>>> UNTAGGED = new WeakHashMap<>();

    /** Options; equal to the manager's defaults until the first change. */
    protected d_2 b;
    private final e_2 glide;
    private final l manager;
    private final Class<T> type;
    private Object model;
    private com.c.a.h.b_2 signature;
    private ArrayList<c_2<T>> listeners = new ArrayList<>();
    private m<?, ? super T> transition;

    protected k(e_2 glide, l manager, Class<T> type) {
        this.glide = glide;
        this.manager = manager;
        this.type = type;
        b = manager.defaults;
    }

    /** Options that may be changed: a copy while b is still the manager's defaults. */
    protected d_2 a() {
        return mutable();
    }

    private d_2 mutable() {
        return b == manager.defaults ? b.a() : b;
    }

    /** Size multiplier. */
    public k<T> a(float sizeMultiplier) {
        b = mutable().a(sizeMultiplier);
        return this;
    }

    /** Placeholder resource. */
    public k<T> a(int resourceId) {
        b = mutable().a(resourceId);
        return this;
    }

    /** Error resource. */
    public k<T> b(int resourceId) {
        b = mutable().b(resourceId);
        return this;
    }

    /** Override size. */
    public k<T> a(int width, int height) {
        b = mutable().a(width, height);
        return this;
    }

    /** Placeholder drawable. */
    public k<T> a(Drawable drawable) {
        b = mutable().a(drawable);
        return this;
    }

    /** Disk cache strategy (ignored: there is no disk cache). */
    public k<T> a(com.c.a.c.b.h strategy) {
        b = mutable().b(strategy);
        return this;
    }

    /** Center crop (to the target's aspect ratio). */
    public k<T> c() {
        b = mutable().g();
        return this;
    }

    /** No cross-fade. */
    public k<T> d() {
        b = mutable().e();
        return this;
    }

    /** Applies other options. */
    public k<T> a(d_2 options) {
        b = mutable().a(options);
        return this;
    }

    /** Signature, part of the memory-cache key. */
    public k<T> a(com.c.a.h.b_2 signature) {
        this.signature = signature;
        return this;
    }

    /** Replaces the listeners with this one. */
    public k<T> a(c_2<T> listener) {
        listeners = new ArrayList<>();
        if (listener != null) listeners.add(listener);
        return this;
    }

    /** Adds a listener. */
    public k<T> b(c_2<T> listener) {
        if (listener != null) listeners.add(listener);
        return this;
    }

    /** Transition (cross-fade). */
    public k<T> a(m<?, ? super T> transitionOptions) {
        transition = transitionOptions;
        return this;
    }

    /** Transition (cross-fade). */
    public k<T> b(m<?, ? super T> transitionOptions) {
        transition = transitionOptions;
        return this;
    }

    /** Thumbnail; a no-op (the full load is already downsampled). */
    public k<T> b(float sizeMultiplier) { return this; }

    /** Model: a File, a Uri, or a path / http(s) / content / file / android.resource string. */
    public k<T> a(Object model) {
        this.model = model;
        return this;
    }

    /** Copy (Object's clone; never this.clone(), which the app's subclass routes back here). */
    @SuppressWarnings("unchecked")
    public k<T> b() {
        try {
            k<T> copy = (k<T>) super.clone();
            copy.b = b == manager.defaults ? b : b.a();
            copy.listeners = new ArrayList<>(listeners);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the load into the view (main thread only); a later load into the same view drops this one. */
    public com.c.a.g.a.h<T> a(ImageView view) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
        Request<T> request = new Request<>(this, view);
        request.start();
        return request;
    }

    private static final class Request<T> implements com.c.a.g.a.h<T>, Runnable {
        private final e_2 glide;
        private final ImageView view;
        private final Object model;
        private final Class<T> type;
        private final ArrayList<c_2<T>> listeners;
        private final d_2 o;
        private final int width, height, fade;
        private final boolean remote;
        private final String key;
        private volatile boolean cancelled;
        private Bitmap bitmap;
        private Throwable error;

        Request(k<T> builder, ImageView view) {
            glide = builder.glide;
            this.view = view;
            model = builder.model;
            type = builder.type;
            listeners = new ArrayList<>(builder.listeners);
            o = builder.b.a();
            fade = builder.transition == null || o.isDontAnimate() ? 0 : builder.transition.duration;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            DisplayMetrics dm = view.getResources().getDisplayMetrics();
            boolean override = o.getOverrideWidth() > 0 && o.getOverrideHeight() > 0;
            int w = override ? o.getOverrideWidth() : first(view.getWidth(), lp == null ? 0 : lp.width, dm.widthPixels);
            int h = override ? o.getOverrideHeight() : first(view.getHeight(), lp == null ? 0 : lp.height, dm.heightPixels);
            float f = o.getSizeMultiplier();
            if (f > 0 && f < 1) {
                w = Math.max(1, Math.round(w * f));
                h = Math.max(1, Math.round(h * f));
            }
            width = w;
            height = h;
            String name = model instanceof File ? ((File) model).getAbsolutePath() : String.valueOf(model);
            remote = name.toLowerCase(Locale.ROOT).startsWith("http://") || name.toLowerCase(Locale.ROOT).startsWith("https://");
            key = name + '|' + builder.signature + '|' + w + 'x' + h + (o.isCenterCrop() ? "|crop" : "");
        }

        private static int first(int a, int b, int c) {
            return a > 0 ? a : b > 0 ? b : c;
        }

        void start() {
            Request<?> previous = current(view);
            if (previous != null) previous.cancelled = true;
            int tagId = ViewTarget.getTagId();
            if (tagId != 0) view.setTag(tagId, this);
            else UNTAGGED.put(view, new WeakReference<Request<?>>(this));
            if (model == null || "".equals(model)) {
                fail(new o("Received null or empty model", null));
                return;
            }
            Bitmap cached = o.isSkipMemoryCache() ? null : glide.cache.get(key);
            if (cached != null) {
                succeed(cached, a_2.MEMORY_CACHE, false);
                return;
            }
            view.setImageDrawable(placeholder());
            e_2.executor().execute(this);
        }

        private static Request<?> current(ImageView view) {
            int tagId = ViewTarget.getTagId();
            WeakReference<Request<?>> ref = tagId == 0 ? UNTAGGED.get(view) : null;
            Object tag = tagId != 0 ? view.getTag(tagId) : ref == null ? null : ref.get();
            return tag instanceof Request ? (Request<?>) tag : null;
        }

        /** Background: decode, cache, post the result to the main thread. */
        @Override
        public void run() {
            if (cancelled) return;
            try {
                bitmap = glide.decode(model, width, height, o.isCenterCrop());
                if (!o.isSkipMemoryCache()) glide.cache.put(key, bitmap);
            } catch (Exception | OutOfMemoryError e) {
                error = e;
            }
            glide.main.post(this::deliver);
        }

        private void deliver() {
            if (cancelled || current(view) != this) return;
            if (bitmap != null) succeed(bitmap, remote ? a_2.REMOTE : a_2.LOCAL, true);
            else fail(new o("Failed to load " + model + (error == null ? "" : ": " + error), error));
        }

        @SuppressWarnings("unchecked")
        private void succeed(Bitmap bmp, a_2 source, boolean animate) {
            Object resource = type == Bitmap.class ? bmp : new BitmapDrawable(view.getResources(), bmp);
            boolean handled = false;
            for (c_2<T> listener : listeners) handled |= listener.a((T) resource, model, this, source, true);
            if (handled) return;
            if (resource instanceof Bitmap) {
                view.setImageBitmap(bmp);
            } else if (animate && fade > 0) {
                Drawable from = view.getDrawable() != null ? view.getDrawable() : new ColorDrawable(Color.TRANSPARENT);
                TransitionDrawable transition = new TransitionDrawable(new Drawable[]{from, (Drawable) resource});
                transition.setCrossFadeEnabled(true);
                view.setImageDrawable(transition);
                transition.startTransition(fade);
            } else {
                view.setImageDrawable((Drawable) resource);
            }
        }

        private void fail(o e) {
            boolean handled = false;
            for (c_2<T> listener : listeners) handled |= listener.a(e, model, this, true);
            if (!handled) view.setImageDrawable(o.getErrorId() != 0 ? AppCompatResources.getDrawable(view.getContext(), o.getErrorId()) : placeholder());
        }

        private Drawable placeholder() {
            if (o.getPlaceholderDrawable() != null) return o.getPlaceholderDrawable();
            return o.getPlaceholderId() != 0 ? AppCompatResources.getDrawable(view.getContext(), o.getPlaceholderId()) : null;
        }
    }
}
