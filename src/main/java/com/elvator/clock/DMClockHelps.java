/*
 * Lists the help documents packed in a raw zip resource and shows the chosen one as text. onCreate
 * reads the zip once, collects the entries that are not directories, sorts them by name and shows
 * them as a list. Picking an item opens the zip again, finds that entry by name and reads it all
 * into a string for ContentDetailEditor. An error while reading closes the activity.
 */
package com.elvator.clock;

import android.os.Bundle;
import android.text.TextUtils;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DMClockHelps extends CommonListActivity {
	/**
	 * Holds only the entry metadata; the content is read again on each selection.
	 */
	private final List<ZipEntry> entries = new ArrayList<>();
	
	private void showEntries()
	{
		enter(new CommonListFragment(this) {

			@Override
			public void fillListView(List<ListItem> itemList) {
				for (int i = 0; i < entries.size(); i++) {
					String filePath = entries.get(i).getName();
					itemList.add(new CommandItem(i, filePath));
				}
			}

			@Override
			public String getPromptText() {
				return DMClockHelps.this.getString(R.string.light_up_the_clock);
			}

			@Override
			public void onCmdItemClicked(CommandItem listItem) {
				// cmdStrId is the index into the sorted entries list.
				ZipEntry entry = entries.get(listItem.cmdStrId);
				String helpString = readHelpEntry(entry.getName());
				ContentDetailEditor.startFromContent(mActivity, helpString, "");
			}
		});
	}

	/**
	 * Returns null when no entry has this name or when reading fails; after a failure the activity
	 * is also finished. The first entry with a matching name wins.
	 */
	private String readHelpEntry(String fileName) {
		ZipInputStream zipInputStream = null;
		try {
			InputStream ins = getResources().openRawResource(R.raw.dmclock_helps);

			zipInputStream = new ZipInputStream(ins);

			ZipEntry ze = null;
			int nRead;
			byte[] data = new byte[512];
			ByteArrayOutputStream baos = null;
			while ((ze = zipInputStream.getNextEntry()) != null) {
				if (ze.isDirectory())
					continue;
				if (!TextUtils.equals(fileName, ze.getName()))
					continue;
				baos = new ByteArrayOutputStream();
				// The entry is copied in 512-byte chunks until read signals the end, then decoded
				// with the platform default charset.
				while ((nRead = zipInputStream.read(data)) > 0) {
					baos.write(data, 0, nRead);
				}
				return baos.toString();
			}
		} catch (Exception e) {
			finish();
		} finally {
			if (zipInputStream != null) {
				try {
					zipInputStream.close();
				} catch (Exception e) {
					// do nothing
				}
			}
		}

		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZipInputStream zipInputStream = null;
		try {
			InputStream ins = getResources().openRawResource(R.raw.dmclock_helps);

			zipInputStream = new ZipInputStream(ins);
			ZipEntry ze;
			while ((ze = zipInputStream.getNextEntry()) != null) {
				if (ze.isDirectory()) {
					continue;
				}
				entries.add(ze);
			}

			// Sorting uses String.compareTo, so the order is lexicographic: "10.txt" comes before
			// "2.txt".
			Collections.sort(entries, new Comparator<ZipEntry>() {
				@Override
				public int compare(ZipEntry o1, ZipEntry o2) {
					return o1.getName().compareTo(o2.getName());
				}
			});

			showEntries();
		} catch (Exception e) {
			finish();
		} finally {
			if (zipInputStream != null) {
				try {
					zipInputStream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the entries before the parent teardown runs.
		entries.clear();
		super.onDestroy();
	}
}
