// Stand-in for the maker's framework class com.garbenor.utils.JsonParseUtils, written from the app's calls.
package com.garbenor.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class JsonParseUtils {

	/**
	 * Fills the target's fields (its own and its superclasses', any visibility) whose names equal
	 * keys of jo. String, int, long, double, float and boolean fields (and their boxes) are set;
	 * numbers and numeric strings are both accepted. Other fields, absent keys, null values and
	 * values that do not fit keep the field as it was.
	 */
	public static void parse(JSONObject jo, Object target) {
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !jo.has(f.getName())) {
					continue;
				}
				Object v = jo.opt(f.getName());
				if (v == null || v == JSONObject.NULL || v instanceof JSONObject || v instanceof JSONArray) {
					continue;
				}
				try {
					Object value = convert(f.getType(), v);
					if (value != null) {
						f.setAccessible(true);
						f.set(target, value);
					}
				} catch (Exception e) {
					// the value does not fit the field's type: keep the field as it was
				}
			}
		}
	}

	private static Object convert(Class<?> type, Object v) {
		String s = v.toString().trim();
		if (type == String.class) {
			return v.toString();
		} else if (type == int.class || type == Integer.class) {
			return v instanceof Number ? ((Number) v).intValue() : (int) Double.parseDouble(s);
		} else if (type == long.class || type == Long.class) {
			return v instanceof Number ? ((Number) v).longValue() : (long) Double.parseDouble(s);
		} else if (type == double.class || type == Double.class) {
			return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(s);
		} else if (type == float.class || type == Float.class) {
			return v instanceof Number ? ((Number) v).floatValue() : Float.parseFloat(s);
		} else if (type == boolean.class || type == Boolean.class) {
			if (v instanceof Boolean) {
				return v;
			}
			if (v instanceof Number) {
				return ((Number) v).doubleValue() != 0;
			}
			if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
				return Boolean.TRUE;
			}
			if ("false".equalsIgnoreCase(s) || "0".equals(s) || s.length() == 0) {
				return Boolean.FALSE;
			}
		}
		return null;
	}

	/** The objects of the array under key, each built by cls's (JSONObject) constructor; null when there is no array. */
	public static <T> List<T> parseArrays(JSONObject jo, String key, Class<T> cls) {
		if (!(jo.opt(key) instanceof JSONArray)) {
			return null;
		}
		List<T> list = new ArrayList<T>();
		parseArrays(jo, list, key, cls);
		return list;
	}

	/** Appends the objects of the array under key to out; elements that cannot be built are skipped. */
	public static <T> void parseArrays(JSONObject jo, List<T> out, String key, Class<T> cls) {
		JSONArray array = jo.optJSONArray(key);
		if (array == null) {
			return;
		}
		Constructor<T> ctor;
		try {
			ctor = cls.getDeclaredConstructor(JSONObject.class);
			ctor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(cls.getName() + " has no (JSONObject) constructor");
		}
		for (int i = 0; i < array.length(); ++i) {
			JSONObject item = array.optJSONObject(i);
			if (item == null) {
				continue;
			}
			try {
				out.add(ctor.newInstance(item));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
