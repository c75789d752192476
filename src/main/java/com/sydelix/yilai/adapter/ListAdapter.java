/*
 * Feeds the welcome-page tips to a ListView as an endless cycle. The count is huge and every
 * position wraps onto the real list. Each row's click sends the handler a message whose what is
 * the tip's index in the list.
 */
package com.sydelix.yilai.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydelix.yilai.R;

import java.util.List;

/**
 * 欢迎页提示语列表。列表循环显示（供 TimeTaskScroll 一直向下滚动），
 * 点击一行时给 handler 发送 what = 该提示语在 list 中的下标。
 */
public class ListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Handler handler;
    private List<String> list;

    public ListAdapter(Context context, Handler handler, List<String> list) {
        this.mInflater = LayoutInflater.from(context);
        this.handler = handler;
        this.list = list;
    }

    public List<String> getList() {
        return list;
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE lets the list scroll down almost without end. An empty list reports 0
        // rows, so the modulo below is never asked to divide by zero through the ListView.
        return list.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Wraps the position onto the list. With 3 tips, position 7 gives 7 % 3 = 1, the second
        // tip. Calling this directly on an empty list throws.
        return list.get(position % list.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_text, parent, false);
        }
        final int index = position % list.size();
        ((TextView) convertView).setText(list.get(index));
        // The listener is set on every call because recycled rows get a new index each time they
        // are reused.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = handler.obtainMessage();
                message.what = index;
                handler.sendMessage(message);
            }
        });
        return convertView;
    }
}
