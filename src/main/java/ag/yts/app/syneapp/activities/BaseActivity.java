/*
 * A base activity whose static helper shows a short toast on any context.
 */
package ag.yts.app.syneapp.activities;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class BaseActivity extends Activity {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
