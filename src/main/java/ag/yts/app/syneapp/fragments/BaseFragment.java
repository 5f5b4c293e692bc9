package ag.yts.app.syneapp.fragments;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment {

    /** The tag under which the activity adds this screen. */
    public abstract String createTag();
}
