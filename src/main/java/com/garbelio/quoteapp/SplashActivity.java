/*
 * Shows a five-slide intro and records in shared preferences that the user has moved past it. The
 * "splash_state" string drives the flow. On creation, "1" sends the user straight to
 * FeedActiivity. Skip, done and back share the same steps: start the feed unless the state is "2",
 * store "1", then finish.
 */
package com.garbelio.quoteapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.garbelio.quoteapp.splash_fragments.SplashFragment;
import com.garbelio.quoteapp.static_datas.Urls;

public class SplashActivity extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get splash state
        SharedPreferences preferences = getSharedPreferences(Urls.pref_file, MODE_PRIVATE);
        // With no stored value, the state reads "0" and the slides are shown.
        String splashState = preferences.getString("splash_state", "0");

        // splash already seen, go straight to the feed
        if (splashState.equals("1")) {
            // The state is "1" only after an earlier skip, done or back press has stored it.
            Intent intent = new Intent(SplashActivity.this, FeedActiivity.class);
            startActivity(intent);

            finish();
        }

        // adds five slides
        addSlide(new SplashFragment().setResourceId(R.drawable.splash_1));
        addSlide(new SplashFragment().setResourceId(R.drawable.splash_2));
        addSlide(new SplashFragment().setResourceId(R.drawable.splash_3));
        addSlide(new SplashFragment().setResourceId(R.drawable.splash_4));
        addSlide(new SplashFragment().setResourceId(R.drawable.splash_5));

        // Sets the intro's bottom bar color; the slides themselves only receive drawable ids.
        setBarColor(Color.parseColor("#212121"));
    }

    /**
     * Skipping ends the intro the same way as pressing done or back.
     */
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);

        SharedPreferences preferences = getSharedPreferences(Urls.pref_file, MODE_PRIVATE);

        String splashState = preferences.getString("splash_state", "0");
        // Only a stored "2" keeps the feed from being started here; "0", "1" or any other value
        // opens it.
        if (!splashState.equals("2")) {
            Intent intent = new Intent(SplashActivity.this, FeedActiivity.class);
            startActivity(intent);
        }

        // indicates that the user is passed the splash screen
        // next time, splash_state will be 1
        SharedPreferences.Editor editor = preferences.edit();
        // This overwrites any earlier state, including "2", so the next launch takes the "1" path
        // in onCreate.
        editor.putString("splash_state", "1");
        editor.commit();

        finish();
    }

    /**
     * Same steps as onSkipPressed: start the feed unless the state is "2", store "1", finish.
     */
    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);

        SharedPreferences preferences = getSharedPreferences(Urls.pref_file, MODE_PRIVATE);

        String splashState = preferences.getString("splash_state", "0");
        if (!splashState.equals("2")) {
            Intent intent = new Intent(SplashActivity.this, FeedActiivity.class);
            startActivity(intent);
        }

        // indicates that the user is passed the splash screen
        // next time, splash_state will be 1
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("splash_state", "1");
        editor.commit();

        finish();
    }

    // back pressed
    @Override
    public void onBackPressed() {
        // Back runs the same steps as skip and done instead of simply closing the intro.
        SharedPreferences preferences = getSharedPreferences(Urls.pref_file, MODE_PRIVATE);

        String splashState = preferences.getString("splash_state", "0");
        if (!splashState.equals("2")) {
            Intent intent = new Intent(SplashActivity.this, FeedActiivity.class);
            startActivity(intent);
        }

        // indicates that the user is passed the splash screen
        // next time, splash_state will be 1
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("splash_state", "1");
        editor.commit();

        finish();
        // finish() has already been called, so the superclass back handling runs on an activity
        // that is finishing.
        super.onBackPressed();
    }
}
