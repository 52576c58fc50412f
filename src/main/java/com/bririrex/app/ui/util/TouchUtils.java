/*
 * Gesture helpers for views: a debounce on a shared clock, direction tests on the displacement
 * between two MotionEvents, hit tests of a touch against a view's rectangle, and the distance
 * between pointers. Only debounce keeps state: one static timestamp shared by all callers, so
 * unrelated controls debounce against each other. The hit tests differ in coordinate space, using
 * screen, view-local or parent coordinates, and must be fed matching inputs.
 */
package com.bririrex.app.ui.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * 手势操作工具类
 *
 */
public class TouchUtils {

    /**0.5秒*/
    public static final long TIME_A = 500;
    /**0.8秒*/
    public static final long TIME_B = 800;
    /**1秒*/
    public static final long TIME_C = 1000;
    /**1.5秒*/
    public static final long TIME_D = 1500;
    /**2秒*/
    public static final long TIME_E = 2000;
    /**
     * Starts at zero, so the first debounce call sees the whole epoch time as its delta and passes
     * for any realistic interval.
     */
    private static long lastTime = 0;

    
    /**
     * 操作去抖，操作间隔小于 interval ms后，后面的操作都被忽略
     * @param interval 间隔时间阈值，单位ms
     * @return false 正常操作；true 过于频繁操作，需要丢弃
     */
    public static boolean debounce(long interval) {
        long nowTime = System.currentTimeMillis();
        long timeDelta = nowTime - lastTime;
        // The timestamp moves on every call, even a rejected one. With interval 500, calls at
        // 1000, 1300 and 1900 give deltas 1000 (accepted), 300 (dropped) and 600 (accepted), and
        // steady taps closer than 500 keep being dropped.
        lastTime = nowTime;
        // A delta exactly equal to interval counts as too frequent.
        return timeDelta > interval ? false : true;
    }

    /**
     * 判断是否是水平运动
     *
     * @param startTouch 开始touch点
     * @param endTouch 当前touch点
     * @param tangentAngle 正切角度
     */
    public static boolean isHorizental(MotionEvent startTouch, MotionEvent endTouch, int tangentAngle) {
        if (startTouch == null || endTouch == null) return false;
        // Horizontal when |dy| < tan(angle)·|dx|, i.e. the path lies within tangentAngle of the x
        // axis. At 30 degrees tan is about 0.577, so dx 100 with dy 50 passes and dy 60 fails.
        double tan = Math.tan(Math.toRadians(tangentAngle));
        return Math.abs(endTouch.getY() - startTouch.getY()) < Math.abs(tan * Math.abs(endTouch.getX() - startTouch.getX()));
    }


    /**
     * 判断是否是垂直运动
     *
     * @param startTouch 开始touch点
     * @param endTouch 当前touch点
     * @param tangentAngle 正切角度
     */
    public static boolean isVertical(MotionEvent startTouch, MotionEvent endTouch, int tangentAngle) {
        if (startTouch == null || endTouch == null) return false;
        // The same test as isHorizental with the axes swapped: vertical when |dx| <
        // tan(angle)·|dy|, with the angle measured from the y axis.
        float tanA = (float) Math.tan(Math.toRadians(tangentAngle));
        float dy = Math.abs(endTouch.getY() - startTouch.getY());
        float dx = Math.abs(tanA * dy);
        return Math.abs(endTouch.getX() - startTouch.getX()) < dx;
    }

    /**
     * 判断mainView上是否收到了touchview的触碰
     *
     * @param touchView 检测是否被触碰的View
     * @param touch 触碰事件
     */
    public static boolean isTouchOnView(View touchView, MotionEvent touch) {
        boolean invaild = false;
        if (touchView != null && touch != null) {
            int[] location = new int[2];
            // Both sides are in screen coordinates, the view from getLocationOnScreen and the
            // touch from raw coordinates, so the result does not depend on which view received the
            // event. Edges are inclusive.
            touchView.getLocationOnScreen(location);
            int width = touchView.getWidth();
            int height = touchView.getHeight();
            int rawX = (int) touch.getRawX();
            int rawY = (int) touch.getRawY();
            invaild = (rawX >= location[0] && rawX <= location[0] + width)
                        && (rawY >= location[1] && rawY <= location[1] + height);
        }
        return invaild;
    }
    
    /**
     * 判断mainView上是否收到了touchview的触碰
     * @param touchView 检测是否被触碰的View
     * @param touch 触碰事件
     * @param offsetX 偏移量X
     * @param offsetY 偏移量Y
     */
    public static boolean isTouchOnViewAround(View touchView, MotionEvent touch,int offsetX,int offsetY) {
        boolean invaild = false;
        if (touchView != null && touch != null) {
            int[] location = new int[2];
            touchView.getLocationOnScreen(location);
            // The view rectangle grows by offsetX on the left and right and by offsetY on top and
            // bottom; negative offsets shrink it.
            location[0] -= offsetX;
            location[1] -= offsetY;
            int width = touchView.getWidth() + 2*offsetX;
            int height = touchView.getHeight() + 2*offsetY;
            int rawX = (int) touch.getRawX();
            int rawY = (int) touch.getRawY();
            invaild = (rawX >= location[0] && rawX <= location[0] + width)
                    && (rawY >= location[1] && rawY <= location[1] + height);
        }
        return invaild;
    }
    
    /**
     * 判断touchView的中心矩形框的触摸事件
     * @param touchView 检测是否被触碰的View
     * @param motionEvent 触碰事件
     * @param offsetX 中心矩形框水平半宽
     * @param offsetY 中心矩形框垂直半高
     */
    public static boolean isTouchOnViewCenterRect(View touchView, MotionEvent motionEvent, int offsetX, int offsetY) {

        // Compares the event's local coordinates with a box of half-size offsetX by offsetY
        // centred in the view, so the event must be in touchView's own coordinate space. Edges are
        // excluded, and both arguments must be non-null.
        int touchAreaLeft = (int) motionEvent.getX();
        int touchAreaTop = (int) motionEvent.getY();
        int withoutTouchAreaLeft = touchView.getWidth() / 2 - offsetX;
        int withoutTouchAreaRight = touchView.getWidth() / 2 + offsetX;
        int withoutTouchAreaTop = touchView.getHeight() / 2 - offsetY;
        int withoutTouchAreaBottom = touchView.getHeight() / 2 + offsetY;
        boolean isTouchCenterRect = touchAreaLeft > withoutTouchAreaLeft
                && touchAreaLeft < withoutTouchAreaRight
                && touchAreaTop > withoutTouchAreaTop
                && touchAreaTop < withoutTouchAreaBottom;

        return isTouchCenterRect;
    }

    /**
     * 判断mainView上是否收到了touchview的触碰
     *
     * @param touchView 检测是否被触碰的View
     * @param touch     触碰事件
     */
    public static boolean isTouchOnViewLeft(View touchView, MotionEvent touch) {
        if (!isTouchOnView(touchView, touch)) {
            return false;
        }
        int[] location = new int[2];
        touchView.getLocationOnScreen(location);
        // The left half means raw x strictly left of the view's on-screen midpoint; a touch
        // exactly on the midpoint counts as right.
        if (touch.getRawX() < touchView.getWidth() / 2 + location[0]) {
            return true;
        }
        return false;
    }

    /**
     * The event must have at least two pointers, since pointer index 1 is read; the result is the
     * straight-line distance between the first two.
     */
    public static float mutilTouchSpace(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Needs a TouchUtils instance though it uses no fields. True only when the distance between
     * the two events' first pointers is strictly greater than distance.
     */
    public boolean isGreaterDistance(MotionEvent firstMotion, MotionEvent secondMotion,
            float distance) {
        float x = secondMotion.getX() - firstMotion.getX();
        float y = secondMotion.getY() - firstMotion.getY();

        return Math.sqrt(x * x + y * y) > distance;

    }

    /**
     * @param touchView 判断的view
     * @param x x坐标
     * @param y y坐标
     */
    public static boolean isTouchOnView(View touchView, int x, int y) {
        if (touchView == null) return false;

        // getX and getY give the view's position in its parent, including translation, so x and y
        // must be in the parent's coordinate space; edges are inclusive.
        int left = (int) touchView.getX();
        int top = (int) touchView.getY();

        if (x >= left && left + touchView.getWidth() >= x && y >= top
                    && top + touchView.getHeight() >= y) {
            return true;
        }

        return false;
    }
}
