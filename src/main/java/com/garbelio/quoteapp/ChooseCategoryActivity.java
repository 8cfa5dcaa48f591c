/*
 * Lets the user choose which quote categories to follow and saves the choice in the app's shared
 * preferences. onCreate applies the theme colours, wires the two buttons, starts a GET for the
 * category list and shows a spinner over the screen. respond hides the spinner, parses the reply's
 * "data" array into the categories field, puts an "All Categories" entry at position 0 and binds
 * the list view. The done button reads that same field and writes the checked ids (or an empty
 * string meaning all), so it has no effect until a reply has arrived.
 */
package com.garbelio.quoteapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garbelio.quoteapp.adapters.CategoryAdapter;
import com.garbelio.quoteapp.httprequest.HttpListener;
import com.garbelio.quoteapp.httprequest.HttpRequest;
import com.garbelio.quoteapp.models.Category;
import com.garbelio.quoteapp.static_datas.Urls;
import com.wang.avi.AVLoadingIndicatorView;
import com.yarolegovich.lovelydialog.LovelyInfoDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCategoryActivity extends AppCompatActivity implements HttpListener{

	/**
	 * Passed to HttpRequest as the request id; respond and errorRespond receive it back as
	 * respondId.
	 */
	private static final int REQUEST_CATEGORIES = 4444;
	/**
	 * Stays null until respond parses a reply; after that, index 0 is always the synthetic "All
	 * Categories" entry and the server's categories follow from index 1.
	 */
	private ArrayList<Category> categories;
	private boolean isDarkTheme;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_category);
		// The launching intent carries "is_dark_theme"; it picks white icons, text and spinner for
		// a dark background and black ones otherwise.
		isDarkTheme = getIntent().getExtras().getBoolean("is_dark_theme", false);
		int backgroundColor = getSharedPreferences(Urls.pref_file, MODE_PRIVATE).getInt("background_color", Color.parseColor("#000000"));
		findViewById(R.id.category_layout).setBackgroundColor(backgroundColor);
		ImageView backButton = findViewById(R.id.back_button);
		TextView doneButton = findViewById(R.id.done_button);
		if(isDarkTheme)
		{
			backButton.setImageResource(R.drawable.ic_arrow_back_white_24dp);
			doneButton.setTextColor(Color.parseColor("#ffffff"));
		}
		else
		{
			backButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
			doneButton.setTextColor(Color.parseColor("#000000"));
		}
		initDoneButton();
		// Issued after the buttons are wired; the outcome comes back asynchronously through
		// respond or errorRespond on this listener.
		HttpRequest httpRequest = new HttpRequest(Urls.domain + "/categories", REQUEST_CATEGORIES, this);
		httpRequest.execute("get");
		showLoadingProgress();
	}
	

	private void initDoneButton() 
	{
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing to store before the categories have come.
				if(categories == null)
					return;
				// When "All Categories" is checked, the individual boxes are ignored and an empty
				// string is stored, which respond later reads as "everything selected".
				if(categories.get(0).isChecked())
				{
					SharedPreferences.Editor editor = getSharedPreferences(Urls.pref_file, MODE_PRIVATE).edit();
					editor.putString("selected_categories", "");
					editor.commit();
				}
				else
				{
					// Builds a space-prefixed id list, starting at 1 to skip the synthetic entry:
					// with ids 3 and 7 checked the stored value is " 3 7". If nothing is checked,
					// it stays empty and so also means all.
					String selected_categories = "";
					for (int i = 1; i < categories.size(); i++) 
					{
						Category category = categories.get(i);
						if(category.isChecked())
						{
							selected_categories += " " + category.getId();
						}
					}
					SharedPreferences.Editor editor = getSharedPreferences(Urls.pref_file, MODE_PRIVATE).edit();
					editor.putString("selected_categories", selected_categories);
					editor.commit();
				}
				// Tells the caller that the preference may have changed.
				setResult(RESULT_OK);
				finish();
			}
		});
	}


	private void showLoadingProgress() 
	{
		int backgroundColor = getSharedPreferences(Urls.pref_file, MODE_PRIVATE).getInt("background_color", Color.parseColor("#000000"));
		View progressLayout = findViewById(R.id.progress_layout);
		progressLayout.setBackgroundColor(backgroundColor);
		progressLayout.setVisibility(View.VISIBLE);
		AVLoadingIndicatorView progressBar = findViewById(R.id.progress_bar);
		if(isDarkTheme)
			progressBar.setIndicatorColor(Color.parseColor("#ffffff"));
		else
			progressBar.setIndicatorColor(Color.parseColor("#000000"));
	}
	
	private void hideLoadingProgress() 
	{
		findViewById(R.id.progress_layout).setVisibility(View.GONE);
	}

	private void showConnectionDialog()
	{
		LovelyInfoDialog lovelyInfoDialog = new LovelyInfoDialog(this);
		lovelyInfoDialog.setTopColorRes(R.color.colorPrimary)
		.setIcon(R.drawable.ic_portable_wifi_off_white_24dp)
		.setNotShowAgainOptionEnabled(0)
		.setNotShowAgainOptionChecked(true)
		.setTitle("Alert")
		.setMessage("No internet connection. Please connect to the internet to get all featues")
		.show();
	}

	@Override
	public void respond(String jsonRespond, int respondId, HttpRequest parent) 
	{
		Gson gson = new Gson();
		hideLoadingProgress();
		try
		{
			JSONObject jsonData = new JSONObject(jsonRespond);
			// Gson maps each element of the "data" array onto a Category.
			categories	= gson.fromJson(jsonData.getJSONArray("data").toString(), new TypeToken<List<Category>>(){}.getType());
			// Position 0 holds the "All Categories" entry, checked when no category is selected
			Category category = new Category();
			category.setName("All Categories");
			String selectedCategories = getSharedPreferences(Urls.pref_file, MODE_PRIVATE).getString("selected_categories", "");
			// An empty or absent preference means every category, so the first entry starts
			// checked.
			if(selectedCategories.equals(""))
				category.setChecked(true);
			categories.add(0, category);
			CategoryAdapter categoryAdapter = new CategoryAdapter(this, R.layout.choose_category_single_row, categories, isDarkTheme);
			ListView categoryList = findViewById(R.id.category_listview);
			categoryList.setAdapter(categoryAdapter);
		}
		catch(JSONException e)
		{e.printStackTrace();}
	}

	@Override
	public void errorRespond(VolleyError error, int respondId, HttpRequest parent) 
	{
		hideLoadingProgress();
		// Only a missing connection shows the dialog; any other error just removes the spinner and
		// leaves the list empty.
		if(error instanceof NoConnectionError)
		{
			showConnectionDialog();
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

}
