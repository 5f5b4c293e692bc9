/*
 * How an API call ends: success with the parsed response, or failure with the status.
 */
package ag.yts.app.syneapp.api.framework;

import android.support.annotation.Nullable;

public interface ApiCallback<T> {

    void onSuccess(int statusCode, T response);

    void onFailure(int statusCode, @Nullable Throwable exception);
}
