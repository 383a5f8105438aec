/*
 * Serializable record of one news item, holding its id, title, image, added time, excerpt and
 * author as public fields, with a toString that prints them all on one line.
 */
package com.almelix.bean;

import java.io.Serializable;

public class indexNews implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;  //新闻id
	public String NTitle;  //新闻title
	public String Img;  //图片
	public String AddTime;  //添加时间
	public String KeyContent;  //部分文章
	public String Account;  //新闻作者
	
	@Override
	public String toString() {
		return "indexNews [id=" + id + ",NTitle=" + NTitle + ",Img="
				+ Img + ",AddTime=" + AddTime + ",KeyContent=" + KeyContent 
				+ ",Account=" + Account + "];";
	}
	
}
