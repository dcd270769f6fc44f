// Part of the YouTube player stand-in (see YouTubePlayerView). The stand-in draws no controls, so
// its toggles change nothing.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.ui;

public class PlayerUiController {
    /**
     * Ignored here; the library shows or hides its fullscreen button.
     */
    public PlayerUiController showFullscreenButton(boolean show) {
        return this;
    }
}
