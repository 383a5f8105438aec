/*
 * Orders strings in reverse, so zero-padded yyyy/MM/dd dates list the latest first.
 */
package com.almelix.bean;

import java.util.Comparator;

/**
 * 日期(yyyy/MM/dd)排序, 新的在前
 */
public class SortComparator implements Comparator<String> {

	@Override
	public int compare(String lhs, String rhs) {
		return rhs.compareTo(lhs);
	}
}
