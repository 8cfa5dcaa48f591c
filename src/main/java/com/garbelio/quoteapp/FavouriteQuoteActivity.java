/*
 * Shows the device's favourite quotes one at a time in a full-screen text view, and lets the user
 * page through them by swiping, pinch-zoom the text, unlike or re-like a quote, and crop or share
 * a snapshot of the text as a PNG. On first launch it registers the device ID with the server,
 * then loads the liked quotes page by page. Every server reply comes back through respond or
 * errorRespond and is routed by request ID. Theme colours and the font come from shared
 * preferences. The shared clickedView field tells onAnimationEnd which action to finish once a
 * button or text animation ends.
 */
package com.garbelio.quoteapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AppCompatActivity;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garbelio.quoteapp.httprequest.HttpListener;
import com.garbelio.quoteapp.httprequest.HttpRequest;
import com.garbelio.quoteapp.httprequest.KeyValue;
import com.garbelio.quoteapp.listeners.OnSwipeTouchListener;
import com.garbelio.quoteapp.models.Quote;
import com.garbelio.quoteapp.static_datas.Urls;
import com.theartofdev.edmodo.cropper.CropImage;
import com.wang.avi.AVLoadingIndicatorView;
import com.yarolegovich.lovelydialog.LovelyInfoDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteQuoteActivity extends AppCompatActivity implements Animation.AnimationListener, HttpListener {


    /**
     * Distinct request IDs. Each HttpRequest carries one, and respond and errorRespond compare it
     * to pick the handler for that reply.
     */
    private static final int REQUEST_DEVICE_REGISTRATION = 8907;
    private static final int REQUEST_LIKE_QUOTE = 8765;
    private static final int REQUEST_DISLIKE_QUOTE = 9091;
    private static final int REQUEST_FONTS = 4454;
    private static final int REQUEST_CATEGORIES = 6765;
    private static final int REQUEST_QUOTES = 2222;
    /**
     * ANDROID_ID of the device, sent as device_id with registration, like, unlike and quote-list
     * requests.
     */
    private String deviceId;
    /**
     * URL of the next page of quotes. An empty string means there is no next page or that page has
     * already been requested.
     */
    private String nextPageUrl;
    private boolean requestFlagger;
    private TextView feedTextView;
    private ArrayList<Quote> quotes;
    /**
     * View whose animation last started with this activity as listener; onAnimationEnd reads it to
     * choose between flipping the text, cropping or sharing.
     */
    private View clickedView;
    /**
     * Index into quotes of the quote on screen; the like button and setFeedTextOnTextView both
     * read it.
     */
    private int currentQuotePosition;
    /**
     * Set from the stored background colour by setBackgroundColorWithTheme; picks white or black
     * icon variants everywhere else.
     */
    private boolean isDarkTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_quote);
        deviceId = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);


        // Order matters: initTextView assigns feedTextView, which the theme and font setup use,
        // and setBackgroundColorWithTheme sets isDarkTheme before showLoadingProgress reads it.
        initToolBarItems();
        initTextView();
        initBottomLayout();
        setBackgroundColorWithTheme();
        setFeedTextViewFont();

        // Created before any request, so the like button and swipe handlers find an empty list
        // rather than null while loading.
        quotes = new ArrayList<>();
        SharedPreferences sharedPreferences = getSharedPreferences(Urls.pref_file, Context.MODE_PRIVATE);
        boolean isDeviceRegistered = sharedPreferences.getBoolean("is_device_registered", false);
        // Registration runs once per install; respond stores the flag after the server replies, so
        // later launches go straight to the quote request.
        if (isDeviceRegistered) {
            requestFavouriteQuotes();
        } else {
            HttpRequest httpRequest = new HttpRequest(Urls.domain + "/device/store", REQUEST_DEVICE_REGISTRATION, this);
            httpRequest.setParams(new KeyValue("device_id", deviceId));
            httpRequest.execute("post");
        }
    }

    private void initToolBarItems() {
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    private void initBottomLayout() {
        final ImageView likeButton = findViewById(R.id.like_button);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while no quotes are loaded, which avoids a get on an empty list.
                if (quotes.size() == 0) {
                    return;
                }
                final Quote quote = quotes.get(currentQuotePosition);
                // The icon and the local liked flag change at once, before the server answers;
                // respond sets the same flag again when the reply arrives.
                if (!quote.isLiked()) {
                    likeButton.setImageResource(R.drawable.ic_love_red_selected);
                    Animation myAnim = AnimationUtils.loadAnimation(FavouriteQuoteActivity.this, R.anim.bounce);
                    likeButton.startAnimation(myAnim);

                    HttpRequest request = new HttpRequest(Urls.domain + "/quote-like/store", REQUEST_LIKE_QUOTE, FavouriteQuoteActivity.this);
                    request.setParams(new KeyValue("device_id", deviceId), new KeyValue("quote_id", quote.getId() + ""));
                    // The position travels with the request because the user may swipe before the
                    // reply comes, so respond cannot rely on currentQuotePosition.
                    Bundle bundle = new Bundle();
                    bundle.putInt("quote_position", currentQuotePosition);
                    request.putExtras(bundle);
                    request.execute("post");
                    quote.setLiked(true);
                } else {
                    if (isDarkTheme) {
                        likeButton.setImageResource(R.drawable.ic_love_white_not_selected);
                    } else {
                        likeButton.setImageResource(R.drawable.ic_love_black_not_selected);
                    }
                    HttpRequest request = new HttpRequest(Urls.domain + "/quote-like/delete", REQUEST_DISLIKE_QUOTE, FavouriteQuoteActivity.this);
                    request.setParams(new KeyValue("device_id", deviceId), new KeyValue("quote_id", quote.getId() + ""));
                    Bundle bundle = new Bundle();
                    bundle.putInt("quote_position", currentQuotePosition);
                    request.putExtras(bundle);
                    request.execute("post");
                    quote.setLiked(false);
                }
            }
        });
        findViewById(R.id.crop_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation myAnim = AnimationUtils.loadAnimation(FavouriteQuoteActivity.this, R.anim.pop);

                // Crop and share both wait for the pop animation to finish; onAnimationEnd then
                // reads clickedView to see which button was tapped.
                myAnim.setAnimationListener(FavouriteQuoteActivity.this);
                v.startAnimation(myAnim);
                clickedView = v;


            }
        });

        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation myAnim = AnimationUtils.loadAnimation(FavouriteQuoteActivity.this, R.anim.pop);

                myAnim.setAnimationListener(FavouriteQuoteActivity.this);
                v.startAnimation(myAnim);
                clickedView = v;


            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTextView() {

        feedTextView = findViewById(R.id.feed_textview);
        final ImageView likeButton = findViewById(R.id.like_button);

        // One listener handles both pinch zoom, through its own ScaleGestureDetector, and left and
        // right swipes, through the gestureDetector inherited from OnSwipeTouchListener.
        findViewById(R.id.feed_textview).setOnTouchListener(new OnSwipeTouchListener(FavouriteQuoteActivity.this) {

            private float defaultSize;
            private ScaleGestureDetector mScaleDetector;
            // Cumulative zoom factor across all pinches, always applied to defaultSize rather than
            // to the current size.
            private float mScaleFactor = 1.f;
            private float zoomLimit = 2.0f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lazy setup on the first touch captures the text size in use at that moment as
                // the zoom base.
                if (mScaleDetector == null) {
                    defaultSize = feedTextView.getTextSize();
                    mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
                }
                // Auto-size is turned off on every touch so that the pixel size set in onScale
                // takes effect instead of being replaced by auto-sizing.
                TextViewCompat.setAutoSizeTextTypeWithDefaults(feedTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
                mScaleDetector.onTouchEvent(event);
                // The scale detector sees every event, but only the swipe detector's result
                // decides whether the touch is consumed.
                return gestureDetector.onTouchEvent(event);
            }

            @Override
            public void onSwipeRight() {
                if (quotes != null) {
                    // At the first quote there is nothing earlier, so the text only plays a pop
                    // animation and the position stays put.
                    if (currentQuotePosition == 0) {

                        Animation myAnim = AnimationUtils.loadAnimation(FavouriteQuoteActivity.this, R.anim.pop_textview);
                        feedTextView.startAnimation(myAnim);

                    } else {
                        currentQuotePosition--;
                        setFeedTextOnTextView();
                        Animation leftToCenter = AnimationUtils.loadAnimation(FavouriteQuoteActivity.this, R.anim.left_to_center);
                        // Marks the text as the animated view so that onAnimationEnd adds a random
                        // flip after the slide-in.
                        clickedView = feedTextView;
                        leftToCenter.setAnimationListener(FavouriteQuoteActivity.this);
                        feedTextView.startAnimation(leftToCenter);
                        //changing like button
                        if (quotes.get(currentQuotePosition).isLiked()) {
                            likeButton.setImageResource(R.drawable.ic_love_red_selected);
                        } else {
                            if (isDarkTheme) {
                                likeButton.setImageResource(R.drawable.ic_love_white_not_selected);
                            } else {
                                likeButton.setImageResource(R.drawable.ic_love_black_not_selected);
                            }
                        }
                        // Reuses the same slide-in animation so the like icon moves in step with
                        // the new quote.
                        likeButton.startAnimation(leftToCenter);

                    }
                }
            }

            @Override
            public void onSwipeLeft() {
                if (quotes.size() != 0) {
                    // At the last loaded quote the text only pops; paging forward has to wait
                    // until a later page has arrived.
                    if (currentQuotePosition == quotes.size() - 1) {

                        Animation myAnim = AnimationUtils.loadAnimation(FavouriteQuoteActivity.this, R.anim.pop_textview);
                        feedTextView.startAnimation(myAnim);

                    } else {
                        currentQuotePosition++;

                        // load the next page shortly before the end of the list is reached
                        if (currentQuotePosition == quotes.size() - 3
                                && !nextPageUrl.equals("")) {
                            // For example, with 10 quotes loaded, moving to index 7 sends the
                            // request. Because the test is for equality, it fires once for each
                            // list length.
                            HttpRequest httpRequest = new HttpRequest(nextPageUrl, REQUEST_QUOTES, FavouriteQuoteActivity.this);
                            httpRequest.execute("get");
                            // Clearing the URL blocks a second request for the same page; respond
                            // stores the following page link when the reply is parsed.
                            nextPageUrl = "";
                        }

                        setFeedTextOnTextView();
                        Animation rightToCenter = AnimationUtils.loadAnimation(FavouriteQuoteActivity.this, R.anim.right_to_center);
                        clickedView = feedTextView;
                        rightToCenter.setAnimationListener(FavouriteQuoteActivity.this);
                        feedTextView.startAnimation(rightToCenter);
                        //changing like button
                        if (quotes.get(currentQuotePosition).isLiked()) {
                            likeButton.setImageResource(R.drawable.ic_love_red_selected);
                        } else {
                            if (isDarkTheme) {
                                likeButton.setImageResource(R.drawable.ic_love_white_not_selected);
                            } else {
                                likeButton.setImageResource(R.drawable.ic_love_black_not_selected);
                            }
                        }
                        likeButton.startAnimation(rightToCenter);

                    }
                }


            }

            class ScaleListener
                    extends ScaleGestureDetector.SimpleOnScaleGestureListener {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Scale factors multiply. A 60 px base with pinches of 1.5 and then 1.2 gives
                    // a factor of 1.8 and a size of 108 px.
                    mScaleFactor *= detector.getScaleFactor();

                    float newSize = defaultSize * mScaleFactor;
                    feedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
                    return true;
                }
            }


        });


    }

    private void setFeedTextOnTextView() {
        // Turns auto-size back on for each new quote, so any pinch zoom is dropped and the text
        // fits again between 12 and 30 sp in 2 sp steps.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(feedTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(feedTextView, 12, 30/*Maximum Text Size*/, 2, TypedValue.COMPLEX_UNIT_SP);

        if (quotes.size() != 0) {
            Quote quote = quotes.get(currentQuotePosition);
            // Marks the quote as seen when it is shown; with an empty list nothing changes and the
            // text stays as it was.
            quote.setSeen(true);
            feedTextView.setText(quote.getQuote() + "\n\n- " + quote.getAuthor());
        }
    }

    private boolean isColorDark(int color) {
        // Weighted brightness in the range 0 to 1, turned into darkness. Pure red (255, 0, 0)
        // gives 0.299 brightness and 0.701 darkness, so it counts as dark; grey 128 gives about
        // 0.498 darkness, so it counts as light.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.5) {
            return false; // It's a light color
        } else {
            return true; // It's a dark color
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // Compares view IDs, so only the view stored by the last click or swipe triggers its
        // follow-up step.
        if (clickedView.getId() == feedTextView.getId()) {
            Random rand = new Random();

            // An even or odd draw from 0 to 99 chooses between flipping on the X axis and on the Y
            // axis, about half the time each.
            int n = rand.nextInt(100);
            if (n % 2 == 0) {
                YoYo.with(Techniques.FlipInX)
                        .duration(700)
                        .playOn(feedTextView);
            } else {
                YoYo.with(Techniques.FlipInY)
                        .duration(700)
                        .playOn(feedTextView);
            }

        }
        // Takes a snapshot of the text and opens the crop screen on it; onActivityResult then
        // shares the cropped result.
        if (clickedView.getId() == R.id.crop_button) {

            CropImage.activity(getBitmapUriFromFeedTextView(null))
                    .start(this);

            FeedActiivity.showAd();
        }
        // Shares the snapshot right away, with no crop step.
        if (clickedView.getId() == R.id.share_button) {

            shareImage(getBitmapUriFromFeedTextView(null));

            FeedActiivity.showAd();
        }
    }

    private Uri getBitmapUriFromFeedTextView(Bitmap bitmap) {


        if (bitmap == null) {
            // The drawing cache is turned on only long enough to copy it, and createBitmap copies
            // it because the cache is released when it is turned off again.
            feedTextView.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(feedTextView.getDrawingCache());
            feedTextView.setDrawingCacheEnabled(false);
        }

        FileOutputStream outputStream = null;
        try {
            // Always writes to the same file in the external storage root, so each snapshot or
            // crop replaces the one before.
            outputStream = new FileOutputStream(new File(
                    Environment.getExternalStorageDirectory() + "/pic_cache.png"));
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The URI is built from the fixed path whatever happened in the write above, so it points
        // at whatever file is there now.
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/pic_cache.png"));
    }

    private void setBackgroundColorWithTheme() {
        SharedPreferences sharedPreferences = getSharedPreferences(Urls.pref_file, Context.MODE_PRIVATE);
        // Falls back to black when no colour is stored, which makes the dark icon set the default.
        int backgroundColor = sharedPreferences.getInt("background_color", Color.parseColor("#000000"));
        findViewById(R.id.feed_layout).setBackgroundColor(backgroundColor);
        findViewById(R.id.feed_textview).setBackgroundColor(backgroundColor);

        ImageView likeButton = findViewById(R.id.like_button);
        ImageView shareButton = findViewById(R.id.share_button);
        ImageView cropButton = findViewById(R.id.crop_button);
        ImageView backButton = findViewById(R.id.back_button);

        isDarkTheme = isColorDark(backgroundColor);
        if (isDarkTheme) {
            likeButton.setImageResource(R.drawable.ic_love_white_not_selected);
            shareButton.setImageResource(R.drawable.ic_share_white);
            cropButton.setImageResource(R.drawable.ic_crop_white);
            backButton.setImageResource(R.drawable.ic_arrow_back_white_24dp);
            feedTextView.setTextColor(Color.parseColor("#ffffff"));
        } else {
            likeButton.setImageResource(R.drawable.ic_love_black_not_selected);
            shareButton.setImageResource(R.drawable.ic_share_black);
            cropButton.setImageResource(R.drawable.ic_crop_black);
            backButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
            // Light backgrounds get semi-transparent black text rather than solid black.
            feedTextView.setTextColor(Color.parseColor("#99000000"));
        }
        // During onCreate no quote is loaded yet, so this is skipped. After respond loads quotes
        // it runs again, and the red icon shows if the current quote is liked.
        if(quotes != null) {
            if(quotes.size() != 0) {
                if (quotes != null && quotes.get(currentQuotePosition).isLiked()) {
                    likeButton.setImageResource(R.drawable.ic_love_red_selected);
                }
            }
        }

    }

    private void showLoadingProgress() {
        SharedPreferences sharedPreferences = getSharedPreferences(Urls.pref_file, Context.MODE_PRIVATE);
        // The overlay uses the same stored background so the loading screen matches the theme; the
        // indicator takes the colour that contrasts with it.
        int backgroundColor = sharedPreferences.getInt("background_color", Color.parseColor("#000000"));
        View progressLayout = findViewById(R.id.progress_layout);
        progressLayout.setBackgroundColor(backgroundColor);
        progressLayout.setVisibility(View.VISIBLE);
        AVLoadingIndicatorView progressBar = findViewById(R.id.progress_bar);

        if (isDarkTheme) {
            progressBar.setIndicatorColor(Color.parseColor("#ffffff"));
        } else {
            progressBar.setIndicatorColor(Color.parseColor("#000000"));
        }

    }

    private void hideLoadingProgress() {
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void respond(String jsonRespond, int respondId, HttpRequest parentRequest) {
        // Runs for every reply, whatever its ID, so the overlay hides even after a like or unlike
        // reply.
        hideLoadingProgress();
        ArrayList<Quote> parsedQuotes;
        Gson gson = new Gson();
        // Registration is saved first, and the quote list is requested only after the server has
        // confirmed it.
        if (respondId == REQUEST_DEVICE_REGISTRATION) {
            SharedPreferences sharedPreferences = getSharedPreferences(Urls.pref_file, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("is_device_registered", true);
            // commit writes at once, so the flag is stored before the quote request starts.
            editor.commit();
            requestFavouriteQuotes();
        }

        if (respondId == REQUEST_QUOTES) {
            try {
                JSONObject responseObject = new JSONObject(jsonRespond);
                JSONObject dataObject = responseObject.getJSONObject("data");
                // The quotes are expected as an array at data.data, with paging details under
                // data.meta.pagination.links.
                parsedQuotes = gson.fromJson(dataObject.getJSONArray("data").toString(), new TypeToken<List<Quote>>() {
                }.getType());

                for (Quote quote : parsedQuotes) {
                    // Every quote in this list counts as liked, so each one is flagged liked,
                    // which makes the like button show red for it.
                    quote.setLiked(true);
                    this.quotes.add(quote);
                }

                setFeedTextOnTextView();
                setBackgroundColorWithTheme();

                // A missing next link leaves an empty URL, which stops onSwipeLeft from paging
                // further.
                if (dataObject.getJSONObject("meta").getJSONObject("pagination").getJSONObject("links").has("next")) {
                    nextPageUrl = dataObject.getJSONObject("meta").getJSONObject("pagination").getJSONObject("links").getString("next");
                } else {
                    nextPageUrl = "";
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that fails to parse also stops paging, so a broken page is not requested
                // again.
                nextPageUrl = "";
            }

        }


        if (respondId == REQUEST_LIKE_QUOTE) {

            // Uses the position saved when the request was made, not the quote on screen now.
            int quotePosition = parentRequest.getExtras().getInt("quote_position");
            quotes.get(quotePosition).setLiked(true);

        }

        if (respondId == REQUEST_DISLIKE_QUOTE) {

            int quotePosition = parentRequest.getExtras().getInt("quote_position");
            quotes.get(quotePosition).setLiked(false);

        }


    }

    @Override
    public void errorRespond(VolleyError error, int respondId, HttpRequest parentRequest) {
        // Hides the overlay on every failure; only a missing connection also shows the dialog.
        error.printStackTrace();
        hideLoadingProgress();
        if (error instanceof NoConnectionError) {
            showConnectionDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {

                // The crop screen returns a file URI, which is read back into a bitmap and written
                // over the same snapshot file before sharing.
                Bitmap croppedImage = loadBitmap(result.getUri().toString());
                shareImage(getBitmapUriFromFeedTextView(croppedImage));

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(this, "Could not crop the image", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Resets the position, list and text before loading, so a repeated call starts again from page
     * one and does not append to old data.
     */
    private void requestFavouriteQuotes() {
        showLoadingProgress();
        currentQuotePosition = 0;
        quotes = new ArrayList<>();
        feedTextView.setText("");

        // First page of liked quotes for this device; later pages use the next link the server
        // returns.
        String url = Urls.domain + "/liked-quotes?device_id=" + deviceId;
        HttpRequest httpRequest = new HttpRequest(url, REQUEST_QUOTES, FavouriteQuoteActivity.this);
        httpRequest.execute("get");
    }


    private void showConnectionDialog() {


        new LovelyInfoDialog(this)
                .setTopColorRes(R.color.colorPrimary)
                .setIcon(R.drawable.ic_portable_wifi_off_white_24dp)
                //This will add Don't show again checkbox to the dialog. You can pass any ID as argument
                .setNotShowAgainOptionEnabled(0)
                .setNotShowAgainOptionChecked(true)
                .setTitle("Alert")
                .setMessage("No internet connection. Please connect to the internet to get all featues")
                .show();
    }

    /**
     * Reads and decodes an image from any URL the URLConnection supports; returns null if opening
     * or decoding fails, after printing the stack trace.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedInputStream buf = null;
        try {
            URLConnection urlConnection = new URL(url).openConnection();
            urlConnection.connect();
            in = urlConnection.getInputStream();
            // Buffers the raw stream in 8192-byte chunks for the decoder.
            buf = new BufferedInputStream(in, 8192);
            bitmap = BitmapFactory.decodeStream(buf);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null whenever an exception was caught above, and also when the stream is not a decodable
        // image.
        return bitmap;
    }

    private void shareImage(Uri uri) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Sends the file URI as a PNG stream through the system chooser, so the user picks the app
        // that receives it.
        share.setType("image/png");
        startActivity(Intent.createChooser(share, "Share Image"));
    }

    private void setFeedTextViewFont() {
        SharedPreferences sharedPreferences = getSharedPreferences(Urls.pref_file, Context.MODE_PRIVATE);
        // Loads the font file under assets/fonts named by the stored preference, with 0.ttf when
        // none is stored.
        String fontName = sharedPreferences.getString("font", "0.ttf");
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
        feedTextView.setTypeface(tf);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
