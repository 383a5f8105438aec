/*
 * Reuses Activity_MyDoctor's paged list for consultation type "4", with its own title, and shows
 * each item's Ordertime.
 */
package com.almelix.oldpractioner;

import com.almelix.bean.payconsult;

/**
 * 门诊预约: 预约了门诊(type=4)且未完成的咨询, 点击进入预诊单
 */
public class Activity_OrderAdd extends Activity_MyDoctor {

	@Override
	protected String getTitleText() {
		return "门诊预约";
	}

	@Override
	protected String getType() {
		return "4";
	}

	@Override
	protected String getTime(payconsult p) {
		return p.Ordertime;
	}
}
