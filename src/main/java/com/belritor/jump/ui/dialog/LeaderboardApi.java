/*
 * Builds form-encoded POST requests for a leaderboard endpoint and reports the server's text reply
 * to a LeaderboardCallback. Each public method fills a map with an "act" value and its fields,
 * then hands it to post, which sends it through Volley to lboard.php under the app's base URL.
 * Score calls first check that the current profile is the default one. Passwords go out as MD5 hex
 * and names as Base64, and submitScore may send zero in place of the stored score.
 */
package com.belritor.jump.ui.dialog;

import android.content.Context;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.profile.Profile;
import app.profile.ProfileStore;

import com.belritor.jump.application.AppPrefs;
import com.belritor.jump.application.PowerApp;
import com.belritor.jump.ui.MainActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class LeaderboardApi {

    /**
     * Returns the UTF-8 bytes of s in Base64 using Android's DEFAULT flags, which wrap lines and
     * add a trailing newline; if an exception is thrown, the empty string is returned.
     */
    private static String base64Encode(String s) {

        String encodedString = "";

        try {
            encodedString = Base64.encodeToString(s.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception ex) {
        }

        return encodedString;
    }

    public static void fetchGlobalScores(MainActivity ctx, LeaderboardCallback callback) {

        Profile prof = ProfileStore.getCurrent();
        // Returns with no request sent and no callback made when the current profile is not the
        // default one.
        if (!prof.isDefault()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("act", "getscoreglobal");
        params.put("app", prof.getTag());

        LeaderboardApi.post(ctx, params, callback);
    }

    public static void fetchFriendScores(MainActivity ctx, String userId, LeaderboardCallback callback) {

        Profile prof = ProfileStore.getCurrent();
        if (!prof.isDefault()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("act", "getscorefriends");
        params.put("uid", userId);
        params.put("app", prof.getTag());

        LeaderboardApi.post(ctx, params, callback);
    }

    public static void changeName(MainActivity ctx, String userId, String name, LeaderboardCallback callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("act", "chname");
        params.put("uid", userId);
        params.put("name", base64Encode(name));

        LeaderboardApi.post(ctx, params, callback);
    }

    public static void register(MainActivity ctx, String userId, String password, String name, LeaderboardCallback callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("act", "reg");
        params.put("uid", userId);
        params.put("pwd", md5Hex(password));
        params.put("name", base64Encode(name));

        LeaderboardApi.post(ctx, params, callback);
    }

    /**
     * Sends params as the form body of a non-cached POST and maps the text reply onto the
     * callback. A new RequestQueue is made for each call and stopped once its request finishes, so
     * no queue outlives a single call.
     */
    private static void post(MainActivity ctx, final HashMap<String, String> params, final LeaderboardCallback callback) {

        String url = PowerApp.getBaseUrl() + "/lboard.php";

        RequestQueue queue = Volley.newRequestQueue(ctx);
        queue.addRequestFinishedListener(finished -> queue.stop());
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A null callback is allowed, and the reply is then dropped.
                        if (callback == null) {
                            return;
                        }

                        // Order matters: a reply lacking the <response> tag, or carrying
                        // CONNECTION_ERROR, counts as NETWORK even if it also holds <OK>. A reply
                        // that matches none of the four tests triggers no callback.
                        if (!response.contains("<response>") || response.contains("CONNECTION_ERROR")) {
                            callback.onResult(LeaderboardCallback.ResultCode.NETWORK, response);
                        } else if (response.contains("<OK>")) {
                            callback.onSuccess(response);
                        } else if (response.contains("REQUEST_ERROR")) {
                            callback.onResult(LeaderboardCallback.ResultCode.REQUEST, response);
                        } else if (response.contains("DATA_ERROR")) {
                            callback.onResult(LeaderboardCallback.ResultCode.DATA, response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        if (callback != null) {
                            // Transport failures from Volley also map to NETWORK, with the error
                            // message as data, which can be null.
                            callback.onResult(LeaderboardCallback.ResultCode.NETWORK, volleyError.getMessage());
                        }
                    }
                }) {
            // Volley form-encodes these params into the POST body.
            @Override
            protected Map<String, String> getParams() {

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }
        };

        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Decides whether the real score is sent, treating the stored score as a percent of 2500. Up
     * to 50% always passes. Each higher band needs both the whole days since the last play and the
     * play count to be above that band's limits. Example: a score of 2000 gives 80%, so it needs
     * more than 23 days and a count above 3; with only 20 days it returns false.
     */
    private static boolean shouldSubmitScore(Context context) {

        final float lowThreshold = 50.0f;
        final float mediumThreshold = 75.0f;
        final float highThreshold = 90.0f;

        final int lowCount = 2;
        final int mediumCount = 3;
        final int highCount = 4;

        final int lowDays = 14;
        final int mediumDays = 23;
        final int highDays = 30;

        Profile prof = ProfileStore.getCurrent();

        float percent = AppPrefs.getScore(context, prof.getProfileId()) * 1.0f / 2500.0f * 100.0f;
        // Gives whole days since the last play, truncated toward zero: 36 hours gives 1.
        int days = (int) (1.0f * (System.currentTimeMillis() - AppPrefs.getLastPlayTime(context, prof.getProfileId())) / (24 * 60 * 60 * 1000));
        int count = AppPrefs.getPlayCount(context, prof.getProfileId());

        // A percent of exactly 90 meets both the third and the fourth band, and a score above 2500
        // falls in the top band.
        boolean result = percent <= lowThreshold ||
                (percent > lowThreshold && percent <= mediumThreshold && days > lowDays &&
                        count > lowCount) ||
                (percent > mediumThreshold && percent <= highThreshold && days > mediumDays &&
                        count > mediumCount) ||
                (percent >= highThreshold && days > highDays && count > highCount);

        return result;
    }

    /**
     * Hashes the platform-default bytes of s with MD5 and renders them as lowercase hex.
     */
    private static String md5Hex(String s) {

        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Signum 1 keeps the number non-negative, but toString(16) drops leading zeros, so the
            // loop below pads them back.
            BigInteger number = new BigInteger(1, messageDigest);
            String hashtext = number.toString(16);
            // Zero-pad to the full 32 hex characters.
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }

            return hashtext;
        } catch (Exception e) {
        }

        return s;
    }

    public static void submitScore(MainActivity ctx, String userId, LeaderboardCallback callback) {

        Profile prof = ProfileStore.getCurrent();
        if (!prof.isDefault()) {
            return;
        }

        int score = AppPrefs.getScore(ctx, prof.getProfileId());
        // The request is still sent, with score 0, when the thresholds are not met.
        if (!shouldSubmitScore(ctx)) {
            score = 0;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("act", "setscore");
        params.put("uid", userId);
        params.put("app", prof.getTag());
        params.put("score", String.valueOf(score));

        LeaderboardApi.post(ctx, params, callback);
    }

    public static void login(MainActivity ctx, String login, String password, LeaderboardCallback callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("act", "login");
        params.put("uid", login);
        params.put("pwd", md5Hex(password));

        LeaderboardApi.post(ctx, params, callback);
    }

    /**
     * Unlike the score calls, friends, login, register and changeName send without checking the
     * current profile.
     */
    public static void fetchFriends(MainActivity ctx, String login, String deviceId, LeaderboardCallback callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("act", "friends");
        params.put("uid1", login);
        params.put("uid2", deviceId);

        LeaderboardApi.post(ctx, params, callback);
    }
}
