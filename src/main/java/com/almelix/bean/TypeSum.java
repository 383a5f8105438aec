/*
 * Holds per-type counts of purchases and unfinished consultations, kept as text.
 */
package com.almelix.bean;

/**
 * 一种付费咨询的购买人数与未完成数
 */
public class TypeSum {
	public String type = ""; // 1 图文, 2 电话, 3 私人医生, 4 门诊预约
	public String SuccessSum = ""; // 购买人数
	public String unfinishedSum = ""; // 未完成数
}
