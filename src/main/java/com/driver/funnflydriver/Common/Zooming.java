/*
 * A pinch-to-zoom and drag image view: the ScaleGestureDetector's listener and onTouchEvent both
 * change one Matrix, which is set again as the image matrix after each change. saveScale keeps the
 * running zoom between 1 and maxScale, which is 3 until setMaxZoom changes it. last holds the
 * finger point that the next drag step is measured from.
 */
package com.driver.funnflydriver.Common;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can pinch to zoom, up to the factor set by setMaxZoom, and drag.
 */
public class Zooming extends ImageView {

    Matrix matrix = new Matrix();
    PointF last = new PointF();
    float saveScale = 1f;
    float maxScale = 3f;
    ScaleGestureDetector mScaleDetector;

    public Zooming(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw with the matrix set here rather than fitting
        // the image itself.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the running scale to [1, maxScale]. For example, at saveScale 2.5 with
                // maxScale 3, a pinch factor of 1.5 gives 3, not 3.75.
                float newScale = Math.max(1f, Math.min(maxScale, saveScale * detector.getScaleFactor()));
                // postScale multiplies onto the matrix, so only the ratio to the current scale is
                // applied; in the example that is 3 / 2.5 = 1.2.
                float factor = newScale / saveScale;
                saveScale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setMaxZoom(float x) {
        maxScale = x;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the detector first so pinches are seen; the method always returns
        // true, so the view takes every touch.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // While a pinch is in progress, moves are left to the scale listener. last is
                // still updated, so a drag after the pinch starts from the current point without a
                // jump.
                if (!mScaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the drag goes on from the finger that stays
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(stays), event.getY(stays));
                break;
        }
        return true;
    }
}
