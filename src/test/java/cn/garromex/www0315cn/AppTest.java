/*
 * Base class for the app's Robolectric tests. Before each test it starts or reuses the shared
 * ApiServer, resets its seed state and gives BaseHelper the app's HTTP client. After each test it
 * waits for outstanding calls, nulls the app's static singletons and reports any failure from
 * another thread. Subclasses drive screens through open, follow, tap, inRow and frames, and call
 * the app's helpers through the single result slot, which callbacks fill and await empties.
 * intercept puts a recording client, which can fake answers, into both client statics.
 */
package cn.garromex.www0315cn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.helper.BaseHelper;
import cn.garromex.www0315cn.helper.ItemHelper;
import cn.garromex.www0315cn.helper.UserApi;
import cn.garromex.www0315cn.model.Circle;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.util.PrefsHelper;

import localserver.ApiServer;

/**
 * Runs the app under Robolectric against the local API server (stubs/localserver), which starts
 * once for the JVM and takes its seed state again before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public abstract class AppTest {
    /**
     * Set by startServer. It is the same running server in every test.
     */
    protected ApiServer server;
    /** The first exception thrown on a thread other than the test's, such as an OkHttp callback's. */
    static final AtomicReference<Throwable> otherThreadFailure = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        server = ApiServer.ensureStarted();
        // The reset comes before each test, so a test sees the seed state whatever earlier tests
        // wrote.
        server.reset();
        hostStarted();
    }

    /**
     * Robolectric creates the manifest's receivers before the Application, so PushMessageReceiver
     * loads the helpers' shared client before CustomApplication has made it; on a device the
     * Application comes first. This hands the helpers the Application's client, as on a device.
     */
    static void hostStarted() throws Exception {
        // Bugly ends the process on an exception in any thread; the test fails with it instead.
        otherThreadFailure.set(null);
        // compareAndSet keeps only the first exception, and later ones are dropped. Threads
        // without their own handler no longer end the process.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> otherThreadFailure.compareAndSet(null, e));
        Field client = BaseHelper.class.getDeclaredField("client");
        client.setAccessible(true);
        // A client that is already set is left as it is.
        if (client.get(null) == null) {
            client.set(null, CustomApplication.getHttpClient());
        }
    }

    /**
     * The app keeps its state in statics, which outlive Robolectric's application between tests. A
     * test ends once the requests it made are answered, so that no answer reaches the next test.
     */
    @After
    public void resetStatics() throws Exception {
        Field client = BaseHelper.class.getDeclaredField("client");
        client.setAccessible(true);
        // Both clients are checked because after intercept the helpers' client and the
        // application's may be different objects.
        waitUntil(() -> ((OkHttpClient) client.get(null)).dispatcher().runningCallsCount() == 0
                && CustomApplication.getHttpClient().dispatcher().runningCallsCount() == 0);
        // Nulling the Glide singleton makes the next test's application build its own.
        setStatic(Glide.class, "glide", null);
        setStatic(BaseHelper.class, "client", null);
        // Cleared so the next test's first intercept wraps that test's own client.
        unintercepted = null;
        setStatic(PrefsHelper.class, "instance", null);
        setStatic(EventSubject.class, "instance", null);
        clearAppState();
        // getAndSet empties the slot, so a failure is reported once. It is checked only after the
        // statics are reset, so the reset happens even when this throws.
        Throwable failure = otherThreadFailure.getAndSet(null);
        if (failure != null) {
            throw new AssertionError("thrown on another thread", failure);
        }
    }

    /** As after a fresh start with nobody logged in. */
    protected static void clearAppState() {
        // These statics survive between tests, so each collection is emptied and the initialized
        // flag is lowered.
        CustomApplication.allItems.clear();
        CustomApplication.reportItems.clear();
        CustomApplication.topListItems.clear();
        CustomApplication.circles.clear();
        CustomApplication.initialized = false;
        CustomApplication.setCurrentUser(null);
    }

    /**
     * The target is null because the fields are static, and setAccessible allows writing private
     * ones.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The URLs the app asked for since intercept was called. */
    static final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * The client from before the first intercept. Every intercept wraps it, so a second call
     * replaces the first fault instead of stacking another interceptor.
     */
    private static OkHttpClient unintercepted;

    /**
     * From now on the app's requests are recorded in asked, and those whose path holds pathPart get
     * body as their answer instead of the server's, or a dropped connection when body is null.
     */
    static void intercept(String pathPart, String body) throws Exception {
        // Each intercept call starts a fresh record.
        asked.clear();
        if (unintercepted == null) {
            unintercepted = CustomApplication.getHttpClient();
        }
        OkHttpClient faulty = unintercepted.newBuilder().addInterceptor(chain -> {
            asked.add(chain.request().url().toString());
            // A null pathPart only records requests. The check uses encodedPath, which has no
            // query string: a pathPart of "/login" matches "/api/login?x=1".
            if (pathPart == null || !chain.request().url().encodedPath().contains(pathPart)) {
                return chain.proceed(chain.request());
            }
            if (body == null) {
                // An IOException thrown from an interceptor fails the call, and the app sees it as
                // a network failure.
                throw new IOException("connection dropped");
            }
            // The answer is built locally, with status 200 and a text/html body, and nothing
            // reaches the server.
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                    .message("OK").body(ResponseBody.create(MediaType.parse("text/html"), body)).build();
        }).build();
        // Both statics are set because the app reads its client from both places.
        setStatic(CustomApplication.class, "httpClient", faulty);
        setStatic(BaseHelper.class, "client", faulty);
    }

    /** Runs the main looper, waiting for the server's answers, until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s of wall time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs the tasks that OkHttp callbacks have posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (holds(condition)) {
                return;
            }
            // This is checked before the deadline, so a background exception surfaces with its
            // cause rather than as a timeout.
            if (otherThreadFailure.get() != null) {
                throw new AssertionError("thrown on another thread", otherThreadFailure.get());
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The sleep gives the server's and OkHttp's threads time to answer.
            Thread.sleep(20);
        }
    }

    /** The server's threads may be changing what the condition reads: a failed read is a "not yet". */
    private static boolean holds(Callable<Boolean> condition) throws Exception {
        try {
            // Only RuntimeExceptions count as "not yet"; a checked exception ends the wait.
            return condition.call();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Lets the main looper's clock run on, for delayed work such as countdowns. */
    protected static void advance(long millis) {
        // idleFor moves the looper's clock forward and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the activity that the app started last, as Android would. */
    protected static Activity follow() {
        // getNextStartedActivity removes the intent, so each started activity is followed once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            fail("no activity was started");
        }
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            // The activity class comes from the intent's component, so the intent must name its
            // target explicitly, as launch intents do.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start, postCreate, resume and visible.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Every text that the view tree shows: a field's hint while it is empty, and a web view's page. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // An invisible or gone view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field with the hint "Search" adds "Search", and one holding text adds the
            // text.
            out.append(text.getText().length() == 0 && text.getHint() != null ? text.getHint() : text.getText()).append('\n');
        }
        // A WebView's page is given as its last loaded URL.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            out.append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * One slot is shared by the test thread and the callbacks. await empties it, so the next call
     * waits for a new value.
     */
    final AtomicReference<Object> result = new AtomicReference<>();

    Object await() throws Exception {
        // The value is either the success list or the error string. dynamics and login cast it, so
        // an error string ends the test with a ClassCastException.
        waitUntil(() -> result.get() != null);
        return result.getAndSet(null);
    }

    @SuppressWarnings("unchecked")
    List<Item> dynamics() throws Exception {
        // Asks for page 1 of the dynamics list.
        new ItemHelper().getDynamics(1, new ItemHelper.ItemListListener() {
            public void onLoaded(List<Item> items) { result.set(items); }
            public void onError(String errMsg) { result.set(errMsg); }
        });
        return (List<Item>) await();
    }

    /**
     * A linear scan by union id. With duplicates the first match wins, and a missing id fails the
     * test.
     */
    static Item find(List<Item> items, String id) {
        for (Item item : items) {
            if (item.getUnionId().equals(id)) {
                return item;
            }
        }
        throw new AssertionError("no item " + id);
    }

    /** Logs the user in as the app keeps a logged-in user: the server's whole record. */
    @SuppressWarnings("unchecked")
    User login(String id) throws Exception {
        // Sends a single user to loadUsers and takes the first record of the answer.
        new UserApi().loadUsers(Arrays.asList(CoreTest.user(id, "")), new UserApi.UserListCallback() {
            public void onSuccess(List<User> userList) { result.set(userList); }
            public void onError(String error) { result.set(error); }
        });
        User user = ((List<User>) await()).get(0);
        // Screens opened after this see the user as logged in.
        CustomApplication.setCurrentUser(user);
        return user;
    }

    /**
     * Only the id is set; every other field keeps its default.
     */
    static Circle circle(String id) {
        Circle circle = new Circle();
        circle.setId(id);
        return circle;
    }

    /**
     * A finger's tap on the view: down and up at its centre, through its window. It comes a moment
     * after the one before, as a user's next tap does, so that the two never make a double tap.
     */
    protected static void tap(View view) {
        // Advancing by the double-tap timeout first puts the previous tap outside the double-tap
        // window.
        advance(ViewConfiguration.getDoubleTapTimeout());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For a view at (100, 400) in the window that is 200 by 80, the tap lands at (200, 440).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        // Both events share the down time now, and the up event comes 50 ms later.
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // View posts its click on ACTION_UP, so idle is needed to run the click handler.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list on screen: of the lists in the view tree, the one the user sees. */
    protected static RecyclerView shownList(View root) {
        // The search is depth-first in child order and the first match wins. getGlobalVisibleRect
        // is false for a list clipped fully off screen.
        if (root instanceof RecyclerView && root.isShown() && root.getGlobalVisibleRect(new Rect())) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView list = shownList(((ViewGroup) root).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** A view of a list row, with the row scrolled to the top of the list. */
    protected static View inRow(RecyclerView list, int adapterPosition, int viewId) {
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(adapterPosition, 0);
        // The scroll is laid out only when the looper runs, and the view holder is read after
        // that.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(adapterPosition).itemView;
        // A viewId of 0 returns the row itself.
        View view = viewId == 0 ? row : row.findViewById(viewId);
        int[] at = new int[2];
        int[] listAt = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        // top is the view's offset from the list's top edge.
        int top = at[1] - listAt[1];
        // With a list 1000 tall and a view at top 950 and 100 high, 1050 > 1000, so the list
        // scrolls by 950 - 250 = 700 and the view ends up a quarter of the way down.
        if (view != row && top + view.getHeight() > list.getHeight()) {
            list.scrollBy(0, top - list.getHeight() / 4);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view;
    }

    /** The user's pull on a SwipeRefreshLayout. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The listener is private, so it is read by reflection and onRefresh is called directly.
        // setRefreshing(true) first puts the spinner in the state a real pull leaves it in.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    protected static String toast() {
        // The text of the most recent toast that was shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** A second of the screen's frames drawn, as the display draws them, for scrolls and animations. */
    protected static void frames(Activity activity) {
        // Sixty frames of 16 ms come to about 960 ms of looper time, all drawn onto one bitmap
        // that is then thrown away.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 60; frame++) {
            advance(16);
            root.draw(new Canvas(bitmap));
        }
    }
}
