/*
 * Receives the fetch results: a JSON array or a JSON object on success, or a Volley error on
 * failure.
 */
package com.pelnotra.musicana.presenters;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface ResultInterface {

    void Success(JSONArray jsonArray) throws JSONException;

    void OnlineSuccess(JSONObject jsonObject);

    void Error(VolleyError error);
}
