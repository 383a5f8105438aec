/*
 * Converts JSON text to entities. A list result is never null: a null parse gives a new empty
 * list.
 */
package com.almelix.fengbase.util;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

/**
 * JSON 与实体之间的转换
 */
public class JsonUtil {

	public static <T> List<T> deserializeList(String json, Class<T> cls) {
		List<T> list = JSON.parseArray(json, cls);
		// Callers can iterate the result without a null check.
		return list == null ? new ArrayList<T>() : list;
	}

	public static <T> T deserialize(String json, Class<T> cls) {
		return JSON.parseObject(json, cls);
	}
}
