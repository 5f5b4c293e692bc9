/*
 * Shows the side menu and wires each entry to one action: switching the host's view through an app
 * broadcast, sharing the app, opening the app's Google Play page, opening the privacy policy URL,
 * or closing the menu through the activity's back handling. onCreateView inflates the layout, and
 * onViewCreated calls initViews after super, so getView() is already set when the listeners are
 * attached. The list, share and rate entries each report an event with Screen set to Navigation
 * Bar before they act.
 */
package ag.yts.app.syneapp.fragments;

import ag.yts.app.syneapp.R;
import ag.yts.app.syneapp.SYNE;
import ag.yts.app.syneapp.activities.BaseActivity;
import ag.yts.app.syneapp.utils.DialogUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;

public class NavigationFragment extends BaseFragment {

    public static NavigationFragment newInstance() {
        return new NavigationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public String createTag() {
        return "Menu";
    }

    private void initViews() {
        if (getView() != null) {
            // On KitKat and later the header is moved down by the status bar height. The cast
            // needs the header's parent in the layout to be a RelativeLayout, or it throws a
            // ClassCastException.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getView().findViewById(R.id.header).getLayoutParams();
                layoutParams.setMargins(0, SYNE.getStatusBarHeight(getActivity()), 0, 0);
            }

            getView().findViewById(R.id.menu_list).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("Screen", "Navigation Bar");
                    SYNE.cleverTapEvent("Movie Listing", props);
                    // The entry does not switch views itself. It broadcasts the switchview action
                    // with view_id 104 for a receiver of that action to handle.
                    Intent getMoviesIntent = new Intent("ag.yts.app.switchview");
                    getMoviesIntent.putExtra("view_id", 104);
                    getActivity().sendBroadcast(getMoviesIntent);
                }
            });

            getView().findViewById(R.id.menu_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HashMap<String, Object> props = new HashMap<>();
                    props.put("Screen", "Navigation Bar");
                    SYNE.cleverTapEvent("App Shared", props);
                    DialogUtils.shareApp(getActivity());
                }
            });

            getView().findViewById(R.id.menu_rate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HashMap<String, Object> props = new HashMap<>();
                    props.put("Screen", "Navigation Bar");
                    SYNE.cleverTapEvent("App Rating", props);
                    // The rated flag is set before the intent is resolved, so it is recorded even
                    // when the toast is shown instead of the store page.
                    SYNE.setAppRated(true);
                    Intent rate = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                    // resolveActivity returns null when no installed app can open the URL.
                    // Checking it first avoids the ActivityNotFoundException that startActivity
                    // would throw, and shows a toast instead.
                    if (rate.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(rate);
                    } else {
                        BaseActivity.showToast(getActivity(), "You do not have playstore or a web browser!");
                    }
                }
            });

            getView().findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same resolve-then-start check as rating, with the URL read from a
                    // string resource. No analytics event is sent for this entry.
                    Intent privacyIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.privacy_policy_url)));
                    if (privacyIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(privacyIntent);
                    } else {
                        BaseActivity.showToast(getActivity(), "You do not have a web browser!");
                    }
                }
            });

            // Consume touches so they don't reach the views underneath the menu
            getView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // Tapping the menu background closes the menu by calling the activity's onBackPressed.
            getView().findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }
}
