/*
 * Checks that the notification listener removes notifications from packages marked as held in
 * NotifAppDb and leaves the rest. `post` adds a notification to the shadow's active list and hands
 * it to `onNotificationPosted`. `activeFrom` then shows which ones the service removed. The tests
 * cover the service's replacement notification and its icon, reloading the held list on a local
 * broadcast, and the "isQuickUnlocked" preference that lets everything through.
 */
package com.telveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.db.NotifAppDb;
import vault.alarmlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationListenerService;

@RunWith(RobolectricTestRunner.class)
public class NotificationListnerServiceeTest {

    /**
     * The shadow only records the notification, so the matching StatusBarNotification is found by
     * its key and delivered by hand, as the system would deliver it. An unmatched key fails the
     * test instead of returning null.
     */
    public static StatusBarNotification post(NotificationListnerServicee service, String pkg, int id) {
        ShadowNotificationListenerService shadow = shadowOf(service);
        String key = shadow.addActiveNotification(pkg, id, new Notification.Builder(service).setContentTitle("secret").build());
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                service.onNotificationPosted(sbn);
                return sbn;
            }
        }
        throw new AssertionError("not posted");
    }

    /**
     * Counts what is still active for one package. 0 means the service cancelled every
     * notification from it.
     */
    public static int activeFrom(NotificationListnerServicee service, String pkg) {
        int n = 0;
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            if (sbn.getPackageName().equals(pkg))
                n++;
        }
        return n;
    }

    @Test
    public void hidesTheNotificationsOfHeldPackagesOnly() {
        Context app = RuntimeEnvironment.getApplication();
        // Written before `setupService`, so the list the service loads when it starts already
        // includes this package.
        NotifAppDb.getInstance(app).setLockState("com.chat.secret", 1);
        NotificationListnerServicee service = Robolectric.setupService(NotificationListnerServicee.class);

        post(service, "com.chat.secret", 1);
        post(service, "com.other.app", 2);

        assertEquals(0, activeFrom(service, "com.chat.secret"));
        assertEquals(1, activeFrom(service, "com.other.app"));
        // one neutral notification of its own stands in for the hidden one
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The held notification is gone from the active list, yet the app's own
        // NotificationManager holds exactly one notification, which the service posted in its
        // place.
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theStandInShowsTheAppsIconWhenItIsNoBitmap() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addPackage("com.chat.secret");
        // A ColorDrawable is not a BitmapDrawable, so the service has to draw the icon into a
        // bitmap. Pixel (0,0) being red proves that drawing happened. NATIVE graphics mode makes
        // pixel reads return real drawn colours.
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon("com.chat.secret", new ColorDrawable(Color.RED));
        NotifAppDb.getInstance(app).setLockState("com.chat.secret", 1);
        NotificationListnerServicee service = Robolectric.setupService(NotificationListnerServicee.class);

        post(service, "com.chat.secret", 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification standIn = shadowOf(nm).getAllNotifications().get(0);
        // The replacement notification's RemoteViews is inflated into a throwaway parent just to
        // reach its big_icon view.
        ImageView icon = standIn.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.big_icon);
        assertEquals(Color.RED, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void reloadsOnUpdateAndLetsAllThroughWhileQuickUnlocked() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationListnerServicee service = Robolectric.setupService(NotificationListnerServicee.class);

        // set after the service loaded its list: only the local broadcast brings it in
        NotifAppDb.getInstance(app).setLockState("com.chat.late", 1);
        // The synchronous send runs the receiver before the next line, so the reload is done
        // before the post.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("update_notification_list"));
        post(service, "com.chat.late", 1);
        assertEquals(0, activeFrom(service, "com.chat.late"));

        // `commit()` writes synchronously, so the very next post already sees quick unlock on.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isQuickUnlocked", true).commit();
        post(service, "com.chat.late", 2);
        // Notification 1 was removed earlier and notification 2 stays, so the count is exactly 1.
        assertEquals(1, activeFrom(service, "com.chat.late"));

        // setLockState updates the row it inserted: status 0 is no longer held
        NotifAppDb.getInstance(app).setLockState("com.chat.late", 0);
        assertFalse(NotifAppDb.getInstance(app).getEnabledPackages().contains("com.chat.late"));
    }
}
