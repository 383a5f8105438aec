/*
 * Holds one paid-consultation row. Sex is an int, while score is text, where "0" means not yet
 * rated. Times are yyyy/MM/dd HH:mm:ss strings.
 */
package com.almelix.bean;

/**
 * 付费咨询(图文、电话、私人医生、门诊预约)列表的一行
 */
public class payconsult {
	public int Id; // 咨询id
	public String name = ""; // 患者姓名
	public int sex; // 1 男, 2 女
	public String age = ""; // 年龄
	public String careers = ""; // 职业
	public String content = ""; // 咨询内容
	public String img = ""; // 图片路径, 逗号分隔
	public String Createtime = ""; // 提交时间 yyyy/MM/dd HH:mm:ss
	public String Ordertime = ""; // 预约时间
	public String score = ""; // 评价 0 未评价, 30, 10, -10
}
