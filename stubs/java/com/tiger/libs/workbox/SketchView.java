// Stand-in for the helper library's path view (returned by ScaleSketchView.getPathView()),
// written from the app's callers (PaintActivity).
package com.tiger.libs.workbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a background image and freehand strokes on it. Strokes are kept in image coordinates on a
 * transparent layer the size of the image; the eraser clears that layer only. The view transform
 * (image to view) is {@link #viewMatrix}, owned and updated by {@link ScaleSketchView}.
 */
public class SketchView extends View {
    /** Pen colours by position; position 1 (red) is the default. */
    public static final int[] COLORS = {Color.BLACK, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
    /** Pen widths in image pixels by position; position 0 is the thin default. */
    public static final int[] WIDTHS = {4, 8, 14, 22};

    final Matrix viewMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final float[] point = new float[2];
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final List<Paint> strokePaints = new ArrayList<>();
    private final List<Path> strokes = new ArrayList<>();
    private final List<PathViewListener> listeners = new ArrayList<>();
    private Bitmap background, layer;
    private Path current;
    private Paint currentPaint;
    private int color = COLORS[1], width = WIDTHS[0];
    private boolean eraser, edit = true;

    public SketchView(Context context) {
        super(context);
    }

    public void setPaintColor(int position) {
        color = COLORS[clamp(position, COLORS.length)];
        eraser = false;
    }

    public void setPaintWidth(int position) {
        width = WIDTHS[clamp(position, WIDTHS.length)];
    }

    public void useEraser() {
        eraser = true;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    boolean isEdit() {
        return edit;
    }

    public void addListener(PathViewListener listener) {
        listeners.add(listener);
    }

    public boolean isChanged() {
        return !strokes.isEmpty();
    }

    public void addBackgroudImage(Bitmap bitmap) {
        Bitmap old = background;
        background = bitmap;
        current = null;
        layer = bitmap == null ? null
                : Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        redrawLayer();
        if (bitmap == null || old == null
                || old.getWidth() != bitmap.getWidth() || old.getHeight() != bitmap.getHeight()) {
            fitToView();
        }
        invalidate();
    }

    public void clearPath() {
        if (strokes.isEmpty()) return;
        strokes.clear();
        strokePaints.clear();
        strokesChanged();
    }

    public void undoPath() {
        if (strokes.isEmpty()) return;
        strokes.remove(strokes.size() - 1);
        strokePaints.remove(strokePaints.size() - 1);
        strokesChanged();
    }

    /** The background with the strokes on it, as a new mutable ARGB_8888 bitmap; null without background. */
    public Bitmap save() {
        if (background == null) return null;
        Bitmap out = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(background, 0, 0, bitmapPaint);
        canvas.drawBitmap(layer, 0, 0, bitmapPaint);
        return out;
    }

    // ---- strokes, fed by ScaleSketchView in view coordinates ----

    void touchDown(float x, float y) {
        if (!edit || background == null) return;
        toImage(x, y);
        current = new Path();
        current.moveTo(point[0], point[1]);
        current.lineTo(point[0], point[1]);
        currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentPaint.setStyle(Paint.Style.STROKE);
        currentPaint.setStrokeCap(Paint.Cap.ROUND);
        currentPaint.setStrokeJoin(Paint.Join.ROUND);
        currentPaint.setStrokeWidth(width);
        currentPaint.setColor(color);
        if (eraser) currentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        redrawLayer();
    }

    void touchMove(float x, float y) {
        if (current == null) return;
        toImage(x, y);
        current.lineTo(point[0], point[1]);
        redrawLayer();
    }

    void touchUp() {
        if (current == null) return;
        strokes.add(current);
        strokePaints.add(currentPaint);
        current = null;
        strokesChanged();
    }

    void cancelStroke() {
        if (current == null) return;
        current = null;
        redrawLayer();
    }

    // ---- view transform ----

    void transformChanged() {
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (background == null) return;
        canvas.save();
        canvas.concat(viewMatrix);
        canvas.drawBitmap(background, 0, 0, bitmapPaint);
        canvas.drawBitmap(layer, 0, 0, bitmapPaint);
        canvas.restore();
    }

    /** Centre-inside fit of the image; identity while the view has no size or no image. */
    private void fitToView() {
        viewMatrix.reset();
        if (background != null && getWidth() > 0 && getHeight() > 0) {
            float s = Math.min((float) getWidth() / background.getWidth(), (float) getHeight() / background.getHeight());
            viewMatrix.setScale(s, s);
            viewMatrix.postTranslate((getWidth() - background.getWidth() * s) / 2f,
                    (getHeight() - background.getHeight() * s) / 2f);
        }
        invalidate();
    }

    private void toImage(float x, float y) {
        point[0] = x;
        point[1] = y;
        viewMatrix.invert(inverse);
        inverse.mapPoints(point);
    }

    private void strokesChanged() {
        redrawLayer();
        for (PathViewListener l : new ArrayList<>(listeners)) l.pathViewChanged(isChanged());
    }

    private void redrawLayer() {
        if (layer != null) {
            layer.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(layer);
            for (int i = 0; i < strokes.size(); i++) canvas.drawPath(strokes.get(i), strokePaints.get(i));
            if (current != null) canvas.drawPath(current, currentPaint);
        }
        invalidate();
    }

    private static int clamp(int position, int size) {
        return Math.max(0, Math.min(size - 1, position));
    }
}
