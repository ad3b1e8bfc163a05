package com.lorvavel.connect;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvavel.backend.BackendStandIn;
import com.utils.Constants;
import com.utils.SharedPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in on the port of the server.host setting for each test, and holds the
 * helpers that drive the app's screens against it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        // SERVER_HOST must name its port explicitly; URI.getPort gives -1 otherwise.
        backend = BackendStandIn.start(URI.create(Constants.SERVER_HOST).getPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The support library's snackbar queue is a singleton that outlives each test's main looper,
        // so a snackbar left half-dismissed by the previous test would hold back every later one.
        Field queue = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
        queue.setAccessible(true);
        // With the singleton cleared, the library builds a fresh queue on its next use.
        queue.set(null, null);
    }

    @After
    public void stopBackend() {
        // Stopped after each test, so the next test can bind the same port.
        backend.stop();
    }

    /** Runs the main looper until the condition holds, as the app's replies arrive. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds. fail throws an AssertionError, which ends the loop.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // The app's clock moves with real time, so snackbars and animations come and go.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            // Real time for the AsyncTask threads and the backend to answer.
            Thread.sleep(10);
        }
    }

    protected static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen that the activity starts, once it has started one. */
    protected static Intent next(Activity activity) throws Exception {
        // peek leaves the intent queued; get then takes it, so the next call sees the following
        // one.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        try {
            // Checked exceptions are wrapped so that click needs no throws clause.
            dismissSnackbar();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        activity.findViewById(id).performClick();
    }

    /**
     * Before a tap, dismisses the snackbar shown and lets it go, as a person waits for it: the support
     * library's queue holds a snackbar that waits behind another one only weakly, so a garbage
     * collection in that time drops it.
     */
    private static void dismissSnackbar() throws Exception {
        Class<?> queue = Class.forName("android.support.design.widget.SnackbarManager");
        Object manager = field(queue, null, "sSnackbarManager");
        Object shown = manager == null ? null : field(queue, manager, "mCurrentSnackbar");
        // A collected callback yields null here, and then there is nothing to dismiss.
        Object callback = shown == null ? null : ((Reference<?>) field(shown.getClass(), shown, "callback")).get();
        if (callback != null) {
            Method dismiss = queue.getDeclaredMethod("dismiss", Class.forName(queue.getName() + "$Callback"), int.class);
            dismiss.setAccessible(true);
            dismiss.invoke(manager, callback, 3);
            // Waits until the queue has let go of it, so the next snackbar can be shown.
            waitFor(() -> field(queue, manager, "mCurrentSnackbar") == null);
        }
    }

    /**
     * With owner null, this reads a static field.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    protected static boolean shows(View view, String text) {
        // Matches the whole text exactly and only in views that are shown; an EditText also
        // matches on its typed text.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static void waitForText(Activity activity, String text) throws Exception {
        waitFor(() -> shows(activity.getWindow().getDecorView(), text));
    }

    /** Picks a drawer menu item, as a tap on it does. */
    protected static void select(NavigationSlider slider, int item) {
        ((NavigationView) slider.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Runs the work posted by the menu action, such as a fragment change.
        shadowOf(getMainLooper()).idle();
    }

    /** The name in the drawer's header. */
    protected static String drawerName(NavigationSlider slider) {
        NavigationView navigationView = (NavigationView) slider.findViewById(R.id.nav_view);
        // Reads the first header only.
        return ((TextView) navigationView.getHeaderView(0).findViewById(R.id.name)).getText().toString();
    }

    protected static SharedPrefs prefs() {
        // A new instance each time, over the application's one store.
        return new SharedPrefs(RuntimeEnvironment.getApplication());
    }

    /** Posts to the backend stand-in as the app does, for a test's own set-up. */
    protected static JSONObject post(String endpoint, String json) throws Exception {
        // Unlike NetworkRequest, this sets no Content-Type. setDoOutput switches HttpURLConnection
        // to POST.
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.SERVER_HOST + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        // An HTTP error status throws here, failing the test's set-up.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                reply.write(b);
            }
            return new JSONObject(reply.toString("UTF-8"));
        }
    }

    /** Registers a user with a password on the backend stand-in. */
    protected static JSONObject register(String mobile, String name, String password) throws Exception {
        return post(Constants.CREATE_ACCOUNT, new JSONObject().put("mobile", mobile).put("email", name + "@mail.example")
                .put("full_name", name).put("username", name).put("password", password).toString()).getJSONObject("data");
    }

    /** Registers a user and stores it as the app's signed-in user. */
    protected static JSONObject signIn(String mobile, String name) throws Exception {
        // Every user signed in this way has the password "secret1".
        JSONObject user = register(mobile, name, "secret1");
        SharedPrefs prefs = prefs();
        // A non-empty stored id is what SplashActivity counts as signed in.
        prefs.setUserId(user.getString("id"));
        prefs.setfname(name);
        prefs.setMobile(mobile);
        prefs.setToken(user.getString("auth_token"));
        return user;
    }
}
