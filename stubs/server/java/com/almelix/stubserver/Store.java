package com.almelix.stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

/** The backend stand-in's in-memory data: tables of rows loaded from the seed file, and uploaded images. */
final class Store {

	final Path seed;
	JSONObject data;
	final Map<String, byte[]> images = new HashMap<>();

	Store(Path seed) throws IOException {
		this.seed = seed;
		load();
	}

	void load() throws IOException {
		data = JSON.parseObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8), Feature.OrderedField);
		images.clear();
	}

	JSONArray table(String name) {
		JSONArray table = data.getJSONArray(name);
		if (table == null) {
			table = new JSONArray();
			data.put(name, table);
		}
		return table;
	}

	/** The rows whose key, compared as text, equals value. */
	List<JSONObject> where(String table, String key, Object value) {
		List<JSONObject> rows = new ArrayList<>();
		for (int i = 0; i < table(table).size(); i++) {
			JSONObject row = table(table).getJSONObject(i);
			if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
				rows.add(row);
			}
		}
		return rows;
	}

	JSONObject find(String table, String key, Object value) {
		List<JSONObject> rows = where(table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	int nextId(String table, String key) {
		int max = 0;
		for (int i = 0; i < table(table).size(); i++) {
			Integer id = table(table).getJSONObject(i).getInteger(key);
			if (id != null && id > max) {
				max = id;
			}
		}
		return max + 1;
	}

	/** A reply row with just these keys of the row. */
	JSONObject copy(JSONObject row, String... keys) {
		JSONObject out = new JSONObject(true);
		for (String key : keys) {
			out.put(key, row.get(key));
		}
		return out;
	}

	/** Keeps an uploaded image; the returned path is served under the image address. */
	String saveImage(byte[] bytes) {
		String path = "upload/" + (images.size() + 1) + ".jpg";
		images.put(path, bytes);
		return path;
	}
}
