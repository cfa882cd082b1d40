/*
 * Performs one blocking HTTP request per call and returns the body as UTF-8 text.
 * executeNormalTask encodes the params first and chooses query or body by method. It disconnects
 * at the end whether it returns or throws. The single shared instance holds no fields, so calls
 * share no state.
 */
package com.zaltadex.unity.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a request and gives back the answer's body. Get adds the params to the URL's query, Post
 * sends them form-encoded; a null value goes as an empty one. An answer that is not 2xx, or a
 * network error, throws.
 */
public class HttpUtility {
    private static final HttpUtility instance = new HttpUtility();

    public static HttpUtility getInstance() {
        return instance;
    }

    public String executeNormalTask(HttpMethod method, String url, HashMap<String, String> params) throws IOException {
        String form = encode(params);
        boolean post = method == HttpMethod.Post;
        // Only Get and Post get past this check; any other method throws before a connection
        // opens.
        if (!post && method != HttpMethod.Get) {
            throw new IllegalArgumentException("unsupported method " + method);
        }
        if (!post && !form.isEmpty()) {
            // Example: a Get to .../account/?s=register with name=a becomes
            // .../account/?s=register&name=a; a URL without '?' has the params start one.
            url = url + (url.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both limits are 10 seconds; running out surfaces as an IOException to the caller.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (post) {
                connection.setRequestMethod("POST");
                // setDoOutput must come before getOutputStream; the whole form is written before
                // the response code is read.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Example: a 404 throws "HTTP 404 from <url>", while any 2xx, such as 204, goes on to
            // read the body.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            // Runs after the return or a throw, so no connection is left open.
            connection.disconnect();
        }
    }

    private static String encode(HashMap<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Entries come in HashMap order, so the field order in the form isn't fixed;
                // URLEncoder writes a space as '+'.
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return sb.toString();
    }
}
