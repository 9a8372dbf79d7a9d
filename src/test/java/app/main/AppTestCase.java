/*
 * Base for the app's Robolectric tests: each test gets a fresh StubServer on the port of
 * server_url. After each test the server is stopped, pooled connections are dropped, and the
 * JVM-wide FileProvider and Picasso state is reset so nothing leaks into the next test. Helpers
 * select a shop and log in through the model calls, then start the main activity and wait for
 * pages. All waiting goes through waitFor, a loop that idles the main looper and polls a
 * condition. Further helpers read texts, lay views out, tap rows, trigger refreshes and step
 * drawer slides by hand, because nothing draws in these tests.
 */
package app.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afiat.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.talsatra.app.talsatra.view.activity.ActivityMain;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.product2.AddressRepository;
import app.product2.AppConfig;
import callback.ResponseCallback;
import model.ApiResponse;
import network.ApiRequest;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the stand-in server, started fresh for each test on this machine at the
 * port of the app's server_url. Replies arrive on OkHttp's threads and are posted to the main looper, so a
 * test waits by idling the looper until what it expects holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestCase {
    /**
     * Set by startServer before each test and stopped by stopServer after it.
     */
    protected StubServer server;
    /**
     * The Robolectric application, so resources such as server_url come from the app under test.
     */
    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Only the port of server_url is taken, and the server is started on it so the app's
        // requests reach this test's server.
        server = StubServer.start(Uri.parse(context.getString(R.string.server_url)).getPort());
        // The system creates the manifest's providers when the app starts; Picasso needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.afiat.com.squareup.picasso");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Evicting pooled connections once the server is down keeps the shared client from reusing
        // a socket to the stopped server in the next test.
        client().connectionPool().evictAll();
        // FileProvider keeps each authority's roots for the JVM, but each test has its own files
        // folder: forget them so that a camera photo is found under the next test's folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is static, so get(null) reads it; clearing the map makes FileProvider rebuild its
        // roots from the next test's files folder.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Picasso is one for the JVM: stop this test's image loads so that none lands in the next
        // test, which then gets a Picasso of its own.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        // Null when no load in this test asked for Picasso, hence the check before shutdown.
        Picasso loads = (Picasso) picasso.get(null);
        picasso.set(null, null);
        if (loads != null) {
            loads.shutdown();
        }
    }

    /** Waits until the image has come from the server; Picasso hands loads over after a delay, so the clock moves on. */
    protected static void waitForImage(ImageView image) {
        waitFor(() -> {
            // Each round moves the looper's clock on 250 ms so Picasso's delayed hand-over can
            // run; over waitFor's 400 rounds that allows 100 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return image.getDrawable() != null;
        });
    }

    /** Idles the main looper until the condition holds; the condition is asked once a round. */
    protected static void waitFor(BooleanSupplier condition) {
        // 400 rounds with a 25 ms sleep give OkHttp's threads about 10 s of real time before the
        // test fails with "timed out".
        for (int i = 0; i < 400; i++) {
            // Idling first runs whatever replies have been posted, so the condition sees their
            // effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Idling only runs what is already posted, so the sleep lets background threads
                // make progress in real time.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Waits until every request the app has sent has had its reply handed to the main thread. */
    protected static void waitForReplies() {
        Dispatcher dispatcher = client().dispatcher();
        // Both counts at zero means no call is queued or in flight, but their replies may only be
        // posted and not yet run.
        waitFor(() -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0);
        // One more round idles the looper so the callbacks posted by the last calls run before
        // this returns.
        waitFor(() -> true);
    }

    /** The app's one HTTP client (ApiRequest's). */
    protected static OkHttpClient client() {
        try {
            // CLIENT is a private static field, read by reflection so the tests share the very
            // client the app sends with.
            Field field = ApiRequest.class.getDeclaredField("CLIENT");
            field.setAccessible(true);
            return (OkHttpClient) field.get(null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test at once.
            throw new AssertionError(e);
        }
    }

    /** Calls the server through a model call and waits for its reply. */
    protected static ApiResponse call(Consumer<ResponseCallback> request) {
        // Filled from the callback while waitFor idles the looper; only the first reply is
        // returned.
        final List<ApiResponse> replies = new ArrayList<>();
        request.accept(new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                replies.add(response);
            }

            @Override
            public void onError(String message) {
                // An error becomes an ApiResponse carrying the message in errors, so callers get
                // one reply type either way.
                ApiResponse response = new ApiResponse();
                response.errors.add(message);
                replies.add(response);
            }
        });
        waitFor(() -> !replies.isEmpty());
        return replies.get(0);
    }

    /** Selects shop 1 as the shop search does. */
    protected void selectShop() {
        assertTrue(call(cb -> AppConfig.select(1, context, cb)).success);
    }

    /** Selects shop 1 and logs in as the login page does. */
    protected void login(String username, String password) {
        // The shop is chosen first, so the login request is made with a shop already selected.
        selectShop();
        assertTrue(call(cb -> AddressRepository.login(username, password, context, cb)).success);
    }

    protected ActivityMain startMain() {
        // setup() runs create, start and resume, but the first page may arrive later, so the wait
        // polls until the container holds a fragment.
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        waitFor(() -> page(activity) != null);
        return activity;
    }

    /** The page shown in the host's container. */
    protected static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_frg_container);
    }

    /** Waits until the host shows a page of this class with the replies of its first requests. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T waitForPage(MainActivity activity, Class<T> type) {
        // Checking getView as well ensures the page's view exists before its first requests are
        // awaited.
        waitFor(() -> type.isInstance(page(activity)) && page(activity).getView() != null);
        waitForReplies();
        return (T) page(activity);
    }

    /** The texts of the shown views under root. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so INVISIBLE and GONE both stop the walk here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so an empty TextView adds nothing to the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Lays the view out at a phone's size, as drawing would (nothing draws here). */
    protected static void layOut(View view) {
        // EXACTLY specs force 1080 by 1920 pixels whatever the view asks for, and layout places it
        // at the origin, so a RecyclerView binds the rows that fit.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Lays the list out and taps one of its rows. */
    protected static void clickRow(RecyclerView list, int position) {
        layOut(list);
        // Without the layout pass no view holders exist and findViewHolderForAdapterPosition
        // returns null; a row beyond the first screen also gives null.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Pulls the list down as a swipe does: the spinner shows and the layout's listener runs. */
    protected static void refresh(SwipeRefreshLayout layout) throws Exception {
        // mListener is private, and setRefreshing(true) alone does not call it, so it is invoked
        // by hand after the spinner is shown.
        Field listener =
                SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The next activity the screen started for a result, past the permission requests. */
    protected static ShadowActivity.IntentForResult nextStarted(Activity activity) {
        ShadowActivity.IntentForResult started;
        do {
            // Permission requests appear as started activities with no component and an action
            // ending in REQUEST_PERMISSIONS, so they are skipped; returns null at once when none
            // is left, without waiting.
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && started.intent.getComponent() == null && started.intent.getAction() != null
                && started.intent.getAction().endsWith("REQUEST_PERMISSIONS"));
        return started;
    }

    /** The next activity the screen started, past the permission requests, once it has started one. */
    protected static Intent nextActivity(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent started;
            // Each round drains the started intents until one that is not a permission request is
            // found; the one-slot array lets the lambda keep it across rounds.
            while (next[0] == null && (started = shadowOf(activity).getNextStartedActivity()) != null) {
                // String.valueOf turns a null action into the text "null", so an explicit intent
                // with no action is accepted.
                if (!String.valueOf(started.getAction()).endsWith("REQUEST_PERMISSIONS")) {
                    next[0] = started;
                }
            }
            return next[0] != null;
        });
        return next[0];
    }

    /**
     * Lets the drawer's slide run to its end. The slide steps on each frame's computeScroll, which
     * drawing calls; nothing draws here, so the frames are stepped by hand.
     */
    protected static void settle(View drawer) {
        // 100 frames of 20 ms cover 2 s of looper time, with computeScroll stepped after each
        // frame.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }
}
