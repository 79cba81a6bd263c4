package vault.alarmlock;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fake cover: while pref "fakeCover" is on, the lock screens first show a fake "has stopped"
 * message (coverLockScreen); a long press on it shows the real lock screen.
 */
public class FakeScreenAct extends OneSettingAct {
    /**
     * Called by a lock screen as it shows: when the fake cover is on, lays the fake message over
     * lockRoot. A long press on the message removes it; its OK runs onClose (the lock screen's
     * way out, to the home screen). Returns whether the cover is shown.
     */
    public static boolean coverLockScreen(final ViewGroup lockRoot, final Runnable onClose) {
        if (!PreferenceManager.getDefaultSharedPreferences(lockRoot.getContext()).getBoolean("fakeCover", false)) {
            return false;
        }
        final View cover = LayoutInflater.from(lockRoot.getContext()).inflate(R.layout.layout_fake_cover, lockRoot, false);
        cover.findViewById(R.id.tvCoverMessage).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                lockRoot.removeView(cover);
                return true;
            }
        });
        cover.findViewById(R.id.btnCoverOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClose.run();
            }
        });
        lockRoot.addView(cover);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSetting(R.string.st_fake_cover, R.string.st_fake_cover, R.string.st_fake_cover_desc, "fakeCover");
    }
}
