/*
 * Maps SQLite query results onto plain objects by reflection. Each sql2VO or sql2VOList call runs
 * rawQuery. cursor2VO then reads the first row, or cursor2VOList reads every row, and both close
 * the cursor in finally. setValues2Fields fills a fresh instance of the target class. It matches
 * declared field names to column names without regard to case and converts each text value through
 * the field type's String constructor.
 */
package com.zaldefen.ulifeplus.db.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.zaldefen.dbg.dbg;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * SQL语句功能帮助类
 * 1、提供：结果集转VO、结果集转VOList方法
 */
class BaseSQL {
	
	/**
	 * Maps primitive field types to their wrapper classes, because primitives have no String
	 * constructor for setValues2Fields to call.
	 */
	private static Map<Class, Class> basicMap = new HashMap<Class, Class>();  
	static {  
		basicMap.put(int.class, Integer.class);  
		basicMap.put(long.class, Long.class);  
		basicMap.put(float.class, Float.class);  
		basicMap.put(double.class, Double.class);  
		basicMap.put(boolean.class, Boolean.class);  
		basicMap.put(byte.class, Byte.class);  
		basicMap.put(short.class, Short.class);  
	}
	
	/**
	 * 根据sql语句创建一个VO对象
	 * @param sql	SQL语句
	 * @param cls	结果集映射实体的Class
	 * @return
	 */
	protected static Object sql2VO(SQLiteDatabase db, String sql, Class cls){
		return cursor2VO(db.rawQuery(sql, null),cls);
	}
	
	protected static Object sql2VO(SQLiteDatabase db, String sql, String[] args,Class cls){
		return cursor2VO(db.rawQuery(sql,args),cls);
	}
	
	/**
	 * 根据sql语句创建多个VO对象
	 * @param sql	SQL语句
	 * @param cls	结果集映射实体的Class
	 * @return
	 */
	protected static List sql2VOList(SQLiteDatabase db, String sql, Class cls){
		return cursor2VOList(db.rawQuery(sql, null), cls);
	}
	
	protected static List sql2VOList(SQLiteDatabase db, String sql, String[] args,Class cls){
		return cursor2VOList(db.rawQuery(sql,args),cls);
	}
	
	/**
	 * SQL结果集转一个VO对象
	 * @param cursor 查询结果集
	 * @param cls	 VO类的Class类型
	 * @return	返回查到的VO（出错返回null）
	 */
	@SuppressWarnings("unchecked")
	private static Object cursor2VO(Cursor cursor, Class cls) {
		if (cursor == null) {
			return null;
		}
		try {
			// The result of moveToNext is not checked. With no rows, reading any matching column
			// throws, and the catch below turns that into a null result.
			cursor.moveToNext();
			return setValues2Fields(cursor,cls);
		} catch (Exception e) {
			e.printStackTrace();
			dbg.e("ERROR @："+"cursor2VO");
			return null;
		} finally {
			cursor.close();			
		}
	}
	
	/**
	 * SQL结果集转VO集合
	 * @param cursor 查询结果集
	 * @param cls 	 集合中的VO类型
	 * @return	一个含有多个对象的集合，未查到数据则集合是空的
	 */
	@SuppressWarnings("unchecked")
	private static List cursor2VOList(Cursor cursor, Class cls) {
		if(cursor == null)
			return null;
		List list = new LinkedList();
		try {
			// A failure on any row discards the rows already read and returns null. A query with
			// no rows returns an empty list.
			while(cursor.moveToNext()) {
				list.add(setValues2Fields(cursor,cls));
			}
		} catch (Exception e) {
			e.printStackTrace();
			dbg.e("ERROR @："+"cursor2VOList");
			return null;
		} finally {
			cursor.close();
		}
		return list;
	}
	
	@SuppressWarnings("rawtypes")  
	private static Object setValues2Fields(Cursor cursor,Class cls) throws Exception{
		// cls needs an accessible no-argument constructor for newInstance; otherwise the exception
		// reaches the caller's catch and yields null.
		String[] columnNames = cursor.getColumnNames();
		//VO对象Class
		Object obj = cls.newInstance();
		//VO字段
		Field[] fields = cls.getDeclaredFields();
		for (Field field : fields) {
			String fieldClassName = field.toString();  //FullyQualifiedName
			// Field.toString gives modifiers, type and qualified name, e.g. 'public
			// java.lang.String com.x.Foo.name', so the text after the last dot is the bare field
			// name.
			String fieldName = fieldClassName.substring(fieldClassName.lastIndexOf(".")+1);
			if("downFileTask".equalsIgnoreCase(fieldName)){   //排除downFileTask字段
                continue;
			}
			Class<?> clzz = field.getType();
			for(int i = 0; i < columnNames.length; i++){
				String columnName = columnNames[i];
				clzz = getBasicClass(clzz);  
				
				if(isBasicType(clzz)){
					if(columnName.equalsIgnoreCase(fieldName)) {
						// Values are read as text. A NULL column leaves the field at its default.
						// For Boolean fields, "1" becomes true, and other text goes through
						// Boolean(String), which is true only for "true" ignoring case, so "0"
						// gives false.
						String columnValue = cursor.getString(cursor.getColumnIndex(columnName));
						if(columnValue == null) break;
						columnValue = (columnValue==null)?"":columnValue;
						/**将columnValue设置到VO对象的相应字段Field中**/
						//获取与参数相匹配的构造方法
						Constructor con = clzz.getConstructor(String.class);
						//实例化一个对象
						Object col = (clzz == Boolean.class && "1".equals(columnValue)) ? Boolean.TRUE : con.newInstance(columnValue);
						field.setAccessible(true);
						//把字段的值传进对象中
						field.set(obj, col);
						break;
					}
				}else{  //非基本类型，嵌套VO类
					// Any other field type is treated as a nested object and filled from the same
					// cursor row by recursion. This happens on the first column pass, so a query
					// returning no columns leaves the field unset.
					field.setAccessible(true);
					field.set(obj, setValues2Fields(cursor,clzz)); 
					break;
				}
			}
		}
		return obj;
	}
	
	private static boolean isBasicType(Class cls){
		return cls.equals(Integer.class) ||
				cls.equals(Long.class) ||
				cls.equals(Float.class) ||
				cls.equals(Double.class) ||
				cls.equals(Boolean.class) ||
				cls.equals(Byte.class) ||
				cls.equals(Short.class) ||
				cls.equals(String.class);
	}
	
	private static Class<? extends Object> getBasicClass(Class<?> clzz){
		// Types not in basicMap, such as String or wrapper classes, pass through unchanged.
		Class<? extends Object> clazz = basicMap.get(clzz);  
		clazz = (clazz!=null)?clazz:clzz;
		return clazz;
	}
}
