/*
 * Main screen: a sliding side menu over a view pager of five pages (home, orders, share, about,
 * profile). onCreate runs in a fixed order: initData sets both content views and the application
 * reference, initSlidingMenu uses that reference and puts the menu fragment in place, and initView
 * builds the pages and then the preferences field. The orders and profile pages get a shared
 * Handler, through which they ask to refresh the menu's level or to open the comment screen; that
 * screen's result comes back through onActivityResult and refreshes the orders page. The activity
 * also uploads a cropped avatar and updates the profile page, the menu and the stored photo
 * address, and it closes the app after two back presses.
 */
package com.sydelix.yilai;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.exceptions.EaseMobException;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sydelix.yilai.activity.BaseMActivity;
import com.sydelix.yilai.activity.CommentActivity;
import com.sydelix.yilai.adapter.MyFragmentPagerAdapter;
import com.sydelix.yilai.application.YiLaiApplication;
import com.sydelix.yilai.entity.UploadResp;
import com.sydelix.yilai.fragment.AboutFragment;
import com.sydelix.yilai.fragment.HomeFragment;
import com.sydelix.yilai.fragment.MenuFragment;
import com.sydelix.yilai.fragment.MyOrderFragment;
import com.sydelix.yilai.fragment.PersonInfoFragment;
import com.sydelix.yilai.fragment.ShareFragment;
import com.sydelix.yilai.utils.ActivityManager;
import com.sydelix.yilai.utils.HttpUtils;
import com.sydelix.yilai.utils.ViewUntils;
import com.sydelix.yilai.view.CustomViewPager;
import com.sydelix.yilai.view.PromptDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.hybridsquad.android.library.CropParams;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class MainActivity extends BaseMActivity implements
        MenuFragment.SLMenuListOnItemClickListener {

    protected static final String TAG = "MainActivity";

    public boolean isConflict = false;
    private boolean isCurrentAccountRemoved = false;

    private CustomViewPager mviewpager;

    private SharedPreferences sp;

    private int index = 0;

    private MyOrderFragment myOrderFragment; // 我的订单
    private ShareFragment shareFragment;
    private PersonInfoFragment personInfoFragment; // 个人中心

    // 退出程序时间
    private long exitTime = 0;

    private SlidingMenu mSlidingMenu;

    private Fragment mMenu;

    private List<Fragment> fragments_data;

    private YiLaiApplication app;


    /**
     * Message protocol for the pages: what 0 reloads the menu's level from preferences and passes
     * arg2 along; what 1 opens CommentActivity with obj as a Parcelable and arg1 as the position,
     * using request code 1000. It reads sp, which is set at the end of initView, before any
     * message is handled after onCreate.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    MenuFragment menuFragment = (MenuFragment) mMenu;
                    // Integer.parseInt throws on a stored value that is not numeric; when the key
                    // is absent, the level is 1.
                    menuFragment.setLevel(Integer.parseInt(sp.getString(
                            Constant.LEVEDL_COOKIE, "1")), msg.arg2);
                    break;
                case 1:
                    Intent intent = new Intent(MainActivity.this, CommentActivity.class);
                    intent.putExtra("data", (Parcelable) msg.obj);
                    intent.putExtra("position", msg.arg1);
                    startActivityForResult(intent, 1000);
                    break;
            }
        }
    };

    /**
     * initData must run first: it sets the content views and app, and initSlidingMenu passes app
     * to setSlidingMenu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
        initSlidingMenu(savedInstanceState);

        initView();
    }

    private void initData(Bundle savedInstanceState) {
        // The toast only warns; setup goes on without a network.
        if (!HttpUtils.isNetworkAvaliable(this)) {
            Toast.makeText(this, "网络连接错误", Toast.LENGTH_SHORT).show();
        }
        UmengUpdateAgent.update(this);

        app = (YiLaiApplication) getApplication();
        setTitle("Home");
        setContentView(R.layout.frame_content);
        // The behind view is the sliding menu's layout, and initSlidingMenu fills its left_menu
        // container.
        setBehindContentView(R.layout.frame_left_menu);
        MobclickAgent.updateOnlineConfig(this);
    }

    private void initView() {
        mviewpager = (CustomViewPager) this.findViewById(R.id.mviewpager);

        // The page order sets the positions that selectItem relies on: 1 is orders and 2 is share.
        fragments_data = new ArrayList<Fragment>();

        // Fragments
        HomeFragment homeFragment = new HomeFragment();

        myOrderFragment = new MyOrderFragment(); // 我的订单
        myOrderFragment.setMainHandle(handler);

        shareFragment = new ShareFragment();

        AboutFragment aboutFragment = new AboutFragment();

        personInfoFragment = new PersonInfoFragment(); // 我的信息
        personInfoFragment.setHandler(handler);

        fragments_data.add(homeFragment);
        fragments_data.add(myOrderFragment);
        fragments_data.add(shareFragment);
        fragments_data.add(aboutFragment);
        fragments_data.add(personInfoFragment);

        // Pages that the fragment manager restores (after a rotation) lack the handler and are not
        // the fields above: they give way to the pages made here.
        List<Fragment> restored = getSupportFragmentManager().getFragments();
        if (restored != null) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : restored) {
                if (fragment != null && fragment.getId() == R.id.mviewpager) t.remove(fragment);
            }
            t.commit();
            // Runs the removals at once, so they are done before the adapter below adds the new
            // pages.
            getSupportFragmentManager().executePendingTransactions();
        }

        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(
                this.getSupportFragmentManager(), fragments_data);
        mviewpager.setAdapter(myFragmentPagerAdapter);
        // A limit of 5 for 5 pages means no page is ever torn down, so the fields and handlers set
        // above stay tied to live fragments.
        mviewpager.setOffscreenPageLimit(5);

        showWelcomePrompt();

        // Assigned last, after which the handler and onPhotoCropped can read it; showWelcomePrompt
        // uses its own local copy.
        sp = PreferenceManager.getDefaultSharedPreferences(getContext());
    }


    /**
     * Shows the dialog only while SP_WELCOME_2 is false and then sets it true with a synchronous
     * commit, so the dialog appears once per install.
     */
    private void showWelcomePrompt() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        if (!sp.getBoolean(Constant.SP_WELCOME_2, false)) {
            PromptDialog promptDialog = new PromptDialog(this, R.style.DialogStyle);
            promptDialog.setView(LayoutInflater.from(this).inflate(R.layout.layout_prodmp_2, null));
            promptDialog.show();
            ViewUntils.SetDialogwh(promptDialog, getWindowManager(), true, true);

            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(Constant.SP_WELCOME_2, true);
            editor.commit();
        }
    }


    private void initSlidingMenu(Bundle savedInstanceState) {
        mSlidingMenu = getSlidingMenu();
        app.setSlidingMenu(mSlidingMenu);
        // 设置菜单阴影
        mSlidingMenu.setShadowDrawable(R.drawable.drawer_shadow);
        // 设置菜单的偏移量
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);

        mSlidingMenu.setFadeEnabled(true);
        // 设置滑动时菜单的比例
        mSlidingMenu.setBehindScrollScale(0.1f);
        mSlidingMenu.setFadeDegree(0.35f);

        mSlidingMenu.setBackgroundImage(R.drawable.yilai_beijing);

        // 设置触摸屏幕的模式
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        mSlidingMenu
                .setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
                    @Override
                    public void transformCanvas(Canvas canvas, float percentOpen) {
                        // Scales the menu from 0.8 when closed (percentOpen 0) to 1.0 when fully
                        // open (0.2 + 0.8), pivoting at a point left of the canvas.
                        float scale = (float) (percentOpen * 0.2 + 0.8);
                        canvas.scale(scale, scale, -canvas.getWidth() / 2,
                                canvas.getHeight() / 2);
                    }
                });
        mSlidingMenu
                .setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
                    @Override
                    public void transformCanvas(Canvas canvas, float percentOpen) {
                        // Shrinks the content from 1.0 when closed to 0.9 when the menu is fully
                        // open, pivoting on its left edge.
                        float scale = (float) (1 - percentOpen * 0.1);
                        canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
                    }
                });

        // On a fresh start a new MenuFragment is put in left_menu; after recreation the fragment
        // manager has already restored it, so it is only looked up, which avoids a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager()
                    .beginTransaction();
            mMenu = new MenuFragment();
            t.replace(R.id.left_menu, mMenu);
            t.commit();
        } else {
            mMenu = this.getSupportFragmentManager().findFragmentById(
                    R.id.left_menu);
        }

    }


    /**
     * Called by MenuFragment when an item is picked: it jumps to the page without animation,
     * closes the menu, and refreshes the orders page with -1 or the share page when one of them is
     * picked.
     */
    @Override
    @SuppressLint("NewApi")
    public void selectItem(int position, String title) {
        mviewpager.setCurrentItem(position, false);
        mSlidingMenu.showContent();
        if (position == 1) {
            myOrderFragment.updata(-1);
        } else if (position == 2) {
            shareFragment.upData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches the superclass, so it never finishes the activity by itself; exit
        // decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Needs two back presses within 2000 ms to quit. exitTime starts at 0, so the first press
     * always shows the toast; with a press at 10000 ms, a second at 11500 (gap 1500) quits, while
     * one at 13000 (gap 3000) shows the toast again and restarts the window.
     */
    public void exit() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // Leaves the chat group, then closes every tracked activity, then ends the process.
            exitgroup();
            ActivityManager.getInstance().popAllActivity();
            System.exit(0);
        }
    }


    /**
     * Looks only at the first group from getAllGroups and removes HomeFragment.userName from it
     * unless the name is empty or "admin"; an EaseMobException ends the attempt with no message.
     */
    private void exitgroup() {
        try {
            List<EMGroup> grouplist = EMGroupManager.getInstance()
                    .getAllGroups();
            if (grouplist.size() != 0) {
                String groupId = grouplist.get(0).getGroupId();
                List<String> members = grouplist.get(0).getMembers();
                Log.d("TAG", " members ========== " + members);
                Log.d("TAG", "HomeFragment.userName ============== "
                        + HomeFragment.userName);
                if (!HomeFragment.userName.equals("")
                        && !HomeFragment.userName.equals("admin")) {
                    Log.d("TAG", "remove the user ................ ");
                    EMGroupManager.getInstance().removeUserFromGroup(groupId,
                            HomeFragment.userName);
                }
            }
        } catch (EaseMobException e) {

        }
    }

    /**
     * 裁剪图片回调
     */
    @Override
    public CropParams getCropParams() {
        // The crop flow reads its settings from the profile page, so that page must already exist,
        // which initView ensures.
        return personInfoFragment.mCropParams;
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // Checks the connection before building the upload; with no network nothing is sent and
        // only a toast appears.
        if (!CommonUtils.isNetWorkConnected(getContext())) {
            Toast.makeText(getContext(), R.string.network_isnot_available,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        File file = new File(uri.getPath());
        TypedFile photo = new TypedFile(
                "image/jpeg", file);

        // The account id is read under the key that Constant.ID_COOKIE names.
        YilaiClient.getApi().uploadImage(photo, sp.getString("accountId", ""),
                new Callback<UploadResp>() {
                    @Override
                    public void success(UploadResp uploadResp, Response response) {
                        // Only the code "200" counts as success; TextUtils.equals also treats a
                        // null code as a failure. On success, data holds the new avatar address,
                        // which goes to both pages and to PHOTO_COOKIE with apply, an asynchronous
                        // write.
                        if (TextUtils.equals("200", uploadResp.code)) {
                            personInfoFragment.setImageAvatar(Uri
                                    .parse(uploadResp.data));
                            MenuFragment menuFragment = (MenuFragment) mMenu;
                            menuFragment.setImageAvatar(Uri
                                    .parse(uploadResp.data));
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString(Constant.PHOTO_COOKIE,
                                    uploadResp.data);
                            editor.apply();
                            setResult(RESULT_OK);
                        } else {
                            Toast.makeText(getContext(), R.string.upload_fail,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(getContext(), R.string.upload_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results with RESULT_OK are handled; a cancelled screen changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    // Code 1000 comes from the CommentActivity started by the handler; with no
                    // data the position stays -1, the same value selectItem passes for a full
                    // refresh.
                    int position = -1;
                    if (data != null) {
                        position = data.getIntExtra("position", -1);
                    }
                    myOrderFragment.updata(position);
                    break;
                case 1001:
                    // Code 1001 carries a new nickName for both the menu and the profile page;
                    // code 1002 carries a new email for the profile page only.
                    MenuFragment menuFragment = (MenuFragment) mMenu;
                    menuFragment.setName(data.getStringExtra("nickName"));
                    personInfoFragment.setName(data.getStringExtra("nickName"));
                    break;
                case 1002:
                    personInfoFragment.setEmail(data.getStringExtra("email"));
                    break;
            }
        }
    }

    /**
     * Adds nothing to the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
