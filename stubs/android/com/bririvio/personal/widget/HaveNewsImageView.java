// Stand-in for the member-centre library: the person icon's news badge, a red dot shown while there is news.
package com.bririvio.personal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bririvio.personal.db.UserInfoSharedPreferences;

public class HaveNewsImageView extends ImageView {

	private boolean hasNews;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HaveNewsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
	}

	/** Reads the stored news flag; the badge is shown only when there is news. */
	public void setIsVisible() {
		hasNews = UserInfoSharedPreferences.getInstance(getContext()).getHasNews();
		setVisibility(hasNews ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (hasNews) {
			float r = Math.min(getWidth(), getHeight()) / 4f;
			canvas.drawCircle(getWidth() - r, r, r, paint);
		}
	}
}
