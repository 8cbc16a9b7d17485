// Stand-in for the helper library's ScaleSketchView, written from the app's callers (PaintActivity).
package com.tiger.libs.workbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds a {@link SketchView} filling it and handles all touches: one finger draws (or moves the
 * image when editing is off), two fingers move and zoom. A two-finger gesture never leaves a stroke.
 */
public class ScaleSketchView extends FrameLayout {
    private static final int NONE = 0, DRAW = 1, PAN = 2, ZOOM = 3;

    private final SketchView pathView;
    private int mode = NONE;
    private boolean reseed;
    private float lastX, lastY, lastDist;

    public ScaleSketchView(Context context) {
        super(context);
        pathView = new SketchView(context);
        addView(pathView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SketchView getPathView() {
        return pathView;
    }

    public void addBackgroudImage(Bitmap bitmap) {
        pathView.addBackgroudImage(bitmap);
    }

    public void undoPath() {
        pathView.undoPath();
    }

    public void useEraser() {
        pathView.useEraser();
    }

    public void setPaintColor(int position) {
        pathView.setPaintColor(position);
    }

    public void setPaintWidth(int position) {
        pathView.setPaintWidth(position);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = pathView.isEdit() ? DRAW : PAN;
                if (mode == DRAW) pathView.touchDown(ev.getX(), ev.getY());
                reseed = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pathView.cancelStroke();
                mode = ZOOM;
                reseed = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                reseed = true; // the remaining pointers are re-read on the next move
                break;
            case MotionEvent.ACTION_MOVE:
                move(ev);
                break;
            case MotionEvent.ACTION_UP:
                if (mode == DRAW) pathView.touchUp();
                mode = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                pathView.cancelStroke();
                mode = NONE;
                break;
        }
        return true;
    }

    private void move(MotionEvent ev) {
        if (mode == DRAW) {
            pathView.touchMove(ev.getX(), ev.getY());
            return;
        }
        boolean zoom = mode == ZOOM;
        if (mode == NONE || (zoom && ev.getPointerCount() < 2)) return;
        float x = zoom ? (ev.getX(0) + ev.getX(1)) / 2f : ev.getX();
        float y = zoom ? (ev.getY(0) + ev.getY(1)) / 2f : ev.getY();
        float dist = zoom ? (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1)) : 0f;
        if (!reseed) {
            pathView.viewMatrix.postTranslate(x - lastX, y - lastY);
            if (zoom && lastDist > 0f && dist > 0f) {
                pathView.viewMatrix.postScale(dist / lastDist, dist / lastDist, x, y);
            }
            pathView.transformChanged();
        }
        reseed = false;
        lastX = x;
        lastY = y;
        lastDist = dist;
    }
}
