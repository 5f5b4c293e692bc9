/*
 * Stand-in for the movie web API, which can't be reached from here: a GET of any path is answered
 * as list_movies.json, over the catalog in movies.tsv beside this file, filtered, sorted and
 * limited as the request asks; a malformed parameter gets status 400.
 * Run from the project's root: java stubs/server/movieapi/MovieApiServer.java [port] [catalog]
 */
package movieapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the tab-separated catalog once at start, as one map per row keyed by the header line, then
 * answers every request on any path with a JSON list of movies filtered by title substring, genre
 * and minimum rating, then sorted and cut to the limit. Any page parameter is ignored: page_number
 * is always 1 and only the first slice is returned. A RuntimeException while building the list,
 * such as a malformed number, becomes a 400 error body.
 */
public class MovieApiServer {

    private static final List<String> NUMBERS = List.of("id", "year", "rating", "peers", "seeds", "download_count", "like_count");

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                Path.of(args.length > 1 ? args[1] : "stubs/server/movieapi/movies.tsv"));
    }

    public static HttpServer start(int port, Path catalog) throws IOException {
        List<String> lines = Files.readAllLines(catalog, StandardCharsets.UTF_8);
        String[] keys = lines.get(0).split("\t");
        List<Map<String, String>> movies = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t");
            Map<String, String> movie = new LinkedHashMap<>();
            for (int i = 0; i < keys.length; i++) {
                movie.put(keys[i], values[i]);
            }
            movies.add(movie);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                send(exchange, 200, listMovies(movies, params(exchange.getRequestURI().getRawQuery())));
            } catch (RuntimeException e) {
                send(exchange, 400, "{\"status\":\"error\",\"status_message\":" + quote(String.valueOf(e.getMessage())) + "}");
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static String listMovies(List<Map<String, String>> catalog, Map<String, String> params) {
        String query = params.getOrDefault("query_term", "").toLowerCase();
        String genre = params.getOrDefault("genre", "").toLowerCase();
        double minimumRating = Double.parseDouble(params.getOrDefault("minimum_rating", "0"));
        int limit = Integer.parseInt(params.getOrDefault("limit", "20"));
        String sortBy = params.getOrDefault("sort_by", "date_added");
        List<Map<String, String>> matches = new ArrayList<>();
        for (Map<String, String> movie : catalog) {
            if (movie.get("title").toLowerCase().contains(query)
                    && (genre.isEmpty() || Arrays.asList(movie.get("genres").toLowerCase().split(",")).contains(genre))
                    && Double.parseDouble(movie.get("rating")) >= minimumRating) {
                matches.add(movie);
            }
        }
        Comparator<Map<String, String>> order = NUMBERS.contains(sortBy)
                ? Comparator.comparingDouble(movie -> Double.parseDouble(movie.get(sortBy)))
                : Comparator.comparing(movie -> movie.get(sortBy).toLowerCase());
        matches.sort(params.getOrDefault("order_by", "desc").equals("asc") ? order : order.reversed());
        StringBuilder json = new StringBuilder("{\"status\":\"ok\",\"status_message\":\"Query was successful\",\"data\":{\"movie_count\":")
                .append(matches.size()).append(",\"limit\":").append(limit).append(",\"page_number\":1,\"movies\":[");
        for (int m = 0; m < Math.min(limit, matches.size()); m++) {
            json.append(m == 0 ? "{" : ",{");
            int k = 0;
            for (Map.Entry<String, String> field : matches.get(m).entrySet()) {
                json.append(k++ == 0 ? "" : ",").append(quote(field.getKey())).append(':');
                if (NUMBERS.contains(field.getKey())) {
                    json.append(field.getValue());
                } else if (field.getKey().equals("genres")) {
                    json.append("[").append(quote(field.getValue()).replace(",", "\",\"")).append("]");
                } else {
                    json.append(quote(field.getValue()));
                }
            }
            json.append('}');
        }
        return json.append("]}}").toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
