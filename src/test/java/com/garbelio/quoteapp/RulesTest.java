/*
 * Robolectric tests that drive the app's screens with taps, flings, pinches and dialog buttons,
 * then check stored preferences, started activities, icon drawables and how many quotes are
 * loaded. The preferences, app context, local server and the tap, fling, wait and settle helpers
 * come through AppTest. The private helpers open the category chooser in dark theme, wait for its
 * five rows, and read or toggle a row's checkbox found by its visible name. Within a test the
 * steps build on one another, through the splash state or the selected category string, so their
 * order matters.
 */
package com.garbelio.quoteapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.widget.TextViewCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelio.quoteapp.util.IabResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends AppTest {

    @Test
    public void splashStateDecidesWhereTheIntroLeads() throws Exception {
        // On a first launch, with splash_state still at its default "0", the intro stays up and
        // starts nothing; skipping it stores "1".
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(first).getNextStartedActivity());
        first.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        assertEquals("1", prefs.getString("splash_state", "0"));

        // With "1" stored, the splash skips the intro, starts the feed and finishes itself.
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        FeedActiivity feed = next(later, FeedActiivity.class).get();
        assertTrue(later.isFinishing());

        tap(feed, R.id.open_close_nav_button);
        // Replaying the intro from the feed's navigation menu stores "2" before the splash opens.
        tap(feed, R.id.start_intro);
        assertEquals("2", prefs.getString("splash_state", "0"));
        SplashActivity again = next(feed, SplashActivity.class).get();
        shadowOf(again).clearNextStartedActivities();
        // Back from a replayed intro starts nothing, puts the state back to "1" and closes the
        // splash.
        again.onBackPressed();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("1", prefs.getString("splash_state", "0"));
        assertTrue(again.isFinishing());
    }

    private Activity chooser() {
        return Robolectric.buildActivity(ChooseCategoryActivity.class,
                new Intent(app, ChooseCategoryActivity.class).putExtra("is_dark_theme", true)).setup().get();
    }

    /**
     * Waits until the chooser's list has an adapter and all five category rows drawn.
     */
    private ListView categories() throws Exception {
        Activity chooser = chooser();
        ListView list = chooser.findViewById(R.id.category_listview);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 5);
        return list;
    }

    /**
     * Finds the name's text view, steps up to its parent row and reads that row's checkbox.
     */
    private static boolean checked(ListView list, String name) {
        return ((CheckBox) ((View) find(list, name).getParent()).findViewById(R.id.category_checkbox)).isChecked();
    }

    /**
     * Clicks the whole row, not the checkbox, then settles pending work so the next read sees the
     * new state.
     */
    private static void check(ListView list, String name) {
        ((View) find(list, name).getParent()).performClick();
        settle();
    }

    @Test
    public void allCategoriesRowIsExclusiveAndDoneStoresTheCheckedIds() throws Exception {
        // Ids are stored as one string, each preceded by a space: " 1 3" starts the chooser with
        // Wisdom and Courage checked.
        prefs.edit().putString("selected_categories", " 1 3").commit();
        ListView list = categories();
        assertTrue(checked(list, "Wisdom") && checked(list, "Courage"));
        assertFalse(checked(list, "All Categories") || checked(list, "Life"));
        // Checking All Categories clears every single category, and checking one afterwards clears
        // All Categories.
        check(list, "All Categories");
        assertFalse(checked(list, "Wisdom") || checked(list, "Courage"));
        check(list, "Work");
        assertFalse(checked(list, "All Categories"));
        check(list, "Life");
        tap((Activity) list.getContext(), R.id.done_button);
        assertEquals(" 2 4", prefs.getString("selected_categories", null));

        list = categories();
        // The reopened chooser starts from " 2 4"; unchecking both leaves no row checked, All
        // Categories included, and Done stores an empty string.
        check(list, "Work");
        check(list, "Life");
        assertFalse(checked(list, "All Categories"));
        tap((Activity) list.getContext(), R.id.done_button);
        assertEquals("", prefs.getString("selected_categories", null));

        prefs.edit().putString("selected_categories", " 4").commit();
        list = categories();
        check(list, "Wisdom");
        Activity chooser = (Activity) list.getContext();
        // Back returns RESULT_CANCELED and keeps the stored " 4" even though Wisdom was checked.
        tap(chooser, R.id.back_button);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
        assertEquals(" 4", prefs.getString("selected_categories", null));
    }

    @Test
    public void colourDarknessSwitchesAtHalf() throws Exception {
        // 0xff808080 has each channel at 128 of 255, just over half, and counts as light, so the
        // feed gets the black heart.
        prefs.edit().putInt("background_color", 0xff808080).commit();
        FeedActiivity light = openFeed().get();
        assertEquals(R.drawable.ic_love_black_not_selected, heart(light));
        // One step darker, 127 of 255 falls under half and counts as dark: the font screen and
        // favourites get white icons.
        prefs.edit().putInt("background_color", 0xff7f7f7f).commit();
        Activity fonts = Robolectric.buildActivity(FontSelectActivity.class).setup().get();
        assertEquals(R.drawable.ic_arrow_back_white_24dp,
                shadowOf(((ImageView) fonts.findViewById(R.id.back_button)).getDrawable()).getCreatedFromResId());
        Activity favourites = Robolectric.buildActivity(FavouriteQuoteActivity.class).setup().get();
        assertEquals(R.drawable.ic_love_white_not_selected, heart(favourites));
    }

    @Test
    public void connectionDialogStaysHiddenOnceClosedChecked() throws Exception {
        server.stop();
        openFeed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) find(dialog.getWindow().getDecorView(), "Don't show again")).setChecked(false);
        find(dialog.getWindow().getDecorView(), "OK").performClick();
        openFeed();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // This time it is closed with the box left as shown, after which neither a third feed nor
        // the chooser adds a dialog.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        openFeed();
        Activity chooser = chooser();
        waitFor(() -> chooser.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void nextPageLoadsThreeFromTheEndWhileThereIsOneAndTheEndsBounce() throws Exception {
        FeedActiivity feed = openFeed().get();
        String first = text(feed);
        fling(feed, 300);
        assertEquals(first, text(feed));
        for (int i = 1; i <= 6; i++)
            fling(feed, -300);
        settle();
        assertEquals(10, quotes(feed).size());
        // The seventh forward fling reaches quote 8, three from the end counting itself, and the
        // next page brings the list to 20.
        fling(feed, -300);
        waitFor(() -> quotes(feed).size() == 20);
        // Ten more flings reach quote 18 of 20, which loads the last page: seven quotes, 27 in
        // all.
        for (int i = 8; i <= 17; i++)
            fling(feed, -300);
        waitFor(() -> quotes(feed).size() == 27);
        for (int i = 18; i <= 26; i++)
            fling(feed, -300);
        String last = text(feed);
        fling(feed, -300);
        assertEquals(last, text(feed));
        assertEquals(27, quotes(feed).size());
    }

    @Test
    public void likeAnsweredAfterASwipeUpdatesItsOwnQuote() throws Exception {
        FeedActiivity feed = openFeed().get();
        // Likes quote 2, then swipes back to quote 1 before waiting for the server to record the
        // like.
        fling(feed, -300);
        feed.findViewById(R.id.like_button).performClick();
        fling(feed, 300);
        waitFor(() -> get("/liked-quotes?device_id=device1").contains("\"id\":2"));
        settle();
        fling(feed, -300);
        // The reply marked quote 2, which was no longer shown, and left quote 1's heart
        // unselected.
        assertEquals(R.drawable.ic_love_red_selected, heart(feed));
        fling(feed, 300);
        assertEquals(R.drawable.ic_love_white_not_selected, heart(feed));
    }

    @Test
    public void onlyASuccessfulPurchaseRemovesAds() throws Exception {
        FeedActiivity feed = openFeed().get();
        tap(feed, R.id.open_close_nav_button);
        tap(feed, R.id.remove_ads);
        // The stub billing helper fails every purchase, so ads stay: the next navigation tap shows
        // one more.
        int shown = adsShown();
        tap(feed, R.id.nav_layout);
        assertEquals(shown + 1, adsShown());
        // A result with code 0 is a success, which stores is_purchased, hides Remove Ads and stops
        // the next ad.
        feed.onIabPurchaseFinished(new IabResult(0, "purchased"), null);
        assertTrue(prefs.getBoolean("is_purchased", false));
        assertEquals(View.GONE, feed.findViewById(R.id.remove_ads).getVisibility());
        tap(feed, R.id.font_select_button);
        assertEquals(shown + 1, adsShown());
    }

    @Test
    public void rateUsFallsBackToTheWebStoreAndNoOnlyCloses() throws Exception {
        FeedActiivity feed = openFeed().get();
        shadowOf(feed).clearNextStartedActivities();
        tap(feed, R.id.open_close_nav_button);
        tap(feed, R.id.rate_us);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(feed).getNextStartedActivity());

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.garbelio.quoteapp");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for the web store link; with activity checking on, starting an
        // intent nothing resolves throws, so Yes must end on this link.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(app).checkActivities(true);
        tap(feed, R.id.open_close_nav_button);
        tap(feed, R.id.rate_us);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes").performClick();
        assertEquals(web, shadowOf(feed).getNextStartedActivity().getData());
    }

    @Test
    public void favouritesPageSwipeAndPinchLikeTheFeed() throws Exception {
        FeedActiivity feed = openFeed().get();
        for (int i = 0; i < 12; i++) {
            tap(feed, R.id.like_button);
            fling(feed, -300);
        }
        // Waits until the server's second page of likes holds id 12, so all twelve likes have
        // landed.
        waitFor(() -> get("/liked-quotes?device_id=device1&page=2").contains("\"id\":12"));
        Activity favourites = Robolectric.buildActivity(FavouriteQuoteActivity.class).setup().get();
        waitFor(() -> quotes(favourites).size() == 10);
        fling(favourites, 300);
        for (int i = 1; i <= 6; i++)
            fling(favourites, -300);
        settle();
        assertEquals(10, quotes(favourites).size());
        fling(favourites, -300);
        waitFor(() -> quotes(favourites).size() == 12);

        TextView quote = favourites.findViewById(R.id.feed_textview);
        float size = quote.getTextSize();
        // A pinch enlarges the quote's text, and moving to the next quote puts uniform auto-sizing
        // back.
        pinch(quote);
        assertTrue(quote.getTextSize() > size);
        fling(favourites, -300);
        assertEquals(TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM, TextViewCompat.getAutoSizeTextType(quote));
    }
}
