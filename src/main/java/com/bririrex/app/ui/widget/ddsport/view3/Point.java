/*
 * Holds one dot of a moving trail and moves it toward a target through its own Animation, which
 * the owning view adds to a set. setStartPos parks the dot, updateXY sets a new target, and while
 * the animation runs TailAnim writes the interpolated position that getX and getY return and asks
 * the view to redraw.
 */
package com.bririrex.app.ui.widget.ddsport.view3;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Point {

	private final int index;
	private final TailAnim tailAnim;
	private final View view;

	private final long singleOffset = 10;
	private final long headAnimDuration = 0;
	private final long tailAnimDuration = 100;

	private float xDiff = 0;
	private float yDiff = 0;

	private float lastX = 0;
	private float lastY = 0;

	private float pointX = 0;
	private float pointY = 0;


	public Point(int index, View view) {
		this.index = index;
		this.view = view;
		tailAnim = new TailAnim();
		// Each index starts 10 ms later, so index 4 waits 40 ms; the head (index 0) has zero
		// duration and jumps to its target, while followers glide there over 100 ms.
		tailAnim.setStartOffset(index * singleOffset);
		tailAnim.setDuration(index == 0 ? headAnimDuration : tailAnimDuration);
	}

	public Animation getAnim(){
		return tailAnim;
	}

	public int getIndex() {
		return index;
	}

	public float getX(){
		return pointX;
	}

	public float getY(){
		return pointY;
	}

	public void setStartPos(float x, float y){
		pointX = x;
		pointY = y;

		lastX = x;
		lastY = y;
	}

	/**
	 * 更新目标x，y
	 * x，y 有效返回true，无效返回false
	 */
	public boolean updateXY(float x, float y){
		// True only when the last tween reached its end (interpolated time 1 gives lastX + xDiff),
		// so a moving dot keeps its old target.
		if (pointX == lastX + xDiff && pointY == lastY + yDiff){
			float tempX = pointX;
			float tempY = pointY;

			xDiff = x - pointX;
			yDiff = y - pointY;

			lastX = tempX;
			lastY = tempY;

			return true;
		} else {
			return false;
		}
	}


	private class TailAnim extends Animation{

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);

			// Moves from the last rest position across the stored difference.
			pointX = lastX + xDiff * interpolatedTime;
			pointY = lastY + yDiff * interpolatedTime;

			if (view.getVisibility() == View.VISIBLE){
				view.postInvalidate();
			}
		}
	}

}
