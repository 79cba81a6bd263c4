/*
 * Wraps a VideoView with its own overlay controls and drives them from a main-thread Handler.
 * setVideo loads a path and clears the stopped flag. start then plays, posts progressRunnable to
 * move the seek bar and schedules hideRunnable. Taps on the player itself toggle the controls.
 * Showing or hiding them clears or sets the window's full-screen flag when setWindow was called,
 * and reports to the PlayerListener. Next, previous, playback errors and a replay after stop are
 * all left to the listener; rotate needs the activity given to setVideo.
 */
package com.VideoPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Locale;

import vault.alarmlock.R;

/**
 * A VideoView with its own controls over it: previous, play/pause, next, a seek bar with the
 * position and length, and rotate. The controls hide 3 seconds into playback and come back on a
 * tap; while they are hidden the window goes full screen.
 */
public class MyVideoPlayer extends FrameLayout implements View.OnClickListener {
    /**
     * Milliseconds the controls stay up after start, after showControls while playing, or after a
     * seek drag ends.
     */
    private static final int HIDE_DELAY = 3000;
    // onError(0, RELOAD) asks the screen to load the video again and start it (play after stop).
    private static final int RELOAD = 111;

    private VideoView videoView;
    private View controls;
    private TextView btnPlay, tvVideoTitle, tvCurrent, tvDuration;
    private SeekBar seekBar;
    private Window window;
    private Activity activity;
    private PlayerListener listener;
    /**
     * Starts true, so a play tap before setVideo asks the listener to reload instead of calling
     * start. It turns true again after stop, whose stopPlayback releases the player.
     */
    private boolean stopped = true;
    /**
     * Bound to the main looper, so both runnables touch the views on the UI thread whoever posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface PlayerListener {
        void onHideControls();

        void onShowControls();

        void onError(int what, int extra);

        void onNext();

        void onPrevious();
    }

    /**
     * Checks isPlaying when it fires, so a pause between posting and running leaves the controls
     * up.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                hideControls();
            }
        }
    };

    /**
     * Reposts itself every 500 ms only while playing. After a pause or the end it updates once
     * more and stops, and start posts it again.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int position = videoView.getCurrentPosition();
            seekBar.setProgress(position);
            tvCurrent.setText(formatTime(position));
            if (videoView.isPlaying()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this FrameLayout.
     * The player also listens to its own taps, which reach the last branch of onClick.
     */
    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.my_video_player, this, true);
        videoView = (VideoView) findViewById(R.id.vp_video);
        controls = findViewById(R.id.vp_controls);
        btnPlay = (TextView) findViewById(R.id.vp_play);
        tvVideoTitle = (TextView) findViewById(R.id.vp_title);
        tvCurrent = (TextView) findViewById(R.id.vp_current);
        tvDuration = (TextView) findViewById(R.id.vp_duration);
        seekBar = (SeekBar) findViewById(R.id.vp_seek);
        btnPlay.setOnClickListener(this);
        findViewById(R.id.vp_next).setOnClickListener(this);
        findViewById(R.id.vp_previous).setOnClickListener(this);
        findViewById(R.id.vp_rotate).setOnClickListener(this);
        setOnClickListener(this);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The seek bar's maximum is the duration in milliseconds, so progress values and
                // seekTo share one unit.
                seekBar.setMax(videoView.getDuration());
                tvDuration.setText(formatTime(videoView.getDuration()));
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player is no longer playing here, so showControls schedules no hide and the
                // controls stay up.
                btnPlay.setText(R.string.vp_play);
                showControls();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (listener != null) {
                    listener.onError(what, extra);
                }
                // Returning true marks the error handled, so VideoView shows no error dialog of
                // its own and does not go on to the completion listener.
                return true;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek. The progress loop's own setProgress calls arrive with
                // fromUser false and are ignored.
                if (fromUser) {
                    videoView.seekTo(progress);
                    tvCurrent.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // No hide while the thumb is held. The timer restarts from the release below, and
                // hideRunnable still checks that playback is running.
                handler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                handler.postDelayed(hideRunnable, HIDE_DELAY);
            }
        });
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    public void setVideo(String path, String title, Activity activity) {
        this.activity = activity;
        tvVideoTitle.setText(title);
        // A null or empty title removes the title row entirely.
        tvVideoTitle.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
        seekBar.setProgress(0);
        tvCurrent.setText(formatTime(0));
        videoView.setVideoPath(path);
        stopped = false;
    }

    public void start() {
        videoView.start();
        btnPlay.setText(R.string.vp_pause);
        // Removing before posting keeps repeated start calls from running two progress loops. It
        // also restarts the hide timer from this call.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, HIDE_DELAY);
    }

    public void pause() {
        videoView.pause();
        btnPlay.setText(R.string.vp_play);
        // The player is now paused, so showControls cancels the hide and does not reschedule it:
        // the controls stay until tapped.
        showControls();
    }

    public void stop() {
        // Leaves the controls as they are. The stopped flag routes the next play tap to a reload.
        videoView.stopPlayback();
        stopped = true;
        btnPlay.setText(R.string.vp_play);
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(hideRunnable);
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The play button acts three ways: it pauses while playing, reloads after stop, and
        // otherwise resumes. Any view without a known id, in practice the player itself, toggles
        // the controls.
        int id = v.getId();
        if (id == R.id.vp_play) {
            if (videoView.isPlaying()) {
                pause();
            } else if (stopped) {
                if (listener != null) {
                    listener.onError(0, RELOAD);
                }
            } else {
                start();
            }
        } else if (id == R.id.vp_next) {
            if (listener != null) {
                listener.onNext();
            }
        } else if (id == R.id.vp_previous) {
            if (listener != null) {
                listener.onPrevious();
            }
        } else if (id == R.id.vp_rotate) {
            if (activity != null) {
                // Requests the opposite of the current configuration: landscape leads to a
                // portrait request, anything else to landscape. The request then holds that
                // orientation fixed.
                activity.setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (controls.getVisibility() == VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * Reschedules the hide only while playing, so controls shown on pause or completion stay
     * visible.
     */
    private void showControls() {
        controls.setVisibility(VISIBLE);
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (listener != null) {
            listener.onShowControls();
        }
        handler.removeCallbacks(hideRunnable);
        if (videoView.isPlaying()) {
            handler.postDelayed(hideRunnable, HIDE_DELAY);
        }
    }

    private void hideControls() {
        controls.setVisibility(GONE);
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (listener != null) {
            listener.onHideControls();
        }
    }

    /**
     * Truncates to whole seconds and never wraps into hours. For example, 125400 ms gives 125 s
     * and "02:05", and 3723000 ms gives "62:03". Locale.US keeps the digits ASCII.
     */
    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
