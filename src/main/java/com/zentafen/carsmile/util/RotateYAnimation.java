/*
 * Spins a view once, through 360 degrees, around its vertical centre line at constant speed, using
 * a Camera for the 3D rotation.
 */
package com.zentafen.carsmile.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * 绕Y轴(视图竖直中线)旋转一周的动画
 */
public class RotateYAnimation extends Animation {

	private int centerX;
	private int centerY;
	private Camera camera = new Camera();

	public RotateYAnimation() {
		setInterpolator(new LinearInterpolator());
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The view size is only known when the animation is initialised, so the pivot is recorded
		// here.
		centerX = width / 2;
		centerY = height / 2;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix matrix = t.getMatrix();
		camera.save();
		// With linear interpolation the angle grows evenly; for example, 0.25 gives 90 degrees.
		camera.rotateY(360 * interpolatedTime);
		camera.getMatrix(matrix);
		camera.restore();
		// 以视图中心为旋转点
		matrix.preTranslate(-centerX, -centerY);
		// preTranslate acts before the rotation and postTranslate after it, so points are shifted
		// to the origin, rotated, then shifted back.
		matrix.postTranslate(centerX, centerY);
	}
}
