/*
 * Plays one video in a VideoView with a MediaController, starting with the address in the "url"
 * argument. The fragment keeps itself and its root view in static fields, so other code can call
 * playVideo and hide without holding a reference to it. BrowMainAct.instance.playerOpen is set
 * true in onCreateView and false in hide or onDestroyView. playVideo does nothing until
 * onCreateView has run, and nothing again after onDestroyView clears the instance.
 */
package ellanex.surfer.browser;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import ellanex.surfer.Acts.BrowMainAct;

import vault.alarmlock.R;

/**
 * The in-app player for a detected video, shown over the browser in RLOtherFragment. The video's
 * address comes in the argument "url".
 */
public class ControlsFragment extends Fragment {
    /**
     * The player's visible root while it is open.
     */
    public static View panel;
    /**
     * The fragment whose view is currently open, or null; the static methods act only through it.
     */
    static ControlsFragment instance;
    VideoView videoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        panel = inflater.inflate(R.layout.frag_controls, container, false);
        instance = this;
        videoView = (VideoView) panel.findViewById(R.id.videoView);
        MediaController controller = new MediaController(getActivity());
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // Set before the first video starts, so BrowMainAct sees the player as open even when no
        // "url" argument was given.
        BrowMainAct.instance.playerOpen = true;
        if (getArguments() != null)
            playVideo(getArguments().getString("url"));
        return panel;
    }

    /**
     * Switches the open player to another video.
     */
    public static void playVideo(String url) {
        // Calls made before the view exists, or after it is destroyed, are dropped rather than
        // queued.
        if (instance == null || instance.videoView == null)
            return;
        instance.videoView.setVideoURI(Uri.parse(url));
        instance.videoView.start();
    }

    /**
     * Stops the video and closes the player.
     */
    public static void hide() {
        // Cleared first and unconditionally, so the flag is false even when no player was open.
        BrowMainAct.instance.playerOpen = false;
        if (instance != null) {
            instance.videoView.stopPlayback();
            panel.setVisibility(View.GONE);
            // The panel is hidden at once, before the back-stack pop takes effect.
            instance.getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the shared state only while this fragment is still the current one, so tearing
        // down an older fragment cannot mark a newer player as closed.
        if (instance == this) {
            BrowMainAct.instance.playerOpen = false;
            instance = null;
        }
        super.onDestroyView();
    }
}
