package ag.yts.app.syneapp.utils;

import ag.yts.app.syneapp.models.Callback;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

public class Utils {

    public static final int ACTION_PICKED = 302;
    public static final int ACTION_CLEARED = 303;

    /**
     * A popup list anchored on the view. A tapped entry closes it and calls back with
     * ACTION_PICKED and the entry, or ACTION_CLEARED and "-" for the "-" entry. A narrow anchor
     * gets a popup three times its width, so that the entries can be read.
     */
    public static void popupWindow(Activity activity, final ArrayList<String> entries, View anchor,
                                   final Callback<String> callback, boolean narrowAnchor) {
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, entries));
        final PopupWindow popup = new PopupWindow(list, anchor.getWidth() * (narrowAnchor ? 3 : 1),
                activity.getResources().getDisplayMetrics().heightPixels / 2, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                String entry = entries.get(position);
                callback.onCallback("-".equals(entry) ? ACTION_CLEARED : ACTION_PICKED, entry);
            }
        });
        popup.showAsDropDown(anchor);
    }
}
