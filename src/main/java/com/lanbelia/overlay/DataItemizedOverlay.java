/*
 * Keeps a list of map items and feeds it to the library's itemized-overlay base through size and
 * createItem, calling populate after each add so the base reads the list again. Items added
 * through addOverlayItem or addOverlayItemAndInfos have their own marker re-anchored at bottom
 * centre, and the second method drops items that have no marker. The one-argument onTap toggles a
 * single shared popView and moves focus to the tapped item. The three-argument onTap instead
 * places a caller-supplied pop view on the item's point and toggles it with an appear animation.
 */
package com.lanbelia.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bririvio.traffic.R;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * 标记
 */
public class DataItemizedOverlay<V extends View> extends ItemizedOverlay<OverlayItem> {
	/**
	 * List order sets the index that createItem and both onTap methods use.
	 */
	ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

	public boolean isShowAlone = false;
	V pop;
	private Drawable defaultMarker;

	private Context context;

	public DataItemizedOverlay(Drawable marker, Context context) {
		// The base gets the marker anchored at bottom centre, and the same drawable is kept as
		// defaultMarker because its intrinsic size sets the pop offsets.
		super(boundCenterBottom(marker));
		defaultMarker = marker;
		this.context = context;
		// The base reads the list, still empty, before any item is added.
		populate();
	}

	private View popView;

	public void setPopView(View popView) {
		this.popView = popView;
	}


	private View popViewS;

	public void setPopViewS(View popViewS) {
		this.popViewS = popViewS;
	}

	/**
	 * 添加Overlay
	 * 
	 * @param overlay
	 *            覆盖物
	 */
	public void addOverlay(OverlayItem overlay) {
		items.add(overlay);
		// Without populate the base would not see the new item when it draws or hit-tests.
		populate();
	}

	public void addOverlayItem(OverlayItem item) {
		Drawable marker = item.getMarker(0);
		// Bounds start at the full intrinsic size so boundCenterBottom can anchor the bottom
		// centre of that box on the item's point. An item without its own marker is drawn with
		// the overlay's default one.
		if (marker != null) {
			marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
			item.setMarker(boundCenterBottom(marker));
		}
		items.add(item);
		populate();
	}

	public void addOverlayItemAndInfos(OverlayItem item) {
		Drawable marker = item.getMarker(0);
		// Unlike addOverlayItem, an item with no marker of its own is not added at all.
		if (marker != null) {
			marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
			item.setMarker(boundCenterBottom(marker));
			items.add(item);
			populate();
		}
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public boolean onTap(int index) {
		// setPopView must have been called before any tap reaches here.
		if (popView.getVisibility() == View.GONE) {
			popView.setVisibility(View.VISIBLE);
		} else {
			popView.setVisibility(View.GONE);
		}
		setFocus(null);
		setFocus(items.get(index));
		return true;
	}

	public boolean onTap(int index, OverlayItem oitem, V pop) {
		GeoPoint point = oitem.getPoint();// 取得item的地理坐标

		MapView.LayoutParams layoutParam = (MapView.LayoutParams) pop.getLayoutParams();
		// The offset is worked out only when the pop has no params yet, and later taps reuse those
		// params and just move the point. For example, a 40×60 px default marker moves x left by
		// (int)(40*1.1)=44 and lowers y by 60-10=50.
		if (layoutParam == null) {
			// 默认底部居中(81)
			layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER);

			// 向左偏移
			layoutParam.x = (int) (layoutParam.x - defaultMarker.getIntrinsicWidth() * 1.1);

			//标记对齐底部
			layoutParam.y -= defaultMarker.getIntrinsicHeight() - 10;
		}
		
		layoutParam.point = point;

		pop.setLayoutParams(layoutParam);

		// 若当前为隐藏，则显示气泡
		if (pop.getVisibility() == View.INVISIBLE) {
			pop.setVisibility(View.VISIBLE); //显示气泡
			// 气泡显示动画
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.mark_anima);
			pop.setAnimation(anim);
		} else if (pop.getVisibility() == View.VISIBLE) {
			pop.setVisibility(View.INVISIBLE);//隐藏气泡
		}

		return true;
	}


	@Override
	public GeoPoint getCenter() {
		return super.getCenter();
	}

	@Override
	protected boolean hitTest(OverlayItem item, Drawable marker, int hitX, int hitY) {
		return super.hitTest(item, marker, hitX, hitY);
	}

	@Override
	public void setFocus(OverlayItem item) {
		super.setFocus(item);
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		return super.onTap(p, mapView);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Shadow is forced to false, so no shadow pass is drawn.
		super.draw(canvas, mapView, false);
	}
}
