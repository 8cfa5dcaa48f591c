/*
 * Stand-in for the LovelyDialog library's info dialog: a message with an OK button and, when
 * enabled, a "Don't show again" box; closed with the box checked, that dialog id stays hidden
 * (remembered in shared preferences).
 */
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

public class LovelyInfoDialog extends AbstractLovelyDialog<LovelyInfoDialog> {

    private static final String PREFS = "lovely_dialog";
    private final CheckBox notShowAgain;
    private int notShowAgainId = -1;

    public LovelyInfoDialog(Context context) {
        super(context);
        notShowAgain = new CheckBox(context);
        notShowAgain.setText("Don't show again");
        notShowAgain.setTextColor(Color.BLACK);
        notShowAgain.setVisibility(View.GONE);
        content.addView(notShowAgain, content.getChildCount() - 1);
        addButton("OK", null);
    }

    public LovelyInfoDialog setNotShowAgainOptionEnabled(int id) {
        notShowAgainId = id;
        notShowAgain.setVisibility(View.VISIBLE);
        return this;
    }

    public LovelyInfoDialog setNotShowAgainOptionChecked(boolean checked) {
        notShowAgain.setChecked(checked);
        return this;
    }

    @Override
    public Dialog show() {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final String key = "not_show_again_" + notShowAgainId;
        if (notShowAgainId != -1 && prefs.getBoolean(key, false))
            return null;

        Dialog shown = super.show();
        shown.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (notShowAgainId != -1 && notShowAgain.isChecked())
                    prefs.edit().putBoolean(key, true).apply();
            }
        });
        return shown;
    }
}
