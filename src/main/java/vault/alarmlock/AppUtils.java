package vault.alarmlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.widget.Toast;

import com.task.MediaType;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The app's shared static state and helpers.
 */
public class AppUtils {

    /** The app's fonts, set by MyApplication from the two fonts in assets. */
    public static Typeface typeface;
    public static Typeface typefaceMedium;
    public static Typeface typefaceBold;
    public static Typeface typefaceRegular;
    public static Typeface titleTypeface;
    public static Typeface textTypeface;
    public static Typeface dialogTypeface;
    public static Typeface headerTypeface;
    public static Typeface fontPrimary;
    public static Typeface fontSecondary;

    public static boolean isLollipop;
    public static boolean isKitKat;

    /** The screen's size in pixels, set by the vault's home. */
    public static int screenWidth;
    public static int screenHeight;

    /** Hidden files keep their originals (pref "doCopy"), loaded by MyApplication. */
    public static boolean skipSourceDelete;
    /** The folder a restore writes to. */
    public static String restorePath;
    public static boolean restoreRunning;

    /** Opens the app of that package, if it has a launcher screen. */
    public static void launchApp(Context context, PackageManager packageManager, String packageName) {
        if (packageName == null) {
            return;
        }
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** A short message on the screen, from any thread; nothing when the screen is gone. */
    public static void showMessage(final Activity activity, final String text) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(activity, text);
            }
        });
    }

    private static final List<String> photoTypes = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    private static final List<String> videoTypes = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov", "m4v", "flv", "wmv", "ts");
    private static final List<String> audioTypes = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac", "amr", "wma", "mid");
    private static final List<String> textTypes = Arrays.asList("txt", "text", "log");

    /** The kind of a file, by the extension of its name. */
    public static MediaType getMediaType(Context context, String fileName) {
        int dot = fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
        if (photoTypes.contains(ext))
            return MediaType.PHOTO;
        if (videoTypes.contains(ext))
            return MediaType.VIDEO;
        if (audioTypes.contains(ext))
            return MediaType.AUDIO;
        if (textTypes.contains(ext))
            return MediaType.TEXT;
        return MediaType.OTHER;
    }

    /** The drawable shown for a file of that kind while, or instead of, its thumbnail. */
    public static int getPlaceholder(MediaType type) {
        switch (type) {
            case PHOTO:
                return R.drawable.ph_photo;
            case VIDEO:
                return R.drawable.ph_video;
            case AUDIO:
                return R.drawable.ph_audio;
            case TEXT:
                return R.drawable.ph_text;
            default:
                return R.drawable.ph_file;
        }
    }

    public static boolean isVideoFile(Context context, String path) {
        return getMediaType(context, new File(path).getName()) == MediaType.VIDEO;
    }

    public static boolean isSmallScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    /** From Lollipop, writing to a removable SD card goes through the SD card tree grant. */
    public static boolean needsSaf = Build.VERSION.SDK_INT >= 21;
    /** The SD card's root folder, set by isSdCardRoot from the tree the user granted. */
    public static String extSdCardPath;

    /**
     * True when the granted tree is the root of a removable volume ("XXXX-XXXX:"); then
     * extSdCardPath is that volume's folder.
     */
    public static boolean isSdCardRoot(Uri treeUri) {
        String id = DocumentsContract.getTreeDocumentId(treeUri);
        if (!id.endsWith(":") || id.startsWith("primary")) {
            return false;
        }
        extSdCardPath = "/storage/" + id.substring(0, id.length() - 1);
        return true;
    }

    /**
     * The document of a file on the SD card, under the stored tree grant ("treeUri" and
     * "extSdCardPath" prefs). Missing folders on the way are made; a missing last part is made
     * as a folder when isDir, else as an empty file. Null without a grant for that path.
     */
    public static DocumentFile getDocumentFile(File file, boolean isDir, Context context) {
        String tree = PreferenceManager.getDefaultSharedPreferences(context).getString("treeUri", null);
        return tree == null ? null : getDocumentFile(file, isDir, context, Uri.parse(tree), true);
    }

    /** The document of an existing file on the SD card under the given tree grant, else null. */
    public static DocumentFile findDocumentFile(Context context, File file, Uri treeUri) {
        return getDocumentFile(file, false, context, treeUri, false);
    }

    private static DocumentFile getDocumentFile(File file, boolean isDir, Context context, Uri treeUri, boolean create) {
        String root = PreferenceManager.getDefaultSharedPreferences(context).getString("extSdCardPath", extSdCardPath);
        if (root == null || !file.getAbsolutePath().startsWith(root + "/")) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        String[] parts = file.getAbsolutePath().substring(root.length()).split("/");
        for (int i = 0; i < parts.length && document != null; i++) {
            if (parts[i].isEmpty())
                continue;
            DocumentFile next = document.findFile(parts[i]);
            if (next == null && create) {
                if (i < parts.length - 1 || isDir)
                    next = document.createDirectory(parts[i]);
                else
                    next = document.createFile("application/octet-stream", parts[i]);
            }
            document = next;
        }
        return document;
    }

    /** Makes a folder and its parents on the SD card through the given tree grant. */
    public static void mkdirsWithSaf(Context context, File dir, Uri treeUri) {
        getDocumentFile(dir, true, context, treeUri, true);
    }

    private static Uri mediaStoreUri(MediaType type) {
        switch (type) {
            case PHOTO:
                return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            case VIDEO:
                return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            case AUDIO:
                return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            default:
                return MediaStore.Files.getContentUri("external");
        }
    }

    /** Drops a deleted file's row, so the gallery no longer lists it. */
    public static void removeFromMediaStore(Context context, File file, MediaType type) {
        try {
            context.getContentResolver().delete(mediaStoreUri(type), MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        } catch (Exception e) {
        }
    }

    /** Has a restored file scanned, so the gallery lists it again. */
    public static void addToMediaStore(Context context, File file, MediaType type) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
    }
}
