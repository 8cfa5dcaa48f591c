/*
 * Base class for the app's Robolectric tests. Before each test it starts QuoteServer on port 0,
 * points Urls.domain at that server, sets the device id and opens the app's preferences file.
 * After each test it stops the server. The helpers drive the real screens: waitFor pumps the main
 * looper until a condition holds, next builds whichever activity the previous screen started, and
 * fling and pinch send synthetic MotionEvents. Every check of loaded data goes through waitFor.
 */
package com.garbelio.quoteapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbelio.quoteapp.static_datas.Urls;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import quoteserver.QuoteServer;

/** Starts the quote server stand-in on a free port and launches the app's screens as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected QuoteServer server;
    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        server = QuoteServer.start(0);
        // Urls.domain is static, so this changes the address every screen uses for the rest of the
        // process. Each test overwrites it with its own server's port.
        Urls.domain = "http://localhost:" + server.getPort();
        app = RuntimeEnvironment.getApplication();
        // The fixed ANDROID_ID is why the tests query the server with device_id=device1.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        prefs = app.getSharedPreferences(Urls.pref_file, Context.MODE_PRIVATE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds, as Volley answers on it. */
    protected static void waitFor(Condition condition) throws Exception {
        // Fails with "timed out" after 10 seconds of real time. The condition is checked before
        // any idling, so a condition that already holds returns at once without running the
        // looper.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets animations run to their end. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the last activity started is of the expected class. That same intent,
        // extras included, is then used to build the next screen and run it up to resumed.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The launcher after the intro was passed, leading to the feed with its first quote. */
    protected ActivityController<FeedActiivity> openFeed() throws Exception {
        // Storing "1" under splash_state marks the intro as passed. commit writes before
        // returning, so SplashActivity reads the new value when it starts.
        prefs.edit().putString("splash_state", "1").commit();
        ActivityController<FeedActiivity> feed = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), FeedActiivity.class);
        waitFor(() -> text(feed.get()).length() > 0);
        return feed;
    }

    protected static String text(Activity activity) {
        return ((TextView) activity.findViewById(R.id.feed_textview)).getText().toString();
    }

    protected static int heart(Activity activity) {
        // Returns the resource id the heart's drawable was created from, so tests can compare it
        // with drawable ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.like_button)).getDrawable()).getCreatedFromResId();
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** The view in the tree that shows the text, or null. */
    protected static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        View found = null;
        // Searches depth-first, checking each view before its children. The loop stops at the
        // first match, so if the text appears twice the earlier one in tree order is returned.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            found = find(((ViewGroup) view).getChildAt(i), text);
        return found;
    }

    /** A horizontal fling over the quote: dx < 0 to the left, dx > 0 to the right. */
    protected static void fling(Activity activity, float dx) {
        View view = activity.findViewById(R.id.feed_textview);
        long t = SystemClock.uptimeMillis();
        // Three events 10 ms apart move the touch from (160, 200) to (160 + dx, 200). With dx of
        // ±300, that is a 300 pixel sideways move in 20 ms.
        float x = 160, y = 200;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
        settle();
    }

    /** The quotes a screen holds. */
    @SuppressWarnings("unchecked")
    protected static List<Object> quotes(Activity activity) throws Exception {
        // getDeclaredField looks only at the activity's own class, so the quotes field must be
        // declared there and not inherited from a superclass.
        Field field = activity.getClass().getDeclaredField("quotes");
        field.setAccessible(true);
        return (List<Object>) field.get(activity);
    }

    /** What the quote server answers to a GET. */
    protected String get(String pathAndQuery) throws Exception {
        // Reads the server directly, without the app, so tests can check what the server has
        // stored.
        try (InputStream in = new URL(Urls.domain + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static int adsShown() {
        // The count covers the whole test, so callers compare it before and after an action.
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    /** Two fingers moving apart over the view. */
    protected static void pinch(View view) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        long t = SystemClock.uptimeMillis();
        // Pointer 0 starts at x 100 and pointer 1 at x 220. Once both are down they move outward
        // to 60/260 and then 20/300, so the gap grows from 120 to 280 pixels.
        float[][] steps = {{100, 220}, {100, 220}, {60, 260}, {20, 300}};
        // The second finger's down action carries pointer index 1 in its index bits. The pointer
        // count passed is 1 for the first event and 2 after that.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < steps.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = steps[i][0];
            at[1].x = steps[i][1];
            at[0].y = at[1].y = 200;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], i == 0 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
