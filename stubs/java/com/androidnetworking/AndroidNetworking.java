/*
 * Stand-in for Fast Android Networking (package com.androidnetworking), which no registry serves.
 * Written from this app's callers, with only the members they call: a GET or POST request is built,
 * sent through OkHttp, and its reply reaches the listener on the main thread as a JSONObject.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder(url, "GET");
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder(url, "POST");
    }
}
