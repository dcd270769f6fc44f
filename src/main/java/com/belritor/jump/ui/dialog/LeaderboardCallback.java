/*
 * Receives a leaderboard reply as raw text or as a failure category.
 */
package com.belritor.jump.ui.dialog;

public interface LeaderboardCallback {

    void onSuccess(String response);

    void onResult(ResultCode code, String data);

    enum ResultCode {
        NETWORK, REQUEST, DATA
    }
}
