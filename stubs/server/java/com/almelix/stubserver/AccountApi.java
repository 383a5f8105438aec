package com.almelix.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The backend stand-in's account models: log in, SMS codes (recorded in "sms" and returned, as the app checks
 * them itself), register, the doctor's profile, provinces with cities, hospitals, sub-departments, clinics,
 * opening a hospital or clinic, and a new password.
 */
final class AccountApi {

	private static final String[] KESHI = { "内科", "外科", "妇产科", "儿科", "骨科", "肿瘤科", "口腔科", "五官科",
			"皮肤科", "针灸推拿科", "名老中医科", "康复科", "男科", "特色科室" };
	private static final String[] PROFILE = { "ProID", "CtiyID", "name", "NickName", "HosId", "clinicID",
			"DKeShiId", "XKeShiId", "illness", "CarID" };
	private static final Random RANDOM = new Random();

	static void register(Map<String, Api> apis) {
		apis.put("Loging", (req, store) -> {
			JSONObject doctor = store.find("doctors", "Tel", req.param("name"));
			if (doctor == null) {
				return Reply.fail("该用户不存在");
			}
			if (!doctor.getString("Password").equals(req.param("password"))) {
				return Reply.fail("密码错误");
			}
			return Reply.ok(Collections.singletonList(view(doctor)));
		});
		apis.put("gettel", (req, store) -> {
			String tel = req.param("tel");
			boolean known = store.find("doctors", "Tel", tel) != null;
			if ("1".equals(req.param("Type")) && known) {
				return Reply.fail("该手机号已注册");
			}
			if ("2".equals(req.param("Type")) && !known) {
				return Reply.fail("该手机号未注册");
			}
			String code = String.valueOf(100000 + RANDOM.nextInt(900000));
			JSONObject sms = new JSONObject(true);
			sms.put("tel", tel);
			sms.put("Type", req.param("Type"));
			sms.put("code", code);
			sms.put("time", System.currentTimeMillis());
			store.table("sms").add(sms);
			return Reply.ok(code);
		});
		apis.put("register", (req, store) -> {
			String tel = req.param("name");
			if (store.find("doctors", "Tel", tel) != null) {
				return Reply.fail("该手机号已注册");
			}
			String recommend = req.param("RecommendID") == null ? "" : req.param("RecommendID");
			if (!recommend.isEmpty() && store.find("doctors", "DoctorID", recommend) == null) {
				return Reply.fail("邀请码不存在");
			}
			JSONObject doctor = new JSONObject(true);
			for (Map.Entry<String, Object> e : store.table("doctors").getJSONObject(0).entrySet()) {
				doctor.put(e.getKey(), e.getValue() instanceof Number ? 0 : "");
			}
			doctor.put("Id", String.valueOf(store.nextId("doctors", "Id")));
			doctor.put("Tel", tel);
			doctor.put("Password", req.param("password"));
			doctor.put("State", "0");
			doctor.put("RecommendID", recommend);
			doctor.put("Mac", req.param("Mac"));
			store.table("doctors").add(doctor);
			return Reply.ok(view(doctor));
		});
		// The profile of registration (all fields) and of the hospital change (a part): the names follow the ids.
		apis.put("adddoctor", (req, store) -> {
			JSONObject doctor = store.find("doctors", "Id", req.param("id"));
			if (doctor == null) {
				return Reply.fail("该用户不存在");
			}
			for (String key : PROFILE) {
				String value = req.param(key);
				if (value != null) {
					doctor.put(key, value.equals("null") ? "" : value);
				}
			}
			if ("1".equals(req.param("Sex")) || "2".equals(req.param("Sex"))) {
				doctor.put("Sex", req.param("Sex").equals("1") ? "男" : "女");
			}
			JSONObject province = store.find("provinces", "Id", doctor.getString("ProID"));
			doctor.put("ProName", province == null ? "" : province.getString("name"));
			doctor.put("CityName", "");
			if (province != null) {
				JSONArray citys = province.getJSONArray("citys");
				for (int i = 0; i < citys.size(); i++) {
					JSONObject city = citys.getJSONObject(i);
					if (city.getString("Id").equals(doctor.getString("CtiyID"))) {
						doctor.put("CityName", city.getString("name"));
					}
				}
			}
			doctor.put("Hosname", name(store, "hospitals", doctor.getString("HosId"), "Hosname"));
			doctor.put("MenZname", name(store, "clinics", doctor.getString("clinicID"), "MenZname"));
			doctor.put("Xname", name(store, "keshi", doctor.getString("XKeShiId"), "Xname"));
			int keshi = doctor.getIntValue("DKeShiId");
			doctor.put("Dname", keshi >= 1 && keshi <= KESHI.length ? KESHI[keshi - 1] : "");
			if (doctor.getIntValue("DoctorID") == 0) {
				doctor.put("DoctorID", store.nextId("doctors", "DoctorID"));
			}
			return Reply.ok(view(doctor));
		});
		apis.put("MenZhenName", (req, store) -> list(store, "clinics", "CityID", req.param("CityID"), "MenZname"));
		apis.put("Hosptiol", (req, store) -> list(store, "hospitals", "CityID", req.param("CityID"), "Hosname"));
		apis.put("KeShi", (req, store) -> list(store, "keshi", "KeShiId", req.param("KeShiId"), "Xname"));
		apis.put("Provience", (req, store) -> Reply.ok(store.table("provinces")));
		apis.put("OpenHosptiol", (req, store) -> {
			boolean clinic = "clinic".equals(req.param("type"));
			String table = clinic ? "clinics" : "hospitals";
			String key = clinic ? "MenZname" : "Hosname";
			String name = req.param("name") == null ? "" : req.param("name").trim();
			String city = req.param("CityID");
			if (name.isEmpty() || city == null || city.isEmpty()) {
				return Reply.fail("名称和城市不能为空");
			}
			for (JSONObject row : store.where(table, "CityID", city)) {
				if (row.getString(key).equals(name)) {
					return Reply.fail(clinic ? "该诊所已存在" : "该医院已存在");
				}
			}
			JSONObject row = new JSONObject(true);
			row.put("Id", String.valueOf(store.nextId(table, "Id")));
			row.put(key, name);
			row.put("CityID", city);
			store.table(table).add(row);
			return Reply.ok(clinic ? "诊所开通成功" : "医院开通成功");
		});
		apis.put("AlterPsd", (req, store) -> {
			JSONObject doctor = store.find("doctors", "Tel", req.param("tel"));
			String password = req.param("password");
			if (doctor == null) {
				return Reply.fail("该手机号未注册");
			}
			if (password == null || password.isEmpty()) {
				return Reply.fail("密码不能为空");
			}
			doctor.put("Password", password);
			return Reply.ok("密码修改成功");
		});
	}

	/** The doctor as the app sees him: every field but the password. */
	private static JSONObject view(JSONObject doctor) {
		JSONObject out = new JSONObject(true);
		out.putAll(doctor);
		out.remove("Password");
		return out;
	}

	private static String name(Store store, String table, String id, String key) {
		JSONObject row = id == null || id.isEmpty() ? null : store.find(table, "Id", id);
		return row == null ? "" : row.getString(key);
	}

	private static JSONObject list(Store store, String table, String key, String value, String nameKey) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : store.where(table, key, value)) {
			rows.add(store.copy(row, "Id", nameKey));
		}
		return Reply.ok(rows);
	}
}
