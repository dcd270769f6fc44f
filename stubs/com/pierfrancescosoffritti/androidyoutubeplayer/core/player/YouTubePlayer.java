// Part of the YouTube player stand-in: the served player versions lack the calls the header
// makes, and the real player needs YouTube's service.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

/**
 * Unlike the library, this has no play(), cueVideo() or seekTo().
 */
public interface YouTubePlayer {
    void loadVideo(String videoId, float startSeconds);

    void pause();
}
