/*
 * A TimerTask that scrolls a ListView by one pixel on every timer tick. It forwards each tick from
 * the timer thread to a Handler, so the scroll runs on the thread that created this task.
 */
package com.sydelix.yilai.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import java.util.TimerTask;

public class TimeTaskScroll extends TimerTask{
	private ListView listView;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A distance of 1 with a duration of 0 moves the list one pixel at once.
			listView.smoothScrollBy(1, 0);
		}
	};
	public TimeTaskScroll(Context context,ListView listView) {
		this.listView=listView;
	}

	@Override
	public void run() {
		Message message = handler.obtainMessage();
		handler.sendMessage(message);
	}

}
