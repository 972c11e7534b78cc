/*
 * Market APK list item that keeps a display file size, used as its description and appended to its
 * spoken text; the size is set directly or formatted from getSize() with a context.
 */
package com.elvator.market;

import android.content.Context;

import com.elvator.settings.bean.MarketApkInfo;

public class DMMarketApkInfo extends MarketApkInfo {

	private String fileSize;

	public String getFileSize() {
		return fileSize;
	}

	@Override
	protected String getDescription() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileSize(Context context) {
		fileSize = MarketHelper.formatFileSize(context, getSize());
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	protected String getSpeakString() {
		return getItem() + ",[n2]" + fileSize;
	}

}
