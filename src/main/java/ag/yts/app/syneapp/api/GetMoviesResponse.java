/*
 * Carries the activity used for delivery and, after parse, the movie data; parse runs on the
 * worker thread, and the getter is read later on the UI thread.
 */
package ag.yts.app.syneapp.api;

import ag.yts.app.syneapp.models.Movie;
import ag.yts.app.syneapp.models.MovieData;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The activity is where the callback is delivered. */
public class GetMoviesResponse {

    final Activity activity;
    private MovieData movieData;

    public GetMoviesResponse(Activity activity) {
        this.activity = activity;
    }

    void parse(String body) throws JSONException {
        // Without a "data" object, movieData stays null; text that is not JSON throws.
        JSONObject data = new JSONObject(body).optJSONObject("data");
        if (data != null) {
            JSONArray movieList = data.optJSONArray("movies");
            // Left null when there is no "movies" array, so callers check both levels.
            List<Movie> movies = null;
            if (movieList != null) {
                movies = new ArrayList<>();
                for (int i = 0; i < movieList.length(); i++) {
                    movies.add(new Movie(movieList.getJSONObject(i)));
                }
            }
            movieData = new MovieData(movies);
        }
    }

    public MovieData getMovieData() {
        return movieData;
    }
}
