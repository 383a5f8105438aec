/*
 * Holds one patient row: relation id, patient id, name, sex code and int age. It is serializable.
 */
package com.almelix.bean;

import java.io.Serializable;

/**
 * 医生的患者 (列表和搜索结果的一行)
 */
public class selhuanzhe implements Serializable {
	private static final long serialVersionUID = 1L;

	public int Id;  //关系id
	public int Uid;  //患者id
	public String name = "";  //姓名
	public String sex = "";  //性别 1男 2女
	public int Age;  //年龄
}
