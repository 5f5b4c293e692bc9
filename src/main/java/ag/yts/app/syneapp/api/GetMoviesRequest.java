/*
 * Runs one GET of the movie list on a caller's executor and reports back on the UI thread of the
 * response's activity. The constructor fixes the URL, withParams adds query pairs, and makeCall
 * submits the HTTP work, which parses a 2xx body into the response object before deliver posts the
 * outcome. cancel sets a flag that the posted task reads, so the callback is skipped even when the
 * HTTP work has already finished.
 */
package ag.yts.app.syneapp.api;

import ag.yts.app.syneapp.R;
import ag.yts.app.syneapp.api.framework.ApiCallback;

import android.net.Uri;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * A GET of the API's list_movies.json. The callback comes on the UI thread: onSuccess for a 2xx
 * answer, onFailure for an error status, an unreadable body or no connection, and nothing once
 * the call is cancelled.
 */
public class GetMoviesRequest {

    private final GetMoviesResponse response;
    private final ApiCallback<GetMoviesResponse> callback;
    private final Uri.Builder url;
    private volatile boolean cancelled;
    private Future<?> future;

    public GetMoviesRequest(GetMoviesResponse response, ApiCallback<GetMoviesResponse> callback) {
        this.response = response;
        this.callback = callback;
        url = Uri.parse(response.activity.getString(R.string.api_base_url) + "list_movies.json").buildUpon();
    }

    /**
     * Call this before makeCall, because the URL is built only when the worker runs.
     */
    public GetMoviesRequest withParams(String key, String value) {
        url.appendQueryParameter(key, value);
        return this;
    }

    public void makeCall(ExecutorService executorService) {
        future = executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when no answer arrives, so onFailure then gets 0 together with the
                // exception.
                int statusCode = 0;
                Exception error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
                    statusCode = connection.getResponseCode();
                    // Integer division keeps the hundreds digit: 204 / 100 is 2 and 400 / 100 is
                    // 4, so only 2xx bodies are read.
                    if (statusCode / 100 == 2) {
                        try (InputStream in = connection.getInputStream()) {
                            response.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        }
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    error = e;
                }
                deliver(statusCode, error);
            }
        });
    }

    private void deliver(final int statusCode, final Exception error) {
        response.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the posted task runs on the UI thread, not when the HTTP work ends.
                if (cancelled) {
                    return;
                }
                // A 2xx answer whose body failed to parse still goes to onFailure.
                if (error == null && statusCode / 100 == 2) {
                    callback.onSuccess(statusCode, response);
                } else {
                    callback.onFailure(statusCode, error);
                }
            }
        });
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
    }
}
