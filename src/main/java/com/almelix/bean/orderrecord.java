/*
 * Holds one order: type code, time and price, all kept as text.
 */
package com.almelix.bean;

/**
 * 患者在本医生处的一条订单记录
 */
public class orderrecord {
	public String type = "";  //0免费 1图文 2电话 3私人医生 4门诊预约
	public String Createtime = "";  //时间
	public String Dprice = "";  //价格
}
