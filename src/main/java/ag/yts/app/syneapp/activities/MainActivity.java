/*
 * Shows the movie list and stacks other screens over it: the menu and search buttons, and a
 * details broadcast, each add a fragment to the container on the back stack. Other code asks for
 * screens through "ag.yts.app.switchview" broadcasts, which the registered receiver handles.
 * onCreate starts one movie request on the shared serial executor and fills the adapter when it
 * succeeds. Back goes first to the top screen when that screen intercepts it.
 */
package ag.yts.app.syneapp.activities;

import ag.yts.app.syneapp.IBackPressInterceptor;
import ag.yts.app.syneapp.R;
import ag.yts.app.syneapp.SYNE;
import ag.yts.app.syneapp.adapters.SearchMoviesAdapter;
import ag.yts.app.syneapp.api.GetMoviesRequest;
import ag.yts.app.syneapp.api.GetMoviesResponse;
import ag.yts.app.syneapp.api.framework.ApiCallback;
import ag.yts.app.syneapp.fragments.BaseFragment;
import ag.yts.app.syneapp.fragments.DetailsFragment;
import ag.yts.app.syneapp.fragments.NavigationFragment;
import ag.yts.app.syneapp.fragments.SearchFragment;
import ag.yts.app.syneapp.models.Callback;
import ag.yts.app.syneapp.models.Movie;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The start: the movie list, with the side menu and search added on top of it as screens.
 */
public class MainActivity extends BaseActivity {

    /**
     * Switches screens on the "view_id" of an "ag.yts.app.switchview" broadcast.
     */
    private final BroadcastReceiver switchViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing view_id reads as 0, matches no case and does nothing.
            switch (intent.getIntExtra("view_id", 0)) {
                case 104:
                    // Popping inclusively with a null name removes every stacked screen and leaves
                    // the bare list.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
                case 101:
                    // All extras, including the Movie under Movie.KEY, become the fragment's
                    // arguments.
                    showScreen(DetailsFragment.newInstance(intent.getExtras()));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The list sits below the status bar, as the screens added over it do.
        ((RelativeLayout.LayoutParams) findViewById(R.id.movie_list_screen).getLayoutParams())
                .setMargins(0, SYNE.getStatusBarHeight(this), 0, 0);

        final SearchMoviesAdapter moviesAdapter = new SearchMoviesAdapter(new Callback<Bundle>() {
            @Override
            public void onCallback(int action, @Nullable Bundle data) {
                HashMap<String, Object> props = new HashMap<>();
                props.put("Screen", "Movie List");
                SYNE.cleverTapEvent("Details", props);
                // Details open through the same broadcast the receiver handles, with the adapter's
                // bundle, which holds the Movie, copied into the extras.
                Intent detailsIntent = new Intent("ag.yts.app.switchview");
                detailsIntent.putExtra("view_id", 101);
                detailsIntent.putExtras(data);
                sendBroadcast(detailsIntent);
            }
        }, new ArrayList<Movie>(), this);
        ((ListView) findViewById(R.id.movies)).setAdapter(moviesAdapter);

        findViewById(R.id.open_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScreen(NavigationFragment.newInstance());
            }
        });
        findViewById(R.id.open_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScreen(SearchFragment.newInstance());
            }
        });

        IntentFilter filter = new IntentFilter("ag.yts.app.switchview");
        // On Android 13 and later the receiver is registered unexported, so only this app's
        // broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(switchViewReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(switchViewReceiver, filter);
        }

        new GetMoviesRequest(new GetMoviesResponse(this), new ApiCallback<GetMoviesResponse>() {
            @Override
            public void onSuccess(int statusCode, GetMoviesResponse response) {
                // parse leaves the movie data null without a "data" object, and the list null
                // without a "movies" array.
                if (response.getMovieData() != null && response.getMovieData().getMovies() != null) {
                    moviesAdapter.updateList(response.getMovieData().getMovies());
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable Throwable exception) {
            }
        }).makeCall(SYNE.getSerialExecutorServiceInstance());
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in onCreate.
        unregisterReceiver(switchViewReceiver);
        super.onDestroy();
    }

    /**
     * Adding rather than replacing keeps the list and earlier screens beneath; each call makes one
     * back-stack entry, so one pop removes one screen.
     */
    private void showScreen(BaseFragment fragment) {
        getFragmentManager().beginTransaction()
                .add(R.id.container, fragment, fragment.createTag())
                .addToBackStack(fragment.createTag())
                .commit();
    }

    /**
     * A screen that intercepts back is asked first and popped once it calls backHandled(); else
     * the top screen is popped, and back on the list leaves the app.
     */
    @Override
    public void onBackPressed() {
        // The container's most recently added fragment is the top screen.
        Fragment top = getFragmentManager().findFragmentById(R.id.container);
        if (top instanceof IBackPressInterceptor) {
            ((IBackPressInterceptor) top).onBackPressed(new IBackPressInterceptor.BackCallback() {
                @Override
                public void backHandled() {
                    // Pops only when the screen calls back; until then the screen stays.
                    getFragmentManager().popBackStack();
                }
            });
        } else if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
