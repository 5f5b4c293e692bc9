/*
 * Holds the parsed movie list, which is null when the answer had no "movies" array.
 */
package ag.yts.app.syneapp.models;

import java.util.List;

public class MovieData {

    private final List<Movie> movies;

    public MovieData(List<Movie> movies) {
        this.movies = movies;
    }

    public List<Movie> getMovies() {
        return movies;
    }
}
