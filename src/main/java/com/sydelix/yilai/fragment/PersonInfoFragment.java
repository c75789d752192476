/*
 * Shows the signed-in user's profile from the default shared preferences and sends each row tap to
 * the screen that edits it. On creation it fills the labels from stored keys. getInfo then asks
 * the server for the star-level scores, sets the level badge and passes the scores to the handler
 * given through setHandler. Avatar, nickname and email screens are started on the host activity,
 * so their results come back there, and setImageAvatar, setName and setEmail let it refresh what
 * is shown. Logout clears the stored profile, ends the chat session and restarts at the login
 * screen.
 */
package com.sydelix.yilai.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydelix.yilai.R;
import com.sydelix.yilai.activity.ChangePayPwdActivity;
import com.sydelix.yilai.activity.ChangePwdActivity;
import com.sydelix.yilai.activity.EmailActivity;
import com.sydelix.yilai.activity.HomeAddressActivity;
import com.sydelix.yilai.activity.LoginActivity;
import com.sydelix.yilai.activity.NicknameActivity;
import com.sydelix.yilai.activity.SetPayPwdActivity;
import com.sydelix.yilai.activity.StarLevelActivity;
import com.sydelix.yilai.application.YiLaiApplication;
import com.sydelix.yilai.service.YiLaiService;
import com.sydelix.yilai.utils.ClickUtils;

import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private ImageView action_bar_back;
    private TextView action_bar_title;
    public CropParams mCropParams;
    private SimpleDraweeView mAvatar;
    private TextView textPwd;
    private TextView tv_nickname_top;
    private RelativeLayout rl_nickname;
    private TextView tv_nickname;
    private ImageView start_level;
    private TextView tv_phone;
    private RelativeLayout rl_email;
    private TextView tv_email;
    private RelativeLayout rl_change_pwd;
    private RelativeLayout rl_pay_change_pwd;
    private RelativeLayout rl_home_address;
    private RelativeLayout rl_star_level;
    private Button btn_logout;
    /**
     * These score strings stay null until getInfo succeeds, and they are passed unchanged to the
     * star-level screen.
     */
    private String levedl_score;
    private String score;
    SharedPreferences sp;
    private String needscore;
    private String share_url;
    private int level;
    /**
     * Badges for levels 1 to 7, indexed by the server level minus one. getInfo maps any index
     * outside 0..6 to 0, so the lookup stays in bounds.
     */
    private int[] level_array = {R.drawable.icon_level_1, R.drawable.icon_level_2, R.drawable.icon_level_3,
            R.drawable.icon_level_4, R.drawable.icon_level_5, R.drawable.icon_level_6, R.drawable.icon_level_7};
    /**
     * Receives the score message from getInfo. It is used without a null check, so setHandler has
     * to be called before a successful reply arrives.
     */
    private Handler handler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_person_info, null);
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        action_bar_back = (ImageView) view.findViewById(R.id.action_bar_back);
        action_bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon opens or closes the app's sliding menu rather than leaving the
                // screen.
                app.getSlidingMenu().toggle();
            }
        });
        action_bar_title = (TextView) view.findViewById(R.id.action_bar_title);
        action_bar_title.setText(R.string.personal_profile);
        textPwd = (TextView) view.findViewById(R.id.text_pwd);
        mAvatar = (SimpleDraweeView) view.findViewById(R.id.avatar); //头像
        if (!TextUtils.isEmpty(sp.getString("photo","")))
            mAvatar.setImageURI(Uri.parse(sp.getString("photo","")));
        else
            mAvatar.setImageURI(Uri.parse("res:///" + R.drawable.default_avatar_b));
        mAvatar.setOnClickListener(this);
        tv_nickname_top = (TextView) view.findViewById(R.id.tv_nickname_top); //昵称
        rl_nickname = (RelativeLayout) view.findViewById(R.id.rl_nickname); //昵称
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname); //昵称
        start_level = (ImageView) view.findViewById(R.id.start_level);  //星级
        tv_phone = (TextView) view.findViewById(R.id.tv_phone); //手机号
        rl_email = (RelativeLayout) view.findViewById(R.id.rl_email); //邮箱
        tv_email = (TextView) view.findViewById(R.id.tv_email); //邮箱
        rl_change_pwd = (RelativeLayout) view.findViewById(R.id.rl_change_pwd); //更改密码
        rl_pay_change_pwd = (RelativeLayout) view.findViewById(R.id.rl_pay_change_pwd); //支付密码
        rl_star_level = (RelativeLayout) view.findViewById(R.id.rl_star_level);//星级
        rl_home_address = (RelativeLayout) view.findViewById(R.id.rl_home_address);//常用地址
        btn_logout = (Button) view.findViewById(R.id.btn_logout); //退出登录设置监听事件
        //将Fragment设置到点击事件中
        rl_nickname.setOnClickListener(this);
        rl_email.setOnClickListener(this);
        rl_change_pwd.setOnClickListener(this);
        rl_pay_change_pwd.setOnClickListener(this);
        rl_star_level.setOnClickListener(this);
        rl_home_address.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        // An empty or missing nickName shows the no_nickname text in both nickname labels.
        tv_nickname_top.setText(TextUtils.isEmpty(sp.getString("nickName",""))?
                getString(R.string.no_nickname) :sp.getString("nickName",""));
        tv_nickname.setText(TextUtils.isEmpty(sp.getString("nickName",""))?
                getString(R.string.no_nickname) :sp.getString("nickName",""));
        tv_phone.setText(TextUtils.isEmpty(sp.getString("phone",""))?
                getString(R.string.empty) : sp.getString("phone",""));
        tv_email.setText(TextUtils.isEmpty(sp.getString("email",""))?
                getString(R.string.empty) : sp.getString("email",""));
        // With no stored pay password the row prompts for one. Otherwise the field is switched to
        // password input and shows a fixed six-character text, so the stored value itself is never
        // displayed.
        if (sp.getString("payPassword", "").equals(""))
            textPwd.setText("请输入支付密码");
        else {
            textPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            textPwd.setText("123456");
        }
        // Created before any click, because its uri is the shared target for both the camera
        // capture and the gallery crop.
        mCropParams = new CropParams();
        // Runs on every view creation, so the badge and scores refresh each time the fragment's
        // view is rebuilt.
        getInfo(); //根据accountId获取评分和评分分母
        return view;

    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void getInfo() {
        // A missing accountId is sent as an empty string.
        YiLaiService.getInfo(sp.getString("accountId",""), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // On failure only a toast is shown, and the score fields keep their previous
                // values.
                Toast.makeText(getActivity(), "连接服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String content) {
                try {
                    // The reply code is compared as a string. Any code other than "200" shows the
                    // server's message and leaves every field unchanged.
                    if (!new JSONObject(content).getString("code").equals("200"))
                        Toast.makeText(getActivity(), new JSONObject(content).getString("message"), Toast.LENGTH_SHORT).show();
                    else {
                        JSONObject jsonObject = new JSONObject(content);
                        // levedl_score arrives as a string and is parsed as an int both for
                        // needscore and for the handler message. For example, levedl 2 with
                        // levedl_score 4000 gives needscore 300 + 5000 − 4000 = 1300.
                        levedl_score = jsonObject.getJSONObject("data").getString("levedl_score");
                        score = jsonObject.getJSONObject("data").getString("score");
                        // What the total still needs for the next level, which comes at 300 + 2500 x levedl.
                        needscore = String.valueOf(300 + 2500 * jsonObject.getJSONObject("data").getInt("levedl") - Integer.parseInt(levedl_score));
                        share_url = jsonObject.getJSONObject("data").getString("share_url");
                        // levedl is 1-based. For example, levedl 3 gives index 2 and icon_level_3,
                        // while levedl 0 or 8 falls back to index 0 and the level-1 badge. The
                        // clamped value is also the level the star-level screen receives.
                        level = jsonObject.getJSONObject("data").getInt("levedl") - 1;
                        if (level < 0 || level > 6) {
                            level = 0;
                        }
                        start_level.setImageResource(level_array[level]);


                        // Message what 0 carries levedl_score in arg1 and score in arg2.
                        handler.sendMessage(handler.obtainMessage(0, Integer.parseInt(levedl_score), Integer.parseInt(score)));
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the fields keep any earlier values.
                    e.printStackTrace();
                }
            }
        });
    }

    public void setImageAvatar(Uri uri) {
        mAvatar.setImageURI(uri);
    }

    public void setEmail(String email) {
        tv_email.setText(email);
    }

    public void setName(String name) {
        tv_nickname.setText(name);
        tv_nickname_top.setText(name);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.avatar:
                // The avatar tap opens a bottom sheet with camera, album and cancel choices. Each
                // choice dismisses the sheet after acting.
                final Dialog dlg = new Dialog(getActivity(), R.style.MMTheme_DataSheet);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout layout = (LinearLayout) inflater
                        .inflate(R.layout.dialog_select_photo, null);
                TextView tv_take_photo = (TextView) layout.findViewById(R.id.tv_take_photo);
                TextView tv_select_from_album = (TextView) layout.findViewById(R.id.tv_select_from_album);
                TextView cancel = (TextView) layout.findViewById(R.id.tv_cancel);
                tv_take_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera writes the photo to mCropParams.uri, the same place the crop
                        // flow reads from.
                        Intent intent = CropHelper.buildCaptureIntent(mCropParams.uri);
                        // Started on the activity, not the fragment, so the REQUEST_CAMERA result
                        // arrives in the activity's onActivityResult.
                        getActivity().startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
                        dlg.dismiss();
                    }
                });
                tv_select_from_album.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any crop file left at that uri is cleared first, so an earlier image is
                        // not returned in place of the new selection.
                        CropHelper.clearCachedCropFile(mCropParams.uri);
                        Intent intent = CropHelper.buildCropFromGalleryIntent(mCropParams);
                        getActivity().startActivityForResult(intent, CropHelper.REQUEST_CROP);
                        dlg.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });
                // A minimum width beyond any screen makes the sheet stretch across the whole
                // dialog width.
                layout.setMinimumWidth(10000);

                final android.view.WindowManager.LayoutParams lp = dlg.getWindow()
                        .getAttributes();
                lp.x = 0; // 新位置X坐标
                lp.y = -1000; // 新位置Y坐标
                // Together with the negative y, bottom gravity pins the sheet to the bottom edge
                // of the screen.
                lp.gravity = Gravity.BOTTOM;
                dlg.onWindowAttributesChanged(lp);
                dlg.setCanceledOnTouchOutside(true);
                dlg.setContentView(layout);
                dlg.show();
                break;
            case R.id.rl_nickname:
                Intent nickNameIntent = new Intent(getActivity(), NicknameActivity.class);
                // Request codes 1001 for nickname and 1002 for email come back to the activity's
                // onActivityResult, not to this fragment.
                getActivity().startActivityForResult(nickNameIntent, 1001);
                break;
            case R.id.rl_email:
                Intent emailIntent = new Intent(getActivity(), EmailActivity.class);
                getActivity().startActivityForResult(emailIntent, 1002);
                break;
            case R.id.rl_star_level:
                Intent starLevelIntent = new Intent(getActivity(), StarLevelActivity.class);
                Bundle bundle = new Bundle();
                // If getInfo has not succeeded yet, these extras are null and the level is 0.
                bundle.putString("levedl_score", levedl_score);
                bundle.putString("score", score);
                bundle.putString("needscore", needscore);
                bundle.putString("share_url", share_url);
                bundle.putInt("level", level);
                starLevelIntent.putExtras(bundle);
                startActivity(starLevelIntent);
                break;
            case R.id.rl_change_pwd:
                Intent changePwdIntent = new Intent(getActivity(), ChangePwdActivity.class);
                startActivity(changePwdIntent);
                break;
            case R.id.rl_pay_change_pwd:
                // The same row opens setup when no pay password is stored and the change screen
                // when one exists.
                if (sp.getString("payPassword", "").equals(""))
                    startActivity(new Intent(getActivity(), SetPayPwdActivity.class));
                else
                    startActivity(new Intent(getActivity(), ChangePayPwdActivity.class));
                break;
            case R.id.rl_home_address:
                Intent homeAddressIntent = new Intent(getActivity(), HomeAddressActivity.class);
                startActivity(homeAddressIntent);
                break;
            case R.id.btn_logout:
                logout();
                break;
        }
    }

    /**
     * Clears the cached user fields, the phone among them so that the next start asks for the
     * login, and then signs out of the chat session. The payPassword key is not removed here.
     * Rapid repeated taps are ignored.
     */
    void logout() {
        // A second tap within the fast-click window returns before any dialog or preference
        // change.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getResources().getString(R.string.Are_logged_out));
        // Outside touches cannot cancel the progress dialog; only the sign-out callbacks dismiss
        // it.
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        final SharedPreferences.Editor editor = sp.edit();
        editor.remove("accountId");
        editor.remove("phone");
        editor.remove("email");
        editor.remove("photo");
        editor.remove("levedl");
        editor.remove("nickName");
        editor.remove("userName");
        editor.remove("sex");
        editor.remove("age");
        editor.remove("idCard");
        editor.remove("homeAddress");
        editor.remove("companyAddress");
        // apply writes in the background, and the keys stay removed even if the chat sign-out that
        // follows fails.
        editor.apply();
        YiLaiApplication.getInstance().logout(new EMCallBack() {

            @Override
            public void onSuccess() {
                pd.dismiss();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the login screen
                // cannot return to this profile.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(intent);
                // Navigation happens only in onSuccess. onError closes the progress dialog and
                // shows why the logout failed.
                getActivity().finish();
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                pd.dismiss();
                // The failure toast appends the message text the chat library returned.
                Toast.makeText(getActivity(), "退出登录失败：" + message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
