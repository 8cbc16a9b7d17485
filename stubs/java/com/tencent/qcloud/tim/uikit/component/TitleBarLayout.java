// Stand-in for the IM UI kit and its hosted IM service (com.tencent.qcloud.tim.uikit), which no
// registry serves; written from the app's callers, its data kept in memory (IMData).
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;

/** A title bar with a left group (icon and text), a middle title and a right group (a button). */
public class TitleBarLayout extends LinearLayout implements ITitleBarLayout {
    private final LinearLayout leftGroup;
    private final LinearLayout rightGroup;
    private final ImageView leftIcon;
    private final TextView leftTitle;
    private final TextView middleTitle;
    private final TextView rightTitle;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFF1E88E5);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));

        leftGroup = group();
        leftIcon = new ImageView(context);
        leftIcon.setImageResource(android.R.drawable.ic_media_previous);
        leftGroup.addView(leftIcon);
        leftTitle = text(leftGroup);
        addView(leftGroup);

        middleTitle = new TextView(context);
        middleTitle.setTextColor(Color.WHITE);
        middleTitle.setTextSize(18);
        middleTitle.setGravity(Gravity.CENTER);
        addView(middleTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        rightGroup = group();
        rightTitle = text(rightGroup);
        rightTitle.setText("+");
        rightTitle.setTextSize(24);
        addView(rightGroup);
    }

    private LinearLayout group() {
        LinearLayout group = new LinearLayout(getContext());
        group.setGravity(Gravity.CENTER_VERTICAL);
        group.setPadding(24, 0, 24, 0);
        return group;
    }

    private TextView text(LinearLayout group) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        group.addView(view);
        return view;
    }

    @Override
    public void setTitle(String title, POSITION position) {
        if (position == POSITION.LEFT) leftTitle.setText(title);
        else if (position == POSITION.MIDDLE) middleTitle.setText(title);
        else rightTitle.setText(title);
    }

    public LinearLayout getLeftGroup() {
        return leftGroup;
    }

    public LinearLayout getRightGroup() {
        return rightGroup;
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
    }

    public void setOnLeftClickListener(View.OnClickListener listener) {
        leftGroup.setOnClickListener(listener);
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        rightGroup.setOnClickListener(listener);
    }
}
