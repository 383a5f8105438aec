package com.almelix.stubserver;

import com.alibaba.fastjson.JSONObject;

/** The envelope the app reads: {"Status": "true"|"false", "Results": ...}. */
final class Reply {

	static JSONObject ok(Object results) {
		JSONObject reply = new JSONObject(true);
		reply.put("Status", "true");
		reply.put("Results", results);
		return reply;
	}

	static JSONObject fail(String message) {
		JSONObject reply = new JSONObject(true);
		reply.put("Status", "false");
		reply.put("Results", message);
		return reply;
	}
}
