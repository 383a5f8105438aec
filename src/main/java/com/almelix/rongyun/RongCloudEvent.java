/*
 * Lazily created single instance that registers itself as the RongIM connection status listener.
 * It clears MyApp.token when the connection reports DISCONNECTED.
 */
package com.almelix.rongyun;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import com.almelix.url.MyApp;

/**
 * 融云事件监听
 */
public class RongCloudEvent implements RongIMClient.ConnectionStatusListener {

	private static RongCloudEvent instance;

	public static RongCloudEvent getInstance() {
		// Created on the first call and shared afterwards.
		if (instance == null) {
			instance = new RongCloudEvent();
		}
		return instance;
	}

	/**
	 * 连接成功后注册的监听
	 */
	public void setOtherListener() {
		// Status changes are only received after this has been called.
		RongIM.setConnectionStatusListener(this);
	}

	/**
	 * 连接断开时清除 token, 下次会话重新获取
	 */
	@Override
	public void onChanged(RongIMClient.ConnectionStatus status) {
		// Every other status is ignored and the token is kept.
		if (status == RongIMClient.ConnectionStatus.DISCONNECTED) {
			MyApp.token = null;
		}
	}
}
