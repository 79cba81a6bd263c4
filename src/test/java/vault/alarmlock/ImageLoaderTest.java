package vault.alarmlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.c.a.c.a_2;
import com.c.a.c.b.o;
import com.c.a.e_2;
import com.c.a.g.a.h;
import com.c.a.g.c_2;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The app's ImageLoader chains through the image loader stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    private Application app;
    private final List<String> heard = new ArrayList<>();
    private ImageView view;

    private class Listener implements c_2<Drawable> {
        private final String name;

        Listener(String name) {
            this.name = name;
        }

        @Override
        public boolean a(o e, Object model, h<Drawable> target, boolean first) {
            heard.add(name + " failed");
            return false;
        }

        @Override
        public boolean a(Drawable res, Object model, h<Drawable> target, a_2 source, boolean first) {
            heard.add(name + " " + source);
            return false;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        e_2.setExecutor(Runnable::run);
        view = new ImageView(app);
    }

    @After
    public void tearDown() {
        e_2.setExecutor(null);
    }

    private File jpeg(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "photo" + width + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private Bitmap shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void decodesAFileAtTheAskedSizeAndTellsEveryListener() throws Exception {
        File file = jpeg(800, 400);
        ImageLoader.with(app).b(file.getPath()).a(new ColorDrawable(Color.GRAY)).a(200, 100)
                .b(new Listener("one")).b(new Listener("two")).d().a(view);
        assertTrue(view.getDrawable() instanceof ColorDrawable);
        Bitmap bitmap = shown();
        assertTrue(bitmap.getWidth() >= 200 && bitmap.getWidth() < 800);
        assertEquals("[one LOCAL, two LOCAL]", heard.toString());
    }

    @Test
    public void takesAFrameOfAVideoFile() throws Exception {
        File video = new File(app.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), "not a picture".getBytes());
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), -1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        ImageLoader.with(app).b(video.getPath()).b(new Listener("video")).d().a(view);
        assertEquals(64, shown().getWidth());
        assertEquals("[video LOCAL]", heard.toString());
    }

    @Test
    public void loadsAnHttpUrl() throws Exception {
        byte[] bytes = Files.readAllBytes(jpeg(120, 80).toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p.jpg", ex -> {
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        try {
            ImageLoader.with(app).b("http://127.0.0.1:" + server.getAddress().getPort() + "/p.jpg").b(new Listener("web")).d().a(view);
            assertEquals(120, shown().getWidth());
        } finally {
            server.stop(0);
        }
        assertEquals("[web REMOTE]", heard.toString());
    }

    @Test
    public void aMissingFileShowsTheErrorImageAndFails() {
        ImageLoader.with(app).b(new File(app.getCacheDir(), "gone.jpg").getPath()).a(android.R.drawable.ic_menu_gallery)
                .b(android.R.drawable.ic_delete).b(new Listener("missing")).a(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.R.drawable.ic_delete, shadowOf(view.getDrawable()).getCreatedFromResId());
        assertEquals("[missing failed]", heard.toString());
    }
}
