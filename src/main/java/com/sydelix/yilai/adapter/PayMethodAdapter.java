/*
 * Adapter for the three payment choices. Title, icon and description come from three parallel
 * arrays indexed by row position. payTitles is public and static, so other code can map a chosen
 * position to its title without an instance.
 */
package com.sydelix.yilai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydelix.yilai.R;

public class PayMethodAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Its length sets getCount, so payImgRes and content must have at least as many entries.
     */
    public static String[] payTitles = {"支付宝支付", "微信支付", "银联支付"};
    private int[] payImgRes = {R.drawable.ic_alipay, R.drawable.ic_wechat_pay, R.drawable.ic_union_pay};
    private String[] content = {"推荐使用支付宝账号的用户使用", "支持微信账号支付", "支付储蓄卡信用卡，无需开通网银"};

    public PayMethodAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {

        return payTitles.length;
    }

    @Override
    public Object getItem(int position) {
        return payTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_pay_method, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.icon);
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.content = (TextView)convertView.findViewById(R.id.content);
            convertView.setTag(holder);
            ((ListView)parent).setItemChecked(0, true);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position indexes all three arrays, so they must stay in the same order.
        holder.icon.setImageResource(payImgRes[position]);
        holder.title.setText(payTitles[position]);
        holder.content.setText(content[position]);
        return convertView;
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView content;

    }
}
