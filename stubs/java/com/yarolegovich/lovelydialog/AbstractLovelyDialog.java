/*
 * Stand-in for the LovelyDialog library, which no registry here serves: the part its dialogs
 * share, a coloured top band with an icon, a title, a message and a row of buttons.
 */
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class AbstractLovelyDialog<T extends AbstractLovelyDialog<T>> {

    protected final Context context;
    protected final LinearLayout content;
    private final FrameLayout topBand;
    private final ImageView icon;
    private final TextView title;
    private final TextView message;
    private final LinearLayout buttons;
    protected Dialog dialog;

    protected AbstractLovelyDialog(Context context) {
        this.context = context;
        int padding = dp(16);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        topBand = new FrameLayout(context);
        icon = new ImageView(context);
        topBand.addView(icon, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.CENTER));
        content.addView(topBand, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(88)));

        title = new TextView(context);
        title.setTextSize(20);
        message = new TextView(context);
        message.setTextSize(16);
        for (TextView text : new TextView[]{title, message}) {
            text.setTextColor(Color.BLACK);
            text.setPadding(padding, padding / 2, padding, padding / 2);
            content.addView(text);
        }

        buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        content.addView(buttons);
    }

    public T setTopColorRes(int colorRes) {
        topBand.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        return self();
    }

    public T setIcon(int iconRes) {
        icon.setImageResource(iconRes);
        return self();
    }

    public T setTitle(String text) {
        title.setText(text);
        return self();
    }

    public T setMessage(String text) {
        message.setText(text);
        return self();
    }

    public Dialog show() {
        // Builds a new plain Dialog on each show around the same content; the library creates its
        // AlertDialog once, when the dialog object is built.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.show();
        return dialog;
    }

    // a button that runs its listener, if any, and closes the dialog
    protected void addButton(String text, final View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onClick(view);
                dialog.dismiss();
            }
        });
        buttons.addView(button);
    }

    protected int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
