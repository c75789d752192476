/*
 * Builds the service-area grid from two parallel resource arrays, one of names and one of icons.
 * The constructor resolves the icon resource ids once. getView then pairs icons[position] with
 * names[position] for each cell.
 */
package com.sydelix.yilai.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelix.yilai.R;

/**
 * 服务范围宫格，顺序与 R.array.service_area_icons / service_area_items 相同。
 */
public class ServiceAreaAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private int[] icons;
    private String[] names;

    public ServiceAreaAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        // names decides the row count, so the icon array must hold at least as many entries, or
        // getView throws ArrayIndexOutOfBoundsException.
        names = context.getResources().getStringArray(R.array.service_area_items);
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.service_area_icons);
        icons = new int[typedArray.length()];
        for (int i = 0; i < icons.length; i++) {
            // An entry that is not a resource reference yields 0, the default passed here.
            icons[i] = typedArray.getResourceId(i, 0);
        }
        // The TypedArray is only needed to read the ids, so it is released at once.
        typedArray.recycle();
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused when possible. Icon and name are set on every call so a recycled cell
        // never keeps another position's content.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_service_area, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.area_icon);
        TextView name = (TextView) convertView.findViewById(R.id.area_name);
        icon.setImageResource(icons[position]);
        name.setText(names[position]);
        return convertView;
    }
}
