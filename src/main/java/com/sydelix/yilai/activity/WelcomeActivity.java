/*
 * Welcome screen shown before MainActivity. In onCreate it starts a background thread that picks
 * or creates a chat group and stores its id in the application. It then loads welcome tips into a
 * list that a timer scrolls, asks the server whether the saved phone is registered, and shows a
 * help dialog on first launch. The user leaves either by searching with typed text or by tapping a
 * tip, which ListAdapter reports through the handler. Both paths store the chosen text with
 * setUserDemand, open MainActivity and finish this activity.
 */
package com.sydelix.yilai.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.exceptions.EaseMobException;
import com.sydelix.yilai.MainActivity;
import com.sydelix.yilai.R;
import com.sydelix.yilai.YilaiClient;
import com.sydelix.yilai.adapter.ListAdapter;
import com.sydelix.yilai.application.YiLaiApplication;
import com.sydelix.yilai.entity.AccountRegResp;
import com.sydelix.yilai.entity.WelcomeMsgResp;
import com.sydelix.yilai.utils.ViewUntils;
import com.sydelix.yilai.view.PromptDialog;
import com.sydelix.yilai.view.TimeTaskScroll;
import com.sydelix.yilai.view.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.List;
import java.util.Timer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
    private EditText etUserDemand;
    private ImageView user_search;
    private ListView tipListView;
    /**
     * Set only after the tips load with code "200", so it can still be null in onDestroy.
     */
    private Timer mtimer;
    private ListAdapter listAdapter;
    private String[] count;

    protected List<EMGroup> grouplist;
    /**
     * Written by init on the background thread, then copied into the application.
     */
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // The chat group setup runs only when a user name is already set, on a thread of its own:
        // the chat server's group calls are network calls.
        if (YiLaiApplication.getInstance().getUserName() != null) {
            new Thread(new Runnable() {
                public void run() {
                    init();
                }
            }).start();
        }
        user_search = (ImageView) findViewById(R.id.user_search);
        user_search.setOnClickListener(this);
        etUserDemand = (EditText) findViewById(R.id.etUsername);
        tipListView = (ListView) findViewById(R.id.listview_country);
        // Offline, onCreate returns here, before both requests and before isshowDialog. The
        // first-launch dialog is then not shown and its flag stays unset until a launch with
        // network.
        if (!CommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }

        YilaiClient.getApi().getWelcomeMsg(new Callback<WelcomeMsgResp>() {
            @Override
            public void success(WelcomeMsgResp welcomeMsgResp, Response response) {
                // The code is compared as the string "200". Any other code leaves the list empty
                // and shows the error toast.
                if(TextUtils.equals("200", welcomeMsgResp.code)){
                    listAdapter = new ListAdapter(WelcomeActivity.this, handler, welcomeMsgResp.data);
                    tipListView.setAdapter(listAdapter);
                    mtimer = new Timer();
                    // Runs TimeTaskScroll after 20 ms and then every 20 ms, until the handler or
                    // onDestroy cancels the timer.
                    mtimer.schedule(new TimeTaskScroll(WelcomeActivity.this, tipListView), 20, 20);

                } else {
                    Toast.makeText(WelcomeActivity.this, R.string.error_get_welcome_tips, Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(WelcomeActivity.this, R.string.error_get_welcome_tips, Toast.LENGTH_SHORT).show();
            }
        });

        SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(this);
        // The phone comes from default preferences, and an empty string is sent when none is
        // saved. Only a "200" reply whose data is false redirects to ThirdLoginPwdActivity and
        // finishes this screen. Any other reply leaves the user here.
        YilaiClient.getApi().isAccountReg(sp.getString("phone", ""), new Callback<AccountRegResp>() {
            @Override
            public void success(AccountRegResp accountRegResp, Response response) {
                if(TextUtils.equals("200", accountRegResp.code)){
                    if(!accountRegResp.data){
                        Intent intent = new Intent(WelcomeActivity.this, ThirdLoginPwdActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }

            // A failed registration check is ignored and the welcome screen stays.
            @Override
            public void failure(RetrofitError error) {

            }
        });

        //首次启动显示帮助提示框
        isshowDialog(sp);
    }

    /**
     * Shows the help dialog once per install. The flag is committed right after show(), so the
     * dialog is marked seen even if the user closes it at once.
     */
    private void isshowDialog(SharedPreferences sp){
        String str = "SharePreference_welcome_1";
        if (!sp.getBoolean(str, false)){
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View view = layoutInflater.inflate(R.layout.layput_prodmp_1, null);
            final PromptDialog dialog = new PromptDialog(this, R.style.DialogStyle);
            dialog.setView(view);
            dialog.show();
            ViewUntils.SetDialogwh(dialog, getWindowManager(), true, true);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(str, true);
            editor.commit();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search icon is handled. The text is stored as typed, even when it is empty.
        switch (v.getId()) {
            case R.id.user_search:
                Intent intent = new Intent(this, MainActivity.class);
                YiLaiApplication.getInstance().setUserDemand(etUserDemand.getText().toString());
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Wheel adapter whose items are the strings of count, one per index, drawn in the given
     * layout's text view.
     */
    private class CountryAdapter extends AbstractWheelTextAdapter {
        protected CountryAdapter(Context context) {
            super(context, R.layout.context_menu_for_video, NO_RESOURCE);
            setItemTextResource(R.id.ll_bottom_container);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return count.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return count[index];
        }
    }

    /**
     * 初始化
     */
    private void init() {
        // Uses the first of the user's groups, and creates a private group (max 200 members) when
        // there are none. Runs on the thread that onCreate starts; the toast is posted back.
        grouplist = EMGroupManager.getInstance().getAllGroups();

        String[] members = new String[0];
        if(grouplist.size() == 0){
            try {
                EMGroupManager.getInstance().createPrivateGroup(YiLaiApplication.getInstance().getUserName(), "", members, false, 200);
                grouplist = EMGroupManager.getInstance().getAllGroups();
                // Reads the group list again after creation and takes the first entry's id.
                groupId = grouplist.get(0).getGroupId();
            } catch (EaseMobException e) {
                // On failure groupId keeps its previous value, null at first, and that value is
                // still stored by setGroupId below.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(WelcomeActivity.this, " 创建群失败 ", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            groupId = grouplist.get(0).getGroupId();
        }

        YiLaiApplication.getInstance().setGroupId(groupId);
    }

    /**
     * Receives tip taps from ListAdapter, with msg.what as the tapped index into the adapter's
     * list. The adapter and the timer are created together on success, so both are set when a
     * message arrives. The timer is cancelled first so scrolling stops before leaving.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mtimer.cancel();
            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
            YiLaiApplication.getInstance().setUserDemand(listAdapter.getList().get(msg.what));
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the case where the tips never loaded and no timer was made.
        if(mtimer != null){
            mtimer.cancel();
        }
    }
}
