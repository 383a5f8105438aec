/*
 * Serializable record of one case's price offer: its id, type, name, the doctor's quote, end time,
 * score and details, with a toString that prints every field for logging.
 */
package com.almelix.bean;

import java.io.Serializable;

public class NotePrice implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int Id;  //病例id
	public int type;  //类型
	public String name;  //病例名称
	public int Dprice;  //医生报价
	public String Endtime;  //结束时间
	public int score;  //分数
	public String content;  //详情
	
	@Override
	public String toString() {
		return "NotePrice [Id=" + Id + ", type=" + type + ", name=" + name
				+ ", Dprice=" + Dprice + ", Endtime=" + Endtime + ", score="
				+ score + ", content=" + content + "]";
	}
	
	

}
