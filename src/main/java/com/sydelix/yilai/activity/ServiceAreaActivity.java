/*
 * Shows the service areas in a grid and opens a detail page for the tapped one. A tap records an
 * analytics event, then passes the icon resource id, index and name taken at the same position
 * from the resource arrays. When the detail page returns result code 1, its data is passed back
 * with code 10 and this page closes.
 */
package com.sydelix.yilai.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelix.yilai.R;
import com.sydelix.yilai.adapter.ServiceAreaAdapter;
import com.umeng.analytics.MobclickAgent;

/**
 * 服务范围列表页面
 */
public class ServiceAreaActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ImageView action_bar_back;
	private TextView action_bar_title;
	private GridView mGridView;

	private ServiceAreaAdapter mAdapter;

	/**
	 * Analytics event ids indexed by grid position, so the adapter items and both resource arrays
	 * must line up with these nine entries.
	 */
	private String[] UmID = {"yilai_1", "yilai_2", "yilai_3", "yilai_4", "yilai_5",
			"yilai_6", "yilai_7", "yilai_8", "yilai_9"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_area);

		action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
		action_bar_back.setImageResource(R.drawable.back_btn);

		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText(R.string.service_scope);

		mGridView = (GridView) findViewById(R.id.gridview);
		mAdapter = new ServiceAreaAdapter(this);
		mGridView.setAdapter(mAdapter);

		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ServiceDetailActivity.class);

		//友盟统计
		MobclickAgent.onEvent(this, UmID[position]);

		// The TypedArray is recycled once the id is read; 0 is sent when the entry has no
		// resource.
		TypedArray typeArray = getResources().obtainTypedArray(R.array.service_area_icons);
		intent.putExtra("imageResId", typeArray.getResourceId(position, 0));
		typeArray.recycle();
		intent.putExtra("imageResIndex", position);
		intent.putExtra("serviceName", getResources().getStringArray(R.array.service_area_items)[position]);
		// Opened for a result; onActivityResult looks at the result code only, not this request
		// code.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result code, including a back press, leaves this page open.
		if (resultCode == 1) {
			String message = data.getExtras().getString("data");
			// Forwards the detail page's Intent unchanged under result code 10.
			setResult(10, data);
			finish();
		}
	}
}
