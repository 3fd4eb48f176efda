/*
 * Callback taking a worker's id, result code, error code and message.
 */
package com.eltaza.roulette.common;

public interface OnWorkerMultiThreadResultListener {
	
	public void onWorkerThreadResult(int id, int result, String errorCode, String errorMessage);
	
}
