/*
 * Callback taking a worker's id, result code and one string.
 */
package com.eltaza.roulette.common;

public interface OnWorkerThreadResultListener {
	
	public void onWorkerThreadResult(int id, int result, String str);
	
}
