/*
 * Stand-in for Fast Android Networking's listener (see AndroidNetworking): called on the main
 * thread with the reply as a JSONObject, or with the error.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {

    void onResponse(JSONObject response);

    void onError(ANError anError);
}
