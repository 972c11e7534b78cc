/*
 * Lists the files in a zip stored as a raw resource, and opens the chosen one's text in
 * ContentDetailEditor. onCreate scans the archive once into entries and then shows the list. Each
 * click reopens the archive and reads forward in readEntry until the name matches. A failure while
 * scanning or reading finishes the activity.
 */
package com.elvator.editor;

import android.os.Bundle;
import android.text.TextUtils;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DMEditorHelps extends CommonListActivity {
	/**
	 * Filled in onCreate; a list row's id is its index here, so the order must stay unchanged
	 * while the list is shown.
	 */
	private final List<ZipEntry> entries = new ArrayList<>();

	/**
	 * Returns the entry's bytes decoded with the platform default charset, or null when no file
	 * has that name or reading fails.
	 */
	private String readEntry(String name) {
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(getResources().openRawResource(R.raw.dmeditor_helps));
			ZipEntry zentry;
			while ((zentry = zis.getNextEntry()) != null) {
				if (zentry.isDirectory()) {
					continue;
				} else if (TextUtils.equals(name, zentry.getName())) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					try {
						byte[] buffer = new byte[512];
						// read returns -1 at the end of the current entry, which ends the loop
						// before the next entry.
						for (int count; (count = zis.read(buffer)) > 0;) {
							bos.write(buffer, 0, count);
						}
						return bos.toString();
					} finally {
						bos.close();
					}
				}
			}
		} catch (Exception e) {
			// The activity finishes and readEntry then returns null.
			finish();
		} finally {
			try {
				// If opening failed, zis is still null; the exception from close() is caught and
				// ignored.
				zis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	private void showEntryList() {
		enter(new CommonListFragment(this) {
			public void fillListView(List<ListItem> items) {
				for (int i = 0; i < entries.size(); i++) {
					String name = entries.get(i).getName();
					// The index is the command id that onCmdItemClicked uses to look the entry up.
					items.add(new CommandItem(i, name));
				}
			}

			@Override
			public String getPromptText() {
				return DMEditorHelps.this.getString(R.string.super_editor_help_i);
			}

			@Override
			public void onCmdItemClicked(CommandItem item) {
				ZipEntry entry = entries.get(item.cmdStrId);
				String content = readEntry(entry.getName());
				ContentDetailEditor.startFromContent(mActivity, content, "");
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(getResources().openRawResource(R.raw.dmeditor_helps));
			ZipEntry zentry;
			while ((zentry = zis.getNextEntry()) != null) {
				if (zentry.isDirectory()) {
					continue;
				}
				// After the stream closes, only the entry names are used.
				entries.add(zentry);
			}
			showEntryList();
		} catch (Exception e) {
			finish();
		} finally {
			try {
				zis.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		entries.clear();
		super.onDestroy();
	}
}
