/*
 * Holds one phone consultation's patient, phone, time, price, state, content and images.
 */
package com.almelix.bean;

/**
 * 电话咨询详情
 */
public class PhoneConsultBean {
	public String UID = ""; // 患者id
	public String Tel = ""; // 患者电话
	public String Createtime = ""; // 提交时间
	public String Dprice = ""; // 价格
	public String state = ""; // "0" 未处理, "1" 已处理
	public String casecontent = ""; // 咨询内容
	public String img = ""; // 图片路径, 逗号分隔
}
