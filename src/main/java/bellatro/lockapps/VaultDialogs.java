package bellatro.lockapps;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Process;
import android.support.v7.app.AlertDialog;

import vault.alarmlock.ApplistAct;
import vault.alarmlock.R;

public class VaultDialogs {

    /** True when the user has given this app usage access (needed to see the app in front). */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageAccess(Context context) {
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
                dialogInterface.dismiss();
                activity.openUsageAccessSettings();
            }
        });
        builder.setNegativeButton(R.string.usage_access_later, null);
        builder.show();
    }
}
