/*
 * Shows the user's star-level progress: current score, total earned points, points still needed
 * for the next level, and a progress bar capped at 20000. Values come from intent extras, with
 * fallbacks computed from the stored "levedl" preference. The text is built from coloured HTML
 * fragments, and the avatar is loaded from the stored photo URI. Three links open help pages in
 * WebActivity or open the invite screen with the share URL.
 */
package com.sydelix.yilai.activity;

import com.sydelix.yilai.Constant;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sydelix.yilai.R;

public class StarLevelActivity extends BaseActivity implements View.OnClickListener {
	private ImageView action_bar_back;
	private TextView action_bar_title;
	private SharedPreferences sp;
	private TextView invite_friends;

	private TextView user_star_level;
	private ProgressBar star_progress_bar;

	private SimpleDraweeView mAvatar;
	private TextView know_star_level;
	private TextView tv_jlnext_level;
	private TextView tv_level_size;


	private String score;
	private String levedl_score;
	private String needscore;
	private String share_url;
	private int level;
	/**
	 * Upper bound of the progress bar and the figure shown after the slash in tv_level_size.
	 */
	private final int MaxLevel=20000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_star_level);
		initView();
		initData();

	}

	private void initView() {
		action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
		action_bar_back.setImageResource(R.drawable.back_btn);
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText(R.string.personal_star_level);
		mAvatar = (SimpleDraweeView) findViewById(R.id.avatar);
		user_star_level = (TextView) findViewById(R.id.user_star_level);
		star_progress_bar = (ProgressBar) findViewById(R.id.star_progress_bar);
		know_star_level = (TextView) findViewById(R.id.know_star_level);
		know_star_level.setOnClickListener(this);
		invite_friends = (TextView) findViewById(R.id.invite_friends);
		invite_friends.setOnClickListener(this);
		tv_level_size = (TextView) findViewById(R.id.tv_level_size);
		findViewById(R.id.level_rhts).setOnClickListener(this);
		tv_jlnext_level = (TextView) findViewById(R.id.tv_jlnext_level);

	}

	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (null != bundle) {
			levedl_score = bundle.getString("levedl_score");
			score = bundle.getString("score");
			needscore = bundle.getString("needscore");
			share_url = bundle.getString("share_url");
			// bundle.getInt returns 0 when "level" is absent; the computation below uses the level
			// stored in preferences, not this field.
			this.level = bundle.getInt("level");
		}
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to "1" when no level is stored; a non-numeric stored value makes parseInt below
		// throw NumberFormatException.
		String  level =sp.getString("levedl","1");

        star_progress_bar.setMax(MaxLevel);

		// Missing or empty scores become "0" so the later parseInt calls get a number.
		if (levedl_score ==null || levedl_score.equals("")){
			levedl_score="0";
		}
		if (score ==null || score.equals("")){
			score="0";
		}


		int temlevel = Integer.parseInt(level);
		//计算出升级所需要经验
		int needScoer=300+2500*temlevel;
		// Used only when the intent gave no needscore: for stored level 1 the threshold is
		// 300+2500*1 = 2800, so a levedl_score of 500 shows 2300 still needed.
		if (needscore ==null || needscore.equals("")){
			needscore=String.valueOf(needScoer-Integer.parseInt(levedl_score));
		}
		String scoreLabel = "<font color=\"#4a4a4a\">现有积分:</font>";
		String scoreValue = "<font color=\"#ff0000\">"+score+"</font>";
		String totalScoreText = "<font color=\"#4a4a4a\">&nbsp;&nbsp;&nbsp;历史总积分:"+levedl_score+"</font>";
		String nextLevelLabel = "<font color=\"#4a4a4a\">距离下一等级还需</font>";
		String nextLevelValue = "<font color=\"#000000\">&nbsp;"+needscore+"&nbsp;</font>";
		String growthLabel = "<font color=\"#4a4a4a\">成长值</font>";
		user_star_level.setText(Html.fromHtml(scoreLabel+scoreValue+totalScoreText));
		tv_jlnext_level.setText(Html.fromHtml(nextLevelLabel+nextLevelValue+growthLabel));

		// Progress uses the cumulative levedl_score against MaxLevel; for example 500 fills
		// 500/20000 of the bar, and ProgressBar clamps values above the max.
		star_progress_bar.setProgress(Integer.parseInt(levedl_score));

		Uri uri = Uri.parse(sp.getString("photo", ""));
		mAvatar.setImageURI(uri);

		// For example, a levedl_score of 500 shows "500/20000+".
		tv_level_size.setText(levedl_score + "/"+MaxLevel+"+");
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.know_star_level:{// 了解星等级
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("url", Constant.API_URL + "/help/star-know.html");
				startActivity(intent);
				break;
			}
			case R.id.level_rhts://如何提升
				Intent intent2 = new Intent(this, WebActivity.class);
				intent2.putExtra("url", Constant.API_URL + "/help/star-promote.html");
				startActivity(intent2);
				break;
			case R.id.invite_friends://邀请好友
				// share_url is null when the intent had no extras and is passed on unchanged.
				startActivity(new Intent(this, InviteFriendsActivity.class).putExtra("share_url", share_url));
				break;
		}
	}
}
