/*
 * Hands each order and its hex reply to OrderQueue.response using the stored context.
 */
package com.ixdevia.pet.bluetooth.handler;

import android.content.Context;

import com.ixdevia.pet.bluetooth.OrderQueue;

public class OtherDataHandler {

	Context context;

	public OtherDataHandler(Context context) {
		this.context = context;
	}

	public boolean handlerResponse(String order, String hex) throws Exception {
		OrderQueue.response(context, order, hex);
		// Reports the reply as handled unless OrderQueue.response threw.
		return true;
	}
}
