/*
 * Keeps two private string fields with fixed initial values and no accessors.
 */
package cn.m4399.recharge.utils;

/**
 * 保存一段密文字符串，由 {@link DesCodec} 持有。
 */
class SecurityForYddm {
	private String secString = "YOUR_SECRET_STRING";
	private String copyrightString = "Copyright (c) 2014年, Acme Studio CO.ltd. All Rights Reserved.";
}
