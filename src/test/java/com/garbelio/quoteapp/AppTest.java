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
import android.widget.TextView;

import com.garbelio.quoteapp.static_datas.Urls;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        Urls.domain = "http://localhost:" + server.getPort();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        prefs = app.getSharedPreferences(Urls.pref_file, Context.MODE_PRIVATE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as Volley answers on it. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets animations run to their end. */
    protected void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The launcher after the intro was passed, leading to the feed with its first quote. */
    protected FeedActiivity openFeed() throws InterruptedException {
        prefs.edit().putString("splash_state", "1").commit();
        FeedActiivity feed = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), FeedActiivity.class);
        waitFor(() -> text(feed).length() > 0);
        return feed;
    }

    protected static String text(Activity activity) {
        return ((TextView) activity.findViewById(R.id.feed_textview)).getText().toString();
    }

    protected void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** A horizontal fling over the view: dx < 0 to the left, dx > 0 to the right. */
    protected void fling(Activity activity, float dx) {
        View view = activity.findViewById(R.id.feed_textview);
        long t = SystemClock.uptimeMillis();
        float x = 400, y = 300;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
        settle();
    }
}
