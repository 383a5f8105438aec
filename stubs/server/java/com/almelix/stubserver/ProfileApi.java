package com.almelix.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

/**
 * The backend stand-in's models of the personal centre: profile fields and certification (DocRenZheng, with the
 * three certification photos as a multipart upload), the bank card (BangDingbranks, BangDingbrank), the text-consult
 * price and on/off (DocSetMoney), the doctors invited with my number (YaoQing) and status posts (ADDdy).
 */
final class ProfileApi {

	/** DocRenZheng's query parameters and the doctor fields they set. */
	private static final String[][] FIELDS = { { "name", "name" }, { "illness", "illness" }, { "CarId", "CarID" },
			{ "Email", "Email" }, { "Brief", "Brief" } };

	static void register(Map<String, Api> apis) {
		apis.put("DocRenZheng", ProfileApi::renZheng);
		apis.put("BangDingbranks", ProfileApi::bank);
		apis.put("BangDingbrank", ProfileApi::bindBank);
		apis.put("DocSetMoney", ProfileApi::setMoney);
		apis.put("YaoQing", ProfileApi::invited);
		apis.put("ADDdy", ProfileApi::addPost);
	}

	/** &ID= (the doctor's Id) with one profile field, or &LicenseID= with the photos registdoctor_photo1..3. */
	private static Object renZheng(Req req, Store store) {
		JSONObject doctor = store.find("doctors", "Id", req.param("ID"));
		if (doctor == null) {
			return Reply.fail("医生不存在");
		}
		if (req.param("LicenseID") != null) {
			byte[] photo1 = req.files.get("registdoctor_photo1");
			byte[] photo2 = req.files.get("registdoctor_photo2");
			byte[] photo3 = req.files.get("registdoctor_photo3");
			if (req.param("LicenseID").trim().isEmpty()) {
				return Reply.fail("请填写医师资格证编号");
			}
			if (photo1 == null || photo2 == null || photo3 == null) {
				return Reply.fail("请上传三张图片");
			}
			doctor.put("LicenseID", req.param("LicenseID").trim());
			doctor.put("LicenseImg", store.saveImage(photo1) + "," + store.saveImage(photo2));
			doctor.put("Badge", store.saveImage(photo3));
			return Reply.ok(store.copy(doctor, "LicenseID", "Badge", "LicenseImg"));
		}
		for (String[] field : FIELDS) {
			String value = req.param(field[0]);
			if (value != null) {
				if (value.trim().isEmpty()) {
					return Reply.fail("内容不能为空");
				}
				doctor.put(field[1], value.trim());
				return Reply.ok("修改成功");
			}
		}
		return Reply.fail("没有要修改的内容");
	}

	/** &DoctorID=: the bound card (empty fields when none). */
	private static Object bank(Req req, Store store) {
		JSONObject card = store.find("banks", "DoctorID", req.param("DoctorID"));
		if (card == null) {
			card = new JSONObject(true);
			card.put("name", "");
			card.put("brankname", "");
			card.put("brankID", "");
		}
		return Reply.ok(store.copy(card, "name", "brankname", "brankID"));
	}

	/** &DoctorID= &name= &brankname= &brankid=: binds the card, replacing the one bound before. */
	private static Object bindBank(Req req, Store store) {
		if (store.find("doctors", "DoctorID", req.param("DoctorID")) == null) {
			return Reply.fail("医生不存在");
		}
		String name = req.param("name");
		String bankName = req.param("brankname");
		String cardId = req.param("brankid");
		if (name == null || name.trim().isEmpty() || bankName == null || bankName.trim().isEmpty() || cardId == null
				|| !cardId.trim().matches("\\d{16,19}")) {
			return Reply.fail("银行卡信息不完整");
		}
		JSONObject card = store.find("banks", "DoctorID", req.param("DoctorID"));
		if (card == null) {
			card = new JSONObject(true);
			card.put("DoctorID", req.intParam("DoctorID", 0));
			store.table("banks").add(card);
		}
		card.put("name", name.trim());
		card.put("brankname", bankName.trim());
		card.put("brankID", cardId.trim());
		return Reply.ok("绑定成功");
	}

	/** &DoctorID= &ImgMoney= (whole yuan, not negative) &States= (0 off, 1 on). */
	private static Object setMoney(Req req, Store store) {
		JSONObject doctor = store.find("doctors", "DoctorID", req.param("DoctorID"));
		if (doctor == null) {
			return Reply.fail("医生不存在");
		}
		String money = req.param("ImgMoney");
		if (money == null || !money.trim().matches("\\d+")) {
			return Reply.fail("请输入正确的金额");
		}
		doctor.put("Imgcharge", String.valueOf(Integer.parseInt(money.trim())));
		doctor.put("ImgState", req.intParam("States", 0) == 1 ? 1 : 0);
		return Reply.ok("设置成功");
	}

	/** &DoctorID=: the doctors whose invite code (RecommendID) is that number, with their State. */
	private static Object invited(Req req, Store store) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject doctor : store.where("doctors", "RecommendID", req.param("DoctorID"))) {
			JSONObject row = store.copy(doctor, "name", "State");
			if (doctor.getString("name").isEmpty()) {
				// a doctor who has not filled in his name yet is known by his phone
				row.put("name", doctor.getString("Tel"));
			}
			rows.add(row);
		}
		return Reply.ok(rows);
	}

	/** &Fid= (DoctorID) &content= &hyperlink=: a status post. */
	private static Object addPost(Req req, Store store) {
		String content = req.param("content");
		if (content == null || content.trim().isEmpty()) {
			return Reply.fail("内容不能为空");
		}
		JSONObject post = new JSONObject(true);
		post.put("Id", store.nextId("posts", "Id"));
		post.put("Fid", req.intParam("Fid", 0));
		post.put("content", content.trim());
		post.put("hyperlink", req.param("hyperlink") == null ? "" : req.param("hyperlink"));
		post.put("Createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		store.table("posts").add(post);
		return Reply.ok("发布成功");
	}
}
