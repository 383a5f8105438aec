/*
 * Holds one name and id pair, with an optional nested list of the same type for cities.
 */
package com.almelix.bean;

import java.util.List;

/**
 * 省/市/医院/诊所/科室: 名称和编号
 */
public class ProvienceType {

	public String name = "";
	public String Id = "";
	/** 省下的城市 */
	public List<ProvienceType> citys;
}
