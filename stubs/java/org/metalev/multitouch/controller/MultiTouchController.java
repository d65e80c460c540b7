// Stand-in for the multitouch controller library's MultiTouchController, because that library can't
// be had here. A small working replacement: one pointer drags the object picked on ACTION_DOWN, two
// pointers scale it by their distance, turn it by their angle and move it with their midpoint.
package org.metalev.multitouch.controller;

import android.view.MotionEvent;

public class MultiTouchController<T> {

    /** Below this start distance (px) two pointers are too close to scale by; the anchor is retaken. */
    private static final float MIN_START_DISTANCE = 1f;

    public interface MultiTouchObjectCanvas<T> {
        T getDraggableObjectAtPoint(PointInfo touchPoint);

        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        void selectObject(T obj, PointInfo touchPoint);
    }

    /** One touch: the first pointer, the pointer count and, with two or more, the first two's geometry. */
    public static class PointInfo {
        private float x;
        private float y;
        private int pointerCount;
        private float midX;
        private float midY;
        private float distance;
        private float angle;

        public void set(PointInfo other) {
            x = other.x;
            y = other.y;
            pointerCount = other.pointerCount;
            midX = other.midX;
            midY = other.midY;
            distance = other.distance;
            angle = other.angle;
        }

        /** Reads the event's pointers in order, leaving out the one at skipIndex (-1 for none). */
        private void fill(MotionEvent event, int skipIndex) {
            float[] xs = new float[2];
            float[] ys = new float[2];
            int count = 0;
            for (int i = 0; i < event.getPointerCount(); i++) {
                if (i == skipIndex) {
                    continue;
                }
                if (count < 2) {
                    xs[count] = event.getX(i);
                    ys[count] = event.getY(i);
                }
                count++;
            }
            pointerCount = count;
            x = xs[0];
            y = ys[0];
            if (count >= 2) {
                float dx = xs[1] - xs[0];
                float dy = ys[1] - ys[0];
                midX = (xs[0] + xs[1]) / 2f;
                midY = (ys[0] + ys[1]) / 2f;
                distance = (float) Math.hypot(dx, dy);
                angle = (float) Math.atan2(dy, dx);
            } else {
                midX = x;
                midY = y;
                distance = 0f;
                angle = 0f;
            }
        }
    }

    /** An object's centre, scale(s) and angle (radians), and which of them a gesture may change. */
    public static class PositionAndScale {
        private float xOff;
        private float yOff;
        private boolean updateScale;
        private float scale = 1f;
        private boolean updateScaleXY;
        private float scaleX = 1f;
        private float scaleY = 1f;
        private boolean updateAngle;
        private float angle;

        public void set(float xOff, float yOff, boolean updateScale, float scale,
                        boolean updateScaleXY, float scaleX, float scaleY,
                        boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }

    private final MultiTouchObjectCanvas<T> canvas;
    private T selected;
    private final PositionAndScale startPos = new PositionAndScale();
    private final PointInfo startPoint = new PointInfo();

    public MultiTouchController(MultiTouchObjectCanvas<T> canvas) {
        this.canvas = canvas;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        PointInfo point = new PointInfo();

        if (action == MotionEvent.ACTION_DOWN) {
            point.fill(event, -1);
            selected = canvas.getDraggableObjectAtPoint(point);
            if (selected == null) {
                return false;
            }
            canvas.selectObject(selected, point);
            anchor(point);
            return true;
        }

        if (selected == null) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                point.fill(event, -1);
                anchor(point);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                point.fill(event, event.getActionIndex());
                anchor(point);
                break;
            case MotionEvent.ACTION_MOVE:
                point.fill(event, -1);
                move(point);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                point.fill(event, -1);
                canvas.selectObject(null, point);
                selected = null;
                break;
            default:
                break;
        }
        return true;
    }

    /** Takes the object's current position and this touch as the start of the gesture from here on. */
    private void anchor(PointInfo point) {
        canvas.getPositionAndScale(selected, startPos);
        startPoint.set(point);
    }

    private void move(PointInfo point) {
        boolean multi = point.pointerCount >= 2;
        if (multi != (startPoint.pointerCount >= 2)
                || (multi && startPoint.distance < MIN_START_DISTANCE)) {
            // Pointer count changed without a POINTER_DOWN/UP, or the start distance is too small
            // to divide by: start over from here.
            anchor(point);
            return;
        }

        PositionAndScale pos = new PositionAndScale();
        float xOff;
        float yOff;
        float scale = startPos.scale;
        float scaleX = startPos.scaleX;
        float scaleY = startPos.scaleY;
        float angle = startPos.angle;
        if (multi) {
            float factor = point.distance / startPoint.distance;
            xOff = startPos.xOff + (point.midX - startPoint.midX);
            yOff = startPos.yOff + (point.midY - startPoint.midY);
            if (startPos.updateScale) {
                scale = startPos.scale * factor;
            }
            if (startPos.updateScaleXY) {
                scaleX = startPos.scaleX * factor;
                scaleY = startPos.scaleY * factor;
            }
            if (startPos.updateAngle) {
                angle = startPos.angle + (point.angle - startPoint.angle);
            }
        } else {
            xOff = startPos.xOff + (point.x - startPoint.x);
            yOff = startPos.yOff + (point.y - startPoint.y);
        }
        pos.set(xOff, yOff, startPos.updateScale, scale, startPos.updateScaleXY, scaleX, scaleY,
                startPos.updateAngle, angle);
        canvas.setPositionAndScale(selected, pos, point);
    }
}
