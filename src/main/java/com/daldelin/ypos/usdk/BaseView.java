/*
 * Builds a titled grid menu. The five-argument constructor stores the title, captions, icon ids
 * and column count, then initViews inflates the layout, fills data_list from getData and binds it
 * to the GridView through a SimpleAdapter. Each cell shows one icon with its caption, and item
 * clicks are routed to onItemClick on this view.
 */
package com.daldelin.ypos.usdk;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseView extends RelativeLayout implements AdapterView.OnItemClickListener {
    public Context mContext;//activity
    private List<Map<String, Object>> data_list;
    private int[] icons;
    private String[] iconName;
    public GridView gView;
    private SimpleAdapter sim_adapter;
    private TextView textview;//menu title
    private String actionbarTitle;//customise actionbar
    public int nums;//number of columns

    /**
     * Leaves every field unset and inflates nothing; only the longer constructor builds the menu.
     */
    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, String actionbartitle,
                    String caption[], int icons_images[], int num) {
        this(context);
        mContext = context;
        icons = icons_images;
        iconName = caption;
        actionbarTitle = actionbartitle;
        nums = num;
        initViews();
    }

    /**
     * Adds an entry with icon and text label for each grid item
     * @return the grid data
     */
    public List<Map<String, Object>> getData() {
        // Icons and captions are paired by index, so caption needs at least as many entries as
        // icons_images. Appends to data_list, which initViews creates just before this call.
        Map<String, Object> map;
        for (int i = 0; i < icons.length; i++) {
            map = new HashMap<String, Object>();
            map.put("image", icons[i]);
            map.put("text", iconName[i]);
            data_list.add(map);
        }
        return data_list;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

    }

    public void initViews() {
        inflate(mContext, R.layout.base_menu_grid, this);
        textview = (TextView) findViewById(R.id.menuactivitytitle);
        textview.setText(actionbarTitle);
        gView = (GridView) findViewById(R.id.MenuGrid);
        gView.setNumColumns(nums);
        gView.setOnItemClickListener(this);
        data_list = new ArrayList<Map<String, Object>>();
        data_list = getData();
        String[] info = new String[]{"image", "text"};

        // Maps the image key to R.id.image and the text key to R.id.title inside each grid_item
        // cell.
        int[] ids = new int[]{R.id.image, R.id.title};
        sim_adapter = new SimpleAdapter(mContext, data_list,
                R.layout.grid_item, info, ids);
        gView.setAdapter(sim_adapter);
        gView.setOnItemClickListener(this);
    }

    /**
     * Does nothing here; as a public method, subclasses can override it to react to a cell by its
     * position.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

}
