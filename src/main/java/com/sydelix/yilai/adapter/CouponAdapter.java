/*
 * List adapter for coupon rows. setCoupons supplies the coupons and redraws the list, and each row
 * shows the validity period, the face value, a background image and the spend condition. Row views
 * are reused through a ViewHolder kept in the view's tag.
 */
package com.sydelix.yilai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelix.yilai.R;
import com.sydelix.yilai.entity.Coupon;
import com.sydelix.yilai.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Coupon> coupons;
    private Context context;
    public CouponAdapter(Context context) {
        this.context = context;
        // The list starts empty, so getCount returns 0 until setCoupons is called.
        coupons = new ArrayList<Coupon>();
        mInflater = LayoutInflater.from(context);
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    /**
     * Stores the given list itself, not a copy. It must not be null, since getCount calls size on
     * it.
     */
    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_coupon, parent, false);
            holder = new ViewHolder();
            holder.tv_uescound = (TextView) convertView.findViewById(R.id.tv_uescound);
            holder.tv_yhq_money = (TextView) convertView.findViewById(R.id.tv_yhq_money);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.layout_coupon = (LinearLayout)convertView.findViewById(R.id.layout_coupon);
            holder.img_backgroup = (ImageView)convertView.findViewById(R.id.img_backgroup);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Coupon coupon = coupons.get(position);

        // Both timestamps are turned into strings before AppUtils.getTimes formats them.
        holder.time.setText("使用期限:  " + AppUtils.getTimes(coupon.startTime + "") + "  至  " + AppUtils.getTimes(coupon.endTime + ""));
        // The int cast drops any fraction, so a face value of 12.5 is shown as 12.
        int money = (int) coupon.face_value;
        holder.tv_yhq_money.setText(money + "");
        // Picasso loads the image asynchronously into the reused ImageView, replacing any earlier
        // request aimed at that view.
        Picasso.with(context).load(coupon.photo).into(holder.img_backgroup);
        // A coupon with no minimum spend shows the "usable on all orders" text instead of the
        // minimum-spend text.
        if (coupon.usage_conditions == 0) {
            holder.tv_uescound.setText(context.getResources().getString(R.string.all_use_order));
        } else {
            holder.tv_uescound.setText("满" + coupon.usage_conditions + "元可以使用");
        }

        return convertView;
    }

    /**
     * Caches one row's views in the row's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public TextView tv_uescound;
        public TextView tv_yhq_money;
        public TextView time;
        public LinearLayout layout_coupon;
        ImageView img_backgroup;
    }
}
