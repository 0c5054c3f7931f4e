/*
 * Holds two compiled patterns and checks input with matches(), which requires the whole string to
 * fit: "abc" and "1abc" fail as names while "a123" passes.
 */
package com.ixdevia.pet.ui.login;

import java.util.regex.Pattern;

/**
 * 注册时账号和密码的格式规则
 */
public class CommonData {

	/** 账号：以字母开头，4-16位字母、数字或下划线 */
	private static final Pattern NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{3,15}");
	/** 密码：6-16位可见字符，不含空格 */
	private static final Pattern CODE = Pattern.compile("[\\x21-\\x7e]{6,16}");

	public static boolean isRegestName(String name) {
		return NAME.matcher(name).matches();
	}

	public static boolean isRegestCode(String code) {
		return CODE.matcher(code).matches();
	}
}
