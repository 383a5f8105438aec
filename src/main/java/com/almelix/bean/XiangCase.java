/*
 * Holds a case's department, title, content and comma-separated image paths. It is serializable,
 * so it can be passed whole.
 */
package com.almelix.bean;

import java.io.Serializable;

/**
 * 病例详情
 */
public class XiangCase implements Serializable {
	private static final long serialVersionUID = 1L;

	public int KeShiId;  //科室id 1..14
	public String title = "";  //标题
	public String content = "";  //内容
	public String img = "";  //图片路径，逗号分隔
}
