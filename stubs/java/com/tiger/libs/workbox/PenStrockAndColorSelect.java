// Stand-in for the helper library's PenStrockAndColorSelect, written from the app's callers
// (PaintActivity and activity_paint.xml).
package com.tiger.libs.workbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A horizontal bar of choices: pen colours (type 33) or pen widths (type 34) from the tables of
 * {@link SketchView}, followed by a cancel button. Each choice button carries its table position as tag.
 */
public class PenStrockAndColorSelect extends LinearLayout {
    public static final int TYPE_COLOR = 33, TYPE_WIDTH = 34;
    /** Labels of {@link SketchView#WIDTHS}, by position. */
    private static final String[] WIDTH_NAMES = {"细", "中", "粗", "特粗"};

    public interface ColorSelectorCallback {
        void onColorSelectCancel(PenStrockAndColorSelect view);

        void onColorSelectChange(PenStrockAndColorSelect view);
    }

    private ColorSelectorCallback callback;
    private int penPosition;

    public PenStrockAndColorSelect(Context context) {
        this(context, null);
    }

    public PenStrockAndColorSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setCallback(ColorSelectorCallback callback) {
        this.callback = callback;
    }

    public int getPenPosition() {
        return penPosition;
    }

    public void setCURRENT_TYPE(int type) {
        removeAllViews();
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        int count = type == TYPE_COLOR ? SketchView.COLORS.length : type == TYPE_WIDTH ? SketchView.WIDTHS.length : 0;
        for (int i = 0; i < count; i++) {
            final int position = i;
            Button b = new Button(getContext());
            LayoutParams lp;
            if (type == TYPE_COLOR) {
                b.setBackgroundColor(SketchView.COLORS[i]);
                lp = new LayoutParams(size, size);
            } else {
                b.setText(WIDTH_NAMES[i]);
                lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            }
            lp.setMargins(size / 8, size / 8, size / 8, size / 8);
            b.setTag(position);
            b.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    penPosition = position;
                    if (callback != null) callback.onColorSelectChange(PenStrockAndColorSelect.this);
                }
            });
            addView(b, lp);
        }
        Button cancel = new Button(getContext());
        cancel.setText("取消");
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onColorSelectCancel(PenStrockAndColorSelect.this);
            }
        });
        addView(cancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
