/*
 * Shows the bus lines that match the "search" text from the launching intent. setData loads the
 * lines through DBUtil and groups them by the first two characters of the name. It sorts each
 * group by the digits in the name, puts the "公交" group first and the other groups after it in
 * first-seen order. It then expands each line into one row per direction that has both endpoints.
 * The expanded list feeds the adapter and the count label. Tapping a row records it in history and
 * opens PathDetailActivity with that row's bean.
 */
package com.bririvio.traffic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbelia.db.DBUtil;
import com.bririvio.traffic.BaseActivity;
import com.bririvio.traffic.R;
import com.bririvio.traffic.adapter.TabBusAdapter;
import com.bririvio.traffic.bean.BusLineBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import com.lanbelia.utils.PublicUtils;

public class SearchPathActivity extends BaseActivity implements View.OnClickListener {
    public static SearchPathActivity searchPathActivity;
    private Button back;

    private TextView textPathName;
    private TextView textPathNum;
    private ListView listView;

    /**
     * Replaced in init by the intent's "search" extra. The intent must carry extras, and setData
     * calls replace on this value, so the extra must be present.
     */
    private String searchContent = "";

    private TabBusAdapter pathAdapter;

    /**
     * Raw rows from the database, one per line. busLineBeanList just below has the same name apart
     * from case but holds the per-direction rows that are shown.
     */
    private ArrayList<BusLineBean> busLineBeanlist = null;

    private ArrayList<BusLineBean> busLineBeanList = new ArrayList<BusLineBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.searchPathActivity = this;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.search_path);
        this.init();
        this.setData();
        this.setListener();
    }

    private void init() {
        back = (Button) this.findViewById(R.id.button_back);
        textPathName = (TextView) this.findViewById(R.id.textview_search_key);
        textPathNum = (TextView) this.findViewById(R.id.textview_search_cnumber);

        listView = (ListView) this.findViewById(R.id.listview_search_result);
        pathAdapter = new TabBusAdapter(this);
        listView.setAdapter(pathAdapter);

        Intent in = getIntent();
        searchContent = in.getExtras().getString("search");
    }

    private void setData() {
        // Single quotes are removed before the query, so "K'1" searches for "K1".
        busLineBeanlist = DBUtil.getBusLine(this, searchContent.replace("'", ""));
        if (busLineBeanList.size() != 0) {
            busLineBeanList.clear();
        }

        // 按线路名前两个字分组
        HashMap<String, ArrayList<BusLineBean>> valueMap = new HashMap<String, ArrayList<BusLineBean>>();
        // 公交线路在前，其余线路在后
        ArrayList<BusLineBean> list = new ArrayList<BusLineBean>();
        // HashMap iteration order is not defined, so the group prefixes are recorded here in the
        // order they are first seen. The loop below walks this list.
        ArrayList<String> key = new ArrayList<String>();
        ArrayList<BusLineBean> linshiList = new ArrayList<BusLineBean>();

        for (int i = 0; i < busLineBeanlist.size(); i++) {
            // Every name must be at least two characters long, or substring throws
            // StringIndexOutOfBoundsException.
            if (!valueMap.containsKey(busLineBeanlist.get(i).name.substring(0, 2))) {
                valueMap.put(busLineBeanlist.get(i).name.substring(0, 2), new ArrayList<BusLineBean>());
                key.add(busLineBeanlist.get(i).name.substring(0, 2));
            }
            ArrayList<BusLineBean> value = valueMap.get(busLineBeanlist.get(i).name.substring(0, 2));
            value.add(busLineBeanlist.get(i));
        }

        linshiList.clear();
        for (int i = 0; i < key.size(); i++) {
            // Each group is sorted in place before it is copied, so the order inside every group
            // follows LineNumberComparator.
            Collections.sort(valueMap.get(key.get(i)), new LineNumberComparator());
            if (key.get(i).equals("公交")) {
                list.addAll(valueMap.get(key.get(i)));
            } else {
                linshiList.addAll(valueMap.get(key.get(i)));
            }
        }

        // For example, groups first seen as 快线, 公交, 夜班 come out as all 公交 lines, then 快线, then 夜班.
        if (linshiList.size() != 0) {
            list.addAll(linshiList);
        }

        // 上行、下行各生成一条
        for (int i = 0; i < list.size(); i++) {
            // Direction "0" takes from/to and direction "1" takes down_from/down_to. A line with
            // both pairs gives two rows, and a line with neither gives none. The count label can
            // therefore differ from the number of lines found.
            if (!TextUtils.isEmpty(list.get(i).from) && !TextUtils.isEmpty(list.get(i).to)) {
                // Only these fields are copied into the new bean, and the row's direction is fixed
                // by the branch.
                BusLineBean bean = new BusLineBean();
                bean.lineid = list.get(i).lineid;
                bean.name = list.get(i).name;
                bean.from = list.get(i).from;
                bean.to = list.get(i).to;
                bean.opentime = list.get(i).opentime;
                bean.endtime = list.get(i).endtime;
                bean.price = list.get(i).price;
                bean.direction = "0";
                busLineBeanList.add(bean);
            }
            if (!TextUtils.isEmpty(list.get(i).down_from) && !TextUtils.isEmpty(list.get(i).down_to)) {
                BusLineBean bean = new BusLineBean();
                bean.lineid = list.get(i).lineid;
                bean.name = list.get(i).name;
                bean.from = list.get(i).down_from;
                bean.to = list.get(i).down_to;
                bean.opentime = list.get(i).opentime;
                bean.endtime = list.get(i).endtime;
                bean.price = list.get(i).price;
                bean.direction = "1";
                busLineBeanList.add(bean);
            }
        }
        // The adapter gets this same list instance, so an onItemClick position indexes straight
        // into busLineBeanList.
        pathAdapter.setData(busLineBeanList);

        textPathName.setText(searchContent);
        textPathNum.setText(busLineBeanList.size() + "");

    }

    // 按线路名中的数字排序
    class LineNumberComparator implements Comparator<BusLineBean> {
        /**
         * The regex swaps each digit, together with the non-digits around it, for the digit alone,
         * which joins all the digits. "K12路" gives "12", and "1路2" also gives "12". A name with no
         * digits stays as it is, so parseInt throws and falls through.
         */
        public int compare(BusLineBean lhs, BusLineBean rhs) {
            if (!TextUtils.isEmpty(lhs.name) && !TextUtils.isEmpty(rhs.name)) {
                try {
                    String name1 = lhs.name.replaceAll("[^\\d]*(\\d)[^\\d]*", "$1");
                    String name2 = rhs.name.replaceAll("[^\\d]*(\\d)[^\\d]*", "$1");
                    int number1 = Integer.parseInt(name1);
                    int number2 = Integer.parseInt(name2);
                    return (number1 - number2);
                } catch (NumberFormatException e) {
                }
            }
            // Reached when either name is empty or gives no number: such names go after the
            // numbered ones and equal to each other.
            return Boolean.compare(PublicUtils.noNumber(lhs.name), PublicUtils.noNumber(rhs.name));
        }
    }

    private void setListener() {
        back.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The history row is written before the detail screen starts, so a tap is recorded
                // even if the detail screen is left at once.
                DBUtil.addBusLineHistory(SearchPathActivity.this, busLineBeanList.get(position));
                Intent intent = new Intent(SearchPathActivity.this, PathDetailActivity.class);
                // The cast needs BusLineBean to implement Serializable; otherwise it throws
                // ClassCastException.
                intent.putExtra("BusLineBean", (Serializable) busLineBeanList.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            default:
                break;
        }
    }
}
