/*
 * Row click listener that opens CommentActivity through the context held by the given
 * MyOrderAdapter, passing no extras.
 */
package com.sydelix.yilai.adapter;

import android.content.Intent;
import android.view.View;

import com.sydelix.yilai.activity.CommentActivity;

class CommentClickListener implements View.OnClickListener{
    private final MyOrderAdapter myOrderAdapter;

    CommentClickListener(MyOrderAdapter myOrderAdapter) {

        this.myOrderAdapter = myOrderAdapter;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(myOrderAdapter.mContext, CommentActivity.class);
        myOrderAdapter.mContext.startActivity(intent);
    }
}
