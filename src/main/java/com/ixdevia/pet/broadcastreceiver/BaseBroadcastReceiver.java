/*
 * Gives every receiver one guard: subclasses put their work in onReceive1. Any Exception it throws
 * is logged with its stack trace and then swallowed.
 */
package com.ixdevia.pet.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import dolphin.tools.util.LogUtil;

/**
 * A receiver whose work (onReceive1) runs in a try that logs, so an error does not crash the app.
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			onReceive1(context, intent);
		} catch (Exception e) {
			// After logging, the broadcast ends normally with no retry.
			LogUtil.e("onReceive " + intent.getAction() + ": " + Log.getStackTraceString(e));
		}
	}

	/**
	 * Subclasses may throw checked exceptions; Errors are not caught.
	 */
	protected abstract void onReceive1(Context context, Intent intent) throws Exception;
}
