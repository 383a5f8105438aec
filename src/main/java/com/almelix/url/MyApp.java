/*
 * Application class set up when the process starts. It initializes ImageLoader with defaults,
 * picks the image save directory, and builds every server endpoint URL from a single base address.
 * It also holds static session state shared by all screens: the doctor model, the RongIM token,
 * credentials and the case list.
 */
package com.almelix.url;

import java.io.File;
import java.util.List;

import android.app.Application;

import com.almelix.bean.loginModel;
import com.almelix.bean.mycase;
import com.almelix.oldpractioner.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口: 全局数据与服务器地址
 */
public class MyApp extends Application {

	/** 当前登录的医生 */
	public static loginModel model;
	/** 融云 token */
	public static String token;
	public static String User_Name;
	public static String User_Psd;
	/** 图片保存目录, 以分隔符结尾 */
	public static String path;
	/** 病例查询结果 */
	public static List<mycase> bingliprolist;

	/** 图片地址前缀 */
	public static String URL_GBase;
	public static String URl_Loging;
	public static String URl_gettel;
	public static String URl_register;
	public static String URL_adddoctor;
	public static String URL_MenZhenName;
	public static String URL_DocRenZheng;
	public static String URL_BangDingbranks;
	public static String URL_BangDingbrank;
	public static String URL_AlterPsd;
	public static String URL_Provience;
	public static String URL_Hosptiol;
	public static String URL_KeShi;
	public static String URL_OpenHosptiol;
	public static String URL_Keywordconsilia;
	public static String URL_onecasehistory;
	public static String URL_mycase;
	public static String URL_PubCase;
	public static String URL_XiangCase;
	public static String URL_DelCase;
	public static String URL_ShareCase;
	public static String URL_AddCase;
	public static String URL_BackQue;
	public static String URL_Call;
	public static String URL_oneconsult;
	public static String URL_ADDdy;
	public static String URL_freeconsult;
	public static String URL_unFinish;
	public static String URL_renling;
	public static String URL_TypeSum;
	public static String URL_getToken;
	public static String URL_selhuanzhe;
	public static String URL_searchpatient;
	public static String URL_addhuanzhe;
	public static String URL_YaoQing;
	public static String URL_selconsultstater;
	public static String URL_DocSetMoney;
	public static String URL_patientinfo;
	public static String URL_patientbook;
	public static String URL_OrderRecord;
	public static String URL_AddRecord;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// The external files directory can be null when storage is unavailable, so internal
		// storage is used instead.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		// The trailing separator lets callers such as MyTools.saveImgToSD append a file name
		// directly.
		path = dir.getAbsolutePath() + File.separator;
		// 服务器地址: 系统属性 server.address, 否则取 res/values/config.xml 中的 server_address
		setAddress(System.getProperty("server.address", getString(R.string.server_address)));
	}

	/**
	 * The address must end with "/", because the API path is appended without a separator.
	 */
	private static void setAddress(String address) {
		URL_GBase = address;
		// For an address "base/", URl_Loging becomes "base/api/Doctor.ashx?model=Loging". Callers
		// add further parameters as "&Name=value", as the pickers do with CityID and KeShiId.
		String api = address + "api/Doctor.ashx?model=";
		URl_Loging = api + "Loging";
		URl_gettel = api + "gettel";
		URl_register = api + "register";
		URL_adddoctor = api + "adddoctor";
		URL_MenZhenName = api + "MenZhenName";
		URL_DocRenZheng = api + "DocRenZheng";
		URL_BangDingbranks = api + "BangDingbranks";
		URL_BangDingbrank = api + "BangDingbrank";
		URL_AlterPsd = api + "AlterPsd";
		URL_Provience = api + "Provience";
		URL_Hosptiol = api + "Hosptiol";
		URL_KeShi = api + "KeShi";
		URL_OpenHosptiol = api + "OpenHosptiol";
		URL_Keywordconsilia = api + "Keywordconsilia";
		URL_onecasehistory = api + "onecasehistory";
		URL_mycase = api + "mycase";
		URL_PubCase = api + "PubCase";
		URL_XiangCase = api + "XiangCase";
		URL_DelCase = api + "DelCase";
		URL_ShareCase = api + "ShareCase";
		URL_AddCase = api + "AddCase";
		URL_BackQue = api + "BackQue";
		// Ends with "&", so callers append their parameters without a leading separator.
		URL_Call = api + "Call&";
		URL_oneconsult = api + "oneconsult";
		URL_ADDdy = api + "ADDdy";
		URL_freeconsult = api + "freeconsult";
		URL_unFinish = api + "unFinish";
		URL_renling = api + "renling";
		URL_TypeSum = api + "TypeSum";
		// Ends with "DoctorID=", so the caller appends only the doctor id.
		URL_getToken = api + "getToken&DoctorID=";
		URL_selhuanzhe = api + "selhuanzhe";
		URL_searchpatient = api + "searchpatient";
		URL_addhuanzhe = api + "addhuanzhe";
		URL_YaoQing = api + "YaoQing";
		URL_selconsultstater = api + "selconsultstater";
		URL_DocSetMoney = api + "DocSetMoney";
		URL_patientinfo = api + "patientinfo";
		URL_patientbook = api + "patientbook";
		URL_OrderRecord = api + "OrderRecord";
		URL_AddRecord = api + "AddRecord";
	}
}
