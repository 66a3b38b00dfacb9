/*
 * Builds a bottom tab bar from an inflated layout: six tab icons in a horizontal scroll view, a
 * "more" icon, and left and right arrows. A tab click first repaints the selection through
 * resetFocus, then passes the tab index to the hosting context, which must implement
 * OnTabClickListener. Arrow clicks, the gas and park tabs, and finger lifts on the scroll view
 * move or read the scroll offset and swap the arrow drawables to mark which end is reached. Every
 * click is ignored while AppContext.isCanTurnPage is false.
 */
package com.bririvio.traffic.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bririvio.traffic.AppContext;
import com.bririvio.traffic.R;

/**
 * 底部ActionBar
 */
//CHECKSTYLE:OFF
public class BottomActionBar extends RelativeLayout implements View.OnClickListener {

//CHECKSTYLE:ON

    public static final int TAB_TRAFFIC = 0;
    /**
     * Tab indices run from TAB_TRAFFIC 0 to TAB_MORE 6; the same value is the argument of
     * resetFocus and the value handed to the host's onTabClick.
     */
    public static final int TAB_BUS = 1;
    public static final int TAB_BICYCLE = 2;
    public static final int TAB_TAXI = 3;
    public static final int TAB_GAS = 4;
    public static final int TAB_PARK = 5;
    public static final int TAB_MORE = 6;
    /**
     * Host callback, obtained by casting the constructor's context; every tab click ends here.
     */
    private OnTabClickListener mTabClick;
    /**
     * Scroll view holding the tab icons; its scroll offset decides which arrow images are shown.
     */
    public HorizontalScrollView hScorllView;
    /**
     * imageView1 to imageView6 are the traffic, bus, taxi, bicycle, gas and park icons in that
     * order; more is the icon for TAB_MORE.
     */
    public ImageView imageView6, imageView1, imageView2, more, leftArrow,
            rightArrow;
    public ImageView imageView3;
    public ImageView imageView4;
    public ImageView imageView5;
    public Context context;
    private Handler handler = new Handler();

    /**
     * Highlight backgrounds for the selected tab; bk_3 belongs to bicycle and bk_4 to taxi, the
     * reverse of imageView3 and imageView4.
     */
    private ImageView imageView_bk_1, imageView_bk_2, imageView_bk_3,
            imageView_bk_4, imageView_bk_5, imageView_bk_6;

    /**
     * 底部标签单击监听接口
     */
    public interface OnTabClickListener {
        /**
         * 单击事件
         *
         * @param position 位置
         */
        void onTabClick(int position);
    }

    /**
     * BottomActionBar构造函数
     *
     * @param context 上下文
     * @param set     设置
     */
    public BottomActionBar(Context context, AttributeSet set) {
        super(context, set);
        // Throws ClassCastException unless the context passed in implements OnTabClickListener.
        mTabClick = (OnTabClickListener) context;
        this.context = context;
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children to the bar, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.layout_bottom_action_bar, this);

        more = (ImageView) findViewById(R.id.imageView_more);
        more.setOnClickListener(this);

        hScorllView = (HorizontalScrollView) findViewById(R.id.hor_scrollview);

        imageView1 = (ImageView) findViewById(R.id.tab_imageView_traffic);
        imageView1.setOnClickListener(this);

        imageView2 = (ImageView) findViewById(R.id.tab_imageView_bus);
        imageView2.setOnClickListener(this);

        imageView3 = (ImageView) findViewById(R.id.tab_imageView_taxi);
        imageView3.setOnClickListener(this);

        imageView4 = (ImageView) findViewById(R.id.tab_imageView_bicycle);
        imageView4.setOnClickListener(this);

        imageView5 = (ImageView) findViewById(R.id.tab_imageView_gas);
        imageView5.setOnClickListener(this);

        imageView6 = (ImageView) findViewById(R.id.tab_imageView_park);
        imageView6.setOnClickListener(this);

        imageView_bk_1 = (ImageView) findViewById(R.id.tab_imageView_bk_1);
        imageView_bk_2 = (ImageView) findViewById(R.id.tab_imageView_bk_2);
        imageView_bk_3 = (ImageView) findViewById(R.id.tab_imageView_bk_3);
        imageView_bk_4 = (ImageView) findViewById(R.id.tab_imageView_bk_4);
        imageView_bk_5 = (ImageView) findViewById(R.id.tab_imageView_bk_5);
        imageView_bk_6 = (ImageView) findViewById(R.id.tab_imageView_bk_6);

        // Its width minus the scroll view's width is taken as the largest scroll offset when
        // checking for the right end.
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        leftArrow = (ImageView) findViewById(R.id.left_arrow);
        leftArrow.setOnClickListener(this);

        rightArrow = (ImageView) findViewById(R.id.right_arrow);
        rightArrow.setOnClickListener(this);

        // 底部滑动bar滑动事件监听
        hScorllView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift is checked, and only the two exact ends change the arrows:
                // content 900 px wide in a 600 px view gives ends at 300 and 0, while an offset of
                // 150 leaves the arrows as they were.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mLastX = hScorllView.getScrollX();
                    // 向右滑到最后一页
                    if (mLastX == (bottomLayout.getWidth() - hScorllView
                            .getWidth())) {
                        leftArrow.setImageResource(R.drawable.left_arrow2);
                        rightArrow.setImageResource(R.drawable.right_arrow1);
                    } else if (mLastX == 0) {
                        // 向左滑到第一页
                        leftArrow.setImageResource(R.drawable.left_arrow1);
                        rightArrow.setImageResource(R.drawable.right_arrow2);
                    }
                }
                // Returning false lets the scroll view still receive the touch and scroll
                // normally.
                return false;
            }

        });
        // The bar starts with the traffic tab selected.
        resetFocus(TAB_TRAFFIC);
    }

    private RelativeLayout bottomLayout;
    /**
     * Scroll offset read at the last finger lift on the scroll view.
     */
    int mLastX = 0;

    /**
     * Scrolls to the right end and sets the same arrow images as a right-arrow click, for use from
     * outside the bar.
     */
    public void setScrollRight() {
        // 向右滑动
        hScorllView.fullScroll(View.FOCUS_RIGHT);
        leftArrow.setImageResource(R.drawable.left_arrow2);
        rightArrow.setImageResource(R.drawable.right_arrow1);
    }

    @Override
    public void onClick(View v) {
        // While this flag is false every click, arrows included, is dropped with no repaint and no
        // callback.
        if (AppContext.isCanTurnPage) {
            switch (v.getId()) {
                // 左箭头
                case R.id.left_arrow:
                    // fullScroll moves to the left end; the arrow images are set at once, without
                    // waiting for the scroll to finish.
                    hScorllView.fullScroll(View.FOCUS_LEFT);
                    leftArrow.setImageResource(R.drawable.left_arrow1);
                    rightArrow.setImageResource(R.drawable.right_arrow2);
                    break;
                // 更多
                case R.id.imageView_more:
                    // Selection is repainted before the host is told, so the bar already shows the
                    // new tab when onTabClick runs.
                    resetFocus(TAB_MORE);
                    mTabClick.onTabClick(TAB_MORE);
                    break;
                // 右箭头
                case R.id.right_arrow:
                    System.out.println("right------");
                    // 向右滑动
                    hScorllView.fullScroll(View.FOCUS_RIGHT);
                    leftArrow.setImageResource(R.drawable.left_arrow2);
                    rightArrow.setImageResource(R.drawable.right_arrow1);
                    break;
                // 公交换乘
                case R.id.tab_imageView_traffic:
                    resetFocus(TAB_TRAFFIC);
                    mTabClick.onTabClick(TAB_TRAFFIC);
                    break;
                case R.id.tab_imageView_bus:
                    resetFocus(TAB_BUS);
                    mTabClick.onTabClick(TAB_BUS);
                    break;
                case R.id.tab_imageView_bicycle:
                    resetFocus(TAB_BICYCLE);
                    mTabClick.onTabClick(TAB_BICYCLE);
                    break;
                case R.id.tab_imageView_taxi:
                    resetFocus(TAB_TAXI);
                    mTabClick.onTabClick(TAB_TAXI);
                    break;
                case R.id.tab_imageView_gas:
                    // Gas and park also scroll the bar to its right end and switch to the
                    // right-end arrow images.
                    resetFocus(TAB_GAS);
                    mTabClick.onTabClick(TAB_GAS);
                    // 向右滑动
                    hScorllView.fullScroll(View.FOCUS_RIGHT);
                    leftArrow.setImageResource(R.drawable.left_arrow2);
                    rightArrow.setImageResource(R.drawable.right_arrow1);
                    break;
                case R.id.tab_imageView_park:
                    resetFocus(TAB_PARK);
                    mTabClick.onTabClick(TAB_PARK);
                    // 向右滑动
                    hScorllView.fullScroll(View.FOCUS_RIGHT);
                    leftArrow.setImageResource(R.drawable.left_arrow2);
                    rightArrow.setImageResource(R.drawable.right_arrow1);
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * 重置焦点
     *
     * @param pos 位置
     */
    public void resetFocus(int pos) {
        // Each tab case selects exactly one of the seven icons and shows only the matching tab
        // background; an unknown pos changes nothing.
        switch (pos) {
            case TAB_TRAFFIC: // 公交换乘
                imageView1.setSelected(true);
                imageView2.setSelected(false);
                imageView3.setSelected(false);
                imageView4.setSelected(false);
                imageView5.setSelected(false);
                imageView6.setSelected(false);
                more.setSelected(false);

                imageView_bk_1.setVisibility(View.VISIBLE);
                imageView_bk_2.setVisibility(View.INVISIBLE);
                imageView_bk_3.setVisibility(View.INVISIBLE);
                imageView_bk_4.setVisibility(View.INVISIBLE);
                imageView_bk_5.setVisibility(View.INVISIBLE);
                imageView_bk_6.setVisibility(View.INVISIBLE);
                more.setBackgroundResource(R.drawable.more_bg);

                break;
            case TAB_BUS: // 公交查询
                imageView1.setSelected(false);
                imageView2.setSelected(true);
                imageView3.setSelected(false);
                imageView4.setSelected(false);
                imageView5.setSelected(false);
                imageView6.setSelected(false);
                more.setSelected(false);

                imageView_bk_1.setVisibility(View.INVISIBLE);
                imageView_bk_2.setVisibility(View.VISIBLE);
                imageView_bk_3.setVisibility(View.INVISIBLE);
                imageView_bk_4.setVisibility(View.INVISIBLE);
                imageView_bk_5.setVisibility(View.INVISIBLE);
                imageView_bk_6.setVisibility(View.INVISIBLE);
                more.setBackgroundResource(R.drawable.more_bg);

                break;
            // Bicycle selects imageView4 but shows bk_3; the taxi case below does the reverse.
            case TAB_BICYCLE: // 公共自行车
                imageView1.setSelected(false);
                imageView2.setSelected(false);
                imageView3.setSelected(false);
                imageView4.setSelected(true);
                imageView5.setSelected(false);
                imageView6.setSelected(false);
                more.setSelected(false);

                imageView_bk_1.setVisibility(View.INVISIBLE);
                imageView_bk_2.setVisibility(View.INVISIBLE);
                imageView_bk_3.setVisibility(View.VISIBLE);
                imageView_bk_4.setVisibility(View.INVISIBLE);
                imageView_bk_5.setVisibility(View.INVISIBLE);
                imageView_bk_6.setVisibility(View.INVISIBLE);
                more.setBackgroundResource(R.drawable.more_bg);

                break;
            case TAB_TAXI: // 昆山出租
                imageView1.setSelected(false);
                imageView2.setSelected(false);
                imageView3.setSelected(true);
                imageView4.setSelected(false);
                imageView5.setSelected(false);
                imageView6.setSelected(false);
                more.setSelected(false);

                imageView_bk_1.setVisibility(View.INVISIBLE);
                imageView_bk_2.setVisibility(View.INVISIBLE);
                imageView_bk_3.setVisibility(View.INVISIBLE);
                imageView_bk_4.setVisibility(View.VISIBLE);
                imageView_bk_5.setVisibility(View.INVISIBLE);
                imageView_bk_6.setVisibility(View.INVISIBLE);
                more.setBackgroundResource(R.drawable.more_bg);

                break;
            case TAB_GAS: // 加油站
                imageView1.setSelected(false);
                imageView2.setSelected(false);
                imageView3.setSelected(false);
                imageView4.setSelected(false);
                imageView5.setSelected(true);
                imageView6.setSelected(false);
                more.setSelected(false);

                imageView_bk_1.setVisibility(View.INVISIBLE);
                imageView_bk_2.setVisibility(View.INVISIBLE);
                imageView_bk_3.setVisibility(View.INVISIBLE);
                imageView_bk_4.setVisibility(View.INVISIBLE);
                imageView_bk_5.setVisibility(View.VISIBLE);
                imageView_bk_6.setVisibility(View.INVISIBLE);
                more.setBackgroundResource(R.drawable.more_bg);

                break;
            case TAB_PARK: // 停车
                imageView1.setSelected(false);
                imageView2.setSelected(false);
                imageView3.setSelected(false);
                imageView4.setSelected(false);
                imageView5.setSelected(false);
                imageView6.setSelected(true);
                more.setSelected(false);

                imageView_bk_1.setVisibility(View.INVISIBLE);
                imageView_bk_2.setVisibility(View.INVISIBLE);
                imageView_bk_3.setVisibility(View.INVISIBLE);
                imageView_bk_4.setVisibility(View.INVISIBLE);
                imageView_bk_5.setVisibility(View.INVISIBLE);
                imageView_bk_6.setVisibility(View.VISIBLE);
                more.setBackgroundResource(R.drawable.more_bg);

                break;
            // More is the only case that shows no tab background and gives the more icon
            // image_more; every other case resets it to more_bg.
            case TAB_MORE: // 更多
                imageView1.setSelected(false);
                imageView2.setSelected(false);
                imageView3.setSelected(false);
                imageView4.setSelected(false);
                imageView5.setSelected(false);
                imageView6.setSelected(false);
                more.setSelected(true);

                imageView_bk_1.setVisibility(View.INVISIBLE);
                imageView_bk_2.setVisibility(View.INVISIBLE);
                imageView_bk_3.setVisibility(View.INVISIBLE);
                imageView_bk_4.setVisibility(View.INVISIBLE);
                imageView_bk_5.setVisibility(View.INVISIBLE);
                imageView_bk_6.setVisibility(View.INVISIBLE);
                more.setBackgroundResource(R.drawable.image_more);

                break;
            default:
                break;
        }
    }
}
