package com.almelix.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

/**
 * Stands in for the backend's case library (table "cases": Id, DoctorID, CreateName, KeShiId, title, content,
 * img, Pub "1" when shared to the public library): keyword search, a doctor's cases and the public cases of a
 * department a page at a time (newest first), one case, delete, share, and a new case.
 */
final class CaseApi {

	static final int PAGE = 5;

	static void register(Map<String, Api> apis) {
		apis.put("Keywordconsilia", (req, store) -> {
			String keyword = req.param("keyword") == null ? "" : req.param("keyword").trim();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : store.where("cases", "Pub", "1")) {
				if (!keyword.isEmpty() && (c.getString("title").contains(keyword) || c.getString("content").contains(keyword))) {
					rows.add(c);
				}
			}
			return Reply.ok(rows(store, rows, 1, Integer.MAX_VALUE));
		});
		apis.put("mycase", (req, store) -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : store.where("cases", "DoctorID", req.param("DoctorID"))) {
				if (c.getString("KeShiId").equals(req.param("keshiID"))) {
					rows.add(c);
				}
			}
			return page(store, rows, req.intParam("page", 1));
		});
		apis.put("PubCase", (req, store) -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : store.where("cases", "Pub", "1")) {
				if (c.getString("KeShiId").equals(req.param("keshiID"))) {
					rows.add(c);
				}
			}
			return page(store, rows, req.intParam("page", 1));
		});
		apis.put("XiangCase", (req, store) -> {
			JSONObject c = store.find("cases", "Id", req.param("id"));
			return c == null ? Reply.fail("医案不存在") : Reply.ok(store.copy(c, "Id", "KeShiId", "title", "content", "img"));
		});
		apis.put("DelCase", (req, store) -> {
			JSONObject c = store.find("cases", "Id", req.param("id"));
			if (c == null) {
				return Reply.fail("医案不存在");
			}
			store.table("cases").remove(c);
			return Reply.ok("删除成功");
		});
		apis.put("ShareCase", (req, store) -> {
			JSONObject c = store.find("cases", "Id", req.param("id"));
			if (c == null) {
				return Reply.fail("医案不存在");
			}
			c.put("Pub", "1");
			return Reply.ok("分享成功");
		});
		apis.put("AddCase", (req, store) -> {
			JSONObject doctor = store.find("doctors", "DoctorID", req.param("DoctorID"));
			String title = req.param("title");
			String content = req.param("content");
			if (doctor == null || title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()) {
				return Reply.fail("添加失败");
			}
			JSONObject c = new JSONObject(true);
			c.put("Id", store.nextId("cases", "Id"));
			c.put("DoctorID", doctor.getInteger("DoctorID"));
			c.put("CreateName", doctor.getString("name"));
			c.put("KeShiId", req.intParam("keshiID", 0));
			c.put("title", title.trim());
			c.put("content", content.trim());
			c.put("img", "");
			c.put("Pub", "0");
			store.table("cases").add(c);
			return Reply.ok("添加成功");
		});
	}

	/** Page (from 1) of the rows, newest first; an empty first page reads as no data. */
	private static Object page(Store store, List<JSONObject> rows, int page) {
		if (rows.isEmpty()) {
			return Reply.fail("没有数据");
		}
		return Reply.ok(rows(store, rows, page, PAGE));
	}

	private static List<JSONObject> rows(Store store, List<JSONObject> rows, int page, int size) {
		rows.sort((a, b) -> b.getInteger("Id") - a.getInteger("Id"));
		List<JSONObject> out = new ArrayList<>();
		for (int i = (page - 1) * size; i >= 0 && i < rows.size() && out.size() < size; i++) {
			out.add(store.copy(rows.get(i), "Id", "title", "CreateName", "content", "img"));
		}
		return out;
	}
}
