/*
 * Offers a Callback interface and setters for a callback and key listener; the constructor creates
 * a Handler.
 */
package com.elvator.commonforvoice.view;

import android.os.Handler;
import android.view.View;

public class ListEventHandler
{
	public ListEventHandler() {
		super();
		new Handler();
	}

	public void setCallback(Callback callback) {
	}

	public void setOnKeyListener(View.OnKeyListener listener) {
	}

	public interface Callback {

	}
}
