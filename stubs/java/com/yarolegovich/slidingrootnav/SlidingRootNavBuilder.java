/*
 * Stand-in for the SlidingRootNav library, which no registry here serves: puts the activity's
 * content view above an inflated menu layout.
 */
package com.yarolegovich.slidingrootnav;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SlidingRootNavBuilder {

    private final Activity activity;
    private int menuLayout;

    public SlidingRootNavBuilder(Activity activity) {
        this.activity = activity;
    }

    public SlidingRootNavBuilder withMenuLayout(int menuLayout) {
        this.menuLayout = menuLayout;
        return this;
    }

    public SlidingRootNav inject() {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        contentParent.removeView(content);

        SlidingRootNav layout = new SlidingRootNav(activity);
        View menu = LayoutInflater.from(activity).inflate(menuLayout, layout, false);
        layout.setViews(menu, content);
        contentParent.addView(layout);
        return layout;
    }
}
