/*
 * Wraps one market entry, parsed from a server JSON object, as a list row that mixes fixed fields
 * with live download state. Each accessor that reports download state looks the entry up again in
 * MarketHelper's shared download map with tid 2, so its answer follows whatever that map holds at
 * the time. The spoken row is the name plus status text, then size, update date and download
 * count.
 */
package com.elvator.market;

import android.content.Context;

import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketAppItem extends ListItem {
	
	private int appId = -1;
	private String appName = null;
	private String sizeText = null;
	private int downloadCount = 0;;
	private long updateDate;
	private String introduction = null;
	private String author = null;
	private String filePath = null;
	
	/**
	 * Every key must be present with the right type or a JSONObject getter throws JSONException,
	 * so no half-filled item is built; the size is formatted once into sizeText, and a negative
	 * size becomes an empty string.
	 */
	public MarketAppItem(JSONObject jsonObj, Context context) throws JSONException {
		if (jsonObj == null || context == null) {
			throw new NullPointerException();
		}
		appId = jsonObj.getInt("id");
		appName = jsonObj.getString("name");
		sizeText = MarketHelper.formatFileSize(context, jsonObj.getInt("size"));
		downloadCount = jsonObj.getInt("downloadcount");
		updateDate = jsonObj.getLong("updatedate");
		introduction = jsonObj.getString("introduction");
		author = jsonObj.getString("author");
		filePath = jsonObj.getString("filePath");
	}

	public DownloadTask getDownloadInfo() {
		return MarketHelper.findDownload(2, appId, filePath);
	}

	public File getLocalFile() {
		return MarketHelper.getDownloadedFile(MarketHelper.findDownload(2, appId, filePath));
	}
	
	/**
	 * Returns string resource ids for the action menu: with no task, or a task in status 16, it
	 * offers audition, download and detail; status 8 puts open_file before downloaddetail and
	 * detailview; any other status gives just those two.
	 */
	public int[] getActionLabels() {
		DownloadTask downloadTask = MarketHelper.findDownload(2, appId, filePath);
		if (downloadTask != null && downloadTask.getStatus() != 16) {
			if(downloadTask.getStatus() == 8){
				return new int[]{R.string.open_file, R.string.downloaddetail, R.string.detailview};
			}else{
				return new int[]{R.string.downloaddetail, R.string.detailview};
			}
		} else {
			return new int[]{R.string.audition, R.string.download, R.string.detailview};
		}
	}
	
	public long getUpdateDate(){
		return updateDate;
	}
	
	@Override
	protected String getDescription() {
		// Comma-joined in a fixed order of size text, formatted update date and download count;
		// getSpeakString puts it after getItem.
		String desc = sizeText + ",";
		desc += PhoneApp.instance.getString(R.string.updatedate_desc, MarketHelper.formatDate(updateDate)) + ",";
		desc += PhoneApp.instance.getString(R.string.downloads_found, downloadCount);
		return desc;
	}
	
	public int getId(){
		return appId;
	}
	
	@Override
	protected String getItem() {
		DownloadTask downloadTask = MarketHelper.findDownload(2, appId, filePath);
		return appName + MarketHelper.getStatusText(downloadTask, PhoneApp.instance.getString(R.string.not_downloaded));
	}
	
	public String getName() {
		return appName;
	}

	@Override
	protected String getSpeakString() {
		return getItem() + "," + getDescription();
	}
	
	@Override
	public String toString() {
		String text = "";
		text += PhoneApp.instance.getString(R.string.name_desc, appName) + "\n";
		text += PhoneApp.instance.getString(R.string.size_desc, sizeText) + "\n";
		text += PhoneApp.instance.getString(R.string.updatedate_desc, MarketHelper.formatDate(updateDate)) + "\n";
		text += PhoneApp.instance.getString(R.string.downloads_found, downloadCount) + "\n";
		text += PhoneApp.instance.getString(R.string.singer_desc, author) + "\n";
		text += PhoneApp.instance.getString(R.string.introduction_desc, introduction) + "\n";
		return text;
	}

}
