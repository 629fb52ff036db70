/*
 * Builds SQLite INSERT or REPLACE statements as literal text from the declared fields of plain
 * objects. It produces one row per object, or a multi-row VALUES list. Field names become column
 * names, and field values are written straight into the statement, with strings quoted and passed
 * through Tools.sqliteEscape. Both builders leave out the _id and downFileTask fields.
 */
package com.zaldefen.ulifeplus.db.db;

import android.text.TextUtils;

import com.zaldefen.ulifeplus.utils.Tools;

import java.lang.reflect.Field;
import java.util.List;

public class Bean2SqlHelper {

	/**
	 * Bean实体转replace into方式sql语句
	 * @param tableName	表名
	 * @param obj	实体Bean
	 * @return
	 */
	public static String bean2ReplaceSql(String tableName, Object obj){
		return bean2insertSql(tableName,obj,true);
	}
	
	/**
	 * Bean实体转insert into的sql语句
	 * @param tableName	表名
	 * @param obj	实体Bean
	 * @return
	 */
	public static String bean2insertSql(String tableName, Object obj){
		return bean2insertSql(tableName,obj,false);
	}

	private static String bean2insertSql(String tableName, Object obj,boolean isReplace){
		// An empty table name or a null bean yields null instead of a statement.
		if (TextUtils.isEmpty(tableName) || obj == null) {
			return null;
		}
		StringBuffer sql = new StringBuffer();

		StringBuffer columns = new StringBuffer("(");
		StringBuffer closings = new StringBuffer("(");
		//REPLACE INTO 语句:如果存在主键或者唯一索引重复数据，直接更新。不然新增数据。
		//INSERT INTO 语句:如果存在主键或者唯一索引重复数据，插入失败。
		if(isReplace){
			sql.append("replace into ");
		}else{
			sql.append("insert into ");
		}

		try {
			// Column names and values come from the same field array in one pass, so they stay
			// aligned; their order follows getDeclaredFields.
			Field[] fields = obj.getClass().getDeclaredFields();
			//设置Field为可访问
			for (Field field : fields) {  
				field.setAccessible(true);
			}
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				String fieldClassName = field.toString();  //FullyQualifiedName
				String fieldName = fieldClassName.substring(fieldClassName.lastIndexOf(".")+1);
				//排除ID字段、downFileTask
				if("_id".equalsIgnoreCase(fieldName) || 
						"downFileTask".equalsIgnoreCase(fieldName)){
					continue;
				}
				columns.append(fieldName);
				Object value = field.get(obj);
				String types0 = field.getGenericType().toString();
				// Null strings become SQL NULL, other strings are escaped and quoted, and an empty
				// string yields ''. Other types are appended with String.valueOf, so a boolean
				// writes true or false and a null Integer writes null.
				if(types0.equals("class java.lang.String") && value == null){
					closings.append("NULL");
				}else if(types0.equals("class java.lang.String")){
					closings.append("'");
					if(value == null || "".equals(value)){
						closings.append(value);
					}else{
						closings.append(Tools.sqliteEscape(value.toString()));
					}
					closings.append("'");
				}else  {
					closings.append(value);
				}

				columns.append(",");
				closings.append(",");			
			}
			// Removes the trailing comma. E.g. a bean with uid "a" and push_ts 5 gives: insert
			// into push (uid,push_ts) values ('a',5). A bean with no remaining fields gives () ().
			if (columns.toString().endsWith(",")) {
				columns.deleteCharAt(columns.length()-1);
			}
			if(closings.toString().endsWith(",")){
				closings.deleteCharAt(closings.length()-1);
			}
			columns.append(")");
			closings.append(")");
			sql.append(tableName).append(" ").append(columns).append(" values ").append(closings);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return sql.toString();
	}

	public static String listBean2InsertSql(String tbName, List<?> beanList, boolean isReplace){
		// An empty table name or a null or empty list returns null.
		if(TextUtils.isEmpty(tbName) || beanList == null || beanList.size() <= 0){
			return null;
		}
		StringBuffer sqlBuffer = new StringBuffer();

		StringBuffer columnSb = new StringBuffer("(");
		StringBuffer closingSb = new StringBuffer();
		//REPLACE INTO 语句:如果存在主键或者唯一索引重复数据，直接更新。不然新增数据。
		//INSERT INTO 语句:如果存在主键或者唯一索引重复数据，插入失败。
		if(isReplace){
			sqlBuffer.append("replace into ");
		}else{
			sqlBuffer.append("insert into ");
		}
		try {
			// Fields are taken from the first bean and read from every bean, so all elements must
			// be of that class. Otherwise field.get throws and the method returns null.
			Field[] fields = beanList.get(0).getClass().getDeclaredFields();
			//设置Field为可访问
			for (Field field : fields) {
				field.setAccessible(true);
			}
			// Column names are written only while building the first row; isDone is set at the end
			// of that row.
			boolean isDone = false;  //控制是否将字段添加到 columnSb 中
			for(int i = 0; i < beanList.size(); i++){
				closingSb.append("(");
				for (int j = 0; j < fields.length; j++) {
					Field field = fields[j];
					String fieldClassName = field.toString();  //FullyQualifiedName
					String fieldName = fieldClassName.substring(fieldClassName.lastIndexOf(".")+1);
					//排除ID字段、downFileTask
					if("_id".equalsIgnoreCase(fieldName) || "downFileTask".equalsIgnoreCase(fieldName)){
						continue;
					}
					if(!isDone){
						columnSb.append(fieldName);
					}
					Object value = field.get(beanList.get(i));
					String types0 = field.getGenericType().toString();
					if(types0.equals("class java.lang.String") && value == null){
						closingSb.append("NULL");
					}else if(types0.equals("class java.lang.String")){
						closingSb.append("'");
						if(value == null || "".equals(value)){
							closingSb.append(value);
						}else{
							closingSb.append(Tools.sqliteEscape(value.toString()));
						}
						closingSb.append("'");
					}else  {
						closingSb.append(value);
					}

					if(!isDone){
						columnSb.append(",");
					}
					closingSb.append(",");
				}
				if(columnSb.toString().endsWith(",") && isDone == false){
					columnSb.deleteCharAt(columnSb.length()-1);
				}
				if(closingSb.toString().endsWith(",")){
					closingSb.deleteCharAt(closingSb.length()-1);
				}
				if(isDone == false){
					columnSb.append(")");
				}
				// Rows are joined by a comma, and the last ends with ");", so two beans give
				// values (...),(...);.
				if(i != beanList.size() - 1){
					closingSb.append("),");
				}else{
					closingSb.append(");");
				}
				if(isDone == false){
					isDone = true;
				}
			}
			sqlBuffer.append(tbName).append(" ").append(columnSb).append(" values ").append(closingSb);
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
		return sqlBuffer.toString();
	}

}
