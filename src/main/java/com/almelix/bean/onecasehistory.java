/*
 * Holds one medical record entry: title, content, source type, patient name and images. It is
 * serializable so it can be passed whole.
 */
package com.almelix.bean;

import java.io.Serializable;

/**
 * 病历本中的一条病历
 */
public class onecasehistory implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title = "";  //标题
	public String contest = "";  //内容
	public String type = "";  //医生录入 / 自建病历
	public String name = "";  //病人姓名
	public String Img = "";  //图片路径，逗号分隔
}
