package vault.alarmlock;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

/**
 * The casts hold only while the underlying factory creates ImageRequestManager instances.
 */
public final class ImageLoader {

    public static ImageRequestManager with(Context context) {
        return (ImageRequestManager) com.c.a.e_2.b(context);
    }

    public static ImageRequestManager with(FragmentActivity activity) {
        return (ImageRequestManager) com.c.a.e_2.a(activity);
    }

}
