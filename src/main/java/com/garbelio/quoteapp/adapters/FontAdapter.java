/*
 * Builds a list with one sample row for each file in the fonts asset folder. Each row shows a
 * fixed sentence in the font at fonts/<position>.ttf, so the files must be named 0.ttf, 1.ttf and
 * so on with no gaps. The row count is read once, in the constructor, from a listing of that
 * folder. The text is white on a dark theme and black otherwise.
 */
package com.garbelio.quoteapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.IOException;

/**
 * One row per font file in assets/fonts; row i is drawn in fonts/i.ttf.
 */
public class FontAdapter extends ArrayAdapter {

    private int resource;
    private boolean isDarkTheme;
    private int fontCount;

    public FontAdapter(@NonNull Context context, int resource, boolean isDarkTheme) {
        super(context, resource);
        this.resource = resource;
        this.isDarkTheme = isDarkTheme;

        // If the folder can't be listed, fontCount stays 0 and the list shows no rows.
        try {
            fontCount = context.getAssets().list("fonts").length;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return fontCount;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Recycled rows are reused as they are, so the typeface and colour must be set again on
        // every call.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);

        // The cast requires the root of the inflated layout to be a TextView.
        TextView fontSample = (TextView) convertView;
        fontSample.setText("Every day is a new beginning");
        fontSample.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + position + ".ttf"));

        if (isDarkTheme) fontSample.setTextColor(Color.parseColor("#ffffff"));
        else fontSample.setTextColor(Color.parseColor("#000000"));

        return convertView;
    }
}
