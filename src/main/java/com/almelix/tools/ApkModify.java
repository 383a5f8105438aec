/*
 * CheckVersionTask always sends an empty message with what = 3 to the given handler; the context
 * is not kept.
 */
package com.almelix.tools;

import android.content.Context;
import android.os.Handler;

/**
 * 版本检查. 没有更新来源: 直接让启动继续 (消息 3)
 */
public class ApkModify {

	private final Handler handler;

	public ApkModify(Context context, Handler handler) {
		this.handler = handler;
	}

	public class CheckVersionTask implements Runnable {

		@Override
		public void run() {
			handler.sendEmptyMessage(3);
		}
	}
}
