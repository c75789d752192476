/*
 * Shows a dialog pinned to the bottom of the screen with four share buttons. A click on a button
 * posts a share to the matching social platform through the umeng social service. When the share
 * completes, the dialog closes. The optional OnShareSuccess callback runs only when the reported
 * status is 200, and it must be set before the user taps.
 */
package com.sydelix.yilai.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;

import com.sydelix.yilai.Constant;
import com.sydelix.yilai.R;
import com.sydelix.yilai.callback.OnShareSuccess;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 分享面板
 */
public class CustomShareBoard extends Dialog implements View.OnClickListener {

	private Activity mActivity;
	/**
	 * The content that gets posted comes from this service, looked up by Constant.DESCRIPTOR; this
	 * class never sets any content itself.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService(Constant.DESCRIPTOR);
	private OnShareSuccess onShareSuccess;

	public CustomShareBoard(Activity activity, int theme) {
		super(activity, theme);
		mActivity = activity;
		setContentView(R.layout.custom_share_board);
		// Places the dialog window at the bottom edge of the screen rather than in the centre.
		getWindow().setGravity(Gravity.BOTTOM);
		findViewById(R.id.share_weixin).setOnClickListener(this);
		findViewById(R.id.share_weixin_circle).setOnClickListener(this);
		findViewById(R.id.share_qq).setOnClickListener(this);
		findViewById(R.id.share_qzone).setOnClickListener(this);
	}

	public void setOnShareSuccess(OnShareSuccess onShareSuccess) {
		this.onShareSuccess = onShareSuccess;
	}

	@Override
	public void onClick(View v) {
		// Ids other than the four share buttons are ignored.
		switch (v.getId()) {
		case R.id.share_weixin:
			postShare(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.share_weixin_circle:
			postShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.share_qq:
			postShare(SHARE_MEDIA.QQ);
			break;
		case R.id.share_qzone:
			postShare(SHARE_MEDIA.QZONE);
			break;
		}
	}

	private void postShare(SHARE_MEDIA platform) {
		mController.postShare(mActivity, platform, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity) {
				// The null check lets the board work with no callback; the dismiss below runs
				// whatever the status.
				if (status == 200 && onShareSuccess != null) {
					onShareSuccess.success();
				}
				dismiss();
			}
		});
	}
}
