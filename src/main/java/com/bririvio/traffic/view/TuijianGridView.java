package com.bririvio.traffic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 推荐应用的GridView：放在ScrollView中时展开显示全部内容
 */
public class TuijianGridView extends GridView {

	public TuijianGridView(Context context) {
		super(context);
	}

	public TuijianGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TuijianGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
