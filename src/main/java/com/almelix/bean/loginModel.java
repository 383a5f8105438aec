/*
 * Holds the logged-in doctor's profile: identity, the names paired with the ids of province, city,
 * hospital, clinic and departments, license data, certification state and consultation prices.
 * Every field starts as an empty string or 0, so fields missing from the parsed data read as empty
 * rather than null. The exceptions are DoctorID and ImgState, which are ints; all prices are kept
 * as text.
 */
package com.almelix.bean;

/**
 * 登录的医生
 */
public class loginModel {

	public String Id = "";
	/** 医生编号 */
	public int DoctorID;
	public String name = "";
	public String Tel = "";
	/** 性别: 男/女 */
	public String Sex = "";
	/** 职称 */
	public String NickName = "";
	/** 身份证号 */
	public String CarID = "";
	public String ProID = "";
	public String ProName = "";
	public String CtiyID = "";
	public String CityName = "";
	public String Hosname = "";
	public String HosId = "";
	public String MenZname = "";
	public String clinicID = "";
	public String Dname = "";
	public String DKeShiId = "";
	public String Xname = "";
	public String XKeShiId = "";
	/** 擅长 */
	public String illness = "";
	public String Brief = "";
	public String Email = "";
	/** 医师资格证编号 */
	public String LicenseID = "";
	/** 资格证图片, 两张以逗号分隔 */
	public String LicenseImg = "";
	/** 胸牌图片 */
	public String Badge = "";
	/** 认证状态: 1 已认证 */
	public String State = "";
	/** 图文咨询价格 */
	public String Imgcharge = "";
	/** 图文咨询: 1 已开通 */
	public int ImgState;
	/** 电话咨询价格 */
	public String Telcharge = "";
	/** 门诊预约价格 */
	public String Mencharge = "";
	/** 私人医生价格 */
	public String Privatedoctor = "";
}
