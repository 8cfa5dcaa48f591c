/*
 * Starts QuoteServer on the port taken from Urls.domain, clicks Next until the button hides, then
 * presses Done. It then builds the feed from the intent that SplashActivity started and waits for
 * a quote to appear. At each stop the window is drawn into a bitmap by hand. The server is stopped
 * in finally, so it stops whether or not a step fails.
 */
package com.garbelio.quoteapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.garbelio.quoteapp.static_datas.Urls;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import quoteserver.QuoteServer;

/**
 * The start: the quote server stand-in on the port Urls.domain names, and the app launched from
 * SplashActivity as a first launch on a phone; it leaves the intro with Done and writes a PNG of
 * each screen it reaches under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        QuoteServer server = QuoteServer.start(Uri.parse(Urls.domain).getPort());
        try {
            // An ANDROID_ID built from the current time gives each run a device id that differs
            // from earlier runs.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, "phone" + System.currentTimeMillis());
            SplashActivity intro = Robolectric.buildActivity(SplashActivity.class).setup().get();
            screen(intro, "intro");
            View next = intro.findViewById(com.github.paolorotolo.appintro.R.id.next);
            // Clicking Next while it stays visible passes through all the slides, however many
            // there are. idle(300) lets the page change finish before the button is checked again.
            while (next.getVisibility() == View.VISIBLE) {
                next.performClick();
                idle(300);
            }
            intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();

            Intent feedIntent = shadowOf(intro).getNextStartedActivity();
            FeedActiivity feed = Robolectric.buildActivity(FeedActiivity.class, feedIntent).setup().get();
            TextView quote = (TextView) feed.findViewById(R.id.feed_textview);
            // Runs up to 500 rounds. Each round advances the main looper by 20 ms and then sleeps
            // 20 ms of real time, so a reply being prepared on another thread can arrive. The loop
            // stops as soon as the quote view has text.
            for (int i = 0; i < 500 && quote.getText().length() == 0; i++) {
                idle(20);
                Thread.sleep(20);
            }
            screen(feed, "feed");
            System.out.println("Feed shows: " + quote.getText());
        } finally {
            server.stop();
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void screen(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at exactly 360 by 640 so that draw has
        // sizes to use. At mdpi one dp is one pixel, so this matches the configured screen.
        decor.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 360, 640);
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens under the working directory the first time a screen is written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written: " + file);
    }
}
