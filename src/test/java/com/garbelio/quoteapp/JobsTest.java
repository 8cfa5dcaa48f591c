package com.garbelio.quoteapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class JobsTest extends AppTest {

    @Test
    public void introDoneOpensFeedOnce() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onDonePressed(null);
        assertEquals("1", prefs.getString("splash_state", "0"));
        FeedActiivity feed = next(splash, FeedActiivity.class);
        waitFor(() -> text(feed).length() > 0);
        assertTrue(text(feed), text(feed).contains("\n\n- "));
        assertEquals(View.GONE, feed.findViewById(R.id.progress_layout).getVisibility());
    }

    @Test
    public void swipesPage() throws Exception {
        FeedActiivity feed = openFeed();
        String first = text(feed);
        fling(feed, -300);
        String second = text(feed);
        assertTrue(!first.equals(second));
        fling(feed, 300);
        assertEquals(first, text(feed));
    }
}
