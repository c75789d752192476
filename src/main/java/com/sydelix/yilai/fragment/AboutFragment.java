/*
 * About screen with three rows and a back icon. The update row asks UmengUpdateAgent for a forced
 * check and registers a listener that turns each status into a dialog or a toast. The help row
 * opens WebActivity on the help page under the API address, and the feedback row opens
 * FeedbackActivity. The back icon toggles the sliding menu obtained from app, and onDestroy clears
 * the static update listener.
 */
package com.sydelix.yilai.fragment;

import com.sydelix.yilai.Constant;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydelix.yilai.R;
import com.sydelix.yilai.activity.FeedbackActivity;
import com.sydelix.yilai.activity.WebActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutFragment extends BaseFragment implements View.OnClickListener{

	private TextView action_bar_title;
	private ImageView action_bar_menu;
	private RelativeLayout btnUpdate,btnHelp,btnFeedback;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_about, container, false);
		action_bar_title = (TextView)rootView.findViewById(R.id.action_bar_title);
		btnUpdate = (RelativeLayout)rootView.findViewById(R.id.btnUpdate);
		btnHelp = (RelativeLayout)rootView.findViewById(R.id.btnHelp);
		btnFeedback = (RelativeLayout)rootView.findViewById(R.id.btnFeedback);
		action_bar_title.setText(getText(R.string.about_us));
		btnUpdate.setOnClickListener(this);
		btnHelp.setOnClickListener(this);
		btnFeedback.setOnClickListener(this);
		// Despite the field name, this is the view with id action_bar_back.
		action_bar_menu = (ImageView)rootView.findViewById(R.id.action_bar_back);
		action_bar_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.getSlidingMenu().toggle();
			}
		});
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnUpdate:
				UmengUpdateAgent.forceUpdate(getActivity());
				// Each tap registers a new listener, replacing the previous one held by the agent.
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
						// Statuses 0 to 3 map to the cases noted inline; any other value is
						// ignored.
						switch (updateStatus) {
							case 0: // has update
								UmengUpdateAgent.showUpdateDialog(getActivity(), updateResponse);
								break;
							case 1: // has no update
								Toast.makeText(getActivity(), "当前已是最新版本", Toast.LENGTH_SHORT).show();
								break;
							case 2: // none wifi
								Toast.makeText(getActivity(), "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
								break;
							case 3: // time out
								Toast.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
								break;
							default:
								break;

						}
					}
				});
				break;
			case R.id.btnHelp:
				Intent intent = new Intent(getActivity(), WebActivity.class);
				// The URL is the API base address with "/help/help.html" appended, passed under
				// the "url" extra.
				intent.putExtra("url",Constant.API_URL + "/help/help.html");
				startActivity(intent);
				break;
			case R.id.btnFeedback:
				startActivity(new Intent(getActivity(), FeedbackActivity.class));
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The anonymous listener refers to this fragment, so it is cleared here to stop the agent
		// from keeping the destroyed fragment reachable.
		UmengUpdateAgent.setUpdateListener(null);
	}
}
