/*
 * Keeps a most-recent-first list of opened document paths and a map from absolute path to a saved
 * reading position. Both are loaded from ConfigManager as JSON in the constructor, and each
 * mutating method here ends by writing both back through persist. open sends .txt files to the
 * in-app editor and records them. Any other file goes to an external notepad activity located
 * through PackageFinder and is not added to the history.
 */
package com.elvator.editor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvator.common.ConfigManager;
import com.elvator.common.PackageFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DocumentHistory {
	private final List<String> openHistory;
	private final Map<String, String> readRecords;

	public DocumentHistory() {
		String jh = ConfigManager.getInstance().getString(
				"supperedit_open_history", null);
		// A missing or empty stored string starts an empty list; anything else is parsed as a JSON
		// array of strings.
		openHistory = TextUtils.isEmpty(jh) ? new ArrayList<String>()
				: JSON.parseArray(jh, String.class);
		String rr = ConfigManager.getInstance().getString(
				"supperedit_read_record", null);
		readRecords = TextUtils.isEmpty(rr) ? new HashMap<String, String>()
				: JSON.parseObject(rr,
						new TypeReference<HashMap<String, String>>() {
						});
	}

	// Deletes the folder that sits next to a PDF under the same name without its extension
	private void removeExtractedPages(String path) {
		// Removing the last four characters drops ".pdf", so "/sd/a.pdf" maps to the folder
		// "/sd/a". Only files directly inside that folder are deleted, and File.delete fails on a
		// directory that still holds subfolders.
		if (path.toLowerCase(Locale.ENGLISH).endsWith(".pdf")) {
			File folder = new File(path.substring(0, path.length() - 4));
			if (folder.isDirectory()) {
				File[] files = folder.listFiles();
				if (files != null) {
					for (File f2 : files) {
						f2.delete();
					}
				}
				folder.delete();
			}
		}
	}

	private void persist() {
		ConfigManager
				.getInstance()
				.putString("supperedit_open_history",
						JSON.toJSONString(openHistory));
		ConfigManager
				.getInstance()
				.putString("supperedit_read_record",
						JSON.toJSONString(readRecords));
	}

	public void clearHistory() {
		for (String path : openHistory) {
			removeExtractedPages(path);
		}
		openHistory.clear();
		readRecords.clear();
		persist();
	}

	public void saveReadPosition(File file, int row, int start, int end) {
		String key = file.getAbsolutePath();
		// Stored as "row,start,end", for example row 3, start 10, end 25 becomes "3,10,25".
		// getReadPosition parses this string back.
		String value = row + "," + start + "," + end;
		readRecords.put(key, value);
		persist();
	}

	public void addToHistory(final String path) {
		// Removing first and then inserting at 0 moves a path that is already listed to the front
		// instead of duplicating it. Past 50 entries, the oldest entry and its read record are
		// dropped.
		openHistory.remove(path);
		openHistory.add(0, path);
		if (openHistory.size() > 50) {
			String p = openHistory.remove(openHistory.size() - 1);
			readRecords.remove(p);
		}
		persist();
	}

	public boolean open(Activity activity, String file) {
		// The extension check ignores case. The parent folder is remembered under
		// "super_editor_last_folder" before the editor starts.
		if (file.toLowerCase(Locale.ENGLISH).endsWith(".txt")) {
			File f = new File(file);
			ConfigManager.getInstance().putString(
					"super_editor_last_folder", f.getParent());
			addToHistory(file);
			ContentDetailEditor.startFromFile(activity, f);
		} else {
			String packageName = PackageFinder
					.findPackage(activity, "com.elvator.notepad", 4120, true);
			// Returning false when no matching package is found lets callers keep their own screen
			// open.
			if (packageName == null) {
				return false;
			} else {
				ComponentName componentName = new ComponentName(packageName,
						"com.elvator.notepad.Notepad");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra("BookPathName", file);
				intent.setComponent(componentName);
				activity.startActivity(intent);
				return true;
			}
		}
		return true;
	}

	public int[] getReadPosition(File file) {
		String key = file.getAbsolutePath();
		String value = readRecords.get(key);
		// A missing key gives a null value, so split throws, as do fewer than three parts or
		// non-numeric text. Each of these yields null, while "3,10,25" yields {3, 10, 25}.
		try {
			String[] r = value.split(",");
			return new int[] { Integer.valueOf(r[0]), Integer.valueOf(r[1]),
					Integer.valueOf(r[2]) };
		} catch (Exception e) {
			return null;
		}
	}

	public List<String> getHistory() {
		// Returns the live list, so changes made through it are not stored until another method
		// here calls persist.
		return openHistory;
	}

	public void removeFromHistory(String file) {
		removeExtractedPages(file);
		openHistory.remove(file);
		readRecords.remove(file);
		persist();
	}

	public boolean isEmpty() {
		return openHistory.isEmpty();
	}
}
