/*
 * Application object that stores itself in a static field in onCreate so that static helpers can
 * reach an app context. It offers the status bar height, analytics events, a rated flag in
 * preferences, showing and hiding the keypad, and one shared single-thread executor for API work.
 */
package ag.yts.app.syneapp;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.clevertap.android.sdk.CleverTapAPI;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SYNE extends Application {

    private static SYNE instance;
    private static ExecutorService serialExecutorService;

    @Override
    public void onCreate() {
        super.onCreate();
        // cleverTapEvent and setAppRated read instance, so they work only after this has run.
        instance = this;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, and then the height falls
        // back to 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void cleverTapEvent(String name, HashMap<String, Object> props) {
        CleverTapAPI.getDefaultInstance(instance).pushEvent(name, props);
    }

    public static void setAppRated(boolean rated) {
        instance.getSharedPreferences("syne", MODE_PRIVATE).edit().putBoolean("app_rated", rated).apply();
    }

    public static void showKeypad(Context context, EditText editText) {
        ((InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeypad(Context context, View view) {
        ((InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The one executor that all API calls run on, one at a time. */
    public static synchronized ExecutorService getSerialExecutorServiceInstance() {
        if (serialExecutorService == null) {
            // One thread means tasks run one after another in submit order, so a task submitted
            // last finishes after all earlier ones.
            serialExecutorService = Executors.newSingleThreadExecutor();
        }
        return serialExecutorService;
    }
}
