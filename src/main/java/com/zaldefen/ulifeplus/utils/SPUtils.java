/*
 * Reads and writes the app's private SharedPreferences file, both for single typed values and for
 * whole objects via reflection. setValue and getValue pick the SharedPreferences call from the
 * runtime class of the value or default, so a key should be read with a default of the type it was
 * written with. saveObjectToPreference stores each declared field under prefix.fieldName, and
 * getObjectFromSp reads the same keys back as strings through getFieldFromSp before passing them
 * to FieldUtils.
 */
package com.zaldefen.ulifeplus.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.zaldefen.ulifeplus.AppLocal;

import java.lang.reflect.Field;
import java.util.Set;

/*
 * SharedPreferences工具类
 * */
public class SPUtils {
	
	/**
	 * Every method here opens this same file in MODE_PRIVATE, so object fields and single values
	 * share one key space.
	 */
	private static final String SAVE_NAME = "zaldefen_global_config";

	/**
	 * SHAREDPREFRENCES SET BATCH SAVE LIST CONTAIN INFORMATION
	 * @param key : strKey
	 * @return boolean->true if success;
	 */
	public static boolean setValue(String key, Object value) {
		SharedPreferences sp = AppLocal.context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
		boolean isSave = false;
		String strType="";
		if(value==null){
			strType=String.class.getSimpleName();
		}else{
			strType=value.getClass().getSimpleName();
		}
		Editor edit = sp.edit();
		if (sp != null) {
			if (strType.equals("String")) {// 对String类型进行保存
				edit.putString(key, (String) value);
			} else if (strType.equals("Integer")) {// 对Interger类型进行保存
				edit.putInt(key, (Integer) value);
			} else if (strType.equals("Boolean")) {// 对Boolean类型进行保存
				edit.putBoolean(key, (Boolean) value);
			} else if (strType.equals("Long")) {// 对Long类型进行保存
				edit.putLong(key, (Long) value);
			} else if (strType.equals("Float")) { // 对float 类型进行保存
				edit.putFloat(key, (Float) value);
			} else if (strType.equals("HashSet")) {// 对Set类型进行保存
				edit.putStringSet(key, (Set<String>) value);
			}
			// commit writes synchronously and returns whether the write succeeded; it runs even
			// when no put was made.
			isSave = edit.commit();
		}

		return isSave;
	}

	/**
	 * SHAREDPREFRENCES GET BATCH SAVE LIST CONTAIN INFORMATION
	 * @param key : strKey
	 * @return object
	 */
	public static Object getValue(String key, Object defautlValue) {
		SharedPreferences sp = AppLocal.context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
		String strType="";
		// A null default selects the String branch, so getString returns null when the key is
		// absent.
		if(defautlValue==null){
			strType=String.class.getSimpleName();
		}else{
			strType=defautlValue.getClass().getSimpleName();
		}
		if (sp != null) {
			if (strType.equals("String")) {
				if(defautlValue==null){
					return sp.getString(key, null);
				}else{
					return sp.getString(key, (String) defautlValue);
				}
			} else if (strType.equals("Integer")) {
				// The default is unboxed here, which cannot meet null because a null default
				// already took the String branch.
				return sp.getInt(key, (Integer) defautlValue);
			} else if (strType.equals("Boolean")) {
				return sp.getBoolean(key, (Boolean) defautlValue);
			} else if (strType.equals("Long")) {
				return sp.getLong(key, (Long) defautlValue);
			} else if (strType.equals("Float")) {
				return sp.getFloat(key, (Float) defautlValue);
			} else if (strType.equals("HashSet")) {
				return sp.getStringSet(key, (Set<String>) defautlValue);
			}
		}
		return null;
	}
	/**
	 * 删除一个key的数据
	 * @param key
	 * @return
	 */
	public static boolean delValue(String key) {
		SharedPreferences sp = AppLocal.context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
		boolean isSave = false;
		Editor edit = sp.edit();
		if (null != sp) {
			edit.remove(key);
			isSave = edit.commit();
		}
		return isSave;
	}
	/**
	 * Writes one field of obj under its key with its own commit, so a failure part way leaves
	 * earlier fields saved.
	 */
	private static void saveField(Field f, String prefix, SharedPreferences sharedPreference, Object obj)
			throws IllegalArgumentException, IllegalAccessException {
		String tmp = "";

		if (TextUtils.isEmpty(prefix)) {
			tmp = "";
		} else {
			// With prefix user and field age the key becomes user.age; an empty or null prefix
			// gives just age.
			tmp = prefix + ".";
		}

		f.setAccessible(true);
		Class<?> clz = f.getType();

		if (String.class == clz || Character.class == clz) {
			Object object = f.get(obj);
			if (object != null) {
				sharedPreference.edit().putString(tmp + f.getName(), String.valueOf(f.get(obj))).commit();
			} else {
				sharedPreference.edit().putString(tmp + f.getName(), "").commit();
			}
		} else if (int.class == clz || Integer.class == clz) {
			// Null wrapper fields are stored as 0, 0L, 0f or false; fields of any other type, such
			// as double or object fields, are not saved.
			sharedPreference.edit().putInt(tmp + f.getName(), f.get(obj) == null ? 0 : ((Number) f.get(obj)).intValue()).commit();
		} else if (boolean.class == clz || Boolean.class == clz) {
			sharedPreference.edit().putBoolean(tmp + f.getName(), Boolean.TRUE.equals(f.get(obj))).commit();
		} else if (Long.class == clz || long.class == clz) {
			sharedPreference.edit().putLong(tmp + f.getName(), f.get(obj) == null ? 0L : ((Number) f.get(obj)).longValue()).commit();
		} else if (Float.class == clz || float.class == clz) {
			sharedPreference.edit().putFloat(tmp + f.getName(), f.get(obj) == null ? 0f : ((Number) f.get(obj)).floatValue()).commit();
		}
	}


	/**
	 * Reads a field's stored value as text with the same key scheme as saveField; missing keys
	 * give "", "0", "false", "0" or "0.0" by type, and unsupported types give "".
	 */
	private static String getFieldFromSp(Field f, String prefix, SharedPreferences sharedPreference) {
		String tmp = "";

		if (TextUtils.isEmpty(prefix)) {
			tmp = "";
		} else {
			tmp = prefix + ".";
		}

		f.setAccessible(true);
		Class<?> clz = f.getType();
		if (String.class == clz || Character.class == clz) {
			return sharedPreference.getString(tmp + f.getName(), "");
		} else if (int.class == clz || Integer.class == clz) {
			return String.valueOf(sharedPreference.getInt(tmp + f.getName(), 0));
		} else if (Boolean.class == clz || boolean.class == clz) {
			return String.valueOf(sharedPreference.getBoolean(tmp + f.getName(), false));
		} else if (long.class == clz || Long.class == clz) {
			return String.valueOf(sharedPreference.getLong(tmp + f.getName(), (long) 0.0));
		} else if (float.class == clz || Float.class == clz) {
			return String.valueOf(sharedPreference.getFloat(tmp + f.getName(), (float) 0.0));
		}
		return "";
	}
	/**
	 * 保存Object到SharedPreference
	 */
	public static void saveObjectToPreference(Object obj, String keyPrefix) throws IllegalArgumentException, IllegalAccessException {
		if (obj != null) {
			SharedPreferences sharedPreference = AppLocal.context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
			Class<?> cls = obj.getClass();
			// getDeclaredFields covers only fields declared on the object's own class, not
			// inherited ones.
			Field[] fs = cls.getDeclaredFields();

			for (Field f : fs) {
				saveField(f, keyPrefix, sharedPreference, obj);
			}
		}
	}


	/**
	 * 从SharedPreference读取数据到Object
	 */
	public static Object getObjectFromSp(Class<?> c, String keyPrefix) throws InstantiationException, IllegalAccessException {
		// newInstance needs a no-argument constructor the caller can access, otherwise it throws
		// before any preference is read.
		Object t = c.newInstance();
		SharedPreferences sharedPreference = AppLocal.context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
		Class<?> cls = t.getClass();
		Field[] fs = cls.getDeclaredFields();

		for (Field f : fs) {
			try {
				FieldUtils.setValueToFiled(f, t, getFieldFromSp(f, keyPrefix, sharedPreference));
			} catch (IllegalArgumentException e) {
				// Failures are printed per field and the loop goes on, so the returned object may
				// keep constructor values for some fields.
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return t;
	}
}
