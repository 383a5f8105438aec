/*
 * Holds one invited doctor's name and review state, kept as text.
 */
package com.almelix.bean;

/**
 * 我邀请的医生 (邀请列表的一行)
 */
public class FriendBean {

	public String name = "";  //姓名
	public String State = "";  //审核状态 0未通过 1已通过
}
