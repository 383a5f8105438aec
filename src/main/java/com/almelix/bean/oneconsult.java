/*
 * Holds one consultation's details. Every field is text, including sex, type and state codes, so
 * callers compare strings such as "1" rather than numbers.
 */
package com.almelix.bean;

/**
 * 一条咨询的详情
 */
public class oneconsult {
	public String UID = ""; // 患者id
	public String name = ""; // 患者姓名
	public String sex = ""; // "1" 男, "2" 女
	public String age = ""; // 年龄
	public String careers = ""; // 职业
	public String type = ""; // 0 免费, 1 图文, 2 电话, 3 私人医生, 4 门诊预约
	public String state = ""; // "0" 未处理, "1" 已处理
	public String keshiId = ""; // 科室id
	public String Createtime = ""; // 提交时间
	public String Dprice = ""; // 价格
	public String content = ""; // 咨询内容
	public String img = ""; // 图片路径, 逗号分隔
}
