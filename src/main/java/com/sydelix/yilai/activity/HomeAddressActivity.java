/*
 * Lists the user's saved addresses, fetched from YiLaiService for the accountId kept in the
 * default SharedPreferences. Swiping a row offers a delete action that removes the address on the
 * server and then from the adapter's list. Tapping a row opens AddUseAdressActivity with that
 * address's fields for editing. The footer opens the same screen empty for adding. Both launches
 * use GET_ADRESS, and an OK result triggers a fresh fetch. After a network failure tv_toast
 * becomes visible, and tapping it retries the fetch.
 */
package com.sydelix.yilai.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.applib.model.AdressEntity;
import com.easemob.chatuidemo.adapter.AddAdressAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydelix.yilai.R;
import com.sydelix.yilai.service.YiLaiService;
import com.zenbevio.pay.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import main.java.com.baoyz.swipemenulistview.SwipeMenu;
import main.java.com.baoyz.swipemenulistview.SwipeMenuCreator;
import main.java.com.baoyz.swipemenulistview.SwipeMenuItem;
import main.java.com.baoyz.swipemenulistview.SwipeMenuListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAddressActivity extends BaseActivity {
	private Context context;

	/**
	 * Assigned in initData before the first fetch, because getHttpAdressData reads accountId from
	 * it.
	 */
	private SharedPreferences sp;
	private TextView action_bar_title;
	private ImageView action_bar_back;
	/**
	 * Hidden after any successful response and shown after a network failure. Because it has a
	 * click listener, it works as a retry button.
	 */
	private TextView tv_toast;
	private SwipeMenuListView listview_adress;
	private List<AdressEntity> data;
	private AddAdressAdapter adressAdapter;

	/**
	 * Request code shared by the add and edit launches so onActivityResult can tell their results
	 * apart.
	 */
	private final int GET_ADRESS = 29;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_address);
		context = this;
		initView();
		initData();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that is not RESULT_OK, such as backing out of the editor, leaves the list as it
		// is.
		if (requestCode == GET_ADRESS && resultCode == RESULT_OK) {
			getAdressData();
		}
	}
	private void initView() {
		action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
		action_bar_back.setImageResource(R.drawable.back_btn);
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText("常用地址");
		tv_toast = (TextView) findViewById(R.id.tv_toast);
		tv_toast.setOnClickListener(onClickListener);
		listview_adress = (SwipeMenuListView) findViewById(R.id.listview_adress);
		adressAdapter = new AddAdressAdapter(this.context);
		View footerView = LayoutInflater.from(this.context).inflate(R.layout.item_add_adress, null, true);
		// The footer sits after the last address, so its list position equals the data size.
		// sendAdressData relies on this.
		listview_adress.addFooterView(footerView);
		footerView.findViewById(R.id.tv_add_adress).setOnClickListener(
				onClickListener);
		listview_adress.setAdapter(adressAdapter);
		listview_adress.setOnItemClickListener(onItemClickListener);
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				ListViewMenuCreate(menu);
			}
		};
		listview_adress.setMenuCreator(creator);
		listview_adress
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final int position,
							final SwipeMenu menu, int index) {
						// Deletion uses only the row position, because ListViewMenuCreate adds a
						// single menu item and the item index is therefore always 0.
						DelectAdress(position);
						return false;
					}
				});
		listview_adress.setSelector(R.drawable.menu_item_selector);
	}

	
	private void initData() {
		data = new ArrayList<AdressEntity>();
		// The adapter starts with an empty list so the ListView has something to draw before the
		// first response arrives.
		adressAdapter.setData(data);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		getHttpAdressData();
	}
	/**
	 * 创建menu内容
	 * 
	 * @param menu
	 */
	private void ListViewMenuCreate(SwipeMenu menu) {
		// create "delete" item
		SwipeMenuItem deleteItem = new SwipeMenuItem(context);
		// set item background
		deleteItem.setBackground(new ColorDrawable(Color.rgb(0xff, 0x00, 0x00)));
		// set item width
		deleteItem.setWidth(DensityUtil.dip2px(context, 70));
		deleteItem.setTitle("删除");
		deleteItem.setTitleSize(18);
		deleteItem.setTitleColor(Color.WHITE);
		// This is the only item in the menu, so every menu click means delete.
		menu.addMenuItem(deleteItem);
	}
	private void getAdressData() {
		// Replaces the field with a new empty list before refetching. The adapter is updated only
		// once the response has been parsed.
		data = new ArrayList<AdressEntity>();
		getHttpAdressData();
	}
	/**
	 * 获取常用地址列表
	 */
	private void getHttpAdressData() {
		ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage( getResources().getString(R.string.data_loading));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// Passes accountId from preferences, falling back to an empty string when the key is
		// absent.
		YiLaiService.getUseAdress(sp.getString("accountId", ""), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				ShowTost(getResources().getString(R.string.network_anomalies));
				tv_toast.setVisibility(View.VISIBLE);
				pd.dismiss();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				pd.dismiss();
				tv_toast.setVisibility(View.GONE);
				// This local shadows the field. It stays null when parsing throws, and the null
				// leads to the error toast below.
				List<AdressEntity> data = null;
				try {
					JSONObject msg = new JSONObject(content);
					data = ParseJsonData(msg);
				} catch (JSONException e) {

				}
				if (data == null) {
					ShowTost(getResources().getString(R.string.network_anomalies));
				} else {
					// An empty "data" array yields an empty list, which clears the list without an
					// error.
					adressAdapter.setData(data);
				}
			}
		});
	}

	/**
	 * 解析返回的地址数据
	 * @param msg
	 * @throws JSONException
	 */
	private List<AdressEntity> ParseJsonData(JSONObject msg) throws JSONException {
		// Each getString or getInt throws if its key is missing, so one bad item abandons the
		// whole list.
		JSONArray jsonArray = msg.getJSONArray("data");
		List<AdressEntity> data = new ArrayList<AdressEntity>();
		for (int i = 0; i < jsonArray.length(); i++) {
			AdressEntity adressEntity = new AdressEntity();
			JSONObject item = jsonArray.getJSONObject(i);
			adressEntity.setAddressid(item.getString("addressid"));
			adressEntity.setNumber(item.getString("phone"));
			// The numeric flag and sex values are stored as strings, for example 1 becomes "1".
			adressEntity.setFlag("" + item.getInt("flag"));
			adressEntity.setName(item.getString("user_name"));
			adressEntity.setSex("" + item.getInt("sex"));
			adressEntity.setDeAdress(item.getString("specific_address"));
			adressEntity.setLocAdress(item.getString("abstract_address"));
			data.add(adressEntity);
		}
		return data;
	}
	/**
	 * 删除地址
	 * 
	 * @param position
	 */
	private void DelectAdress(final int position) {
		ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage(getResources().getString(R.string.data_loading));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The position indexes the adapter's current list, so it must be read before that list is
		// changed.
		YiLaiService.delectUseAdress(adressAdapter.getData().get(position).getAddressid(),new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				pd.dismiss();
				try {
					JSONObject msg = new JSONObject(content);
					String code = msg.getString("code");
					// On "200" the row is removed locally instead of refetched. The data field
					// then points at the adapter's own list.
					if (code.equals("200")) {			// 删除成功
						List<AdressEntity> mdata = adressAdapter.getData();
						mdata.remove(position);
						data = mdata;
						adressAdapter.setData(data);
						return;
					}
				} catch (JSONException e) {
				}
				// Reached for a non-200 code and for a body that cannot be parsed.
				ShowTost(getResources().getString(R.string.network_anomalies));
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				pd.dismiss();
				ShowTost(getResources().getString(R.string.network_anomalies));
			}
		});
	}
	/**
	 * 打开所选地址的编辑页面
	 * @param position
	 */
	private void sendAdressData(int position) {
		// A click on the footer gives position equal to the size and is ignored here, because the
		// footer has its own listener for adding.
		if (position < adressAdapter.getData().size()) {
			Intent intent = new Intent(context, AddUseAdressActivity.class);
			// type 1 marks this launch as an edit of an existing address, and the extras carry its
			// fields to prefill.
			intent.putExtra("type", 1);
			intent.putExtra("addressId",
					adressAdapter.getData().get(position).getAddressid());
			intent.putExtra("abstract_address",
					adressAdapter.getData().get(position).getLocAdress());
			intent.putExtra("specific_address",
					adressAdapter.getData().get(position).getDeAdress());
			intent.putExtra("phone", adressAdapter.getData().get(position)
					.getNumber());
			intent.putExtra("user_name",
					adressAdapter.getData().get(position).getName());
			intent.putExtra("sex",
					adressAdapter.getData().get(position).getSex());
			startActivityForResult(intent, GET_ADRESS);
		}
	}
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_toast:
				getHttpAdressData();
				break;
			case R.id.tv_add_adress:
				startActivityForResult(new Intent(context,AddUseAdressActivity.class), GET_ADRESS);
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			sendAdressData(position);
		}
	};
}
