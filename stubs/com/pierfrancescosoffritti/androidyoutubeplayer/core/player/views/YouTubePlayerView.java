// Stand-in for the YouTube player view: the served player versions lack getPlayerUiController(),
// and the real player needs YouTube's service. It plays nothing; it shows plainly which video it
// was asked to load, and whether it is paused.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleObserver;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController;

public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {
    private final TextView label;
    private final PlayerUiController uiController = new PlayerUiController();
    private String videoId;

    private final YouTubePlayer player = new YouTubePlayer() {
        @Override
        public void loadVideo(String id, float startSeconds) {
            videoId = id;
            label.setText("Video " + id);
        }

        @Override
        public void pause() {
            if (videoId != null)
                label.setText("Video " + videoId + " (paused)");
        }
    };

    public YouTubePlayerView(Context context) {
        super(context);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Ignored here; in the library, false means initialize() must be called.
     */
    public void setEnableAutomaticInitialization(boolean enable) {
    }

    public void enableBackgroundPlayback(boolean enable) {
    }

    public PlayerUiController getPlayerUiController() {
        return uiController;
    }

    /** The player is ready at once; the listener hears it on the main thread. */
    public boolean addYouTubePlayerListener(final AbstractYouTubePlayerListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onReady(player);
            }
        });
        // Always true, unlike the library, which returns false for a listener already added.
        return true;
    }

    public String getVideoId() {
        return videoId;
    }
}
