/*
 * Runs the home chat between the user and a waiter in one group conversation. After onAttach sets
 * app, onActivityCreated reads the group id, registers for incoming messages, loads the stored
 * history and asks the server to assign a waiter. A successful assignment may send the demand
 * saved earlier. Sent and incoming messages both post refresh, which reloads the whole
 * conversation into ChatAdapter and scrolls to the end. Tapping a row opens a file viewer for file
 * messages, or an order screen for messages that carry an Order_Id attribute.
 */
package com.sydelix.yilai.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydelix.yilai.R;
import com.sydelix.yilai.activity.PayOrderActivity;
import com.sydelix.yilai.activity.ProductDetailActivity;
import com.sydelix.yilai.activity.ServiceAreaActivity;
import com.sydelix.yilai.activity.ShowNormalFileActivity;
import com.sydelix.yilai.service.YiLaiService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：与管家聊天
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, EMMessageListener {

	// 当前为用户服务的管家的环信用户名
	public static String userName = "";

	private ListView listView;
	private EditText etInput;
	private ChatAdapter adapter;
	private String groupId;
	private Handler handler = new Handler();
	// android-async-http 只弱引用回调，存在字段里，免得应答到达前被回收
	private AsyncHttpResponseHandler waiterHandler;

	/**
	 * Replaces the adapter data with every message of the group conversation rather than
	 * appending, so running it twice does no harm. groupId must already be set.
	 */
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			adapter.setData(EMChatManager.getInstance().getConversation(groupId).getAllMessages());
			listView.setSelection(adapter.getCount() - 1);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		listView = (ListView) rootView.findViewById(R.id.home_list);
		etInput = (EditText) rootView.findViewById(R.id.home_input);
		rootView.findViewById(R.id.home_menu).setOnClickListener(this);
		rootView.findViewById(R.id.home_send).setOnClickListener(this);
		rootView.findViewById(R.id.home_service).setOnClickListener(this);
		adapter = new ChatAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// groupId must be read before refresh.run below, because refresh looks up the conversation
		// by it. app itself was set in onAttach.
		groupId = app.getGroupId();
		EMChatManager.getInstance().addMessageListener(this);
		refresh.run();
		connectWaiter();
	}

	@Override
	public void onDestroyView() {
		// Unregistering and removing queued refresh runs keeps later callbacks from touching
		// listView after the view is gone.
		EMChatManager.getInstance().removeMessageListener(this);
		handler.removeCallbacks(refresh);
		super.onDestroyView();
	}

	/**
	 * 为用户的群分配管家，成功后发送用户在欢迎页填写的需求
	 */
	private void connectWaiter() {
		// The reply is parsed as JSON. Only a code equal to the string "200" counts as success.
		waiterHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					if (json.getString("code").equals("200")) {
						// userName is public and static, so the waiter name from data.waiter
						// outlives this fragment.
						userName = json.getJSONObject("data").getString("waiter");
						String demand = app.getUserDemand();
						if (!TextUtils.isEmpty(demand)) {
							// The demand is cleared before sending so a later reconnect does not
							// send it again. An empty demand sends nothing.
							app.setUserDemand(null);
							sendText(demand);
						}
					} else {
						ShowTost(json.optString("message"));
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged, and the user sees no toast.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				ShowTost("连接服务器失败");
			}
		};
		YiLaiService.connectToHuanXin(app.getUserName(), waiterHandler);
	}

	private void sendText(String text) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(groupId);
		// SDK callbacks post to handler, so the list refresh and the toast run on the handler's
		// looper thread rather than the callback's thread.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				handler.post(refresh);
			}

			@Override
			public void onError(int code, String msg) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						ShowTost("发送失败");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The same text is also reported to the server through YiLaiService, whether or not the
		// chat send succeeds.
		YiLaiService.sendMessage(groupId, message, text, new AsyncHttpResponseHandler());
	}

	@Override
	public void onMessage(EMMessage message) {
		handler.post(refresh);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.home_menu:
				app.getSlidingMenu().toggle();
				break;
			case R.id.home_send:
				// Input is trimmed. Blank input is ignored and leaves the box as it is; otherwise
				// the box is cleared before sending.
				String text = etInput.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					return;
				}
				etInput.setText("");
				sendText(text);
				break;
			case R.id.home_service:
				startActivityForResult(new Intent(getActivity(), ServiceAreaActivity.class), 1);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 10 with a non-null intent is used, and requestCode is not checked. The
		// "data" extra replaces the input text.
		if (resultCode == 10 && data != null) {
			etInput.setText(data.getStringExtra("data"));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EMMessage message = adapter.getItem(position);
		// File messages go to the viewer. If the body has no local path yet, it is pointed at the
		// file's name inside the app's files directory before being passed as the msgbody extra.
		if (message.getBody() instanceof FileMessageBody) {
			FileMessageBody body = (FileMessageBody) message.getBody();
			if (TextUtils.isEmpty(body.getLocalUrl())) {
				body.setLocalUrl(new File(getActivity().getFilesDir(), body.getFileName()).getAbsolutePath());
			}
			Intent intent = new Intent(getActivity(), ShowNormalFileActivity.class);
			intent.putExtra("msgbody", body);
			startActivity(intent);
			return;
		}
		// Non-file messages without an Order_Id attribute do nothing when tapped.
		String orderId = message.getStringAttribute("Order_Id", "");
		if (TextUtils.isEmpty(orderId)) {
			return;
		}
		String orderType = message.getStringAttribute("Order_Type", "");
		Intent intent;
		// A saved order id opens details with isBook true. Otherwise type "3" or "4" opens details
		// with isBook false, and any other type opens payment. For example, an unsaved id with
		// type "5" opens PayOrderActivity.
		if (loadOrderArray().contains(orderId)) {
			// 已预约或已支付的订单
			intent = new Intent(getActivity(), ProductDetailActivity.class);
			intent.putExtra("isBook", true);
		} else if (orderType.equals("3") || orderType.equals("4")) {
			intent = new Intent(getActivity(), ProductDetailActivity.class);
			intent.putExtra("isBook", false);
		} else {
			intent = new Intent(getActivity(), PayOrderActivity.class);
		}
		// Missing attributes are passed on as empty strings.
		intent.putExtra("Order_Id", orderId);
		intent.putExtra("order_total_price", message.getStringAttribute("order_total_price", ""));
		intent.putExtra("Order_Remake", message.getStringAttribute("Order_Remake", ""));
		intent.putExtra("Order_name", message.getStringAttribute("Order_name", ""));
		intent.putExtra("order_Date", message.getStringAttribute("order_Date", ""));
		intent.putExtra("Order_Type", orderType);
		startActivity(intent);
	}

	/**
	 * 读取已预约/已支付的订单号（格式同ProductDetailActivity.saveOrderArray）
	 */
	private List<String> loadOrderArray() {
		// The list is stored as a count under order_array_size plus keys order_array_0 and upward.
		// A count of 2 reads order_array_0 and order_array_1. An absent key adds null, and no
		// count gives an empty list.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		List<String> orderArray = new ArrayList<String>();
		int size = sp.getInt("order_array_size", 0);
		for (int i = 0; i < size; i++) {
			orderArray.add(sp.getString("order_array_" + i, null));
		}
		return orderArray;
	}

	/**
	 * Shows the list passed to setData by reference, one row per message.
	 */
	private class ChatAdapter extends BaseAdapter {

		private List<EMMessage> data = new ArrayList<EMMessage>();

		void setData(List<EMMessage> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_chat, parent, false);
			}
			TextView tvFrom = (TextView) convertView.findViewById(R.id.chat_from);
			TextView tvContent = (TextView) convertView.findViewById(R.id.chat_content);
			EMMessage message = data.get(position);
			// A row is the user's own when its sender equals the chat manager's current user. Own
			// rows are right-aligned and labelled 我; other rows are left-aligned with the sender's
			// name.
			boolean isMine = TextUtils.equals(message.getFrom(), EMChatManager.getInstance().getCurrentUser());
			((LinearLayout) convertView).setGravity(isMine ? Gravity.RIGHT : Gravity.LEFT);
			tvFrom.setText(isMine ? "我" : "管家 " + message.getFrom());
			if (message.getBody() instanceof FileMessageBody) {
				tvContent.setText("[文件] " + ((FileMessageBody) message.getBody()).getFileName());
			} else if (!TextUtils.isEmpty(message.getStringAttribute("Order_Id", ""))) {
				tvContent.setText("[订单] " + message.getStringAttribute("Order_name", "") + "  "
						+ message.getStringAttribute("order_total_price", "") + "元\n"
						+ ((TextMessageBody) message.getBody()).getMessage());
			} else {
				tvContent.setText(((TextMessageBody) message.getBody()).getMessage());
			}
			return convertView;
		}
	}
}
