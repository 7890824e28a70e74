/*
 * Receives the outcome of a payment and of its signature check.
 */
package com.lorraro.wefound.pay;

public interface PayCallback {
	void onSignVerified(boolean isLegal);
	
	void onPayCompleted(boolean isDebug);
}
