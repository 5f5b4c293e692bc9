/*
 * Runs a movie search screen: typed text plus optional filters (minimum rating, genre, sort field,
 * sort order) go into a GetMoviesRequest, and SearchMoviesAdapter fills the list with the results.
 * Typing is debounced before searchMovies runs, and the debounced run cancels the request still
 * held in getMoviesRequest. Popup pickers set the filter fields, and they are read only when
 * searchMovies builds the next request. The apply button reruns the search with the field's
 * current text. A settings panel and the results container cross-fade in place of each other, and
 * a back press closes that panel before it lets the host go back.
 */
package ag.yts.app.syneapp.fragments;

import ag.yts.app.syneapp.IBackPressInterceptor;
import ag.yts.app.syneapp.R;
import ag.yts.app.syneapp.SYNE;
import ag.yts.app.syneapp.adapters.SearchMoviesAdapter;
import ag.yts.app.syneapp.api.GetMoviesRequest;
import ag.yts.app.syneapp.api.GetMoviesResponse;
import ag.yts.app.syneapp.api.framework.ApiCallback;
import ag.yts.app.syneapp.models.Callback;
import ag.yts.app.syneapp.models.Movie;
import ag.yts.app.syneapp.utils.Utils;
import ag.yts.app.syneapp.utils.ui.EditTextRegular;
import ag.yts.app.syneapp.utils.ui.TextViewBold;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFragment extends BaseFragment implements IBackPressInterceptor {

    /**
     * Public and static and returned by createTag, so the tag can be read without an instance.
     */
    public static String tag = "Search Fragment";
    /**
     * Backing list given to SearchMoviesAdapter when the adapter is created. onViewCreated
     * replaces it before initViews builds a new adapter on it.
     */
    private ArrayList<Movie> movies;
    ListView searchResultsList;
    EditTextRegular searchBar;
    private SearchMoviesAdapter searchMoviesAdapter;
    /**
     * Each filter is null when unset, and a null filter leaves its parameter out of the request.
     * These fields are not reset in onViewCreated, so they last as long as the fragment instance.
     */
    private String minimumRating = null;
    private String genre = null;
    private String sortBy = null;
    private String orderBy = null;
    ViewGroup searchOptionsLayout;
    private TextViewBold genreTV;
    private TextViewBold sortByTV;
    private TextViewBold orderByTV;
    private TextViewBold minimumRatingTV;

    private View searchProgress;

    private View searchNoResults;

    /**
     * Holds the most recent request so the debounced search can cancel it before it starts
     * another. The apply button calls searchMovies without cancelling.
     */
    private GetMoviesRequest getMoviesRequest;

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        // Empty arguments bundle; nothing in this class reads it.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        movies = new ArrayList<>();
        // Sets the margin on the whole root, not on a header. Inflating with the container gives
        // the root layout params of the container's type, so the cast needs that container to be a
        // RelativeLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getView().getLayoutParams();
            layoutParams.setMargins(0, SYNE.getStatusBarHeight(getActivity()), 0, 0);
        }
        initViews();
    }

    @Override
    public String createTag() {
        return tag;
    }

    private void initViews() {
        if (getView() != null) {

            // Consume touches so they don't reach the views underneath
            getView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // Focuses the query field and opens the keypad 500 ms after setup, so the screen opens
            // ready for typing. Does nothing if the screen is gone by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() == null) {
                        return;
                    }
                    getView().findViewById(R.id.search_query).requestFocus();
                    SYNE.showKeypad(getContext(), getView().findViewById(R.id.search_query));
                }
            }, 500);

            minimumRatingTV = getView().findViewById(R.id.rating_text_settings);
            genreTV = getView().findViewById(R.id.genre_text_settings);
            sortByTV = getView().findViewById(R.id.sort_text);
            orderByTV = getView().findViewById(R.id.order_text);

            // The adapter reports a tapped movie with a Bundle. That Bundle's extras are copied
            // onto a switchview broadcast with view_id 101 after a Details event is logged. The
            // action code is ignored.
            searchMoviesAdapter = new SearchMoviesAdapter(new Callback<Bundle>() {
                @Override
                public void onCallback(int action, @Nullable Bundle data) {
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("Screen", "Search");
                    SYNE.cleverTapEvent("Details", props);
                    Intent detailsIntent = new Intent("ag.yts.app.switchview");
                    detailsIntent.putExtra("view_id", 101);
                    detailsIntent.putExtras(data);
                    getActivity().sendBroadcast(detailsIntent);
                }
            }, movies, getActivity());

            searchResultsList = getView().findViewById(R.id.movie_list);
            searchResultsList.setAdapter(searchMoviesAdapter);

            searchProgress = getView().findViewById(R.id.search_progress);

            searchNoResults = getView().findViewById(R.id.no_results);

            searchBar = getView().findViewById(R.id.search_query);

            // Debounce typing: search only once the query has settled for SEARCH_DELAY ms
            searchBar.addTextChangedListener(new TextWatcher() {

                final private int SEARCH_DELAY = 400;

                // Holds the latest text of three or more characters. searchRunner reads it when it
                // fires, so it searches the newest qualifying text, not the text present when it
                // was posted.
                String searchQuery;

                // Created on the first qualifying change. afterTextChanged runs on the UI thread,
                // so the delayed runs come back on that thread's looper.
                Handler searchQueryHandler;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Cancels any request still pending from an earlier query before starting the one
                // for the current text. Does nothing once the screen is gone.
                Runnable searchRunner = new Runnable() {
                    @Override
                    public void run() {
                        if (getView() == null) {
                            return;
                        }
                        if (getMoviesRequest != null) {
                            getMoviesRequest.cancel(true);
                        }
                        searchMovies(searchQuery);
                    }
                };

                @Override
                public void afterTextChanged(Editable s) {
                    // Text shorter than three characters posts nothing and leaves any pending run
                    // in place. For example, typing abc and then deleting back to ab still
                    // searches abc 400 ms later.
                    if (s.length() >= 3) {
                        searchQuery = s.toString();
                        if (searchQueryHandler == null) {
                            searchQueryHandler = new Handler();
                            searchQueryHandler.postDelayed(searchRunner, SEARCH_DELAY);
                        } else {
                            searchQueryHandler.removeCallbacks(searchRunner);
                            searchQueryHandler.postDelayed(searchRunner, SEARCH_DELAY);
                        }
                    }
                }
            });

            // Each time the query field gains focus, the settings panel fades out and the results
            // fade back in.
            searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        hideSearchSettings();
                    }
                }
            });

            searchOptionsLayout = getView().findViewById(R.id.setting_layout);
            // The starting state has the panel gone and the spinner invisible, so the results area
            // shows first.
            searchOptionsLayout.setVisibility(View.GONE);

            searchProgress.setVisibility(View.INVISIBLE);

            getView().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            getView().findViewById(R.id.search_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click toggles on the panel's visibility. Each animation changes that
                    // visibility only when its fade-out ends.
                    if (searchOptionsLayout.getVisibility() == View.VISIBLE) {
                        hideSearchSettings();
                    } else {
                        showSearchSettings();
                    }
                }
            });

            getView().findViewById(R.id.rating_text_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choices are - followed by 1 to 9, ten entries in all. Whatever string
                    // the popup reports with ACTION_PICKED is sent unchanged as minimum_rating.
                    ArrayList<String> list = new ArrayList<>();
                    list.add("-");
                    for (int i = 1; i < 10; i++) {
                        list.add(Integer.toString(i));
                    }
                    Utils.popupWindow(getActivity(), list, v, new Callback<String>() {
                        @Override
                        public void onCallback(int action, @Nullable String data) {
                            // Only ACTION_PICKED stores the picked value as the filter. Any other
                            // action sets the filter to null, though the label still shows data
                            // when it is non-null.
                            if (action == Utils.ACTION_PICKED) {
                                minimumRating = data;
                                minimumRatingTV.setText(minimumRating);
                            } else {
                                if (data != null) {
                                    minimumRatingTV.setText(data);
                                }
                                minimumRating = null;
                            }
                        }
                    }, true);
                }
            });

            getView().findViewById(R.id.genre).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Genre names are sent exactly as listed, lower-case and hyphenated, as the
                    // genre parameter.
                    ArrayList<String> list = new ArrayList<>();
                    list.add("-");
                    list.add("action");
                    list.add("animation");
                    list.add("comedy");
                    list.add("documentary");
                    list.add("family");
                    list.add("film-noir");
                    list.add("horror");
                    list.add("musical");
                    list.add("romance");
                    list.add("sport");
                    list.add("war");
                    list.add("adventure");
                    list.add("biography");
                    list.add("crime");
                    list.add("drama");
                    list.add("fantasy");
                    list.add("history");
                    list.add("music");
                    list.add("mystery");
                    list.add("sci-fi");
                    list.add("thriller");
                    list.add("western");
                    Utils.popupWindow(getActivity(), list, getView().findViewById(R.id.genre), new Callback<String>() {
                        @Override
                        public void onCallback(int action, @Nullable String data) {
                            // Same rule as the rating popup: only ACTION_PICKED keeps the genre, and
                            // any other action clears it.
                            if (action == Utils.ACTION_PICKED) {
                                genre = data;
                                genreTV.setText(genre);
                            } else {
                                if (data != null) {
                                    genreTV.setText(data);
                                }
                                genre = null;
                            }
                        }
                    }, false);
                }
            });

            getView().findViewById(R.id.sort_by).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sort names are sent unchanged as sort_by, underscores included. The callback
                    // below follows the same picked-or-cleared rule as the rating and genre
                    // pickers.
                    ArrayList<String> list = new ArrayList<>();
                    list.add("-");
                    list.add("title");
                    list.add("year");
                    list.add("rating");
                    list.add("peers");
                    list.add("seeds");
                    list.add("download_count");
                    list.add("like_count");
                    list.add("date_added");
                    Utils.popupWindow(getActivity(), list, getView().findViewById(R.id.sort_by), new Callback<String>() {
                        @Override
                        public void onCallback(int action, @Nullable String data) {
                            if (action == Utils.ACTION_PICKED) {
                                sortBy = data;
                                sortByTV.setText(sortBy);
                            } else {
                                if (data != null) {
                                    sortByTV.setText(data);
                                }
                                sortBy = null;
                            }
                        }
                    }, false);
                }
            });

            getView().findViewById(R.id.order_by).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add("asc");
                    list.add("desc");
                    Utils.popupWindow(getActivity(), list, getView().findViewById(R.id.order_by), new Callback<String>() {
                        @Override
                        public void onCallback(int action, @Nullable String data) {
                            // Unlike the other pickers, this one has no action check and no -
                            // entry. Whatever data arrives, including null, becomes orderBy, and a
                            // null orderBy leaves order_by out of the next request.
                            if (data != null) {
                                orderByTV.setText(data);
                            }
                            orderBy = data;
                        }
                    }, false);
                }
            });

            // Clears the current results and hides the no-results view, then searches with the
            // field's current text. The three-character rule does not apply here, and an empty
            // query just leaves out query_term.
            getView().findViewById(R.id.apply_search_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("Screen", "Search");
                    SYNE.cleverTapEvent("Movie Sorting", props);
                    hideSearchSettings();
                    if (searchMoviesAdapter != null) {
                        searchMoviesAdapter.clearList();
                        searchNoResults.setVisibility(View.INVISIBLE);
                    }
                    searchMovies(searchBar.getText().toString());
                }
            });
        }
    }

    /**
     * Builds and starts one request. It shows the spinner, adds a parameter for each non-null
     * filter and for a non-empty query, fixes limit at 10, and runs the request on SYNE's serial
     * executor. The request is stored in getMoviesRequest before makeCall, so a later debounced
     * run can cancel it.
     */
    private void searchMovies(String query) {

        searchProgress.setVisibility(View.VISIBLE);

        getMoviesRequest = new GetMoviesRequest(new GetMoviesResponse(getActivity()), new ApiCallback<GetMoviesResponse>() {
            @Override
            public void onSuccess(int statusCode, GetMoviesResponse response) {

                HashMap<String, Object> props = new HashMap<>();
                props.put("Screen", "Search");
                SYNE.cleverTapEvent("Movie Search", props);

                searchProgress.setVisibility(View.INVISIBLE);
                // The empty view is attached here rather than at setup, so the list starts
                // managing the no-results view only after a search has answered.
                searchResultsList.setEmptyView(searchNoResults);

                // Any level of the response may be null. A null at any level, or zero movies,
                // clears the list; for example, movie data holding an empty list leaves the empty
                // view showing.
                if (response != null && response.getMovieData() != null && response.getMovieData().getMovies() != null && response.getMovieData().getMovies().size() > 0) {
                    searchMoviesAdapter.updateList(response.getMovieData().getMovies());
                } else {
                    searchMoviesAdapter.clearList();
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable Throwable exception) {
                // On failure the list keeps its previous contents. Only the spinner is hidden and
                // the empty view attached.
                searchProgress.setVisibility(View.INVISIBLE);
                searchResultsList.setEmptyView(searchNoResults);
            }
        });


        if (minimumRating != null) {
            getMoviesRequest.withParams("minimum_rating", minimumRating);
        }

        if (genre != null) {
            getMoviesRequest.withParams("genre", genre);
        }

        if (sortBy != null) {
            getMoviesRequest.withParams("sort_by", sortBy);
        }

        if (orderBy != null) {
            getMoviesRequest.withParams("order_by", orderBy);
        }

        // query is never null here: the debounced run posts only after searchQuery is set, and
        // apply passes the field's text.
        if (!query.isEmpty()) {
            getMoviesRequest.withParams("query_term", query);
        }

        getMoviesRequest.withParams("limit", "10");

        getMoviesRequest.makeCall(SYNE.getSerialExecutorServiceInstance());
    }

    @Override
    public void onBackPressed(final IBackPressInterceptor.BackCallback backCallback) {
        if (searchOptionsLayout.getVisibility() == View.VISIBLE) {
            hideSearchSettings();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backCallback.backHandled();
                }
            }, 300);
        }
    }

    /**
     * Hides the keypad and fades the results container (the list's parent) out over 200 ms. Only
     * when that fade ends is the container set GONE and the panel made visible and faded in over
     * 150 ms.
     */
    private void showSearchSettings() {
        SYNE.hideKeypad(getContext(), searchOptionsLayout);
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((View) searchResultsList.getParent()).setVisibility(View.GONE);
                AlphaAnimation animationIn = new AlphaAnimation(0.0f, 1.0f);
                animationIn.setDuration(150);
                searchOptionsLayout.setVisibility(View.VISIBLE);
                searchOptionsLayout.startAnimation(animationIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ((View) searchResultsList.getParent()).startAnimation(animation);
    }

    /**
     * Mirrors showSearchSettings: the panel fades out over 200 ms, then becomes GONE while the
     * results container fades in over 150 ms. It runs whatever state the panel is in, for example
     * each time the query field gains focus.
     */
    private void hideSearchSettings() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                searchOptionsLayout.setVisibility(View.GONE);
                AlphaAnimation animationIn = new AlphaAnimation(0.0f, 1.0f);
                animationIn.setDuration(150);
                ((View) searchResultsList.getParent()).setVisibility(View.VISIBLE);
                ((View) searchResultsList.getParent()).startAnimation(animationIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        searchOptionsLayout.startAnimation(animation);
    }
}
