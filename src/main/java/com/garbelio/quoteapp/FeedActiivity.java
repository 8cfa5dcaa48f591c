/*
 * Shows a swipeable feed of quotes fetched from a server, with like and unlike, sharing or
 * cropping a snapshot of the text, background colour and font choices, interstitial ads, and a
 * one-time purchase that turns the ads off. On create, an unregistered device is registered first;
 * otherwise the stored seen-quote ids are posted. Either response then leads to
 * requestQuotesWithCategories, whose reply fills the quotes list. Every server reply comes back
 * through respond or errorRespond, matched by request code, and a no-connection error loads a
 * bundled quote set through the same REQUEST_QUOTES path. Most toolbar and bottom buttons only
 * play a pop animation and record clickedView, and onAnimationEnd then acts on the view recorded
 * last.
 */
package com.garbelio.quoteapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.garbelio.quoteapp.httprequest.HttpListener;
import com.garbelio.quoteapp.httprequest.HttpRequest;
import com.garbelio.quoteapp.httprequest.KeyValue;
import com.garbelio.quoteapp.listeners.OnSwipeTouchListener;
import com.garbelio.quoteapp.models.Quote;
import com.garbelio.quoteapp.receiver.NotificationReciever;
import com.garbelio.quoteapp.static_datas.Urls;
import com.garbelio.quoteapp.util.IabHelper;
import com.garbelio.quoteapp.util.IabResult;
import com.garbelio.quoteapp.util.Purchase;
import com.theartofdev.edmodo.cropper.CropImage;
import com.wang.avi.AVLoadingIndicatorView;
import com.yarolegovich.lovelydialog.LovelyInfoDialog;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;
import com.yarolegovich.slidingrootnav.SlidingRootNav;
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedActiivity extends AppCompatActivity implements Animation.AnimationListener, HttpListener, IabHelper.OnIabPurchaseFinishedListener {

    /**
     * Holds the quote text; it is also the source of the bitmap snapshots used for sharing and
     * cropping.
     */
    private TextView feedTextView;
    /**
     * Replaced by each REQUEST_QUOTES reply, extended by REQUEST_PAGINATED_QUOTES replies, and
     * read at currentQuotePosition by the swipe, like and render code.
     */
    private ArrayList<Quote> quotes;
    /**
     * Index into quotes. It is reset to 0 whenever the list is replaced, and swipes keep it
     * between 0 and size - 1.
     */
    private int currentQuotePosition;
    /**
     * Set true by the first NoConnectionError in errorRespond, and set false again by any respond
     * call that carries a real request as parent.
     */
    private boolean isInOfflineMode;
    /**
     * Static so the static showAd can read it. onCreate loads it from preferences, and
     * onIabPurchaseFinished sets it after a successful purchase.
     */
    private static boolean isAppPurchased =false;
    /**
     * The view whose animation was started last; onAnimationEnd switches on its id, so a later tap
     * overwrites an earlier one.
     */
    private View clickedView;
    /**
     * Derived by setBackgroundColorWithTheme from the background colour; it chooses white icons
     * and text on dark backgrounds and black ones on light backgrounds.
     */
    private boolean isDarkTheme;
    private String deviceId;
    /**
     * Link to the next page taken from the pagination meta of the last quote reply. An empty
     * string means there are no more pages, or that a page fetch is already running.
     */
    private String nextPageUrl;
    private SlidingRootNav navDrawer;
    private boolean requestFlagger;

    /**
     * Product id passed to launchPurchaseFlow when the remove-ads item is tapped.
     */
    private final String ITEM_SKU = "premium_purchase_quote_app";
    /**
     * Billing helper created in initBillingService; onActivityResult must hand it
     * REQUEST_IN_APP_PURCHASE results so the purchase callback fires.
     */
    private IabHelper mHelper;

    /**
     * Static so showAd can be static; the ad listener reloads it after each close so the next show
     * has content.
     */
    private static InterstitialAd mInterstitialAd;

    //request codes
    private static final int REQUEST_DEVICE_REGISTRATION = 8907;
    /**
     * Each code travels with its HttpRequest and comes back as respondId, so respond can tell
     * replies apart; the codes must stay distinct.
     */
    private static final int REQUEST_SEEN_QUOTES = 4443;
    /**
     * Also passed to startActivity-for-result inside the purchase flow, and matched in
     * onActivityResult.
     */
    private static final int REQUEST_IN_APP_PURCHASE = 9055;
    private static final int REQUEST_QUOTES = 2222;
    private int REQUEST_PAGINATED_QUOTES = 4343;
    private static final int REQUEST_FONTS = 4454;
    private static final int REQUEST_CATEGORIES = 6765;
    private static final int REQUEST_LIKE_QUOTE = 8765;
    private static final int REQUEST_DISLIKE_QUOTE = 9091;
    private static final int REQUEST_PERMISSIONS = 3334;
    /**
     * Request code for the notification PendingIntent; reusing the same code and intent gives back
     * the same PendingIntent, so a second setAlarm replaces the alarm instead of adding one.
     */
    private static int PUSH_NOTIFICATION_ALARM_ID = 9911;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_actiivity);

        initBillingService();
        initAd();

        // ANDROID_ID serves as the device identifier sent with every server request.
        deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // Wraps the content in a sliding drawer; initNavDrawerClickListeners reads
        // navDrawer.getLayout(), so this has to come first.
        navDrawer = new SlidingRootNavBuilder(this)
                .withMenuLayout(R.layout.navigation_drawer_layout)
                .inject();

        initNavDrawerClickListeners();
        initToolBarItems();
        initTextView();
        initBottomLayout();

        // Runs after initTextView because it sets feedTextView's colour. It also sets isDarkTheme
        // before showLoadingProgress reads it below.
        setBackgroundColorWithTheme();
        setFeedTextViewFont();

        // If storage permission is denied, onRequestPermissionsResult closes the activity.
        checkPermission();

        // Created empty before any request is sent, so the listeners' size checks and
        // saveSeenQuotes in onDestroy have a list even if no reply ever arrives.
        quotes = new ArrayList<>();

        SharedPreferences prefs = getSharedPreferences(Urls.pref_file, MODE_PRIVATE);
        boolean isDeviceRegistered = prefs.getBoolean("is_device_registered", false);
        // Both branches end in requestQuotesWithCategories, reached through respond once the
        // seen-ids post or the registration reply comes back.
        if (isDeviceRegistered){
            sendSeenQuoteIds();
        }
        else{
            HttpRequest request = new HttpRequest(Urls.domain + "/device/store", REQUEST_DEVICE_REGISTRATION, this);
            request.setParams(new KeyValue("device_id", deviceId));
            request.execute("post");
            // The other branch needs no call here, because sendSeenQuoteIds shows the progress
            // overlay itself.
            showLoadingProgress();
        }

        // On the first launch only, schedules the daily 10:00 notification and clears the flag so
        // later launches don't set the alarm again.
        boolean isFirstRun = prefs.getBoolean("first_run", true);
        if (isFirstRun){
            setAlarm("10:00");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("first_run", false);
            editor.commit();
        }

        // Read into the static flag that showAd checks before showing an interstitial.
        isAppPurchased = prefs.getBoolean("is_purchased", false);
    }

    /**
     * Wires the drawer items: favourites, rate us, closing the drawer by tapping it, remove ads,
     * and replaying the intro.
     */
    private void initNavDrawerClickListeners(){
        navDrawer.getLayout().findViewById(R.id.favourite_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FeedActiivity.this, FavouriteQuoteActivity.class);
                startActivity(intent);
                navDrawer.closeMenu();
                showAd();
            }
        });

        navDrawer.getLayout().findViewById(R.id.rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRateUsDialog();
                navDrawer.closeMenu();
            }
        });

        // Tapping the drawer's own background closes it and may show an ad.
        navDrawer.getLayout().findViewById(R.id.nav_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navDrawer.closeMenu();
                showAd();
            }
        });

        // The purchase result comes back through onActivityResult, then mHelper, then
        // onIabPurchaseFinished. If another billing operation is still running, the exception is
        // only logged and the tap does nothing.
        navDrawer.getLayout().findViewById(R.id.remove_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    mHelper.launchPurchaseFlow(FeedActiivity.this, ITEM_SKU, REQUEST_IN_APP_PURCHASE,
                            FeedActiivity.this, "mypurchasetoken");
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });

        // commit writes splash_state synchronously, so the value is stored before SplashActivity
        // starts.
        navDrawer.getLayout().findViewById(R.id.start_intro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navDrawer.closeMenu();

                Intent intent = new Intent(FeedActiivity.this, SplashActivity.class);
                SharedPreferences.Editor editor = getSharedPreferences(Urls.pref_file, MODE_PRIVATE).edit();
                editor.putString("splash_state", "2");
                editor.commit();

                startActivity(intent);
            }
        });
    }

    /**
     * Only grantResults[0] is checked, which is READ_EXTERNAL_STORAGE given the order used in
     * checkPermission. An empty array, as when the prompt is cancelled, counts as a denial and
     * closes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch(requestCode){
            case REQUEST_PERMISSIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                else{
                    Toast.makeText(this, "Storage permission is required to use this app", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
            break;
        }
    }

    private void initToolBarItems(){
        findViewById(R.id.open_close_nav_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (navDrawer.isMenuOpened())
                    navDrawer.closeMenu();
                else
                    navDrawer.openMenu();
            }
        });

        // Like the other pop buttons, this only animates and records the view; the colour picker
        // or font screen opens from onAnimationEnd.
        findViewById(R.id.change_background_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation popAnimation = AnimationUtils.loadAnimation(FeedActiivity.this, R.anim.pop);
                popAnimation.setAnimationListener(FeedActiivity.this);
                view.startAnimation(popAnimation);
                clickedView = view;
            }
        });

        findViewById(R.id.font_select_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation popAnimation = AnimationUtils.loadAnimation(FeedActiivity.this, R.anim.pop);
                popAnimation.setAnimationListener(FeedActiivity.this);
                view.startAnimation(popAnimation);
                clickedView = view;
            }
        });
    }

    /**
     * With the drawer open, Back closes the drawer instead of leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (navDrawer.isMenuOpened())
            navDrawer.closeMenu();
        else
            super.onBackPressed();
    }

    /**
     * The like button acts at once, without a pop animation. It flips the icon, posts to the like
     * or delete endpoint, and sets the local liked flag before the server answers; respond sets
     * the same flag again on success.
     */
    private void initBottomLayout(){
        final ImageView likeButton = findViewById(R.id.like_button);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to like before the first quote list arrives.
                if (quotes.size() == 0)
                    return;
                Quote currentQuote = quotes.get(currentQuotePosition);
                if (!currentQuote.isLiked()){
                    likeButton.setImageResource(R.drawable.ic_love_red_selected);
                    Animation rotateAndBounceAnimation = AnimationUtils.loadAnimation(FeedActiivity.this, R.anim.bounce);

                    likeButton.startAnimation(rotateAndBounceAnimation);

                    HttpRequest request = new HttpRequest(Urls.domain + "/quote-like/store", REQUEST_LIKE_QUOTE,
                            FeedActiivity.this);
                    request.setParams(new KeyValue("device_id", deviceId) , new KeyValue("quote_id", currentQuote.getId()+""));
                    Bundle bundle = new Bundle();
                    // The position travels with the request, so respond updates the quote that was
                    // tapped even if the user has swiped on since.
                    bundle.putInt("quote_position", currentQuotePosition);
                    request.putExtras(bundle);
                    request.execute("post");

                    currentQuote.setLiked(true);
                }
                else {
                    // The unliked icon follows the theme, so it stays visible on both dark and
                    // light backgrounds.
                    if (isDarkTheme)
                        likeButton.setImageResource(R.drawable.ic_love_white_not_selected);
                    else
                        likeButton.setImageResource(R.drawable.ic_love_black_not_selected);


                    HttpRequest request = new HttpRequest(Urls.domain + "/quote-like/delete", REQUEST_DISLIKE_QUOTE,
                            FeedActiivity.this);
                    request.setParams(new KeyValue("device_id", deviceId) , new KeyValue("quote_id", currentQuote.getId()+""));
                    Bundle bundle = new Bundle();
                    bundle.putInt("quote_position", currentQuotePosition);
                    request.putExtras(bundle);
                    request.execute("post");

                    currentQuote.setLiked(false);
                }
            }
        });

        findViewById(R.id.crop_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation popAnimation = AnimationUtils.loadAnimation(FeedActiivity.this, R.anim.pop);
                popAnimation.setAnimationListener(FeedActiivity.this);
                view.startAnimation(popAnimation);
                clickedView = view;
            }
        });

        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation popAnimation = AnimationUtils.loadAnimation(FeedActiivity.this, R.anim.pop);
                popAnimation.setAnimationListener(FeedActiivity.this);
                view.startAnimation(popAnimation);
                clickedView = view;
            }
        });

        findViewById(R.id.category_select_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation popAnimation = AnimationUtils.loadAnimation(FeedActiivity.this, R.anim.pop);
                popAnimation.setAnimationListener(FeedActiivity.this);
                view.startAnimation(popAnimation);
                clickedView = view;
            }
        });

    }

    /**
     * After every close, the listener loads a fresh ad so the next showAd has one ready.
     */
    private void initAd(){
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Does nothing once the app is purchased; otherwise shows the shared static interstitial.
     */
    public static void showAd(){
        if (!isAppPurchased)
            mInterstitialAd.show();
    }

    private void initBackgroundColorPickerLayout(){
        final View backgroundColorPickerRootView = findViewById(R.id.background_color_setter_layout);
    }

    /**
     * Stores the ids of the quotes seen in this session; the next launch posts them through
     * sendSeenQuoteIds.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
         saveSeenQuotes();
    }

    /**
     * Installs one touch listener on the quote that handles both horizontal swipes, to change
     * quotes, and pinch zoom, to resize the text.
     */
    private void initTextView(){
        feedTextView = findViewById(R.id.feed_textview);
        final ImageView likeButton = findViewById(R.id.like_button);

        findViewById(R.id.feed_textview).setOnTouchListener(new OnSwipeTouchListener(FeedActiivity.this){

            private ScaleGestureDetector mScaleDetector;
            // Scale factor that multiplies across pinches, applied to defaultSize, which is the
            // text size in pixels at the first touch.
            private float mScaleFactor = 1.f;
            private float defaultSize;
            private float zoomLimit = 2f;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Created lazily on the first touch, so defaultSize captures the size the
                // auto-sizer had chosen by then.
                if (mScaleDetector == null){
                    defaultSize = feedTextView.getTextSize();
                    mScaleDetector = new ScaleGestureDetector(FeedActiivity.this.getContext(), new ScaleListener());
                }
                // Auto-size is switched off on every touch so the pinch sizes from ScaleListener
                // are applied as plain sizes; setFeedTextOnTextView switches uniform auto-size
                // back on when a new quote is shown.
                TextViewCompat.setAutoSizeTextTypeWithDefaults(feedTextView,TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);

                mScaleDetector.onTouchEvent(motionEvent);
                // Every event goes to the scale detector first, and the swipe detector's result
                // decides whether the event is consumed.
                return gestureDetector.onTouchEvent(motionEvent);
            }

            // Moves back one quote; at position 0 it only plays a bounce instead.
            @Override
            public void onSwipeRight() {
               if (quotes != null){
                   if (currentQuotePosition == 0){
                       Animation popAnimation = AnimationUtils.loadAnimation(FeedActiivity.this,
                               R.anim.pop_textview);
                       feedTextView.startAnimation(popAnimation);
                   }
                   else{
                       currentQuotePosition--;
                       setFeedTextOnTextView();

                       Animation leftToCenterAnimation = AnimationUtils.loadAnimation(FeedActiivity.this,
                               R.anim.left_to_center);
                       // Pointing clickedView at the text view makes onAnimationEnd play a random
                       // flip once the slide-in ends.
                       clickedView = feedTextView;

                       leftToCenterAnimation.setAnimationListener(FeedActiivity.this);
                       feedTextView.startAnimation(leftToCenterAnimation);

                       // The like icon is refreshed for the newly shown quote, because liked state
                       // is stored per quote.
                       if (quotes.get(currentQuotePosition).isLiked())
                           likeButton.setImageResource(R.drawable.ic_love_red_selected);
                       else if (isDarkTheme)
                           likeButton.setImageResource(R.drawable.ic_love_white_not_selected);
                       else
                           likeButton.setImageResource(R.drawable.ic_love_black_not_selected);

                       likeButton.startAnimation(leftToCenterAnimation);
                   }
               }

            }

            // Moves forward one quote; on the last quote, or with an empty list, it only bounces
            // or does nothing.
            @Override
            public void onSwipeLeft() {
                if (quotes.size() != 0){
                    if (currentQuotePosition == quotes.size() - 1){
                        Animation popAnimation = AnimationUtils.loadAnimation(FeedActiivity.this,
                                R.anim.pop_textview);
                        feedTextView.startAnimation(popAnimation);
                    }
                    else{
                        Log.i("asasas", currentQuotePosition+"");
                        currentQuotePosition++;
                        // In offline mode each forward swipe asks the server for quotes again. A
                        // successful reply replaces the bundled list and resets the position to 0,
                        // while a further no-connection error is ignored.
                        if (isInOfflineMode){
                            requestQuotesWithCategories();
                        }
                        else{
                            // Prefetches when landing exactly three from the end. For example,
                            // with 20 quotes, moving onto index 17 requests the next page.
                            // Clearing nextPageUrl stops a second request until the reply supplies
                            // a new link.
                            if (currentQuotePosition == quotes.size() -3 && !nextPageUrl.equals("")){
                                HttpRequest request = new HttpRequest(nextPageUrl, REQUEST_PAGINATED_QUOTES, FeedActiivity.this);
                                request.execute("get");
                                nextPageUrl = "";
                            }
                        }

                        Log.i("asasas", currentQuotePosition+"");
                        setFeedTextOnTextView();

                        final Animation rightToCenterAnimation = AnimationUtils.loadAnimation(FeedActiivity.this,
                                R.anim.right_to_center);
                        clickedView = feedTextView;

                        rightToCenterAnimation.setAnimationListener(FeedActiivity.this);
                        feedTextView.startAnimation(rightToCenterAnimation);


                        if (quotes.get(currentQuotePosition).isLiked())
                            likeButton.setImageResource(R.drawable.ic_love_red_selected);
                        else if (isDarkTheme)
                            likeButton.setImageResource(R.drawable.ic_love_white_not_selected);
                        else
                            likeButton.setImageResource(R.drawable.ic_love_black_not_selected);

                        likeButton.startAnimation(rightToCenterAnimation);
                    }
                }
            }


            // Multiplies the cumulative factor by each step with no upper bound. For example, a
            // default of 48px with pinch steps of 1.5 and then 1.2 gives a factor of 1.8, so the
            // size is 86.4px.
            class ScaleListener
                    extends ScaleGestureDetector.SimpleOnScaleGestureListener {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    mScaleFactor *= detector.getScaleFactor();
                    feedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,defaultSize * mScaleFactor);
                    return true;
                }
            }
        });
    }

    /**
     * Restores uniform auto-size from 12 to 30sp in 2sp steps, then shows the current quote as
     * quote, a blank line, and "- author".
     */
    private void setFeedTextOnTextView(){

        TextViewCompat.setAutoSizeTextTypeWithDefaults(feedTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(feedTextView, 12, 30, 2, TypedValue.COMPLEX_UNIT_SP);


        if (quotes.size() != 0){
            Quote quote = quotes.get(currentQuotePosition);
            // Marking the quote seen here is the only way seen ids build up for saveSeenQuotes.
            quote.setSeen(true);
            feedTextView.setText(quote.getQuote() + "\n\n- " + quote.getAuthor());
        }
    }



    /**
     * Computes luma as 0.299R + 0.587G + 0.114B and calls the colour dark when 1 - luma/255 is at
     * least 0.5, that is when luma is at most 127.5. For example, black gives 0 and is dark, and
     * grey (128,128,128) gives 0.498 and is light.
     */
    private boolean isColorDark(int color){
        return  !(1-(0.299*Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255 < 0.5);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Shared end handler for the pop animations and the swipe slide-ins; clickedView decides what
     * happens, and each branch compares it against a different id.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (clickedView.getId() == R.id.change_background_button) {
            // A picked colour is saved and the theme is reapplied straight away.
            ColorPickerDialog dialog = ColorPickerDialog.newBuilder().create();
            dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                @Override
                public void onColorSelected(int dialogId, int color) {
                    SharedPreferences.Editor prefEditor = getSharedPreferences(Urls.pref_file, MODE_PRIVATE).edit();
                    prefEditor.putInt("background_color", color);
                    prefEditor.commit();
                    setBackgroundColorWithTheme();
                }

                @Override
                public void onDialogDismissed(int dialogId) {

                }
            });

            dialog.show(getFragmentManager(), "color_picker");

            showAd();
        }

        if (clickedView.getId() == feedTextView.getId()) {
            // An even value from 0 to 99 plays FlipInX and an odd one plays FlipInY, so each is
            // chosen half the time.
            Random rand = new Random();
            int randomInt = rand.nextInt(100);

            if (randomInt % 2 == 0) {
                YoYo.with(Techniques.FlipInX)
                        .duration(700)
                        .playOn(feedTextView);
            } else
                YoYo.with(Techniques.FlipInY)
                        .duration(700)
                        .playOn(feedTextView);
        }

        if (clickedView.getId() == R.id.font_select_button){
            Intent intent = new Intent(FeedActiivity.this, FontSelectActivity.class);
            // A RESULT_OK reply reloads the stored font in onActivityResult.
            startActivityForResult(intent, REQUEST_FONTS);


            showAd();
        }


        if (clickedView.getId() == R.id.crop_button){
            // The text snapshot is written to the cache file, and that file's uri is handed to the
            // cropper; the cropped result is shared from onActivityResult.
            CropImage.activity(getBitmapUriFromFeedTextView(null)).start(this);

            showAd();
        }

        if (clickedView.getId() == R.id.share_button){
            shareImage(getBitmapUriFromFeedTextView(null));
            showAd();
        }

        if (clickedView.getId() == R.id.category_select_button){
            Intent intent = new Intent(FeedActiivity.this, ChooseCategoryActivity.class);
            // Passes the current theme to the category screen. A RESULT_OK reply there re-saves
            // the seen ids, posts them and refetches.
            intent.putExtra("is_dark_theme", isDarkTheme);
            startActivityForResult(intent, REQUEST_CATEGORIES);

            showAd();
        }
    }

    /**
     * Expects "HH:mm". The Calendar keeps today's date and the current seconds, so if that time
     * has already passed today, the first trigger handed to AlarmManager lies in the past.
     */
    private void setAlarm(String time){
        String[] hourMinuteSplits = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinuteSplits[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(hourMinuteSplits[1]));

        Log.i("timee", System.currentTimeMillis()+"   " + calendar.getTimeInMillis());

        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        // An implicit broadcast with this action is what the alarm fires.
        Intent intent = new Intent("com.garbelio.quoteapp.quote_notification");
        PendingIntent alarmIntent = PendingIntent.getBroadcast(FeedActiivity.this, PUSH_NOTIFICATION_ALARM_ID, intent, 0);
        // Uses wall-clock time that wakes the device, repeats daily, and lets the system shift the
        // exact firing time.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    /**
     * Clears the receiver's static running flag; onResume sets it again, so it is true only while
     * the activity is in the foreground.
     */
    @Override
    protected void onStop() {
        super.onStop();
        NotificationReciever.isAppRunning = false;
    }

    /**
     * With a null image it snapshots feedTextView through its drawing cache, copying the bitmap
     * before the cache is disabled and released. Either way the image is written as PNG to a
     * single fixed file on external storage, overwriting the last one, and that file's uri is
     * returned even if the write failed.
     */
    private Uri getBitmapUriFromFeedTextView(Bitmap image){
        if(image == null) {
            feedTextView.setDrawingCacheEnabled(true);
            image = Bitmap.createBitmap(feedTextView.getDrawingCache());
            feedTextView.setDrawingCacheEnabled(false);
        }

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(new File(Environment.getExternalStorageDirectory() +
                    "/pic_cache.png"));
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            try{
                if(out != null){
                    out.flush();
                    out.close();
                }

            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/pic_cache.png"));
    }

    /**
     * Stored colour, or black if none is stored, so the default theme is dark. It paints both the
     * layout and the text view, then picks the white or black icon set and a white or
     * semi-transparent black text colour.
     */
    private void setBackgroundColorWithTheme(){
        int backgroundColor = getSharedPreferences(Urls.pref_file, MODE_PRIVATE).getInt("background_color",
                Color.parseColor("#000000"));

        findViewById(R.id.feed_layout).setBackgroundColor(backgroundColor);
        findViewById(R.id.feed_textview).setBackgroundColor(backgroundColor);

        ImageView backgroundColorButton = findViewById(R.id.change_background_button);
        ImageView fontButton = findViewById(R.id.font_select_button);
        ImageView likeButton = findViewById(R.id.like_button);
        ImageView categoryButton = findViewById(R.id.category_select_button);
        ImageView shareButton = findViewById(R.id.share_button);
        ImageView cropButton = findViewById(R.id.crop_button);
        ImageView navButton = findViewById(R.id.open_close_nav_button);

        isDarkTheme = isColorDark(backgroundColor);
        if (isDarkTheme){
            backgroundColorButton.setImageResource(R.drawable.ic_brush_white_24dp);
            fontButton.setImageResource(R.drawable.ic_font_white);
            likeButton.setImageResource(R.drawable.ic_love_white_not_selected);
            categoryButton.setImageResource(R.drawable.ic_tags_white);
            shareButton.setImageResource(R.drawable.ic_share_white);
            cropButton.setImageResource(R.drawable.ic_crop_white);
            navButton.setImageResource(R.drawable.ic_dehaze_white_24dp);
            feedTextView.setTextColor(Color.parseColor("#ffffff"));
        }
        else {
            backgroundColorButton.setImageResource(R.drawable.ic_brush_black_24dp);
            fontButton.setImageResource(R.drawable.ic_font_black);
            likeButton.setImageResource(R.drawable.ic_love_black_not_selected);
            categoryButton.setImageResource(R.drawable.ic_tags_black);
            shareButton.setImageResource(R.drawable.ic_share_black);
            cropButton.setImageResource(R.drawable.ic_crop_black);
            navButton.setImageResource(R.drawable.ic_dehaze_black_24dp);
            feedTextView.setTextColor(Color.parseColor("#99000000"));
        }

        // The like icon was reset to unselected above, so it is set back to red when the current
        // quote is liked.
        if (quotes != null && quotes.size()!=0)
            if (quotes.get(currentQuotePosition).isLiked())
                likeButton.setImageResource(R.drawable.ic_love_red_selected);
    }

    /**
     * Setup runs asynchronously and its result is only logged; the remove-ads tap relies on it
     * having finished.
     */
    private void initBillingService() {
        String base64EncodedPublicKey = getResources().getString(R.string.base64_purchase_key);

        mHelper = new IabHelper(this, base64EncodedPublicKey);

        mHelper.startSetup(new
                                   IabHelper.OnIabSetupFinishedListener() {
                                       public void onIabSetupFinished(IabResult result)
                                       {
                                           if (!result.isSuccess()) {
                                               Log.d("in_app", "In-app Billing setup failed: " + result);
                                           } else {
                                               Log.d("in_app", "In-app Billing is set up OK");
                                           }
                                       }
                                   });
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationReciever.isAppRunning = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Single entry point for all server replies, plus the bundled offline list, which arrives with
     * a null parent. A non-null parent marks a real network reply and leaves offline mode.
     */
    @Override
    public void respond(String jsonRespond, int respondId, HttpRequest parent) {
        Gson gson = new Gson();

        if (parent != null)
            isInOfflineMode = false;

        // Records the registration so later launches post seen ids instead of registering again,
        // then fetches quotes.
        if (respondId == REQUEST_DEVICE_REGISTRATION){
            SharedPreferences prefs = getSharedPreferences(Urls.pref_file, MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putBoolean("is_device_registered", true);
            prefEditor.commit();


            requestQuotesWithCategories();
        }

        if (respondId == REQUEST_SEEN_QUOTES){
            requestQuotesWithCategories();
        }

        // Expects data.data to be the quote array and data.meta.pagination.links.next to be the
        // optional next page. The list is replaced and the view reset to the first quote, and
        // malformed JSON leaves paging off by clearing nextPageUrl.
        if (respondId == REQUEST_QUOTES){
            try {
                hideLoadingProgress();

                currentQuotePosition = 0;
                JSONObject data = new JSONObject(jsonRespond).getJSONObject("data");
                quotes = gson.fromJson(data.getJSONArray("data").toString(), new TypeToken<List<Quote>>() {}.
                        getType());
                setFeedTextOnTextView();
                // Reapplied so the like icon matches the first quote of the new list.
                setBackgroundColorWithTheme();

                if (data.getJSONObject("meta").getJSONObject("pagination").getJSONObject("links").has("next"))
                    nextPageUrl = data.getJSONObject("meta").getJSONObject("pagination").
                            getJSONObject("links").getString("next");
                else
                    nextPageUrl = "";
            }catch (JSONException e){
                e.printStackTrace();
                nextPageUrl = "";
            }
        }

        // Appends the new page without moving the position; the render and theme calls refresh the
        // quote currently shown.
        if (respondId == REQUEST_PAGINATED_QUOTES){
            try {
                JSONObject data = new JSONObject(jsonRespond).getJSONObject("data");
                ArrayList<Quote> parsedQuotes = gson.fromJson(data.getJSONArray("data").toString(), new TypeToken<List<Quote>>() {}.
                        getType());

                for (Quote quote: parsedQuotes)
                    quotes.add(quote);

                setFeedTextOnTextView();
                setBackgroundColorWithTheme();

                if (data.getJSONObject("meta").getJSONObject("pagination").getJSONObject("links").has("next"))
                    nextPageUrl = data.getJSONObject("meta").getJSONObject("pagination").
                            getJSONObject("links").getString("next");
                else
                    nextPageUrl = "";

            }catch (JSONException e){
                e.printStackTrace();
                nextPageUrl = "";
            }
        }

        // The position stored in the request's extras points at the quote that was tapped, not the
        // one currently shown.
        if (respondId == REQUEST_LIKE_QUOTE){
            int quotePosition = parent.getExtras().getInt("quote_position");
            quotes.get(quotePosition).setLiked(true);
        }

        if (respondId == REQUEST_DISLIKE_QUOTE){
            int quotePosition = parent.getExtras().getInt("quote_position");
            quotes.get(quotePosition).setLiked(false);
        }
    }

    /**
     * Every error hides the progress overlay. Only the first NoConnectionError, while still
     * online, swaps in the bundled Urls.cachedQuotes through respond with a null parent, so
     * offline mode stays set; later ones and other errors change nothing else.
     */
    @Override
    public void errorRespond(VolleyError e, int respondId, HttpRequest parent) {
        e.printStackTrace();
        hideLoadingProgress();

        if (e instanceof NoConnectionError){
            if (!isInOfflineMode) {
                isInOfflineMode = true;
                currentQuotePosition = 0;
                quotes = new ArrayList<>();

                respond(Urls.cachedQuotes, REQUEST_QUOTES, null);
                showConnectionDialog();
            }
        }
    }

    /**
     * Each request code is checked separately, so exactly one of the branches below applies.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_FONTS){
            if (resultCode == Activity.RESULT_OK){
                setFeedTextViewFont();
            }
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The cropped file is read back through loadBitmap, written over the cache file,
                // and that file is shared.
                Bitmap image = loadBitmap(result.getUri().toString());
                shareImage(getBitmapUriFromFeedTextView(image));
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(this, "Could not crop the image", Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == REQUEST_CATEGORIES){
            if (resultCode == RESULT_OK){
                // Seen ids are saved from the current list and posted, and the reply to that post
                // refetches quotes with the new categories.
                saveSeenQuotes();
                sendSeenQuoteIds();
            }
        }

        // Hands the purchase result to the billing helper, which calls onIabPurchaseFinished;
        // super runs again only if the helper does not take the result.
        if (requestCode == REQUEST_IN_APP_PURCHASE){
            if (!mHelper.handleActivityResult(requestCode,
                    resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The overlay takes the stored background colour, and the indicator uses isDarkTheme for
     * contrast, so that flag must be set before this runs.
     */
    private void showLoadingProgress(){
        int backgroundColor = getSharedPreferences(Urls.pref_file,
                MODE_PRIVATE).getInt("background_color", Color.parseColor("#000000"));

        View progressLayout = findViewById(R.id.progress_layout);
        progressLayout.setBackgroundColor(backgroundColor);
        progressLayout.setVisibility(View.VISIBLE);

        AVLoadingIndicatorView progressBar = findViewById(R.id.progress_bar);
        if (isDarkTheme)
            progressBar.setIndicatorColor(Color.parseColor("#ffffff"));
        else
            progressBar.setIndicatorColor(Color.parseColor("#000000"));
    }

    private void hideLoadingProgress(){
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
    }

    /**
     * Builds the quotes URL from the device id plus one category_ids[] parameter per
     * space-separated id in selected_categories. For example, "3 7" adds
     * &category_ids%5B%5D=3&category_ids%5B%5D=7, and an empty value adds none. The text is
     * cleared until the reply renders a quote.
     */
    private void requestQuotesWithCategories(){
        if (!isInOfflineMode)
            showLoadingProgress();

        feedTextView.setText("");

        String url = Urls.domain + "/quotes?device_id=" + deviceId;
        SharedPreferences prefs = getSharedPreferences(Urls.pref_file, MODE_PRIVATE);
        String selectedCategories = prefs.getString("selected_categories", "").trim();
        String[] categories = selectedCategories.split(" ");

        try {
            if (!selectedCategories.equals("")){
                for (int i = 0; i < categories.length; i++)
                    url += "&" + URLEncoder.encode("category_ids[]", "UTF-8") + "="+ categories[i];
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        Log.i("tanvvvvv", url);

        HttpRequest httpRequest = new HttpRequest(url, REQUEST_QUOTES, this);
        httpRequest.execute("get");
    }

    /**
     * Replaces the stored list with the ids of every quote in the current list marked seen. The
     * string is built as " 12 15" with a leading space, which sendSeenQuoteIds trims.
     */
    private void saveSeenQuotes(){
        SharedPreferences prefs = getSharedPreferences(Urls.pref_file, MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();

        String seenQuoteIds = "";
        for (int i = 0; i<quotes.size(); i++){
            Quote quote = quotes.get(i);
            if (quote.isSeen()){
                seenQuoteIds += (" " + quote.getId());
            }
        }

        prefEditor.putString("seen_quotes", seenQuoteIds);
        prefEditor.commit();
    }

    /**
     * Posts device_id followed by quote_ids[0] to quote_ids[n-1]; for example, "5 9" gives three
     * params. With nothing stored it skips the post and fetches quotes directly, so either way a
     * quote request follows.
     */
    private void sendSeenQuoteIds(){
        showLoadingProgress();

        SharedPreferences prefs = getSharedPreferences(Urls.pref_file, MODE_PRIVATE);
        String seenQuotesRaw = prefs.getString("seen_quotes", "");
        seenQuotesRaw = seenQuotesRaw.trim();
        if (!seenQuotesRaw.equals("")){
            String[] seenQuotes = seenQuotesRaw.split(" ");

            // Sized for one device_id entry plus one entry per seen id.
            KeyValue[] params = new KeyValue[seenQuotes.length+1];
            int paramCount = 0;
            params[paramCount++] = new KeyValue("device_id" , deviceId);

            for (int i = 0; i< seenQuotes.length; i++){
               params[paramCount++] = new KeyValue("quote_ids["+ i + "]", seenQuotes[i]);
            }

            HttpRequest seenQuotesRequest = new HttpRequest(Urls.domain + "/quote-view/store", REQUEST_SEEN_QUOTES,
                    this);
            seenQuotesRequest.setParams(params);
            seenQuotesRequest.execute("post");
        }
        else{
            requestQuotesWithCategories();
        }
    }

    /**
     * Yes tries the store app's market: link first and falls back to the store web page when no
     * app can handle it; No just closes the dialog.
     */
    private void showRateUsDialog(){
        new LovelyStandardDialog(this)
                .setTopColorRes(R.color.colorPrimary)
                .setIcon(R.drawable.ic_star)
                .setTitle("Rate us")
                .setMessage("Do you like our app ? ")
                .setPositiveButton("Yes", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // Opens the store as a separate document that is not kept in this app's
                        // back stack.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }
                })
                .setNegativeButton("No", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .show();
    }

    private void showConnectionDialog(){
        LovelyInfoDialog dialog = new LovelyInfoDialog(this)
                .setTopColorRes(R.color.colorPrimary)
                .setIcon(R.drawable.ic_portable_wifi_off_white_24dp)
                //Adds a "don't show again" checkbox to the dialog
                .setNotShowAgainOptionEnabled(0)
                .setNotShowAgainOptionChecked(true)
                .setTitle("Alert")
                .setMessage("No internet connection. Please connect to the internet to get all featues");
        dialog.show();
    }

    /**
     * Reads any URL the platform can open, including the file uri returned by the cropper. It
     * returns null if opening or decoding fails and closes both streams either way.
     */
    public  Bitmap loadBitmap(String url){
        Bitmap bm = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.connect();
            is = conn.getInputStream();
            bis = new BufferedInputStream(is, 8192);
            bm = BitmapFactory.decodeStream(bis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }

    /**
     * Sends the PNG uri through the system chooser as an ACTION_SEND stream.
     */
    private void shareImage(Uri imageUri){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/png");
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    /**
     * The font preference holds a file name under assets/fonts, and 0.ttf is used when nothing is
     * stored.
     */
    private void setFeedTextViewFont(){
        String fontName = getSharedPreferences(Urls.pref_file, MODE_PRIVATE).getString("font", "0.ttf");
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
        feedTextView.setTypeface(tf);
    }

    /**
     * Asks for read and write storage together if either is missing; the snapshot file for share
     * and crop is written to external storage.
     */
    private void checkPermission(){
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED)){

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSIONS);

        }
    }

    /**
     * Returns the activity itself; the device id lookup and font loading use this Context.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Only a successful result persists is_purchased, hides the remove-ads item and sets the
     * static flag, so showAd stops showing ads at once; a failure is ignored.
     */
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info)
    {
        if (result.isSuccess()){
            SharedPreferences.Editor editor = getSharedPreferences(Urls.pref_file, MODE_PRIVATE).edit();
            editor.putBoolean("is_purchased", true);
            editor.commit();

            navDrawer.getLayout().findViewById(R.id.remove_ads).setVisibility(View.GONE);
            isAppPurchased = true;
            Log.i("asdasdsad", "purchased");
        }
    }
}
