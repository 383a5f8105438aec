/*
 * Holds one record-book row: an int id plus title, type and time.
 */
package com.almelix.bean;

/**
 * 病历本的一条记录
 */
public class patientbook {
	public int Id;  //病历id
	public String title = "";  //标题
	public String type = "";  //医生录入 / 自建病历
	public String Createtime = "";  //时间
}
