/*
 * Stand-in for Fast Android Networking's request (see AndroidNetworking). The call runs on
 * OkHttp's threads; the listener is called on the main thread. A reply with an error status gives
 * an ANError with that code and body, a failed connection code 0 and "connectionError", a body
 * that is no JSON object "parseError".
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ANRequest {

    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Request request;

    ANRequest(Request request) {
        this.request = request;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(mainHandler, listener, new ANError(0, null, "connectionError"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    deliverError(mainHandler, listener, new ANError(response.code(), body, "responseFromServerError"));
                    return;
                }
                final JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    deliverError(mainHandler, listener, new ANError(0, body, "parseError"));
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(json);
                    }
                });
            }
        });
    }

    private static void deliverError(Handler mainHandler, final JSONObjectRequestListener listener, final ANError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    public static class Builder {
        private final Request.Builder request;
        private final String method;
        private RequestBody body;

        public Builder(String url, String method) {
            this.request = new Request.Builder().url(url);
            this.method = method;
        }

        // OkHttp sends requests in the order they come; the priority asks for nothing more.
        public Builder setPriority(Priority priority) {
            return this;
        }

        public Builder setTag(Object tag) {
            // The tag only rides on the OkHttp request, and the AndroidNetworking stub has no
            // cancel method, unlike Fast Android Networking, whose AndroidNetworking.cancel(tag)
            // drops pending requests with that tag.
            request.tag(tag);
            return this;
        }

        public Builder addJSONObjectBody(JSONObject jsonObject) {
            body = RequestBody.create(JSON, jsonObject.toString());
            return this;
        }

        public ANRequest build() {
            if (method.equals("POST")) {
                request.post(body != null ? body : RequestBody.create(null, new byte[0]));
            }
            return new ANRequest(request.build());
        }
    }
}
