// Stand-in for the IM UI kit and its hosted IM service (com.tencent.qcloud.tim.uikit), which no
// registry serves; written from the app's callers, its data kept in memory (IMData).
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** One row of the stand-in's lists, and the scrolling frame of a list. */
public class ListRow {
    public static TextView make(Context context, String text) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(Color.BLACK);
        row.setTextSize(16);
        row.setPadding(32, 28, 32, 28);
        return row;
    }

    /** adds the list below what the screen holds, scrolling, in the rest of its height */
    public static void addScrolling(LinearLayout screen, View list) {
        ScrollView scroll = new ScrollView(screen.getContext());
        scroll.addView(list);
        screen.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }
}
