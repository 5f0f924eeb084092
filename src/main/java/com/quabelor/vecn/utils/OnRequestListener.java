/*
 * Callback that receives a request's parameters and its XML responses when the request finishes.
 */
package com.quabelor.vecn.utils;

public abstract interface OnRequestListener {
	public abstract void onFinish(String[] param, String[] xmlback);
}
