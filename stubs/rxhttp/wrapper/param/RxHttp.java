// Stand-in for RxHttp's generated RxHttp class: form posts and gets over HttpURLConnection,
// with the JSON reply parsed by Gson, as an RxJava Observable run on the io scheduler.
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RxHttp<R extends RxHttp<R>> {
    private static String baseUrl;

    private final boolean post;
    private final String url;
    private final Map<String, Object> params = new LinkedHashMap<>();

    RxHttp(boolean post, String url, Object... formatArgs) {
        this.post = post;
        this.url = formatArgs.length == 0 ? url : String.format(url, formatArgs);
    }

    /**
     * Relative urls are resolved against this address.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static RxHttpFormParam postForm(String url, Object... formatArgs) {
        return new RxHttpFormParam(url, formatArgs);
    }

    public static RxHttpNoBodyParam get(String url, Object... formatArgs) {
        return new RxHttpNoBodyParam(url, formatArgs);
    }

    @SuppressWarnings("unchecked")
    public R add(String key, Object value) {
        params.put(key, value);
        return (R) this;
    }

    /**
     * Sends the request when subscribed and emits the reply parsed into type.
     */
    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.fromCallable(() -> execute(type)).subscribeOn(Schedulers.io());
    }

    private <T> T execute(Class<T> type) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        String spec = url;
        if (!post && query.length() > 0) {
            spec += (spec.contains("?") ? "&" : "?") + query;
        }
        URL address = new URL(baseUrl == null ? null : new URL(baseUrl), spec);
        // RxHttp sends requests through an OkHttp client, so its interceptors, timeouts and client
        // settings take effect there; this stub uses a bare HttpURLConnection, which none of them
        // reach.
        HttpURLConnection conn = (HttpURLConnection) address.openConnection();
        try {
            if (post) {
                byte[] body = query.toString().getBytes(StandardCharsets.UTF_8);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            // A status outside 200–299 gives a plain IOException here, whereas RxHttp raises its
            // own HttpStatusCodeException, which carries the status and response body.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " " + address);
            }
            try (Reader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(in, type);
            }
        } finally {
            conn.disconnect();
        }
    }
}
