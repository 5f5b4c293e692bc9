/*
 * One movie read from a JSON object with opt getters, so missing fields become 0, "" or, for the
 * rating, NaN. It is Serializable so that it can travel in a Bundle.
 */
package ag.yts.app.syneapp.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

public class Movie implements Serializable {

    /** The bundle key of a tapped row's movie. */
    public static final String KEY = "movie";

    public final int id;
    public final String title;
    public final int year;
    public final double rating;
    public final String genres;
    public final String summary;

    public Movie(JSONObject json) {
        id = json.optInt("id");
        title = json.optString("title");
        year = json.optInt("year");
        rating = json.optDouble("rating");
        JSONArray genreList = json.optJSONArray("genres");
        StringBuilder genreText = new StringBuilder();
        // Joins genres with ", ": ["Sci-Fi", "Thriller"] gives "Sci-Fi, Thriller", and a missing
        // array gives "".
        for (int i = 0; genreList != null && i < genreList.length(); i++) {
            genreText.append(i == 0 ? "" : ", ").append(genreList.optString(i));
        }
        genres = genreText.toString();
        summary = json.optString("summary");
    }
}
