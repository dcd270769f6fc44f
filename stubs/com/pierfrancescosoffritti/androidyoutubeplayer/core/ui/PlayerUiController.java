// Part of the YouTube player stand-in (see YouTubePlayerView).
package com.pierfrancescosoffritti.androidyoutubeplayer.core.ui;

public class PlayerUiController {
    private boolean fullscreenButton = true;

    public PlayerUiController showFullscreenButton(boolean show) {
        fullscreenButton = show;
        return this;
    }
}
