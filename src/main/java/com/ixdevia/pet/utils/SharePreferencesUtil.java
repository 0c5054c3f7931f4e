/*
 * Stores string values in the app's private SharedPreferences file named after the package, and
 * keeps a first-use flag there under a fixed key.
 */
package com.ixdevia.pet.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferencesUtil {
	private static final String mIsFirstUse="IsFirstUse";
	
	public static SharedPreferences getSharedPreferences(Context context){
		return context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
	}
	
	public static  String isFirstUse(Context context){
		// The flag is a string, not a boolean: it reads "true" until setFirstUse stores another
		// value.
		String isFirst=getValueByKey(context, mIsFirstUse,"true");
		return isFirst;
	}
	
	public static void setFirstUse(Context context,String value){
		setValueAtKey(context, mIsFirstUse, value);
	}
	
	/**
	 * 
	 * 方法描述：将sp中的指定key的值设置为value值
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setValueAtKey(Context context,String key, String value) {
		SharedPreferences spf = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString(key, value);
		// commit writes synchronously, blocking the calling thread until the value is saved; its
		// success result is ignored here.
		editor.commit();
	}

	/**
	 * 
	 * 方法描述：获取sp中指定key的值
	 * 
	 * @param context
	 * @param key
	 * @param defaultValue
	 * @return String
	 */
	public static String getValueByKey(Context context,String key,String defaultValue) {
		// Opens the same file as getSharedPreferences; a key never written returns defaultValue.
		SharedPreferences spf = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		return spf.getString(key,defaultValue);
	}
}
