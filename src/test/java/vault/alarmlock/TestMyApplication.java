/*
 * Gives each test a fresh application: two static fields of Glide's ViewTarget are reset by
 * reflection, Glide is torn down, and only then does MyApplication's own onCreate run.
 */
package vault.alarmlock;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

/**
 * MyApplication as robolectric.properties gives it to each test. Glide keeps its instance and the
 * view tag id that MyApplication sets in static fields, which outlast a test in Robolectric's
 * shared class loader, so both are cleared before the application sets them up again.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        try {
            Field tagId = ViewTarget.class.getDeclaredField("tagId");
            tagId.setAccessible(true);
            // Glide refuses to set the view tag id once it has been set or used. Resetting both
            // fields lets MyApplication set it again in a later test.
            tagId.set(null, null);
            Field tagUsed = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
            tagUsed.setAccessible(true);
            tagUsed.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            // If Glide no longer has these private fields, every application creation fails here,
            // not in a later test.
            throw new IllegalStateException(e);
        }
        Glide.tearDown();
        // Comes last, so MyApplication sets up Glide against the cleared state.
        super.onCreate();
    }
}
