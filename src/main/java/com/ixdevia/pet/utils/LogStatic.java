/*
 * Formats tagged log lines as "tag | message" and passes them to LogUtil.i; the BTUpgrade
 * overloads fix the tag, and getFileLineMethod reports where it was called from.
 */
package com.ixdevia.pet.utils;

import dolphin.tools.util.LogUtil;

/**
 * 需要再整理，一个地方得日志显示，就不需要分别在不同的地方输出
 *
 */
public class LogStatic {

	private static String LOGBTUPGRADE = "BTUpgrade";

	public static void LogInfo(String TAG, String value) {
		LogUtil.i(TAG + " | " + value);
	}

	public static void LogInfo(String value) {
		LogInfo("", value);
	}

	public static void LogBTUpgrade(String value, String value2) {
		LogInfo(LOGBTUPGRADE, value + " | " + value2);
	}

	public static void LogBTUpgrade(String value) {
		LogBTUpgrade(value, "");
	}


    public static String getFileLineMethod() {
        // Index 0 is this method, where the Exception is created, so index 1 is its caller.
        StackTraceElement traceElement = ((new Exception())).getStackTrace()[1];
        StringBuffer toStringBuffer = new StringBuffer("")
                .append(traceElement.getFileName()).append(" - ")
                .append(traceElement.getLineNumber()).append(" - ")
                .append(traceElement.getMethodName());
        return toStringBuffer.toString();
    }


}
