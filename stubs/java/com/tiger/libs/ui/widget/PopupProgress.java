// Stand-in for the maker's helper library (com.tiger.libs), which no registry serves; written from
// the app's callers: a popup over the activity with a progress bar and a line of tips.
package com.tiger.libs.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PopupProgress {
    private final Activity activity;
    private final PopupWindow popupWindow;
    private final ProgressBar progressBar;
    private final TextView tipsView;

    public PopupProgress(Activity activity) {
        this.activity = activity;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(48, 48, 48, 48);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        tipsView = new TextView(activity);
        tipsView.setTextColor(Color.BLACK);
        content.addView(progressBar, new LinearLayout.LayoutParams(600, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(tipsView);
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showPopupWindow() {
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setProgressTips(String tips) {
        tipsView.setText(tips);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
