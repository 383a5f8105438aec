/*
 * Holds one free-consultation question: the patient's details, the question, the department and
 * the ask and claim times. The ids, sex and score are ints, while the age and department id are
 * strings.
 */
package com.almelix.bean;

/**
 * 免费咨询问题(问题库、未完成、已完成列表的一行)
 */
public class freeconsult {
	public int Id; // 问题id
	public int Uid; // 患者id
	public String name = ""; // 患者姓名
	public int sex; // 1 男, 2 女
	public String age = ""; // 年龄
	public String careers = ""; // 职业
	public String content = ""; // 问题内容
	public String keshiId = ""; // 科室id 1..14
	public String Createtime = ""; // 提问时间 yyyy/MM/dd HH:mm:ss
	public String Rentime = ""; // 认领时间 yyyy/MM/dd HH:mm:ss
	public int score; // 评价 30 非常满意, 10 满意, -10 不满意
}
