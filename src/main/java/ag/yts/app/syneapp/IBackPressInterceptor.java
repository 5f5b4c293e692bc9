package ag.yts.app.syneapp;

/**
 * A screen that decides itself what back does; it calls backHandled() when it may be closed.
 */
public interface IBackPressInterceptor {

    void onBackPressed(BackCallback backCallback);

    interface BackCallback {
        void backHandled();
    }
}
