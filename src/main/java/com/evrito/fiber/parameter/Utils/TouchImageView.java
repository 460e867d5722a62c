/*
 * Sends pinches to a ScaleGestureDetector and tracks a single finger by hand for panning. Both act
 * on one Matrix, which is pushed to the view after each change. zoom holds the total scale so far
 * and clamps it, so each pinch step scales the matrix by newZoom / zoom around the focus point.
 */
package com.evrito.fiber.parameter.Utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView the user can zoom by pinching (1x to 4x) and drag. It keeps its layout scale type
 * until the first touch, then carries on from the image's current matrix.
 */
public class TouchImageView extends AppCompatImageView {
    static final float MAX_ZOOM = 4f;
    Matrix matrix = new Matrix();
    PointF last = new PointF();
    /**
     * Total scale relative to the image's matrix at first touch, kept between 1 and MAX_ZOOM.
     */
    float zoom = 1f;
    ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                // Scaling by this ratio rather than the raw factor keeps the clamp exact. At zoom
                // 3.5, a factor of 1.5 gives newZoom 4, so the matrix is scaled by about 1.14.
                float factor = newZoom / zoom;
                zoom = newZoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
        // The detector sees every event first, so isInProgress is current when ACTION_MOVE is
        // handled below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Carries on from the finger that stays down.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(stays), event.getY(stays));
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning pauses during a pinch and while several fingers are down. last is reset
                // on pointer-up, so the drag resumes without a jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                    last.set(event.getX(), event.getY());
                }
                break;
        }
        // Returning true claims the whole gesture, so the later move and up events keep arriving
        // here.
        return true;
    }
}
