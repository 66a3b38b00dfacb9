package com.lanbelia.utils;

import android.view.View;
import android.widget.ImageView;

/**
 * 两个界面之间的3D翻转切换：当前界面绕Y轴转出，另一个界面接着转入。
 */
public class Transition3d {
	/** 每一半翻转的时间（毫秒） */
	private static final long HALF_DURATION = 250;

	/**
	 * @param hideView
	 *            转出并隐藏的界面
	 * @param showView
	 *            转入并显示的界面
	 * @param reverse
	 *            true 时反方向翻转（返回）
	 * @param button
	 *            触发切换的按钮，翻转期间不可点击；可为 null
	 */
	public static void executeRotation(final View hideView, final View showView, boolean reverse,
			final ImageView button) {
		final float angle = reverse ? -90f : 90f;
		float cameraDistance = 8000 * hideView.getResources().getDisplayMetrics().density;
		hideView.setCameraDistance(cameraDistance);
		showView.setCameraDistance(cameraDistance);
		if (button != null) {
			button.setEnabled(false);
		}
		hideView.animate().rotationY(angle).setDuration(HALF_DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				// Halfway: the views are edge-on, so they swap here.
				hideView.setVisibility(View.GONE);
				hideView.setRotationY(0f);
				showView.setRotationY(-angle);
				showView.setVisibility(View.VISIBLE);
				showView.animate().rotationY(0f).setDuration(HALF_DURATION).withEndAction(new Runnable() {
					@Override
					public void run() {
						if (button != null) {
							button.setEnabled(true);
						}
					}
				});
			}
		});
	}
}
