/*
 * Feeds a list view from a list of address entries, showing each entry's name, number and location
 * address in one row inflated from item_adress_list.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.applib.model.AdressEntity;
import com.sydelix.yilai.R;

import java.util.ArrayList;
import java.util.List;

public class AddAdressAdapter extends BaseAdapter {
	private Context context;
	private List<AdressEntity> data;

	public AddAdressAdapter(Context context) {
		this.context = context;
		data = new ArrayList<AdressEntity>();
	}

	public List<AdressEntity> getData() {
		return data;
	}

	/**
	 * Keeps the given list by reference and redraws at once; later edits made straight to that
	 * list appear only after another notifyDataSetChanged call.
	 */
	public void setData(List<AdressEntity> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id names a different entry once the list
		// changes.
		return position;
	}

	private class ViewTag {
		TextView tv_adress_name;
		TextView tv_adress_info;
		TextView tv_adress_number;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewTag viewTag;

		// A null convertView means no row to recycle, so one is inflated and its three text views
		// are cached in a ViewTag stored as its tag; a recycled row returns that tag and skips the
		// findViewById lookups.
		if (convertView == null) {
			viewTag = new ViewTag();

			convertView = LayoutInflater.from(context).inflate(R.layout.item_adress_list, null);

			viewTag.tv_adress_number = (TextView) convertView.findViewById(R.id.tv_adress_number);
			viewTag.tv_adress_info = (TextView) convertView.findViewById(R.id.tv_adress_info);
			viewTag.tv_adress_name = (TextView) convertView.findViewById(R.id.tv_adress_name);

			convertView.setTag(viewTag);
		} else {
			viewTag = (ViewTag) convertView.getTag();
		}

		// Every field is set on each call because a recycled row still holds the text of the entry
		// it showed last.
		viewTag.tv_adress_name.setText(data.get(position).getName());
		viewTag.tv_adress_number.setText(data.get(position).getNumber());
		viewTag.tv_adress_info.setText(data.get(position).getLocAdress());

		return convertView;
	}

}
