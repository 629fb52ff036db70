/*
 * Writes a string into an object's field by reflection, choosing the conversion from the field's
 * declared type. setValueToFiled parses the text into int, long, float, short, double, char, Date,
 * boolean or their wrappers and stores it; a field of any other type is left untouched.
 * getValueFromField picks a typed read in the same way for the field's type.
 */
package com.zaldefen.ulifeplus.utils;

import android.annotation.SuppressLint;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FieldUtils {

	/**
	 * 设置属性 Field filed
	 */
	@SuppressLint("SimpleDateFormat")
	public static void setValueToFiled(Field field, Object o, String value)
			throws IllegalArgumentException, IllegalAccessException {

		// Lets private fields be written; without it field.set throws IllegalAccessException for
		// them.
		field.setAccessible(true);

		Class<?> fieldClass = field.getType();
		if (int.class == fieldClass || Integer.class == fieldClass) {

			// Integer.parseInt throws NumberFormatException on null, empty or non-numeric text,
			// and it reaches the caller; the other numeric branches behave the same way.
			field.set(o, Integer.parseInt(value));

		} else if (String.class == fieldClass) {

			field.set(o, value);
		} else if (long.class == fieldClass || Long.class == fieldClass) {

			field.set(o, Long.parseLong(value));
		} else if (float.class == fieldClass || Float.class == fieldClass) {

			field.set(o, Float.parseFloat(value));
		} else if (short.class == fieldClass || Short.class == fieldClass) {

			field.set(o, Short.parseShort(value));
		} else if (double.class == fieldClass || Double.class == fieldClass) {

			field.set(o, Double.parseDouble(value));
		} else if (char.class == fieldClass) {

			// Stores only the first character; an empty string throws
			// StringIndexOutOfBoundsException. Character wrapper fields do not match this branch.
			field.set(o, value.charAt(0));
		} else if (Date.class == fieldClass) {

			// Expects year-month-day followed by hours:minutes:seconds on a 24-hour clock; on a
			// parse failure the trace is printed and the field keeps its old value.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				field.set(o, sdf.parse(value));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (boolean.class == fieldClass || Boolean.class == fieldClass) {

			// parseBoolean gives true only for "true" in any letter case; anything else, including
			// a null value turned into "null", gives false.
			field.set(o, Boolean.parseBoolean(String.valueOf(value)));
		}
	}

	/**
	 * 获取属性
	 */
	public static void getValueFromField(Field field, Object o)
			throws IllegalArgumentException, IllegalAccessException {

		// Same access override as in setValueToFiled, needed to read private fields.
		field.setAccessible(true);

		Class<?> fieldClass = field.getType();
		if (int.class == fieldClass || Integer.class == fieldClass) {

			field.getInt(o);
		} else if (String.class == fieldClass) {

			String.valueOf(field.get(o));
		} else if (Short.class == fieldClass) {

			field.getShort(o);
		} else if (Long.class == fieldClass) {

			field.getLong(o);
		} else if (Float.class == fieldClass) {

			field.getFloat(o);
		} else if (Double.class == fieldClass) {

			field.getDouble(o);
		} else if (Character.class == fieldClass) {

			field.getChar(o);
		} else if (Date.class == fieldClass) {

			String.valueOf(field.get(o));
		} else if (Boolean.class == fieldClass) {

			field.getBoolean(o);
		}
	}

}
