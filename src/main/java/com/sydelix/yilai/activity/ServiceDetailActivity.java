/*
 * Shows a list of sample request sentences for one service category and returns the tapped
 * sentence to the calling activity. Three intent extras drive the screen: "imageResIndex" picks
 * which of the eight hardcoded arrays fills the list, "imageResId" sets the logo and "serviceName"
 * sets the action bar title. Tapping a row puts that row's string into the result extra "data",
 * sets result code 1 and finishes, so the caller receives the text through its activity-result
 * callback.
 */
package com.sydelix.yilai.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydelix.yilai.R;
import com.sydelix.yilai.utils.ListViewHelper;

public class ServiceDetailActivity extends BaseActivity {

	private ImageView action_bar_back,mLogo;
	private TextView action_bar_title;
	private ListView mListview;
	private TypedArray serviceAreaIcons;
	private String[] questions;
	/**
	 * Category position sent by the caller; values 0 to 7 each map to one array in the switch
	 * below.
	 */
	private int imageResIndex;
	/**
	 * Each element becomes one list row, and the tapped element's text is returned unchanged to
	 * the caller.
	 */
	private String [] household_service = 
			{"我要订一张8月8日的从深圳到北京的机票",
			 "我房子刚装修完了，需要保洁拓荒，地址是xxx，我的电话是xxx",
			 "我的油烟机需要清理，地址是xxx，我的电话是xxx",
			 "我需要一个保姆帮忙照顾老人，我的电话是xxx",
			 "老婆马上要生了，需要一个月嫂，联系电话是xxx",
			 "老婆马上要生了，需要一个月嫂，联系电话是xxx",
			 "我家里有蟑螂、老鼠，快找个人来帮我消杀，xxx，联系电话是xxx",
			};
	private String [] book_service = 
			{"我要订一张 xx月 xx日从xx到xx的机票",
			 "麻烦你帮我查询一下  xx月 xx日从 xx到 xx的机票是 xx点钟起飞",
			 "我想查一下 xx月 xx日上午 x点左右 xxx到 xxx的高铁票",
			 "xx月 xx日 xx飞 xx的机票是多少钱？",
			 "查一下莫文蔚 x月份在深圳湾体育馆的演唱会门票",
			 "xx 月 xx 日深圳飞九寨沟的票还有没有？",
			 "帮我在xxx影城订两张周 xx晚上 xx点《 xxx 》的电影票",
			};
	private String [] car_service = 
			{"我想租一辆高档车去接一位重要的客户，自驾，多少钱一天？",
			 "国庆节我想租一辆最便宜的车，自驾出去玩一个星期，一共多少钱？",
			 "我们公司组织去旅游，需要租一辆55座的大巴，带驾，使用x天",
			 "我们 xx月 xx日结婚，需要租用8辆奔驰车",
			};
	private String [] Repair_service = 
			{"我们家 xxx型号的电视机不能开机了，麻烦给我找个师傅来帮我修一下，在xxx，联系电话是xxx",
			 "我的戴尔笔记本电脑瘫痪了，请派人过来帮我修一下，xxx，联系电话是xxx",};
	
	private String [] express_service = 
			{"我在< 地址 >，需要发快递去 xxx",
			 "我在< 地址 >，需要发快递去 xxx，快递员今天什么时间可以过来取件？",
			 "帮我查询一下申通单号为 xxx的快递到哪里了？",
			 "我要寄个文件从深圳到 xxx，要顺丰速递，需要多少钱？",
			};
	private String [] laundry_service = 
			{"我有一袋衣服要洗，地址是xxx，联系电话是xxx",
			 "冬天的两件羽绒服需要干洗，一共多少钱",
			 "我要清洗床单，工作人员什么时间可过来取，址是xxx，联系电话是xxx",
			 "收过去清洗的衣服，多久可以送回来",
			};
	private String [] travle_service = 
			{"国庆节假期，我想预定两个从深圳去xxx的旅行团名额",
			 "从深圳报团去杭州西湖玩，多少钱？",
			 "xx月底计划去台湾旅行，有没有什么好的推荐路线？",
			 "xx月 xx日去英国旅行，帮我安排一个旅行团",
			};
	private String [] grogshop_service = 
			{"帮我预定一下 xx月 xx日入住的 < 酒店名 > 酒店的标间，我的电话是xxx",
			 "我要预定北京鸟巢附近的酒店， xxx 元以下的，我的电话是xxx",
			 "预定两间东部华侨城旁边的酒店，靠海边，我的电话是xxx",
			 "帮我查询一下香港迪士尼乐园旁边的酒店，要价格便宜一点的，联系xxx",
			};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_detail);
		
		
		action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
		action_bar_back.setImageResource(R.drawable.back_btn);
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		
		mLogo = (ImageView) findViewById(R.id.logo);
		mListview = (ListView) findViewById(R.id.listview);
		// A missing extra reads as 0, so the household list is shown by default.
		imageResIndex = getIntent().getIntExtra("imageResIndex", 0);
		mLogo.setImageResource(getIntent().getIntExtra("imageResId", 0));
		action_bar_title.setText(getIntent().getStringExtra("serviceName"));
		// Maps the index to its array; for example, index 4 selects express_service, giving four
		// rows.
		switch (imageResIndex) {
		case 0:
			questions = household_service;
			break;
		case 1:
			questions = book_service;
			break;
		case 2:
			questions = car_service;
			break;
		case 3:
			questions = Repair_service;
			break;
		case 4:
			questions = express_service;
			break;
		case 5:
			questions = laundry_service;
			break;
		case 6:
			questions = travle_service;
			break;
		case 7:
			questions = grogshop_service;
			break;
		default:
			break;
		}
		// One row per element of questions, each inflated from list_item_text.
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(ServiceDetailActivity.this, R.layout.list_item_text,
				questions);
		mListview.setAdapter(mAdapter);
		// Runs after setAdapter, so the helper works on a list whose rows are already bound.
		ListViewHelper.setListViewHeightBasedOnChildren(mListview);
		mListview.setFocusable(false);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				// Rows keep the array's order, so position indexes questions directly; tapping the
				// third row of car_service returns its third string.
				bundle.putString("data", questions[position]);
				data.putExtras(bundle);
				// The caller must check for result code 1, not RESULT_OK.
				ServiceDetailActivity.this.setResult(1, data);
				finish();
			}
		});
	}

}
