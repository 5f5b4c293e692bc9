/*
 * Backs a ListView with a movie list it keeps by reference: updateList and clearList change that
 * list in place and notify the view, and getView binds each row as one line of text. A tap on a
 * row puts that row's Movie into a Bundle under Movie.KEY and hands it to the callback with
 * ACTION_MOVIE_TAPPED.
 */
package ag.yts.app.syneapp.adapters;

import ag.yts.app.syneapp.models.Callback;
import ag.yts.app.syneapp.models.Movie;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of movies: title, year and rating. A tapped row calls back with a bundle holding its movie.
 */
public class SearchMoviesAdapter extends BaseAdapter {

    public static final int ACTION_MOVIE_TAPPED = 301;

    private final Callback<Bundle> callback;
    /**
     * The constructor keeps the list it is given without copying, so updates here change the
     * caller's list too.
     */
    private final ArrayList<Movie> movies;
    private final Activity activity;

    public SearchMoviesAdapter(Callback<Bundle> callback, ArrayList<Movie> movies, Activity activity) {
        this.callback = callback;
        this.movies = movies;
        this.activity = activity;
    }

    public void updateList(List<Movie> newMovies) {
        movies.clear();
        // newMovies must be a different list, since clearing this one first would leave addAll
        // nothing to add.
        movies.addAll(newMovies);
        notifyDataSetChanged();
    }

    public void clearList() {
        movies.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return movies.size();
    }

    @Override
    public Movie getItem(int position) {
        return movies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return movies.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows come from simple_list_item_1, whose root is a TextView, so a recycled convertView
        // can be cast back.
        TextView row = convertView == null
                ? (TextView) activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false)
                : (TextView) convertView;
        final Movie movie = getItem(position);
        // For example, title Orbit of Glass, year 2023 and rating 8.2 give "Orbit of Glass (2023)
        // 8.2".
        row.setText(movie.title + " (" + movie.year + ")  " + movie.rating);
        // The listener is set on every bind, because a recycled row would otherwise still open the
        // movie it showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(Movie.KEY, movie);
                callback.onCallback(ACTION_MOVIE_TAPPED, bundle);
            }
        });
        return row;
    }
}
