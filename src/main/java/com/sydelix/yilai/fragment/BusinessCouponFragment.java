/*
 * Shows a coupon list with an empty-state layout attached. The adapter is created here with no
 * coupons passed in, and the list shows the empty layout whenever the adapter reports no rows.
 */
package com.sydelix.yilai.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sydelix.yilai.R;
import com.sydelix.yilai.adapter.CouponAdapter;
import com.sydelix.yilai.entity.Coupon;

import java.util.ArrayList;
import java.util.List;

public class BusinessCouponFragment extends Fragment {

	private ListView mList;
	private LinearLayout mEmpty;

	private List<Coupon> coupons = new ArrayList<Coupon>();

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_business_coupon,container,false);
		mList = (ListView)rootView.findViewById(R.id.list);

		// No data is handed to the adapter here; the coupons field stays separate from it.
		mList.setAdapter(new CouponAdapter(getActivity()));
		mEmpty = (LinearLayout)rootView.findViewById(R.id.empty);
		mList.setEmptyView(mEmpty);
		return rootView;
	}
}
