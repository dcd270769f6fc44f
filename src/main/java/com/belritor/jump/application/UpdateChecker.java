/*
 * Checks a server for a newer build of the app and, if one exists, shows a blocking dialog that
 * sends the user to the store. checkForUpdate sends the package name to checkVersion. checkVersion
 * POSTs it as a form to PowerApp's base URL plus /version.php and sorts the reply into a network
 * failure, a request error or a success. On success, the number between the response tags is
 * compared with VERSION. A larger number opens the dialog, whose only button opens the store
 * listing and then finishes the activity.
 */
package com.belritor.jump.application;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.belritor.jump.R;
import com.belritor.jump.ui.MainActivity;
import com.belritor.jump.ui.dialog.LeaderboardCallback;

import java.util.HashMap;
import java.util.Map;

public class UpdateChecker {
    /**
     * Build number of this app; the server's number must be strictly greater to show the dialog,
     * so an equal or lower value does nothing.
     */
    private static final int VERSION = 285;

    private static void checkVersion(Context context, final HashMap<String, String> params, final LeaderboardCallback callback) {
        String endPoint = "/version.php";
        String url = PowerApp.getBaseUrl() + endPoint;
        // A new request queue is created on every call and stopped once its request finishes.
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(finished -> queue.stop());
        Request<String> stringRequest = 
		new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Without a callback the reply is dropped, although the request
                                // still runs and the queue still stops.
                                if (null == callback) return;
                                // Order matters: a body without the opening tag counts as a
                                // network failure even when HTTP succeeded, and "ERROR" is only
                                // looked for once the tag is present.
                                if ( !response.contains("<response>"))
                                    callback.onResult(LeaderboardCallback.ResultCode.NETWORK, response);
                                else if(response.contains("ERROR"))
                                    callback.onResult(LeaderboardCallback.ResultCode.REQUEST, response);
                                else
									callback.onSuccess(response);
                            }
                        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (null != callback) {
                            callback.onResult(LeaderboardCallback.ResultCode.NETWORK, error.getMessage());
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes these entries as the form body of the POST.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Matches the form encoding that getParams produces.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // With caching off, every check reaches the server instead of reusing an earlier reply.
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    public static void checkForUpdate(final MainActivity activity) {
        final HashMap<String, String> params = new HashMap<>();
        // The package name is the only field sent, under the key "pkg".
        params.put("pkg", activity.getPackageName());
		
        checkVersion(activity, params, new LeaderboardCallback() {
            @Override
            public void onResult(ResultCode code, String message) {

            }
            @Override
            public void onSuccess(String data) {
                int version = 0;
                try {
                    // The value is between <response> and </response> tags
                    String values = data.substring(data.indexOf("<response>") + 10);
                    values = values.substring(0, values.indexOf("</response>"));
                    // For "<response>290</response>" the two cuts leave "290", which parses to
                    // 290, exceeds 285 and shows the dialog; a missing closing tag or non-numeric
                    // text throws, leaving version at 0 so nothing is shown.
                    version = Integer.parseInt(values);
                } catch (Exception e) {
                }
                if (version > VERSION)
                {
                    showUpdateDialog(activity);
                }
            }
        });
    }

    private static void showUpdateDialog(final MainActivity activity)
    {
        // The event is logged before the dialog is built, so it counts every attempt to show it.
        Analytics.logEvent(activity, "UPDATE_DIALOG_SHOW");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Set the informative message
        String title = activity.getResources().getString(R.string.dialog_update_title);
        String message = activity.getResources().getString(R.string.dialog_update_message);
        String buttonText = activity.getResources().getString(R.string.dialog_update_button);

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The outer catch swallows any failure, including the web fallback, so the dialog
                // still closes and the activity still finishes.
                try {
                    Analytics.logEvent(activity, "UPDATE_DIALOG_CLICK");
                    try {
                        // The market: scheme opens the installed store app; if no activity handles
                        // it, the catch below retries with the web address.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                }
                catch (Exception e) {

                }
                dialog.dismiss();
                // With the dialog non-cancelable and holding one button, leaving it through that
                // button always ends the activity, whether or not the store opened.
                activity.finish();
            }
        });

        // prevent the user from ignoring this dialog by pressing outside of it
        builder.setCancelable(false);

        // Create the AlertDialog object and show it
        builder.create().show();
    }
}
