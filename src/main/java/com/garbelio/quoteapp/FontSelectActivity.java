/*
 * Lets the user pick a font from a list and saves the choice to shared preferences before closing.
 * The screen reads the stored background color once and uses it for three things: the layout
 * background, whether the font rows are told to draw for a dark theme, and which back-arrow icon
 * is shown. Tapping a row stores the font and returns RESULT_OK; the back arrow closes without
 * setting a result.
 */
package com.garbelio.quoteapp;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garbelio.quoteapp.adapters.FontAdapter;
import com.garbelio.quoteapp.static_datas.Urls;

public class FontSelectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_select);

        // get font listview reference
        ListView fontListView = findViewById(R.id.fonts_list);

        // get background color
        int backgroundColor = getSharedPreferences(Urls.pref_file, MODE_PRIVATE)
                .getInt("background_color", Color.parseColor("#000000"));

        // make font adapter
        FontAdapter adapter = new FontAdapter(this, R.layout.font_list_single_row,
                isColorDark(backgroundColor));

        // set adapter
        fontListView.setAdapter(adapter);

        // The clicked row's position becomes the font name, so list order must match the font file
        // numbering.
        fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SharedPreferences preferences = getSharedPreferences(Urls.pref_file, MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = preferences.edit();
                // Row 3 is stored as "3.ttf".
                prefEditor.putString("font", i + ".ttf");

                // commit writes synchronously, so the new font is saved before the caller receives
                // the result.
                prefEditor.commit();

                // send result
                setResult(RESULT_OK);
                finish();
            }
        });

        findViewById(R.id.font_select_layout).setBackgroundColor(backgroundColor);
        ImageView backButton = findViewById(R.id.back_button);

        if(isColorDark(backgroundColor)) backButton.setImageResource(R.drawable.ic_arrow_back_white_24dp);
        else backButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult leaves the caller with the default cancelled result,
                // so no font change is reported.
                finish();
            }
        });
    }

    private boolean isColorDark(int color){
        // Weighted luma scaled to 0..1, then inverted: black gives 1, white gives 0, and mid-gray
        // (128,128,128) gives 1 - 128/255 ≈ 0.498.
        double darkness = 1-(0.299* Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;
        // A darkness of exactly 0.5 counts as dark; the 0.498 gray above counts as light.
        return darkness < 0.5 ? false : true;
    }
}
