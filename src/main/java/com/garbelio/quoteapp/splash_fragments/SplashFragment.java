/*
 * Shows one intro image that fills the slide. The drawable id is kept in the fragment's arguments,
 * so a fragment re-created by the system still finds its image. setResourceId must be called
 * before the fragment is shown, or getArguments() is null in onCreateView.
 */
package com.garbelio.quoteapp.splash_fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One intro slide: a drawable filling the slide.
 */
public class SplashFragment extends Fragment {

    private static final String RESOURCE_ID = "resource_id";

    public SplashFragment setResourceId(int resourceId) {
        Bundle arguments = new Bundle();
        arguments.putInt(RESOURCE_ID, resourceId);
        setArguments(arguments);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(getArguments().getInt(RESOURCE_ID));
        return imageView;
    }
}
