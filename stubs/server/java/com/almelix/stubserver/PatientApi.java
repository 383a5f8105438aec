package com.almelix.stubserver;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the patient part of the backend (api/Doctor.ashx): a doctor's patients (table doctor_patients,
 * state "1" added by the doctor, "0" known from consults), search by name, adding a patient by his code, the IM
 * token (RongCloud's getToken reply), a patient's details, his record book (table records, per relation) with one
 * record, records the doctor adds ("医生录入"), and the patient's orders with this doctor (table consults).
 */
final class PatientApi {

	static void register(Map<String, Api> apis) {
		apis.put("selhuanzhe", (req, store) -> Reply.ok(patients(store, req.param("DoctorID"), req.param("state"), null)));
		apis.put("searchpatient", (req, store) -> Reply.ok(patients(store, req.param("Did"), null, req.param("name"))));
		apis.put("addhuanzhe", PatientApi::add);
		apis.put("getToken", (req, store) -> {
			JSONObject reply = new JSONObject();
			if (store.find("doctors", "DoctorID", req.param("DoctorID")) == null) {
				reply.put("code", 404);
				reply.put("errorMessage", "user not found");
			} else {
				reply.put("code", 200);
				reply.put("userId", req.param("DoctorID"));
				// This stub builds the token from the DoctorID alone, unlike RongCloud, whose
				// getToken answers with a token issued by its own service.
				reply.put("token", "token-" + req.param("DoctorID"));
			}
			return reply;
		});
		apis.put("patientinfo", (req, store) -> {
			JSONObject p = store.find("patients", "Uid", req.param("Uid"));
			return p == null ? Reply.fail("没有该患者") : Reply.ok(store.copy(p, "Uid", "name", "sex", "Age", "careers", "Tel"));
		});
		apis.put("patientbook", (req, store) -> {
			String relation = req.param("relation") == null ? "自己" : req.param("relation");
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject r : store.where("records", "Uid", req.param("Uid"))) {
				if (relation.equals(r.getString("relation"))) {
					list.add(store.copy(r, "Id", "title", "type", "Createtime"));
				}
			}
			return Reply.ok(newestFirst(list));
		});
		apis.put("onecasehistory", (req, store) -> {
			JSONObject r = store.find("records", "Id", req.param("id"));
			return r == null ? Reply.fail("没有该病历")
					: Reply.ok(store.copy(r, "Id", "title", "contest", "type", "name", "Img", "Createtime"));
		});
		apis.put("AddRecord", PatientApi::addRecord);
		apis.put("OrderRecord", (req, store) -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject c : store.where("consults", "Uid", req.param("Uid"))) {
				if (String.valueOf(c.get("DoctorID")).equals(req.param("DoctorID"))) {
					list.add(store.copy(c, "Id", "type", "Createtime", "Dprice"));
				}
			}
			return Reply.ok(newestFirst(list));
		});
	}

	/** The doctor's patients, of one state and/or whose name holds the given text (null: any). */
	private static List<JSONObject> patients(Store store, String doctorId, String state, String name) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject link : store.where("doctor_patients", "DoctorID", doctorId)) {
			JSONObject p = store.find("patients", "Uid", link.getString("Uid"));
			if (p == null || (state != null && !state.equals(link.getString("state")))
					|| (name != null && !p.getString("name").contains(name))) {
				continue;
			}
			JSONObject row = store.copy(p, "Uid", "name", "sex", "Age");
			row.put("Id", link.get("Id"));
			list.add(row);
		}
		return list;
	}

	/** Links a scanned patient to the doctor (a patient known from consults becomes an added one). */
	private static Object add(Req req, Store store) {
		String uid = req.param("Uid");
		if (store.find("patients", "Uid", uid) == null) {
			return Reply.fail("没有找到该患者");
		}
		for (JSONObject link : store.where("doctor_patients", "Uid", uid)) {
			if (String.valueOf(link.get("DoctorID")).equals(req.param("DoctorID"))) {
				if ("1".equals(link.getString("state"))) {
					return Reply.fail("该患者已经是您的患者");
				}
				link.put("state", "1");
				return Reply.ok("添加成功");
			}
		}
		JSONObject link = new JSONObject();
		link.put("Id", store.nextId("doctor_patients", "Id"));
		link.put("DoctorID", req.intParam("DoctorID", 0));
		link.put("Uid", Integer.parseInt(uid));
		link.put("state", "1");
		store.table("doctor_patients").add(link);
		return Reply.ok("添加成功");
	}

	/** A record the doctor writes into the patient's own record book. */
	private static Object addRecord(Req req, Store store) {
		String title = req.param("title");
		String content = req.param("content");
		JSONObject doctor = store.find("doctors", "DoctorID", req.param("DoctorID"));
		if (store.find("patients", "Uid", req.param("Uid")) == null || doctor == null) {
			return Reply.fail("没有该患者");
		}
		if (title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()) {
			return Reply.fail("标题和内容不能为空");
		}
		JSONObject r = new JSONObject();
		r.put("Id", store.nextId("records", "Id"));
		r.put("Uid", req.intParam("Uid", 0));
		r.put("DoctorID", doctor.get("DoctorID"));
		r.put("relation", "自己");
		r.put("type", "医生录入");
		r.put("name", doctor.getString("name"));
		r.put("title", title);
		r.put("contest", content);
		r.put("Img", "");
		r.put("Createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		store.table("records").add(r);
		return Reply.ok("添加成功");
	}

	private static List<JSONObject> newestFirst(List<JSONObject> list) {
		list.sort(Comparator.comparing((JSONObject o) -> String.valueOf(o.get("Createtime"))).reversed());
		return list;
	}
}
