/*
 * A popup that drops down from a given anchor view with two rows, one for the contacts screen and
 * one for the group list. The popup is built once in the constructor and reused by show and hide,
 * and isShowing lets a caller toggle it. Tapping a row first dismisses the popup, then starts that
 * screen from the owning activity.
 */
package com.zaltedex.parent.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The conversation list's menu (type 2): a popup under the title bar whose entries open the
 * contacts and the group list.
 */
public class Menu {
    private final Activity activity;
    private final View anchor;
    private final PopupWindow popupWindow;

    public Menu(Activity activity, View anchor, int type) {
        this.activity = activity;
        this.anchor = anchor;

        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        addItem(list, "通讯录", ContactActivity.class);
        addItem(list, "群聊", GroupListActivity.class);

        // WRAP_CONTENT in both directions sizes the popup to its widest row and its two rows'
        // total height.
        popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void addItem(LinearLayout list, String text, final Class<? extends Activity> screen) {
        TextView item = new TextView(activity);
        item.setText(text);
        item.setTextColor(Color.BLACK);
        // The text size is in scaled pixels, while the padding below is in raw pixels.
        item.setTextSize(16);
        item.setPadding(48, 32, 48, 32);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the new screen starts, so the popup is gone when the user comes
                // back.
                hide();
                activity.startActivity(new Intent(activity, screen));
            }
        });
        list.addView(item);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void show() {
        // Gravity.END lines up the popup's end edge with the anchor's end edge, with no offset
        // either way.
        popupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    public void hide() {
        popupWindow.dismiss();
    }
}
