// Stand-in for the helper library's PathViewListener, written from the app's callers (PaintActivity).
package com.tiger.libs.workbox;

/** Hears when the strokes of a {@link SketchView} change (finished stroke, undo, clear). */
public interface PathViewListener {
    void pathViewChanged(boolean changed);
}
