/*
 * Passes an action code and optional data back to the caller.
 */
package ag.yts.app.syneapp.models;

import android.support.annotation.Nullable;

public interface Callback<T> {

    void onCallback(int action, @Nullable T data);
}
