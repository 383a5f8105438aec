/*
 * Holds one case-library row: id, title, submitter, content and comma-separated image paths. It is
 * serializable, so it can be passed whole.
 */
package com.almelix.bean;

import java.io.Serializable;

/**
 * 病例列表项（我的病例库、公共病例库、关键字搜索）
 */
public class mycase implements Serializable {
	private static final long serialVersionUID = 1L;

	public int Id;  //病例id
	public String title = "";  //标题
	public String CreateName = "";  //提交人
	public String content = "";  //内容
	public String img = "";  //图片路径，逗号分隔
}
