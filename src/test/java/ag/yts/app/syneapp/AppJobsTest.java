/*
 * Robolectric tests that drive MainActivity as a user would, against a local HTTP server that
 * serves movies from a TSV file. Each test starts the server on the port of api_base_url, builds
 * the activity and waits for its first list load. Helpers tap views through real touch dispatch,
 * read row titles, pick popup entries and settle. Settling drains the shared serial executor and
 * advances the main looper so that posted API answers arrive. The tests cover the list, the menu,
 * search timing, filters, back handling, and failed or cancelled calls.
 */
package ag.yts.app.syneapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ag.yts.app.syneapp.activities.MainActivity;
import ag.yts.app.syneapp.api.GetMoviesRequest;
import ag.yts.app.syneapp.api.GetMoviesResponse;
import ag.yts.app.syneapp.api.framework.ApiCallback;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import movieapi.MovieApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The app used as a person would, against the movie API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    private HttpServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // A throwaway activity is built only to read the base URL, so that the server listens on
        // the port the app calls.
        int port = Uri.parse(Robolectric.buildActivity(MainActivity.class).get().getString(R.string.api_base_url)).getPort();
        server = MovieApiServer.start(port, Path.of("stubs/server/movieapi/movies.tsv"));
        // The server is already up when setup runs onCreate, so the first movie request reaches
        // it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Lets the API calls finish and runs what the UI thread has due in the next seconds. */
    private void settle() throws Exception {
        // Repeating lets work submitted in one round, by a delivered answer or a delayed UI task,
        // finish in the next.
        for (int i = 0; i < 3; i++) {
            // The executor has one thread, so waiting on an empty task means every earlier call
            // has finished.
            SYNE.getSerialExecutorServiceInstance().submit(() -> { }).get();
            // Runs the main-looper tasks due within one second, such as posted deliveries.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Touches a fifth of the way down the view's middle, as a finger does. */
    private void tap(int id) throws Exception {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The touch goes through the decor view, so a screen lying over the target receives it
            // instead; for example, a 200 by 50 view at (0, 100) is touched at (100, 110).
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 5f, 0));
        }
        settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> titles(int listId) {
        ListView list = activity.findViewById(listId);
        // Lays the rows out so that getChildAt has children to read.
        shadowOf(list).populateItems();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Drops everything from " (" onward: "Orbit of Glass (2023)  8.2" becomes "Orbit of
            // Glass".
            titles.add(((TextView) list.getChildAt(i)).getText().toString().replaceAll(" \\(.*", ""));
        }
        return titles;
    }

    private void tapFirst(int listId) throws Exception {
        ((ListView) activity.findViewById(listId)).getChildAt(0).performClick();
        settle();
    }

    private Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private boolean logged(String event, String screen) {
        // A match is the event name, a space and the one-entry map as HashMap prints it, for
        // example "Details {Screen=Movie List}".
        return ShadowLog.getLogsForTag("CleverTap").stream().anyMatch(item -> item.msg.equals(event + " {Screen=" + screen + "}"));
    }

    private void pick(int id, String entry) {
        activity.findViewById(id).performClick();
        // The popup built last holds a ListView; clicking with a null view works because the pick
        // uses only the position.
        ListView list = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(entry)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.search_query)).setText(text);
    }

    @Test
    public void listShowsMoviesAndATapOpensDetails() throws Exception {
        // The first load put twelve movies in the list.
        assertEquals(12, titles(R.id.movies).size());
        tapFirst(R.id.movies);
        assertTrue(logged("Details", "Movie List"));
        assertTrue(((TextView) screen().getView()).getText().toString().startsWith("Orbit of Glass (2023)\nRating: 8.2\nSci-Fi, Thriller"));
    }

    @Test
    public void menuOpensBelowTheStatusBarAndItsEntriesWork() throws Exception {
        tap(R.id.open_menu);
        assertEquals(SYNE.getStatusBarHeight(activity), ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.header).getLayoutParams()).topMargin);

        tap(R.id.menu_share);
        assertTrue(logged("App Shared", "Navigation Bar"));
        // The chooser intent carries the share intent as its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=ag.yts.app.syneapp"));

        tap(R.id.menu_rate);
        assertTrue(logged("App Rating", "Navigation Bar"));
        assertTrue(activity.getSharedPreferences("syne", 0).getBoolean("app_rated", false));
        // With nothing registered to open it, rating is expected to end in this toast.
        assertEquals("You do not have playstore or a web browser!", ShadowToast.getTextOfLatestToast());

        Intent privacy = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy_url)));
        // Registering a browser for the privacy URL lets the view intent resolve and start.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(privacy, ShadowResolveInfo.newResolveInfo("Browser", "browser", "Browser"));
        tap(R.id.privacy_policy);
        assertEquals(privacy.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // Tapping R.id.menu is expected to close the menu, and the list entry closes it as well.
        tap(R.id.menu);
        assertNull(screen());
        tap(R.id.open_menu);
        tap(R.id.menu_list);
        assertTrue(logged("Movie Listing", "Navigation Bar"));
        assertNull(screen());
    }

    @Test
    public void searchFocusesTheQueryAndSearchesOnceTypingPauses() throws Exception {
        activity.findViewById(R.id.open_search).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(SYNE.getStatusBarHeight(activity), ((ViewGroup.MarginLayoutParams) screen().getView().getLayoutParams()).topMargin);
        InputMethodManager keypad = activity.getSystemService(InputMethodManager.class);
        // The keypad is expected 500 ms after the search screen opens: not at 499 ms, then at 500
        // ms.
        idle(499);
        assertTrue(!shadowOf(keypad).isSoftInputVisible());
        idle(1);
        assertTrue(activity.findViewById(R.id.search_query).hasFocus() && shadowOf(keypad).isSoftInputVisible());

        type("ha");
        settle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.search_progress).getVisibility());
        type("har");
        idle(300);
        type("harbor");
        CountDownLatch apiBusy = new CountDownLatch(1);
        // This task holds the single API thread, so the search queued behind it stays pending and
        // its progress stays visible.
        SYNE.getSerialExecutorServiceInstance().submit(() -> apiBusy.await(1, TimeUnit.MINUTES));
        // Searching starts 400 ms after the last edit: the progress is hidden at 399 ms and shown
        // at 400 ms.
        idle(399);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.search_progress).getVisibility());
        idle(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_progress).getVisibility());
        apiBusy.countDown();
        settle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.search_progress).getVisibility());
        assertEquals(List.of("Harbor Lights", "The Silent Harbor"), titles(R.id.movie_list));
        // Only one analytics line was logged across all three edits.
        assertEquals(1, ShadowLog.getLogsForTag("CleverTap").size());

        type("zzz");
        settle();
        assertEquals(0, titles(R.id.movie_list).size());
        // No match leaves the list empty and shows the no-results view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_results).getVisibility());

        type("orbit");
        settle();
        tapFirst(R.id.movie_list);
        assertTrue(logged("Details", "Search"));
        assertTrue(((TextView) screen().getView()).getText().toString().startsWith("Orbit of Glass"));
    }

    @Test
    public void filtersArePickedClearedAndApplied() throws Exception {
        tap(R.id.open_search);
        View panel = activity.findViewById(R.id.setting_layout);
        View results = (View) activity.findViewById(R.id.movie_list).getParent();
        tap(R.id.search_settings);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        pick(R.id.rating_text_settings, "7");
        pick(R.id.genre, "drama");
        pick(R.id.sort_by, "rating");
        pick(R.id.order_by, "asc");
        // Each pick shows its entry in the matching text field.
        assertEquals("7 drama rating asc", text(R.id.rating_text_settings) + " " + text(R.id.genre_text_settings) + " " + text(R.id.sort_text) + " " + text(R.id.order_text));
        tap(R.id.apply_search_settings);
        assertTrue(logged("Movie Sorting", "Search"));
        assertEquals(View.GONE, panel.getVisibility());
        // Minimum rating 7, genre drama, sorted by rating ascending, is expected to yield these
        // two in this order.
        assertEquals(List.of("The Silent Harbor", "Court of Echoes"), titles(R.id.movie_list));

        tap(R.id.search_settings);
        // The "-" entry clears a filter; the order stays asc.
        pick(R.id.rating_text_settings, "-");
        pick(R.id.genre, "-");
        pick(R.id.sort_by, "-");
        assertEquals("-", text(R.id.genre_text_settings));
        tap(R.id.apply_search_settings);
        // With the filters cleared, ten movies come back, with "Wild Ridge" first.
        assertEquals(10, titles(R.id.movie_list).size());
        assertEquals("Wild Ridge", titles(R.id.movie_list).get(0));

        tap(R.id.search_settings);
        // Focusing the query again closes the open panel and shows the results.
        activity.findViewById(R.id.search_query).clearFocus();
        activity.findViewById(R.id.search_query).requestFocus();
        settle();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, results.getVisibility());
    }

    @Test
    public void backClosesThePanelFirstThenSearch() throws Exception {
        tap(R.id.open_search);
        tap(R.id.search_settings);
        // The first back closes only the panel; the search screen stays.
        activity.onBackPressed();
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.setting_layout).getVisibility());
        assertTrue(screen() != null);

        activity.findViewById(R.id.cancel).performClick();
        // The search screen goes between 250 ms and 350 ms after cancel.
        idle(250);
        assertTrue(screen() != null);
        idle(100);
        assertNull(screen());
        assertEquals(12, titles(R.id.movies).size());

        // Cancel also closes the screen while a typed search is still waiting.
        activity.findViewById(R.id.open_search).performClick();
        idle(1);
        type("harbor");
        activity.findViewById(R.id.cancel).performClick();
        settle();
        assertNull(screen());
    }

    @Test
    public void aFailedSearchStopsProgressAndKeepsTheList() throws Exception {
        tap(R.id.open_search);
        type("harbor");
        settle();
        // With the server gone, the next search fails; the progress hides and the earlier two
        // results stay.
        server.stop(0);
        type("orbit");
        settle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.search_progress).getVisibility());
        assertEquals(2, titles(R.id.movie_list).size());
    }

    @Test
    public void errorAnswersFailAndCancelledCallsDeliverNothing() throws Exception {
        List<String> outcomes = new ArrayList<>();
        ApiCallback<GetMoviesResponse> callback = new ApiCallback<GetMoviesResponse>() {
            @Override
            public void onSuccess(int statusCode, GetMoviesResponse response) {
                outcomes.add("success " + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Throwable exception) {
                outcomes.add("failure " + statusCode + " " + (exception != null));
            }
        };
        // This answer is expected to be 400: onFailure gets that status and a null exception.
        new GetMoviesRequest(new GetMoviesResponse(activity), callback).withParams("minimum_rating", "high")
                .makeCall(SYNE.getSerialExecutorServiceInstance());
        GetMoviesRequest cancelled = new GetMoviesRequest(new GetMoviesResponse(activity), callback);
        cancelled.makeCall(SYNE.getSerialExecutorServiceInstance());
        // Waits until both calls have run; the cancelled call's delivery is then posted but not
        // yet run, so cancel suppresses it.
        SYNE.getSerialExecutorServiceInstance().submit(() -> { }).get();
        cancelled.cancel(true);
        settle();
        // With the server stopped, the connection fails: status 0 with an exception.
        server.stop(0);
        new GetMoviesRequest(new GetMoviesResponse(activity), callback).makeCall(SYNE.getSerialExecutorServiceInstance());
        settle();
        assertEquals(List.of("failure 400 false", "failure 0 true"), outcomes);
    }
}
