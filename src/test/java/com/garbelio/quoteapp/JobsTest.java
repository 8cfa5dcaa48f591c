/*
 * Each test starts one feature the way a user does. It then checks the screen along with shared
 * preferences, the server's answers, or Robolectric's records of started activities, dialogs,
 * toasts, alarms and notifications. Replies from the server are awaited with waitFor. Some tests
 * hold the server's monitor in a synchronized block so they can look at the screen before any
 * answer arrives. A child screen's result reaches the feed only when the test hands it over with
 * receiveResult.
 */
package com.garbelio.quoteapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.TextViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One test for each job of the app, started as a user starts it. */
public class JobsTest extends AppTest {

    @Test
    public void introShowsFiveSlidesThenTheFeed() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager slides = splash.findViewById(com.github.paolorotolo.appintro.R.id.view_pager);
        // onDonePressed is called directly with null, so it must not use its argument. It must
        // store splash_state "1", start the feed and finish the intro.
        assertEquals(5, slides.getAdapter().getCount());
        splash.onDonePressed(null);
        assertEquals("1", prefs.getString("splash_state", "0"));
        next(splash, FeedActiivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartRegistersTheDeviceThenLoadsQuotes() throws Exception {
        openFeed();
        // After the first load, prefs mark the device as registered, and the server's quote list
        // for device1 includes id 1.
        assertTrue(prefs.getBoolean("is_device_registered", false));
        assertTrue(get("/quotes?device_id=device1").contains("\"id\":1"));
    }

    @Test
    public void feedShowsTheFirstQuoteAfterTheLoadingOverlay() throws Exception {
        prefs.edit().putString("splash_state", "1").commit();
        FeedActiivity feed;
        synchronized (server) { // the server answers once the overlay was seen
            feed = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), FeedActiivity.class).get();
            assertEquals(View.VISIBLE, feed.findViewById(R.id.progress_layout).getVisibility());
            // Liking before any quote has loaded must not throw.
            tap(feed, R.id.like_button); // no quote to like yet
        }
        waitFor(() -> text(feed).length() > 0);
        // The shown text is the quote, a blank line, then "- " and the author.
        assertEquals("Real knowledge is to know the extent of one's ignorance.\n\n- Confucius", text(feed));
        assertEquals(View.GONE, feed.findViewById(R.id.progress_layout).getVisibility());
        assertEquals(R.drawable.ic_love_white_not_selected, heart(feed));

        // a server error hides the overlay too: this server doesn't know the device
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device2");
        // The device id is switched to device2 before this second launch, so it checks only that
        // the overlay goes away after a failed load.
        FeedActiivity failed = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), FeedActiivity.class).get();
        waitFor(() -> failed.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
    }

    @Test
    public void swipesMoveBetweenQuotesFetchTheNextPageAndKeepTheHeart() throws Exception {
        FeedActiivity feed = openFeed().get();
        String first = text(feed);
        tap(feed, R.id.like_button);
        // Seven left flings move past the liked first quote, so the heart shown belongs to a later
        // quote. The wait then expects the list to reach 20 quotes once the next page has arrived.
        for (int i = 1; i <= 7; i++)
            fling(feed, -300);
        assertNotEquals(first, text(feed));
        assertEquals(R.drawable.ic_love_white_not_selected, heart(feed));
        waitFor(() -> quotes(feed).size() == 20);
        for (int i = 0; i < 7; i++)
            fling(feed, 300);
        assertEquals(first, text(feed));
        assertEquals(R.drawable.ic_love_red_selected, heart(feed));
    }

    @Test
    public void seenQuotesAreSentAtTheNextStartAndServedLast() throws Exception {
        ActivityController<FeedActiivity> feed = openFeed();
        fling(feed.get(), -300);
        feed.pause().stop().destroy();
        // One left fling followed by destroying the feed stores " 1 2": the ids of both quotes
        // shown, each after a space. At the next start those quotes come last, so the first quote
        // shown is id 3.
        assertEquals(" 1 2", prefs.getString("seen_quotes", ""));
        FeedActiivity again = openFeed().get();
        assertEquals("Cowards die many times before their deaths; the valiant never taste of death but once."
                + "\n\n- William Shakespeare", text(again));
    }

    @Test
    public void withoutServerTheCachedQuotesShowWithADialog() throws Exception {
        // With the server stopped, every request fails. The feed falls back to the five quotes in
        // Urls.cachedQuotes and shows a dialog.
        server.stop();
        FeedActiivity feed = openFeed().get();
        assertTrue(text(feed).startsWith("Real knowledge is to know"));
        assertEquals(5, quotes(feed).size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void likeTurnsTheHeartRedAndIsStored() throws Exception {
        FeedActiivity feed = openFeed().get();
        // The heart changes as soon as it is tapped, but the server's liked list changes only
        // after the request completes, so that check waits.
        tap(feed, R.id.like_button);
        assertEquals(R.drawable.ic_love_red_selected, heart(feed));
        waitFor(() -> get("/liked-quotes?device_id=device1").contains("\"id\":1"));
        tap(feed, R.id.like_button);
        assertEquals(R.drawable.ic_love_white_not_selected, heart(feed));
        waitFor(() -> !get("/liked-quotes?device_id=device1").contains("\"id\":1"));
    }

    @Test
    public void favouritesListLikedQuotesAndUnlike() throws Exception {
        FeedActiivity feed = openFeed().get();
        // Likes the second quote, then opens the favourites list from the drawer. The list must
        // show that quote with a red heart. Unliking it there empties the server's liked list, and
        // the back button finishes the screen.
        fling(feed, -300);
        tap(feed, R.id.like_button);
        waitFor(() -> get("/liked-quotes?device_id=device1").contains("\"id\":2"));
        tap(feed, R.id.open_close_nav_button);
        tap(feed, R.id.favourite_list);
        FavouriteQuoteActivity favourites = next(feed, FavouriteQuoteActivity.class).get();
        waitFor(() -> text(favourites).length() > 0);
        assertEquals("Life is long if you know how to use it.\n\n- Seneca", text(favourites));
        assertEquals(R.drawable.ic_love_red_selected, heart(favourites));
        tap(favourites, R.id.like_button);
        waitFor(() -> get("/liked-quotes?device_id=device1").contains("\"data\":[]"));
        tap(favourites, R.id.back_button);
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void chosenCategoriesReloadTheFeed() throws Exception {
        FeedActiivity feed = openFeed().get();
        tap(feed, R.id.category_select_button);
        // Peeking keeps the request intent for receiveResult later. next() then takes the same
        // started activity.
        Intent request = shadowOf(feed).peekNextStartedActivityForResult().intent;
        ChooseCategoryActivity chooser;
        synchronized (server) { // Done before the categories came does nothing
            chooser = next(feed, ChooseCategoryActivity.class).get();
            tap(chooser, R.id.done_button);
            assertFalse(chooser.isFinishing());
        }
        ListView list = chooser.findViewById(R.id.category_listview);
        // The list is ready once its adapter is set and five rows are laid out. The click goes to
        // the parent of the "Courage" text, which is the row itself.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 5);
        ((View) find(list, "Courage").getParent()).performClick();
        tap(chooser, R.id.done_button);
        // Selected categories are stored like seen quotes, each id after a space. Here it is " 3"
        // for Courage.
        assertEquals(" 3", prefs.getString("selected_categories", null));
        // Handing the chooser's result code to the feed makes it reload, and the new first quote
        // comes from the chosen category.
        shadowOf(feed).receiveResult(request, shadowOf(chooser).getResultCode(), null);
        waitFor(() -> text(feed).startsWith("Cowards die"));
    }

    @Test
    public void chosenFontIsStoredAndUsed() throws Exception {
        FeedActiivity feed = openFeed().get();
        TextView quote = feed.findViewById(R.id.feed_textview);
        Object before = quote.getTypeface();
        tap(feed, R.id.font_select_button);
        Intent request = shadowOf(feed).peekNextStartedActivityForResult().intent;
        FontSelectActivity fonts = next(feed, FontSelectActivity.class).get();
        ListView list = fonts.findViewById(R.id.fonts_list);
        // Five rows, one per font file. Rows 0 and 1 must use different typefaces, which shows
        // each row loads its own file.
        assertEquals(5, list.getCount());
        assertNotEquals(((TextView) list.getChildAt(0)).getTypeface(), ((TextView) list.getChildAt(1)).getTypeface());
        // Clicking row 2 stores "2.ttf". Once the result reaches the feed, the quote's typeface
        // changes.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("2.ttf", prefs.getString("font", null));
        shadowOf(feed).receiveResult(request, shadowOf(fonts).getResultCode(), null);
        assertNotEquals(before, quote.getTypeface());
    }

    @Test
    public void pickedBackgroundColourIsStoredAndThemed() throws Exception {
        FeedActiivity feed = openFeed().get();
        tap(feed, R.id.change_background_button);
        ColorPickerDialog picker = (ColorPickerDialog) feed.getFragmentManager().findFragmentByTag("color_picker");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        // Neutral, then white, then positive stores white as background_color. The quote text must
        // then use #99000000 and the heart must use its black outline.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        picker.onColorChanged(Color.WHITE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Color.WHITE, prefs.getInt("background_color", 0));
        assertEquals(Color.parseColor("#99000000"), ((TextView) feed.findViewById(R.id.feed_textview)).getCurrentTextColor());
        assertEquals(R.drawable.ic_love_black_not_selected, heart(feed));
    }

    @Test
    public void shareSendsTheQuoteAsAnImage() throws Exception {
        FeedActiivity feed = openFeed().get();
        tap(feed, R.id.share_button);
        // Sharing starts a chooser that wraps an ACTION_SEND for a PNG. The PNG is pic_cache.png
        // in external storage and must not be empty.
        Intent chooser = shadowOf(feed).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        File image = new File(Environment.getExternalStorageDirectory(), "pic_cache.png");
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(image.length() > 0);
    }

    @Test
    public void croppedImageIsShared() throws Exception {
        FeedActiivity feed = openFeed().get();
        tap(feed, R.id.crop_button);
        Intent request = shadowOf(feed).peekNextStartedActivityForResult().intent;
        CropImageActivity crop = next(feed, CropImageActivity.class).get();
        // Presses Crop in the crop screen and returns its result code and data to the feed. The
        // feed must then share through the same pic_cache.png file.
        find(crop.getWindow().getDecorView(), "Crop").performClick();
        shadowOf(feed).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Intent send = shadowOf(feed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "pic_cache.png").length() > 0);
    }

    @Test
    public void drawerOpensAndBackClosesItFirst() throws Exception {
        FeedActiivity feed = openFeed().get();
        tap(feed, R.id.open_close_nav_button);
        assertEquals(View.VISIBLE, feed.findViewById(R.id.nav_layout).getVisibility());
        // The first back press hides the open drawer (INVISIBLE, not GONE) and keeps the feed
        // open. Only the second back press finishes the feed.
        feed.onBackPressed();
        settle();
        assertEquals(View.INVISIBLE, feed.findViewById(R.id.nav_layout).getVisibility());
        assertFalse(feed.isFinishing());
        feed.onBackPressed();
        assertTrue(feed.isFinishing());
    }

    @Test
    public void rateUsYesOpensTheStore() throws Exception {
        FeedActiivity feed = openFeed().get();
        tap(feed, R.id.open_close_nav_button);
        tap(feed, R.id.rate_us);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is matched exactly, including its trailing space. Yes must open the store
        // page by its market URI and close the dialog.
        assertTrue(find(dialog.getWindow().getDecorView(), "Do you like our app ? ").isShown());
        find(dialog.getWindow().getDecorView(), "Yes").performClick();
        assertEquals(Uri.parse("market://details?id=com.garbelio.quoteapp"), shadowOf(feed).getNextStartedActivity().getData());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void adsShowAtEachStepUntilPurchased() throws Exception {
        FeedActiivity feed = openFeed().get();
        // Counts from the ads already shown at start. Opening the font screen shows one more ad.
        // The remove-ads tap leaves is_purchased false and the button visible, so sharing shows
        // another.
        int before = adsShown();
        tap(feed, R.id.font_select_button);
        assertEquals(before + 1, adsShown());
        tap(feed, R.id.open_close_nav_button);
        tap(feed, R.id.remove_ads);
        assertFalse(prefs.getBoolean("is_purchased", false));
        assertEquals(View.VISIBLE, feed.findViewById(R.id.remove_ads).getVisibility());
        tap(feed, R.id.share_button);
        assertEquals(before + 2, adsShown());
    }

    @Test
    public void dailyAlarmPostsTheNotification() throws Exception {
        ActivityController<FeedActiivity> feed = openFeed();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm repeats daily and fires at hour 10 local time, and first_run is false once it
        // is set. While the feed is resumed, firing the alarm posts nothing. After pause and stop
        // it posts one notification, and that notification opens SplashActivity.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertFalse(prefs.getBoolean("first_run", true));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        alarm.operation.send();
        settle();
        assertEquals(0, shadowOf(notifications).size());
        feed.pause().stop();
        alarm.operation.send();
        settle();
        assertEquals(SplashActivity.class.getName(), shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void refusedStoragePermissionClosesTheFeed() throws Exception {
        FeedActiivity feed = openFeed().get();
        // The feed asks for storage permissions at start with request code 3334. Granting both
        // keeps it open. Denying both shows the toast and finishes it.
        assertEquals(3334, shadowOf(feed).getLastRequestedPermission().requestCode);
        String[] storage = shadowOf(feed).getLastRequestedPermission().requestedPermissions;
        feed.onRequestPermissionsResult(3334, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(feed.isFinishing());
        feed.onRequestPermissionsResult(3334, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Storage permission is required to use this app", ShadowToast.getTextOfLatestToast());
        assertTrue(feed.isFinishing());
    }

    @Test
    public void pinchZoomsTheTextUntilTheNextQuote() throws Exception {
        FeedActiivity feed = openFeed().get();
        TextView quote = feed.findViewById(R.id.feed_textview);
        float size = quote.getTextSize();
        pinch(quote);
        // A pinch enlarges the text and turns auto-sizing off. The next left fling turns uniform
        // auto-sizing back on.
        assertTrue(quote.getTextSize() > size);
        assertEquals(TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE, TextViewCompat.getAutoSizeTextType(quote));
        fling(feed, -300);
        assertEquals(TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM, TextViewCompat.getAutoSizeTextType(quote));
    }
}
