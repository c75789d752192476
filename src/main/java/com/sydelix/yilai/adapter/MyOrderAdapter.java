/*
 * Binds order rows: status text, shop logo, channel, shop name, value, formatted date and a
 * coloured price. A per-row comment button sends the order to the caller's handler when the order
 * is unrated and not awaiting payment. Row views are recycled through a tagged ViewHolder, so
 * every state-dependent property is reset on each bind.
 */
package com.sydelix.yilai.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sydelix.yilai.R;
import com.sydelix.yilai.entity.Order;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyOrderAdapter extends GenericAdapter<Order> {
    private LayoutInflater mInflater;
    /**
     * Receives comment clicks as a Message with what 1, obj the Order and arg1 its row position.
     */
    private Handler handler;
    private RelativeLayout comment_ly;

    public static class ViewHolder {
        public TextView type;
        public TextView state;
        public SimpleDraweeView logo;
        public TextView name;
        public TextView offer;
        public TextView desc;
        public TextView time;
        public TextView price;
        public RelativeLayout moneyLy;
        public RelativeLayout commentLy;
        public TextView comment;
    }

    public MyOrderAdapter(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_my_order, parent, false);
            holder = new ViewHolder();
            holder.type = (TextView)convertView.findViewById(R.id.type);
            holder.state = (TextView)convertView.findViewById(R.id.state);
            holder.logo = (SimpleDraweeView)convertView.findViewById(R.id.logo);
            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.offer = (TextView)convertView.findViewById(R.id.offer);
            holder.desc = (TextView)convertView.findViewById(R.id.desc);
            holder.time = (TextView)convertView.findViewById(R.id.time);
            holder.price = (TextView)convertView.findViewById(R.id.price);
            holder.moneyLy = (RelativeLayout)convertView.findViewById(R.id.money_ly);
            holder.commentLy = (RelativeLayout)convertView.findViewById(R.id.comment_ly);
            holder.comment = (TextView)convertView.findViewById(R.id.comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Order order = getItem(position);
        String state = "";
        // Views are recycled, so moneyLy is hidden here and shown again only for status 1 or 2.
        holder.moneyLy.setVisibility(View.GONE);
        // A status outside 0 to 3 leaves the state text empty and the money area hidden.
        switch (order.orderPayStatus){
            case 0:
                state = "已确定";
                break;
            case 1:
                state = "待付款";
                holder.moneyLy.setVisibility(View.VISIBLE);
                holder.comment.setBackgroundResource(R.drawable.btn_unpay_state_pressed_shape);
                // Status 1 makes the comment button unclickable; the unrated branch below sets it again.
                holder.comment.setClickable(false);
                break;
            case 2:
                state = "已支付";
                holder.moneyLy.setVisibility(View.VISIBLE);
                break;
            case 3:
                state = "取消";
                break;
        }
        // Both branches set text, background and clickable again, so these values override what
        // the status switch set. A rated order (mark 1) hides commentLy and gets the "view rating"
        // text.
        if(order.mark == 1){
            holder.commentLy.setVisibility(View.GONE);
            holder.comment.setText("查看评价");
            holder.comment.setBackgroundResource(R.drawable.btn_unpay_state_pressed_shape);
            holder.comment.setClickable(true);
            holder.comment.setFocusable(false);
        } else {
            holder.commentLy.setVisibility(View.VISIBLE);
            holder.comment.setText("去评价");
            holder.comment.setBackgroundResource(R.drawable.btn_comment_state_selector);
            // The listener captures this row's order and position. It is replaced each time a row
            // with an unrated order is bound. Setting it makes the view clickable, so clickable is
            // set after it: an unpaid order (status 1) cannot be commented.
            holder.comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = order;
                    message.arg1 = position;
                    handler.sendMessage(message);
                }
            });
            // For example, an unrated order with status 2 is clickable, and one with status 1 is
            // not.
            holder.comment.setClickable(order.orderPayStatus != 1);
        }
        holder.type.setText(order.businessLogogram);
        holder.state.setText(state);
        Uri uri = Uri.parse(order.picUrl);
        holder.logo.setImageURI(uri);
        holder.name.setText(order.chanel);
        holder.offer.setText(order.shopName);
        holder.desc.setText(order.orderValue);
        // orderDate is read as epoch milliseconds. Locale.CHINA fixes only the format, so the hour
        // shown follows the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        holder.time.setText(sdf.format(new Date(order.orderDate)));
        // Shows the total in red with a small grey unit after it, rendered from inline HTML.
        holder.price.setText(Html.fromHtml("<font color='#fe0000'>" + order.orderTotalPrice + "</font><font color='#bbbbbe'><small>元</font></small>"));
        return convertView;
    }
}
