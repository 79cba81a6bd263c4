// Stand-in for the image loader's Glide singleton under its short name (the library is not served): per-application engine with the main Handler, a Bitmap LruCache (no disk cache), the background executor and the decoders.
package com.c.a;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class e_2 {
    private static e_2 instance;
    private static Executor executor;

    final Context context;
    final Handler main = new Handler(Looper.getMainLooper());
    final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8 / 1024)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return Math.max(1, value.getByteCount() / 1024);
        }
    };
    private l manager;

    private e_2(Context context) {
        this.context = context;
    }

    /** The request manager for this application (a new engine when the application changed). */
    public static synchronized l b(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new e_2(app);
            instance.manager = new vault.alarmlock.ImageRequestManager(instance, new com.c.a.d.h() {
            }, new com.c.a.d.m() {
            });
        }
        return instance.manager;
    }

    public static l a(FragmentActivity activity) {
        return b((Context) activity);
    }

    /** Sets where loads run (e.g. Runnable::run in tests); null restores the default pool of 3 threads. */
    public static synchronized void setExecutor(Executor e) {
        executor = e;
    }

    static synchronized Executor executor() {
        if (executor == null) {
            ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
                Thread t = new Thread(r, "image-loader");
                t.setDaemon(true);
                return t;
            });
            pool.allowCoreThreadTimeOut(true);
            executor = pool;
        }
        return executor;
    }

    /** Decodes a model to about w x h (background thread); throws when nothing could be decoded. */
    Bitmap decode(Object model, int w, int h, boolean centerCrop) throws Exception {
        Bitmap bitmap;
        String s = model instanceof File || model instanceof Uri ? null : String.valueOf(model);
        String lower = s == null ? "" : s.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            byte[] data = download(s);
            bitmap = image(() -> new ByteArrayInputStream(data), w, h);
            if (bitmap == null) bitmap = frame(r -> r.setDataSource(s, new HashMap<String, String>()));
        } else if (model instanceof Uri || lower.startsWith("content:") || lower.startsWith("file:")
                || lower.startsWith("android.resource:")) {
            Uri uri = model instanceof Uri ? (Uri) model : Uri.parse(s);
            ContentResolver resolver = context.getContentResolver();
            String type = resolver.getType(uri);
            bitmap = type != null && type.startsWith("video/") ? null : image(() -> {
                InputStream in = resolver.openInputStream(uri);
                if (in == null) throw new FileNotFoundException("No stream for " + uri);
                return new BufferedInputStream(in);
            }, w, h);
            if (bitmap == null) bitmap = frame(r -> r.setDataSource(context, uri));
        } else {
            File file = model instanceof File ? (File) model : new File(s);
            // Checked first: Robolectric's legacy BitmapFactory invents bitmaps for any path.
            if (!file.isFile() || file.length() == 0) throw new FileNotFoundException("No such file: " + file);
            bitmap = image(() -> new BufferedInputStream(new FileInputStream(file)), w, h);
            if (bitmap == null) bitmap = frame(r -> r.setDataSource(file.getAbsolutePath()));
        }
        if (bitmap == null) throw new IOException("Cannot decode an image or a video frame from " + model);
        if (centerCrop && w > 0 && h > 0) {
            int bw = bitmap.getWidth(), bh = bitmap.getHeight(), cw = bw, ch = bh;
            if ((long) bw * h > (long) bh * w) cw = Math.max(1, (int) ((long) bh * w / h));
            else ch = Math.max(1, (int) ((long) bw * h / w));
            if (cw != bw || ch != bh) bitmap = Bitmap.createBitmap(bitmap, (bw - cw) / 2, (bh - ch) / 2, cw, ch);
        }
        return bitmap;
    }

    private interface Opener {
        InputStream open() throws IOException;
    }

    /**
     * Reads the bounds, then decodes with the largest power-of-two inSampleSize that keeps the
     * image at least w x h; null when it is no image. Streams, not decodeFile: Robolectric's
     * native BitmapFactory.decodeFile needs java.io opened to reflection.
     */
    private static Bitmap image(Opener opener, int w, int h) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = opener.open()) {
            BitmapFactory.decodeStream(in, null, o);
        }
        int sample = 1;
        if (o.outWidth > 0 && o.outHeight > 0 && w > 0 && h > 0) {
            while (o.outWidth / (sample * 2) >= w && o.outHeight / (sample * 2) >= h) sample *= 2;
        }
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        try (InputStream in = opener.open()) {
            return BitmapFactory.decodeStream(in, null, o);
        }
    }

    private interface Source {
        void set(MediaMetadataRetriever retriever) throws Exception;
    }

    /** The frame getFrameAtTime(-1, OPTION_CLOSEST_SYNC) picks (the representative one), or null. */
    private static Bitmap frame(Source source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            source.set(retriever);
            return retriever.getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            int code = c.getResponseCode();
            if (code / 100 != 2) throw new IOException("HTTP " + code + " for " + url);
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[16384];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return out.toByteArray();
            }
        } finally {
            c.disconnect();
        }
    }
}
