package com.almelix.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stands in for the backend's consultations (table "consults": Id, Uid, DoctorID ("" while a free question is
 * unclaimed), type 0 free / 1 text / 2 phone / 3 private doctor / 4 outpatient order, state "0" open / "1" finished,
 * keshiId, content, img, Createtime, Rentime (claimed), Ordertime, Dprice, score): the free question library, a
 * doctor's consults of one type and state, a page at a time (newest first), claiming a question, the counts per paid
 * type, one consult, closing one, and the free call, a device: it is recorded in the table "calls".
 * The seed is fixed but the 48-hour window of a claimed question is not: a seed row may give "CreatetimeHoursAgo" /
 * "RentimeHoursAgo" instead of the time, which the replies turn into a time that many hours before now.
 * A page past the last one answers the empty list as the text "[ ]" (the lists then say 无更多数据), page 1 of
 * nothing answers [] (没有数据).
 */
final class ConsultApi {

	static final int PAGE = 5;

	static void register(Map<String, Api> apis) {
		apis.put("freeconsult", (req, store) -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : store.where("consults", "type", "0")) {
				if ("".equals(String.valueOf(c.get("DoctorID")))) {
					rows.add(c);
				}
			}
			return page(store, rows, req.intParam("Page", 1));
		});
		Api consults = (req, store) -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : store.where("consults", "DoctorID", req.param("Doctorid"))) {
				if (c.getString("type").equals(req.param("type")) && c.getString("state").equals(req.param("state"))) {
					rows.add(c);
				}
			}
			return page(store, rows, req.intParam("Page", 1));
		};
		apis.put("unFinish", consults);
		apis.put("selconsultstater", consults);
		apis.put("renling", (req, store) -> {
			JSONObject c = store.find("consults", "Id", req.param("id"));
			if (c == null || !"0".equals(c.getString("type")) || store.find("doctors", "DoctorID", req.param("Docrotid")) == null) {
				return Reply.fail("认领失败");
			}
			if (!"".equals(String.valueOf(c.get("DoctorID")))) {
				return Reply.fail("该问题已被认领");
			}
			c.put("Createtime", time(c, "Createtime"));
			c.remove("CreatetimeHoursAgo");
			c.put("DoctorID", req.intParam("Docrotid", 0));
			c.put("Rentime", format(System.currentTimeMillis()));
			return Reply.ok("认领成功");
		});
		apis.put("TypeSum", (req, store) -> {
			JSONArray sums = new JSONArray();
			for (int type = 1; type <= 4; type++) {
				Set<String> buyers = new HashSet<>();
				int unfinished = 0;
				for (JSONObject c : store.where("consults", "DoctorID", req.param("DoctorID"))) {
					if (c.getString("type").equals(String.valueOf(type))) {
						buyers.add(c.getString("Uid"));
						unfinished += "0".equals(c.getString("state")) ? 1 : 0;
					}
				}
				JSONObject sum = new JSONObject(true);
				sum.put("type", String.valueOf(type));
				sum.put("SuccessSum", String.valueOf(buyers.size()));
				sum.put("unfinishedSum", String.valueOf(unfinished));
				sums.add(sum);
			}
			return Reply.ok(sums);
		});
		apis.put("oneconsult", (req, store) -> {
			JSONObject c = store.find("consults", "Id", req.param("id"));
			if (c == null) {
				return Reply.fail("没有该咨询");
			}
			JSONObject row = row(store, c);
			row.put("UID", row.remove("Uid").toString());
			row.put("casecontent", row.getString("content"));
			JSONArray one = new JSONArray();
			one.add(row);
			return Reply.ok(one);
		});
		apis.put("BackQue", (req, store) -> {
			JSONObject c = store.find("consults", "Id", req.param("ID"));
			if (c == null) {
				return Reply.fail("没有该咨询");
			}
			if ("1".equals(c.getString("state"))) {
				return Reply.fail("该咨询已关闭");
			}
			c.put("state", "1");
			return Reply.ok("关闭成功");
		});
		apis.put("Call", (req, store) -> {
			JSONObject call = new JSONObject(true);
			call.put("Id", store.nextId("calls", "Id"));
			call.put("DoctorID", req.param("DoctorID"));
			call.put("Uid", req.param("Uid"));
			call.put("tel1", req.param("tel1"));
			call.put("tel2", req.param("tel2"));
			call.put("time", format(System.currentTimeMillis()));
			store.table("calls").add(call);
			return Reply.ok("连接成功");
		});
	}

	/** One page of the rows, newest first, each with its patient's details. */
	private static Object page(Store store, List<JSONObject> rows, int page) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : rows) {
			out.add(row(store, c));
		}
		out.sort(Comparator.comparing((JSONObject o) -> o.getString("Createtime")).reversed());
		int from = (Math.max(page, 1) - 1) * PAGE;
		if (from >= out.size()) {
			return Reply.ok(page > 1 ? "[ ]" : new JSONArray());
		}
		return Reply.ok(new ArrayList<>(out.subList(from, Math.min(from + PAGE, out.size()))));
	}

	/** A reply row: the consult with its times and the patient's name, sex, age, careers and phone. */
	private static JSONObject row(Store store, JSONObject c) {
		JSONObject row = store.copy(c, "Id", "Uid", "type", "state", "keshiId", "content", "img", "Ordertime", "Dprice",
				"score");
		row.put("Createtime", time(c, "Createtime"));
		row.put("Rentime", time(c, "Rentime"));
		JSONObject p = store.find("patients", "Uid", c.get("Uid"));
		row.put("name", p == null ? "" : p.getString("name"));
		row.put("sex", p == null ? "" : p.getString("sex"));
		row.put("age", p == null ? "" : p.getString("Age"));
		row.put("careers", p == null ? "" : p.getString("careers"));
		row.put("Tel", p == null ? "" : p.getString("Tel"));
		return row;
	}

	private static String time(JSONObject c, String key) {
		if (c.containsKey(key + "HoursAgo")) {
			return format(System.currentTimeMillis() - c.getLongValue(key + "HoursAgo") * 3600000L);
		}
		return c.containsKey(key) ? c.getString(key) : "";
	}

	private static String format(long millis) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(millis));
	}
}
