/*
 * Turns strings into color ints and drawable resource ids, keeping results in two static maps so
 * repeat lookups skip parsing and resource searches. It also rewrites every occurrence of a token
 * after its first one, which is how a query string gets repaired once a URL has been embedded in a
 * template.
 */
package com.lorlazo.app;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.zenrirex.util.Logger;

import java.util.HashMap;

public class ResourceUtils {
	private static HashMap<String, Integer> colorCache = new HashMap<>();

	/**
	 * Returns null for empty input or an unparseable color; failures aren't cached, so they are
	 * parsed again on the next call.
	 */
	public static Integer parseColor(String color) {
		if (TextUtils.isEmpty(color))
			return null;

		Integer result = colorCache.get(color);
		if (result == null) {
			try {
				result = Color.parseColor(color);
				colorCache.put(color, result);
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}

		return result;
	}

	private static HashMap<String, Integer> drawableCache = new HashMap<>();
	public static Integer getDrawableId(Context context, String name) {
		if (TextUtils.isEmpty(name))
			return null;

		// Strips a trailing image extension, so "logo.png" and "logo" share one cache entry.
		if (name.endsWith(".jpg"))
			name = name.substring(0, name.indexOf(".jpg"));
		if (name.endsWith(".jpeg"))
			name = name.substring(0, name.indexOf(".jpeg"));
		if (name.endsWith(".png"))
			name = name.substring(0, name.indexOf(".png"));

		Integer result = drawableCache.get(name);
		if (result == null) {
			try {
				// getIdentifier returns 0 when no drawable matches, and that 0 is cached and
				// returned rather than null.
				result = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
				drawableCache.put(name, result);
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}

		return result;
	}

	/**
	 * Keeps the first match and replaces each later one: "a?b?c" with "?" and "&" gives "a?b&c".
	 * The input is returned unchanged if the query doesn't occur.
	 */
	public static String replaceAfterFirst(String str, String query, String newString) {
		int pos = str.indexOf(query);
		if (pos == -1)
			return str;

		pos += query.length();
		return str.substring(0, pos) + str.substring(pos).replace(query, newString);
	}
}
