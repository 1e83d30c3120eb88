/*
 * Resolves resource ids at run time from a name and a resource type with getIdentifier, searching
 * the application's own package. init must be called first, because every lookup reads the static
 * application context it stores; the helpers differ only in the type they pass.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;

/**
 * 按名称在应用的包内查找资源 id。
 */
public class FtnnRes {
	private static Context mAppContext;

	public static void init(Context context) {
		mAppContext = context.getApplicationContext();
	}

	/**
	 * getIdentifier returns 0 when no resource matches the name and type.
	 */
	public static int R(String name, String type) {
		return mAppContext.getResources().getIdentifier(name, type, mAppContext.getPackageName());
	}

	public static int RId(String name) {
		return R(name, "id");
	}

	public static int RLayout(String name) {
		return R(name, "layout");
	}

	public static int RString(String name) {
		return R(name, "string");
	}

	public static String RStringStr(String name) {
		return mAppContext.getString(RString(name));
	}

	public static int RDrawable(String name) {
		return R(name, "drawable");
	}

	public static int RStyle(String name) {
		return R(name, "style");
	}

	public static int RAnim(String name) {
		return R(name, "anim");
	}
}
