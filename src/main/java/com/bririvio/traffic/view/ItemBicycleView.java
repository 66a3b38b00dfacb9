/*
 * Shows one public-bicycle station as a list item: setData fills name and address, a formatted
 * distance, the free count, total minus free, and a progress bar with the free share. Each numeric
 * part is parsed in its own try block, so a bad value leaves only that part unchanged.
 */
package com.bririvio.traffic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.BicycleBean;

/**
 * 自定义View，显示公共自行车信息
 */
//CHECKSTYLE:OFF
public class ItemBicycleView extends LinearLayout {
//CHECKSTYLE:ON

    private Context mContext;
    private View view;
    private TextView name;
    private TextView total;
    private TextView empty;
    private TextView address;
    private TextView distance;
    private ProgressBar progressBar;

    /**
     * ItemBicycleView构造函数，完成成员变量初始化
     *
     * @param context 上下文对象
     */
    public ItemBicycleView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * 完成成员变量初始化
     */
    private void init() {
        view = LayoutInflater.from(mContext).inflate(
                R.layout.item_bicycle_view, this);
        distance = (TextView) view.findViewById(R.id.bicycle_distance);
        name = (TextView) view.findViewById(R.id.bicycle_name);
        address = (TextView) view.findViewById(R.id.bicycle_address);
        empty = (TextView) view.findViewById(R.id.bicycle_empty);
        total = (TextView) view.findViewById(R.id.bicycle_total);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }

    /**
     * 填充控件
     *
     * @param bean 公共自行车数据实体
     */
    public void setData(BicycleBean bean) {
        try {
            double distanceValue = Double.parseDouble(bean.distance);
            // Above 10000 the value is shown in km cut to six characters: 12345.678 gives
            // "12.345678", cut to "12.345km"; 500 prints as "500.0m" because a double is
            // concatenated.
            if (distanceValue > 10000) {
                String keepNum = (distanceValue / 1000) + "";
                keepNum = keepNum.substring(0, Math.min(6, keepNum.length()));
                distance.setText(keepNum + "km");
            } else {
                distance.setText(distanceValue + "m");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // A distance that cannot be parsed is shown as received.
            distance.setText(bean.distance);
        } catch (NullPointerException e) {
            // A null distance makes parseDouble throw NullPointerException and leaves the previous
            // text.
            e.printStackTrace();
        }
        name.setText(bean.name);
        address.setText(bean.address);
        try {
            int mTotal = Integer.parseInt(bean.totalnum);
            int mEmpty = Integer.parseInt(bean.freenum);
            // The total view shows total minus free: totalnum 20 and freenum 8 display 8 and 12.
            int mTotalNum = mTotal - mEmpty;
            empty.setText(bean.freenum);
            total.setText(mTotalNum + "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            // Progress is the free percentage: (1 - (20 - 8) / 20) * 100 = 40; a total of 0 with 0
            // free gives NaN, which casts to 0.
            int progress = (int) ((1 - (Double.parseDouble(bean.totalnum) -
                    Double.parseDouble(bean.freenum)) /
                    Double.parseDouble(bean.totalnum)) * 100);
            progressBar.setProgress(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
