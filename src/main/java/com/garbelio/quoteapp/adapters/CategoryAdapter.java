/*
 * Shows category rows with checkboxes and edits the given Category objects in place, so the caller
 * reads the choices from its own list. The constructor reads the space-separated
 * "selected_categories" preference and checks matching categories. In getView, row 0 and the other
 * rows exclude each other: checking row 0 unchecks every other row, and checking any other row
 * unchecks row 0. Each toggle calls notifyDataSetChanged so all visible checkboxes redraw from the
 * model.
 */
package com.garbelio.quoteapp.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garbelio.quoteapp.R;
import com.garbelio.quoteapp.models.Category;
import com.garbelio.quoteapp.static_datas.Urls;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryAdapter extends ArrayAdapter {

    // categories
    private ArrayList<Category> categories;
    /**
     * Chooses white name text when true and black when false.
     */
    private boolean isDarkTheme;

    // used to hash category ids that selected in settings
    private HashMap<String, Boolean> categoryIdMapper;

    /**
     * The caller's list is kept by reference, not copied, and its check flags are changed here and
     * on clicks.
     */
    public CategoryAdapter(@NonNull Context context, int resource,
                           ArrayList<Category> categories, boolean isDarkTheme) {
        super(context, resource);

        // assign
        this.categories = categories;
        this.isDarkTheme = isDarkTheme;

        // get category string
        SharedPreferences preferences = context.getSharedPreferences(Urls.pref_file, Context.MODE_PRIVATE);
        String selectedCategoriesRaw =
                preferences.getString("selected_categories", "");

        categoryIdMapper = new HashMap<>();
        // separate categories
        {
            // "3 7" splits into "3" and "7". Each token becomes a key, so categories with ids 3
            // and 7 start checked. Repeated ids simply overwrite the same key.
            String[] selectedCategoryId =
                    selectedCategoriesRaw.trim().split(" ");

            for (String categoryid : selectedCategoryId) {
                categoryIdMapper.put(categoryid, true);
            }
        }

        // set default checks
        for(Category category : categories) {
            // The lookup uses the id's decimal text, so the ids must match the tokens stored in
            // the preference exactly.
            if(categoryIdMapper.get(""+category.getId()) != null)
                category.setChecked(true);
        }

    }

    @Override
    public int getCount() {
        // The superclass is built without items, so the row count must come from this list.
        return categories.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Recycled rows keep their old listeners and contents, so every binding below is reapplied
        // on each call.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.choose_category_single_row, parent, false);

        // get current category
        final Category category = categories.get(position);

        // get subviews of views
        TextView categoryNameField = convertView.findViewById(R.id.category_name_textview);
        CheckBox categoryCheckBox = convertView.findViewById(R.id.category_checkbox);

        // set data
        categoryNameField.setText(category.getName());
        categoryCheckBox.setChecked(category.isChecked());

        // set text color
        if(isDarkTheme) categoryNameField.setTextColor(Color.parseColor("#ffffff"));
        else categoryNameField.setTextColor(Color.parseColor("#000000"));

        // set click listener
        if(position != 0) {
            // For rows after the first, the listener toggles this row. Checking it also clears row
            // 0, which assumes the list has at least one item.
            View.OnClickListener checkboxClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (category.isChecked()) {
                        category.setChecked(false);
                    } else {
                        category.setChecked(true);
                        categories.get(0).setChecked(false);
                    }

                    // Redraws the rows so a cleared row 0 also shows as unchecked.
                    notifyDataSetChanged();
                }
            };

            // Both the row area and the checkbox get the listener, so a tap on either toggles the
            // same model flag.
            convertView.findViewById(R.id.checkbox_layout).setOnClickListener(checkboxClickListener);
            convertView.findViewById(R.id.category_checkbox).setOnClickListener(checkboxClickListener);

        } else {
            // Checking row 0 clears every other category; unchecking it leaves the others as they
            // are.
            View.OnClickListener checkboxClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (category.isChecked()) {
                        category.setChecked(false);
                    } else {
                        category.setChecked(true);
                        // The loop starts at 1 so row 0 keeps the check just set on it.
                        for(int i = 1; i<categories.size(); i++)
                            categories.get(i).setChecked(false);
                    }

                    notifyDataSetChanged();
                }
            };

            convertView.findViewById(R.id.category_checkbox).setOnClickListener(checkboxClickListener);
            convertView.findViewById(R.id.checkbox_layout).setOnClickListener(checkboxClickListener);
        }

        return convertView;
    }

}
