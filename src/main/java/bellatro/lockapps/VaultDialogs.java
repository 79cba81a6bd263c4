/*
 * Builds the vault's AlertDialogs and reports the user's choice through small listener interfaces
 * rather than return values. showDestChooser lists the album folders under files/lockerVault and
 * leads into showNewAlbumDialog when a new album is wanted; either path can then start
 * HideFilesTask on the chosen folder. The SD card and manual-delete dialogs can't be cancelled, so
 * they close only through a button that reports true or false. hasUsageAccess and
 * showUsageAccessDialog check for usage access and send the user to ApplistAct's settings screen.
 */
package bellatro.lockapps;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.task.HideFilesTask;
import com.task.TaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import vault.alarmlock.AppUtils;
import vault.alarmlock.ApplistAct;
import vault.alarmlock.R;

/**
 * The vault's shared dialogs: choosing an album to hide into, and the SD card questions.
 */
public class VaultDialogs {

    /**
     * onFolderPicked reports an existing album and onFolderCreated a new one; both receive an
     * absolute path.
     */
    public interface FolderSelectListener {
        void onFolderPicked(String dir);

        void onFolderCreated(String dir);
    }

    public interface StorageChoiceListener {
        void onChoice(boolean choice);
    }

    /**
     * Lists the vault's albums (folders under files/lockerVault) and "New album". The chosen or
     * newly made album is reported to the listener; with hideNow and paths, the files are then
     * hidden into it by HideFilesTask (keepOriginals as given). Every caller passes false for
     * the last argument, and nothing depends on it.
     */
    public static void showDestChooser(final Activity activity, final ArrayList<String> paths, final boolean keepOriginals,
                                       final FolderSelectListener listener, final TaskListener taskListener,
                                       final boolean hideNow, boolean unusedFlag) {
        final File root = new File(activity.getFilesDir(), "lockerVault");
        // The root is made first so that list() can read it; the album names are sorted for
        // display.
        root.mkdirs();
        final String[] albums = root.list();
        Arrays.sort(albums);
        String[] items = new String[albums.length + 1];
        // Row 0 is the new-album entry, so the album at index i sits at row i + 1. Example: with
        // albums "a" and "b", tapping row 2 picks "b".
        items[0] = "+ New album";
        System.arraycopy(albums, 0, items, 1, albums.length);
        new AlertDialog.Builder(activity)
                .setTitle("Choose an album")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which > 0) {
                            String dir = new File(root, albums[which - 1]).getAbsolutePath();
                            listener.onFolderPicked(dir);
                            hide(dir);
                            return;
                        }
                        // For a new album only onFolderCreated matters, because showNewAlbumDialog
                        // never calls onFolderPicked.
                        showNewAlbumDialog(activity, new FolderSelectListener() {
                            @Override
                            public void onFolderPicked(String dir) {
                            }

                            @Override
                            public void onFolderCreated(String dir) {
                                listener.onFolderCreated(dir);
                                hide(dir);
                            }
                        });
                    }

                    private void hide(String dir) {
                        // Without hideNow, or with no paths, only the listener learns of the album
                        // and no file is moved.
                        if (hideNow && paths != null) {
                            new HideFilesTask(activity, paths, keepOriginals, dir, taskListener).execute();
                        }
                    }
                })
                .show();
    }

    /**
     * Asks for a name and makes that album under files/lockerVault; reports it by onFolderCreated.
     * An empty name, a "/" or a name in use is refused.
     */
    public static void showNewAlbumDialog(final Activity activity, final FolderSelectListener listener) {
        final File root = new File(activity.getFilesDir(), "lockerVault");
        final EditText nameField = new EditText(activity);
        nameField.setHint("Album name");
        new AlertDialog.Builder(activity)
                .setTitle("New album")
                .setView(nameField)
                .setPositiveButton("Create", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed first, so a name of only spaces counts as empty.
                        // mkdirs runs only after the other checks pass, and its failure shows the
                        // same toast; the dialog then closes with no callback.
                        String name = nameField.getText().toString().trim();
                        File dir = new File(root, name);
                        if (name.length() < 1 || name.contains("/") || dir.exists() || !dir.mkdirs()) {
                            AppUtils.showToast(activity, "Can not create this album");
                            return;
                        }
                        listener.onFolderCreated(dir.getAbsolutePath());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Asks for the SD card's tree grant: true when the user goes on to grant it. forRestore picks
     * the wording (restoring to the card rather than deleting the originals from it).
     */
    public static void showSdCardDialog(Activity activity, final StorageChoiceListener listener, boolean forRestore) {
        // Only the message differs; the buttons and what they report are the same for both uses.
        String message = forRestore
                ? "To restore to the SD card, allow access to it: in the next screen choose the SD card's root folder."
                : "Some files on the SD card could not be deleted. To delete them, allow access to the SD card: in the next screen choose its root folder.";
        new AlertDialog.Builder(activity)
                .setTitle("SD card access")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // True means the user agreed to pick the SD card root next; the caller
                        // starts that request.
                        listener.onChoice(true);
                    }
                })
                .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onChoice(false);
                    }
                })
                .show();
    }

    /**
     * Offers to leave the SD card originals for the user to delete: true when they will, false to
     * be shown how.
     */
    public static void showManualDeleteDialog(Activity activity, final StorageChoiceListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Delete by hand")
                .setMessage("The originals on the SD card are still there. Will you delete them yourself?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onChoice(true);
                    }
                })
                .setNegativeButton("How?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onChoice(false);
                    }
                })
                .show();
    }

    /**
     * Only informs the user; nothing is reported back.
     */
    public static void showHowToDeleteDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("How to delete")
                .setMessage("Open your file manager, go to the SD card folder the files were hidden from, select them and delete them.")
                .setPositiveButton("OK", null)
                .show();
    }

    /** True when the user has given this app usage access (needed to see the app in front). */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageAccess(Context context) {
        // The op is checked for this app's own uid and package, and checkOpNoThrow returns a mode
        // instead of throwing. Only MODE_ALLOWED counts, so a default mode is treated as no
        // access.
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    /** Explains why usage access is needed; OK sends the user to the settings with the hint. */
    public static void showUsageAccessDialog(final ApplistAct activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogRadio);
        builder.setTitle(R.string.usage_access_title);
        builder.setMessage(R.string.usage_access_text);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog is dismissed before ApplistAct opens the settings screen.
                dialogInterface.dismiss();
                activity.openUsageAccessSettings();
            }
        });
        builder.setNegativeButton(R.string.usage_access_later, null);
        builder.show();
    }
}
