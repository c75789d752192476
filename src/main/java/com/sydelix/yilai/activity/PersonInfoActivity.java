/*
 * Shows and edits the signed-in user's profile, using default SharedPreferences that onCreate
 * reads to fill the screen and that logout and the avatar upload change. Rows open editor
 * activities, and the four started for a result (codes 1001 to 1004) send back text that
 * onActivityResult puts into the matching view. The avatar is captured or picked through the crop
 * base class, whose onPhotoCropped callback uploads the file and saves the returned URL as
 * "photo". Logout wipes the local session keys, calls the chat SDK logout, then revokes the WEIXIN
 * and QQ social authorizations and restarts at LoginActivity.
 */
package com.sydelix.yilai.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sydelix.yilai.R;
import com.sydelix.yilai.YilaiClient;
import com.sydelix.yilai.application.YiLaiApplication;
import com.sydelix.yilai.entity.UploadResp;
import com.sydelix.yilai.utils.ClickUtils;
import com.sydelix.yilai.utils.LogUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;

import org.hybridsquad.android.library.BasePhotoCropActivity;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class PersonInfoActivity extends BasePhotoCropActivity implements
        View.OnClickListener {
    private ImageView action_bar_back;
    private TextView action_bar_title;
    /**
     * Crop settings shared by the capture choice, the gallery choice and getCropParams; its uri is
     * the capture target and the file cleared before a gallery crop.
     */
    CropParams mCropParams = new CropParams();

    private SimpleDraweeView mAvatar;
    private RelativeLayout rl_nickname;
    private RelativeLayout rl_email;
    private RelativeLayout rl_change_pwd;
    private RelativeLayout rl_pay_change_pwd;
    private RelativeLayout rl_star_level;
    private RelativeLayout rl_home_address;
    private RelativeLayout rl_company_address;
    private Button btn_logout;
    private RatingBar start_level;
    private TextView tv_nickname_top;
    private TextView tv_nickname;
    private TextView tv_phone;
    private TextView tv_email;
    private TextView tv_home_address_text;
    private TextView tv_company_address_text;
    /**
     * Default preferences holding the profile keys; set in onCreate before any click handler or
     * callback reads it.
     */
    SharedPreferences sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        action_bar_back = (ImageView) findViewById(R.id.name);
        action_bar_back.setImageResource(R.drawable.background_tab);
        action_bar_title = (TextView) findViewById(R.id.image);
        action_bar_title.setText("个人资料");
        mAvatar = (SimpleDraweeView) findViewById(R.id.back_Btn);
        if (!TextUtils.isEmpty(sp.getString("photo", ""))) {
            mAvatar.setImageURI(Uri
                    .parse(sp.getString("photo", "")));
        } else {
            mAvatar.setImageURI(Uri
                    .parse("res:///" + R.drawable.default_avatar_a));
        }
        mAvatar.setOnClickListener(this);
        tv_nickname_top = (TextView) findViewById(R.id.product_content);
        rl_nickname = (RelativeLayout) findViewById(R.id.order_time);
        tv_nickname = (TextView) findViewById(R.id.ship_address);
        tv_phone = (TextView) findViewById(R.id.product_price_title);
        rl_email = (RelativeLayout) findViewById(R.id.product_price);
        tv_email = (TextView) findViewById(R.id.yilai_youhuijuan);
        rl_change_pwd = (RelativeLayout) findViewById(R.id.go_img);
        rl_pay_change_pwd = (RelativeLayout) findViewById(R.id.need_pay_title);
        rl_star_level = (RelativeLayout) findViewById(R.id.listview);
        start_level = (RatingBar) findViewById(R.id.pay_price);
        rl_home_address = (RelativeLayout) findViewById(R.id.btn_ok);
        tv_home_address_text = (TextView) findViewById(R.id.tv_nickname_top);
        rl_company_address = (RelativeLayout) findViewById(R.id.user_level);
        tv_company_address_text = (TextView) findViewById(R.id.tv_nick_title);
        btn_logout = (Button) findViewById(R.id.tv_nickname);
        rl_nickname.setOnClickListener(this);
        rl_email.setOnClickListener(this);
        rl_change_pwd.setOnClickListener(this);
        rl_pay_change_pwd.setOnClickListener(this);
        rl_star_level.setOnClickListener(this);
        rl_home_address.setOnClickListener(this);
        rl_company_address.setOnClickListener(this);
        btn_logout.setOnClickListener(this);

        // Each text row shows its stored value, or a placeholder string when the key is missing or
        // empty.
        tv_nickname_top
                .setText(TextUtils.isEmpty(sp.getString("nickName", "")) ? "暂无"
                        : sp.getString("nickName", ""));
        tv_nickname.setText(TextUtils.isEmpty(sp.getString("nickName", "")) ? "暂无"
                : sp.getString("nickName", ""));
        tv_phone.setText(TextUtils.isEmpty(sp.getString("phone", "")) ? "暂无"
                : sp.getString("phone", ""));
        tv_email.setText(TextUtils.isEmpty(sp.getString("email", "")) ? "暂无"
                : sp.getString("email", ""));
        // The star count comes from the "levedl" string: a missing key defaults to "1", "0" is
        // raised to 1, and any other value is parsed, so "3" gives three stars, all filled because
        // numStars and rating are equal. A non-numeric value makes parseInt throw and onCreate
        // fail.
        int level;
        if(TextUtils.equals("0",sp.getString("levedl", "1"))){
            level = 1;
        }else{
            level = Integer.parseInt(sp.getString("levedl", "1"));
        }
        start_level.setNumStars(level);
        start_level.setRating(level);
        tv_home_address_text
                .setText(TextUtils.isEmpty(sp.getString("homeAddress", "")) ? "暂无"
                        : sp.getString("homeAddress", ""));
        tv_company_address_text
                .setText(TextUtils.isEmpty(sp.getString("companyAddress", "")) ? "暂无"
                        : sp.getString("companyAddress", ""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id: the avatar opens a bottom sheet, the editable rows
        // start their screens, and the logout button runs logout().
        switch (v.getId()) {
            case R.id.back_Btn:
                // Hand-built bottom sheet with three choices; each choice dismisses it after
                // acting.
                final Dialog dlg = new Dialog(this, R.style.MMTheme_DataSheet);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout layout = (LinearLayout) inflater.inflate(
                        R.layout.dialog_pay_password, null);
                TextView tv_take_photo = (TextView) layout
                        .findViewById(R.id.video_data_area);
                TextView tv_select_from_album = (TextView) layout
                        .findViewById(R.id.video_icon);
                TextView cancel = (TextView) layout
                        .findViewById(R.id.adapter_list_layout_tv);

                tv_take_photo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The camera writes to mCropParams.uri; its result under code 128 reaches
                        // the crop base class through the super call in onActivityResult.
                        Intent intent = CropHelper
                                .buildCaptureIntent(mCropParams.uri);
                        startActivityForResult(intent,
                                128);
                        dlg.dismiss();
                    }
                });
                tv_select_from_album.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clears any earlier cropped file at that uri before the gallery crop
                        // starts, so a previous crop's file is not left at the target.
                        CropHelper.clearCachedCropFile(mCropParams.uri);
                        Intent intent = CropHelper
                                .buildCropFromGalleryIntent(mCropParams);
                        startActivityForResult(intent,
                                127);
                        dlg.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });

                // A minimum width far larger than any screen makes the sheet stretch to the
                // window's full width, and BOTTOM gravity with x at 0 places it against the bottom
                // edge.
                layout.setMinimumWidth(10000);
                Window dlgwin = dlg.getWindow();
                WindowManager.LayoutParams lp = dlgwin.getAttributes();
                lp.x = 0;
                lp.y = -1000;
                lp.gravity = Gravity.BOTTOM;
                dlg.onWindowAttributesChanged(lp);
                dlg.setCanceledOnTouchOutside(true);
                dlg.setContentView(layout);
                dlg.show();
                break;
            // Nickname, email, home address and company address use request codes 1001 to 1004 so
            // onActivityResult knows which row to refresh; the password and star level screens are
            // started without a result.
            case R.id.order_time:
                Intent nickNameIntent = new Intent(this, NicknameActivity.class);
                startActivityForResult(nickNameIntent, 1001);
                break;
            case R.id.product_price:
                Intent emailIntent = new Intent(this, EmailActivity.class);
                startActivityForResult(emailIntent, 1002);
                break;
            case R.id.go_img:
                Intent changePwdIntent = new Intent(this,
                        ChangePwdActivity.class);
                startActivity(changePwdIntent);
                break;
            case R.id.need_pay_title:
                // An empty or missing "payPassword" opens the setup screen and breaks early;
                // otherwise the change screen opens.
                if(TextUtils.isEmpty(sp.getString("payPassword",""))){
                	Intent setPayPwdIntent = new Intent(this, SetPayPwdActivity.class);
                	startActivity(setPayPwdIntent);
                	break;
                }
                Intent changePayPwdIntent = new Intent(this,
                        ChangePayPwdActivity.class);
                startActivity(changePayPwdIntent);
                break;
            case R.id.listview:
                Intent starLevelIntent = new Intent(this,
                        StarLevelActivity.class);
                startActivity(starLevelIntent);
                break;
            case R.id.btn_ok:
                Intent homeAddressIntent = new Intent(this,
                        HomeAddressActivity.class);
                startActivityForResult(homeAddressIntent, 1003);
                break;
            case R.id.user_level:
                Intent companyAddressIntent = new Intent(this,
                        CompanyAddressActivity.class);
                startActivityForResult(companyAddressIntent, 1004);
                break;
            case R.id.tv_nickname:
            	logout();
                break;
        }
    }

    /**
     * Returns the same instance the click handlers use, so capture, gallery crop and the base
     * class all work with one uri.
     */
    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    /**
     * Cancel and failure are ignored; the avatar and "photo" stay unchanged.
     */
    @Override
    public void onCropCancel() {
    }

    @Override
    public void onCropFailed(String message) {
    }

    /**
     * Receives the cropped image's uri. With no network only a toast shows and nothing is
     * uploaded; otherwise the file at the uri's path is sent as image/jpeg together with the
     * stored "accountId".
     */
    @Override
    public void onPhotoCropped(Uri uri) {
        if (!CommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, R.string.mute, Toast.LENGTH_SHORT).show();
        } else {
            LogUtils.d("Crop Uri in path: " + uri.getPath());
            File file = new File(uri.getPath());
            TypedFile typedImage = new TypedFile("image/jpeg", file);
            YilaiClient.getApi().uploadImage(typedImage,
                    sp.getString("accountId", ""), new Callback<UploadResp>() {
                        @Override
                        public void success(UploadResp uploadResp,
                                Response response) {
                            LogUtils.d(uploadResp.data);
                            // Only code "200" counts as success: the returned data is the new
                            // avatar URL, shown at once and saved as "photo" so onCreate shows it
                            // next time, and setResult(RESULT_OK) tells the caller the profile
                            // changed. Any other code shows the server's message.
                            if (TextUtils.equals("200", uploadResp.code)) {
                                mAvatar.setImageURI(Uri.parse(uploadResp.data));
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("photo", uploadResp.data);
                                editor.apply();
                                setResult(RESULT_OK);
                            } else {
                                Toast.makeText(PersonInfoActivity.this,
                                        uploadResp.message, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(PersonInfoActivity.this, R.string.upload_fail,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
    
    /**
     * Session logout; a fast repeat tap, as judged by ClickUtils, does nothing. The progress
     * dialog ignores outside touches and stays until one of the SDK callbacks dismisses it.
     */
    void logout() {
		if (!ClickUtils.isFastDoubleClick()) {
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getResources().getString(
					R.string.Apply_to_the_group_of));
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			// Local session data is wiped before the SDK logout is called, so it is gone even if
			// onError fires. onError closes the progress dialog and shows why the logout failed.
			SharedPreferences.Editor editor = sp.edit();
			// "isLogin" is stored as false rather than removed, while the other listed profile
			// keys are deleted outright.
			editor.putBoolean("isLogin", false);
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
			editor.apply();
			// 调用sdk的退出方法
			YiLaiApplication.getInstance().logout(new EMCallBack() {

				@Override
				public void onSuccess() {
					// runOnUiThread puts the dialog, social logouts and activity start on the main
					// thread, whatever thread the SDK calls back on.
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							logout(SHARE_MEDIA.WEIXIN);
							logout(SHARE_MEDIA.QQ);
							// NEW_TASK with CLEAR_TASK drops every activity in the task, so Back
							// from the login screen cannot return to this profile; finish() ends
							// this one as well.
							Intent intent = new Intent(PersonInfoActivity.this,
									LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							finish();
						}
					});
				}

				@Override
				public void onProgress(int progress, String status) {

				}

				@Override
				public void onError(int code, String message) {
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(PersonInfoActivity.this, "退出登录失败：" + message, Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}
	}
    /**
     * Finishes without setting a new result, so an earlier setResult from a nickname change or
     * avatar upload still reaches the caller.
     */
    public void back(View view) {
		finish();
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs first so the crop base class receives the capture and gallery
        // results (codes 128 and 127); the switch below handles only the editor codes.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor leaves the shown text alone. Each case reads its own extra key, and a
        // missing extra gives null, which empties the view.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    tv_nickname.setText(data.getStringExtra("nickName"));
                    tv_nickname_top.setText(data.getStringExtra("nickName"));
                    // Only a nickname change is reported upward with RESULT_OK; email and address
                    // edits only refresh this screen.
                    setResult(RESULT_OK);
                    break;
                case 1002:
                    tv_email.setText(data.getStringExtra("email"));
                    break;
                case 1003:
                    tv_home_address_text.setText(data.getStringExtra("home_address"));
                    break;
                case 1004:
                    tv_company_address_text.setText(data.getStringExtra("company_address"));
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Umeng social service used by both social-logout helpers, created with the activity and keyed
     * by the descriptor string.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * Overload of logout that takes a platform and revokes only that platform's stored
     * authorization. If entity initialization reports any status other than 200, nothing is
     * deleted and no message is shown.
     */
    private void logout(final SHARE_MEDIA platform) {
		SocializeEntity mEntity = mController.getEntity();
		// 实体未初始化时先初始化，成功后再删除授权信息
		if (mEntity.mInitialized) {
			deleteOauthFromServer(platform);
		}else {
			mController.initEntity(this, new SocializeListeners.SocializeClientListener() {
				
				@Override
				public void onStart() {}
				
				@Override
				public void onComplete(int status, SocializeEntity entity) {
					if(status == 200) {
						deleteOauthFromServer(platform);
					}
				}
			});
		}
	}

	/**
	 * The completion listener ignores the status, so a failed revoke passes silently and the
	 * session logout goes on regardless.
	 */
	private void deleteOauthFromServer(final SHARE_MEDIA platform) {
		// 删除服务器端sso授权
		mController.deleteOauth(PersonInfoActivity.this, platform,new SocializeListeners.SocializeClientListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onComplete(int status, SocializeEntity entity) {
			}
		});
	}
}
