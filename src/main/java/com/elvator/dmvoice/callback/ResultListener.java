/*
 * Callback contract receiving a result object, then a separate finish notification.
 */
package com.elvator.dmvoice.callback;

public interface ResultListener {
	void onResult(final Object jsonObject);
	void onFinish();
}
