/*
 * Sends GET requests through a shared Volley request queue and passes the parsed JSON to a
 * ResultInterface. fetchSong expects a JSON array body and calls Success. fetchSongOnline expects
 * a JSON object and calls OnlineSuccess. Both report request failures through Error. Neither
 * method returns a value, so results arrive only through these callbacks.
 */
package com.pelnotra.musicana.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelnotra.musicana.presenters.ResultInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongFetch {

    public static void fetchSong(final Context context, final ResultInterface resultInterface, String url) {

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {

                    public void onResponse(JSONArray response) {
                        try {
                            // Exceptions thrown by the callback, including the JSONException that
                            // Success may declare, are caught and printed here, so they never
                            // reach Error.
                            resultInterface.Success(response);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {

                resultInterface.Error(error);

            }
        });

        // A 100000 ms timeout with zero retries and a backoff multiplier of 1.0 gives one attempt,
        // which may wait up to 100 seconds before Error is called.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(100000,
                0, 1.0f));
        VolleySingleton.getInstance(context).getRequestQueue().add(jsonArrayRequest);
    }

    public static void fetchSongOnline(final Context context, final ResultInterface resultInterface, String url) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        try {
                            resultInterface.OnlineSuccess(response);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {

                resultInterface.Error(error);

            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(100000,
                0, 1.0f));
        VolleySingleton.getInstance(context).getRequestQueue().add(jsonObjectRequest);
    }
}
