/*
 * Holds a patient's details; Age is an int, the rest text.
 */
package com.almelix.bean;

/**
 * 患者详细信息
 */
public class patientinfo {
	public String name = "";  //姓名
	public String sex = "";  //性别 1男 2女
	public int Age;  //年龄
	public String careers = "";  //职业
	public String Tel = "";  //电话
}
