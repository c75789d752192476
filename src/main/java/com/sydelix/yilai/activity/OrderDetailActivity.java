/*
 * Shows one order, passed as the Parcelable "data" extra, and lets the user share it or open
 * CommentActivity while it is not yet rated. initView must run first: it loads the preferences and
 * the order that onClick and the share text read. Leaving by the action-bar arrow or the back key
 * both return RESULT_OK. Sharing fills the share helper, starts the share, then shows a full-width
 * share board. SSO results are handed to the SDK, and its listeners are cleared on destroy.
 */
package com.sydelix.yilai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sydelix.yilai.R;
import com.sydelix.yilai.entity.Order;
import com.sydelix.yilai.utils.AppUtils;
import com.sydelix.yilai.utils.UMShare;
import com.sydelix.yilai.view.CustomShareBoard;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.sso.UMSsoHandler;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {


    private UMShare umShare;
    private ImageView action_bar_back;
    private TextView action_bar_title;
    private ImageView confirm;
    private SharedPreferences sp;
    private Order order;
    private RelativeLayout rl_comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // initView runs before the share helper exists; clicks can only arrive after onCreate, so
        // both are ready by then.
        initView();
        umShare = new UMShare(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back:
                // The caller gets RESULT_OK whichever way the user leaves, matching onKeyDown.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.confirm:
                umShare.setTitle("[易来]邀请函");
                // The link joins the stored phone (empty if absent) with the order's own
                // share_url.
                umShare.setUrl(sp.getString("phone", ""), order.share_url);
                // The share text embeds the order's content and value fields as they are.
                umShare.setText("我在“易来”中成功下了订单:" + order.orderContent + " \n内容如下:" + order.orderValue + "赶紧来试试吧!");
                umShare.startShare();
                postShare();
                break;
            case R.id.rl_comment:
                // The comment screen opens only while mark is 0; the same order object goes on as
                // "data".
                if (order.mark == 0) {
                    Intent intent = new Intent(this, CommentActivity.class);
                    intent.putExtra("data", order);
                    startActivity(intent);
                }

                break;
        }
    }

    private void initView() {
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        findViewById(R.id.action_bar_back).setOnClickListener(this);
        action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
        action_bar_back.setImageResource(R.drawable.back_btn);
        action_bar_title = (TextView) findViewById(R.id.action_bar_title);
        action_bar_title.setText("订单详情");
        confirm = (ImageView) findViewById(R.id.confirm);
        confirm.setImageResource(R.drawable.yilai_share);
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(this);
        rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
        rl_comment.setOnClickListener(this);
        // The order must be present, since every field below is read from it directly.
        order = getIntent().getParcelableExtra("data");
        SimpleDraweeView logo = (SimpleDraweeView) findViewById(R.id.logo);
        Uri uri = Uri.parse(order.picUrl);
        logo.setImageURI(uri);
        TextView name = (TextView) findViewById(R.id.name);
        name.setText(order.orderContent);
        TextView time = (TextView) findViewById(R.id.time);
        // orderDate is turned into a string by concatenation before AppUtils.getTimes formats it.
        time.setText("购买时间：" + AppUtils.getTimes("" + order.orderDate));
        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(order.chanel);
        TextView tv_chanel = (TextView) findViewById(R.id.tv_chanel);
        tv_chanel.setText(order.orderValue);
        TextView tv_orderid = (TextView) findViewById(R.id.tv_orderid);
        tv_orderid.setText(order.orderPipelineNum);
        TextView tv_ispj = (TextView) findViewById(R.id.tv_ispj);
        // Any nonzero mark counts as rated and makes the row unclickable. The onClick check
        // repeats the same test.
        if (order.mark != 0) {
            tv_ispj.setText("已评价");
            rl_comment.setFocusable(false);
            rl_comment.setClickable(false);
        } else {
            tv_ispj.setText("去评价");
            // The row is already clickable because setOnClickListener was called above.
            rl_comment.setFocusable(true);
        }


    }

    private void postShare() {
        // A new board is built on each share and given no success listener, so sharing here sends
        // no score update.
        CustomShareBoard shareBoard = new CustomShareBoard(this, R.style.MMTheme_DataSheet);
        shareBoard.show();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = shareBoard.getWindow().getAttributes();
        p.width = dm.widthPixels; // 设置dialog宽度为屏幕宽度
        shareBoard.getWindow().setAttributes(p);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        // Logs the handler, which is null when the result is not an SSO one.
        Log.d("TAG", "............" + ssoHandler);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is taken over so that RESULT_OK is set before finishing; other keys keep
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listeners held by the share controller's configuration.
        umShare.getmController().getConfig().cleanListeners();

    }
}
