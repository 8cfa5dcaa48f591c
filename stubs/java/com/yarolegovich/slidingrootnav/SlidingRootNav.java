/*
 * Stand-in for the SlidingRootNav library, which no registry here serves: the layout holding the
 * menu under the content; opening slides the content aside to reveal the menu.
 */
package com.yarolegovich.slidingrootnav;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingRootNav extends FrameLayout {

    private static final float OPEN_FRACTION = 0.6f;
    private View menu;
    private View content;
    private boolean menuOpened;

    SlidingRootNav(Context context) {
        super(context);
    }

    void setViews(View menu, View content) {
        this.menu = menu;
        this.content = content;
        menu.setVisibility(INVISIBLE);
        addView(menu);
        addView(content);
    }

    public void openMenu() {
        menuOpened = true;
        menu.setVisibility(VISIBLE);
        content.animate().translationX(getWidth() * OPEN_FRACTION);
    }

    public void closeMenu() {
        menuOpened = false;
        content.animate().translationX(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!menuOpened)
                    menu.setVisibility(INVISIBLE);
            }
        });
    }

    public boolean isMenuOpened() {
        return menuOpened;
    }

    public SlidingRootNav getLayout() {
        return this;
    }
}
