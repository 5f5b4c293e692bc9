/*
 * Shows one movie as a full-screen TextView built in code, reading the Movie that its arguments
 * hold under Movie.KEY.
 */
package ag.yts.app.syneapp.fragments;

import ag.yts.app.syneapp.models.Movie;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DetailsFragment extends BaseFragment {

    public static DetailsFragment newInstance(Bundle movieBundle) {
        DetailsFragment fragment = new DetailsFragment();
        fragment.setArguments(movieBundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bundle given to newInstance must hold a Movie under Movie.KEY.
        Movie movie = (Movie) getArguments().getSerializable(Movie.KEY);
        TextView details = new TextView(getActivity());
        details.setBackgroundColor(Color.WHITE);
        details.setTextColor(Color.BLACK);
        // Being clickable, the view takes the touches, so they do not reach the list beneath it.
        details.setClickable(true);
        details.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        details.setPadding(32, 32, 32, 32);
        // For example: "Orbit of Glass (2023)\nRating: 8.2\nSci-Fi, Thriller", then a blank line
        // and the summary.
        details.setText(movie.title + " (" + movie.year + ")\nRating: " + movie.rating
                + "\n" + movie.genres + "\n\n" + movie.summary);
        return details;
    }

    @Override
    public String createTag() {
        return "Details";
    }
}
