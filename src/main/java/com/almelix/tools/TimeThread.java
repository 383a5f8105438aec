/*
 * Thread that sleeps num milliseconds and then sends an empty message to the handler with what =
 * num. It sends nothing if setThreadState(false) was called before it wakes, or if it is
 * interrupted.
 */
package com.almelix.tools;

import android.content.Context;
import android.os.Handler;

/**
 * 计时线程: num 毫秒后向 handler 发送 what = num 的消息, 除非已停止
 */
public class TimeThread extends Thread {

	private final Handler handler;
	private final int num;
	/**
	 * volatile so a stop flag set from another thread is seen by run.
	 */
	private volatile boolean state = true;

	public TimeThread(Context context, Handler handler, int num) {
		this.handler = handler;
		this.num = num;
	}

	public void setThreadState(boolean state) {
		this.state = state;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(num);
		} catch (InterruptedException e) {
			// An interrupt ends the thread without sending a message.
			return;
		}
		if (state) {
			handler.sendEmptyMessage(num);
		}
	}
}
