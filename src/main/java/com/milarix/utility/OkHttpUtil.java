/*
 * Blocking HTTP form posts through a single shared OkHttpClient.
 */
package com.milarix.utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Form POST of the map (null values are left out); returns the response body. */
    public static String post(String url, HashMap<String, String> form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        // execute blocks the calling thread, so on Android this must run off the main thread.
        Response response = CLIENT.newCall(request).execute();
        try {
            // Non-2xx statuses become an IOException, so callers handle them like network
            // failures.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            return response.body().string();
        } finally {
            // The response is closed on every path, after the body has been read into a string.
            response.close();
        }
    }
}
