/*
 * Turns touch events on a view into changes of its translation, scale and rotation. Each down
 * event records a baseline in the start fields, and each move applies the change since that
 * baseline. startDrag and the two-finger branch of onTouch share those fields. inParent, distance
 * and angle turn pointer positions into the numbers the baselines hold.
 */
package valentine.couple.photoeditor.multiTouchLib;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves its view with one finger; two fingers scale and rotate it. Touches are read in the parent's
 * coordinates, so the view's own movement does not disturb them.
 */
public class MultiTouchListener implements View.OnTouchListener {
    /**
     * Baseline of a one-finger drag: the pointer's position in parent coordinates and the view's
     * translation when the drag began.
     */
    private float startX, startY, startTranslationX, startTranslationY;
    /**
     * Baseline of a two-finger gesture, set when the second finger lands; while startDistance is 0
     * (its default, or two fingers on one point), moves with two fingers change nothing.
     */
    private float startDistance, startAngle, startScale, startRotation;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(view, event, 0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger leaves the baseline as it
                // was.
                if (event.getPointerCount() == 2) {
                    float[] points = inParent(view, event);
                    startDistance = distance(points);
                    startAngle = angle(points);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float[] points = inParent(view, event);
                if (event.getPointerCount() == 1) {
                    view.setTranslationX(startTranslationX + points[0] - startX);
                    view.setTranslationY(startTranslationY + points[1] - startY);
                } else if (startDistance > 0) {
                    // Scale is relative to the start: fingers going from 100 apart to 200 apart
                    // turn a startScale of 1 into 2.
                    float scale = startScale * distance(points) / startDistance;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    // Adds the change in angle of the line between the fingers, so that line going
                    // from 0° to 90° turns the view by 90.
                    view.setRotation(startRotation + angle(points) - startAngle);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on dragging from where it is now.
                startDrag(view, event, event.getActionIndex() == 0 ? 1 : 0);
                break;
        }
        // Returning true keeps this listener receiving the rest of the gesture.
        return true;
    }

    private void startDrag(View view, MotionEvent event, int pointerIndex) {
        float[] points = inParent(view, event);
        startX = points[2 * pointerIndex];
        startY = points[2 * pointerIndex + 1];
        startTranslationX = view.getTranslationX();
        startTranslationY = view.getTranslationY();
    }

    /**
     * The first two pointers' positions (x0, y0, x1, y1) in the parent's coordinates.
     */
    private static float[] inParent(View view, MotionEvent event) {
        float[] points = new float[4];
        // With one pointer the second pair stays at 0.
        for (int i = 0; i < Math.min(2, event.getPointerCount()); i++) {
            points[2 * i] = event.getX(i);
            points[2 * i + 1] = event.getY(i);
        }
        // The view's matrix holds its translation, scale and rotation, so mapping through it and
        // then adding left and top gives points that stay fixed while the view moves under the
        // finger.
        view.getMatrix().mapPoints(points);
        for (int i = 0; i < 4; i += 2) {
            points[i] += view.getLeft();
            points[i + 1] += view.getTop();
        }
        return points;
    }

    private static float distance(float[] points) {
        return (float) Math.hypot(points[2] - points[0], points[3] - points[1]);
    }

    private static float angle(float[] points) {
        return (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
    }
}
