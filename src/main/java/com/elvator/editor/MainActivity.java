/*
 * Lets the user pick a document to open. On start it shows the recent-file list when
 * DocumentHistory has entries, otherwise the storage volumes. Picking a volume or folder pushes a
 * directory listing limited to folders and txt/pdf/doc/docx files. Picking a file passes its path
 * to DocumentHistory.open, and the activity finishes only if that returns true. Every screen is an
 * anonymous CommonListFragment pushed through enter, and all of them share the one DocumentHistory
 * created in onCreate.
 */
package com.elvator.editor;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.elvator.common.CommonUtils;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common2.DeviceUtil;
import com.elvator.support.Fusion;
import com.elvator.support.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.File;
import java.io.FilenameFilter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class MainActivity extends CommonListActivity {

	/**
	 * List row wrapping a File. The one-argument constructor labels the row with the file name and
	 * a directory/document description; the two-argument one takes a display name and leaves the
	 * description null, as used for storage roots.
	 */
	private class FileEntry extends ListItem {

		final File file;
		final String name;
		final String description;

		public FileEntry(File file) {
			this.file = file;
			this.name = file.getName();
			this.description = getString(file.isDirectory() ? R.string.directory
					: com.elvator.phoneapp.kc.R.string.document);
		}

		public FileEntry(File file, String name) {
			this.file = file;
			this.name = name;
			this.description = null;
		}

		boolean isDirectory() {
			return file.isDirectory();
		}

		// Directories sort before files, then by name
		@Override
		public int compareTo(Object another) {
			FileEntry e = (FileEntry) another;
			// Directories rank 1 and files rank 2, so a directory against a file gives 1 - 2 = -1
			// and comes first. Entries of the same kind fall through to the collator on the real
			// file name, not the display name.
			int a = file.isDirectory() ? 1 : 2;
			int b = e.file.isDirectory() ? 1 : 2;
			return a != b ? a - b : collator.compare(file.getName(),
					e.file.getName());
		}

		@Override
		protected String getDescription() {
			return description;
		}

		@Override
		protected int getIconResourceId() {
			return isDirectory() ? R.drawable.ic_launcher_folder
					: R.drawable.icon_book;
		}

		@Override
		protected String getItem() {
			return name;
		}

		@Override
		protected String getSpeakString() {
			// Directories speak their name and description. Files speak their name followed by the
			// size label and the formatted byte length.
			StringBuilder sb = new StringBuilder();
			if (isDirectory()) {
				sb.append(name);
				sb.append(",");
				if (description != null) {
					sb.append(description);
				}
			} else {
				sb.append(name);
				sb.append(",");
				sb.append(getString(R.string.size));
				sb.append(CommonUtils.formatSize(MainActivity.this, file.length()));
			}
			return sb.toString();
		}
	}

	/**
	 * Collator set to the Chinese locale; FileEntry.compareTo uses it to order names.
	 */
	final Comparator<Object> collator = Collator.getInstance(Locale.CHINA);

	private DocumentHistory history;

	private final FilenameFilter documentFilter = new FilenameFilter() {

		@Override
		public boolean accept(File parent, String filename) {
			File f = new File(parent, filename);
			// Hidden entries and LOST.DIR are rejected. Directories are accepted whatever they
			// contain, and files must match an extension ignoring case with at least one character
			// before the dot, so "a.PDF" passes and ".txt" does not.
			if (f.isHidden()) {
				return false;
			}
			if ("LOST.DIR".equals(filename)) {
				return false;
			}
			if (f.isDirectory()) {
				return true;
			}
			return Pattern.matches("^.+\\.(txt|pdf|doc|docx)$", filename.toLowerCase(Locale.ENGLISH));
		}
	};

	private void showDirectory(final File dir) {
		File[] files = dir.listFiles(documentFilter);
		// listFiles returns null for an unreadable path or a non-directory. In that case, or when
		// nothing passes the filter, a message is spoken and no new screen is pushed.
		if (files == null || files.length == 0) {
			Fusion.syncForceTTS(getString(com.elvator.phoneapp.kc.R.string.no_documents_in_thi));
			return;
		}
		final List<ListItem> entries = new ArrayList<ListItem>();
		// The title receives the total entry count and, separately, the count of plain files only.
		int fileCount = 0;
		for (File f : files) {
			if (f.isFile()) {
				fileCount++;
			}
			entries.add(new FileEntry(f));
		}
		// Sorting relies on FileEntry.compareTo, putting folders first.
		Collections.sort(entries);
		final String title = getString(R.string.directory_file_list,
				files.length, fileCount);
		enter(new CommonListFragment(this) {

			@Override
			public String getPromptText() {
				return title;
			}

			@Override
			public void fillListView(List<ListItem> dataList) {
				dataList.addAll(entries);
			}

			@Override
			public void onDataItemClicked(ListItem item) {
				FileEntry entry = (FileEntry) item;
				File file = entry.file;
				if (entry.isDirectory()) {
					showDirectory(file);
				} else {
					// When open returns false, the picker stays on this listing.
					if (history.open(mActivity, file.getAbsolutePath())) {
						MainActivity.this.finish();
					}
				}
			}
		});
	}

	private void showRecentFiles() {
		enter(new CommonListFragment(this) {

			// Captures the history's own list object at the moment the fragment is built.
			private List<String> recentFiles = history.getHistory();

			@Override
			public void fillListView(List<ListItem> dataList) {
				// Id -1 marks the entry that switches to the storage volumes. Each recent file
				// uses its list index as its id, so onCmdItemClicked maps the id straight back to
				// recentFiles.
				dataList.add(new CommandItem(-1, MainActivity.this.getString(R.string.switch_on)));
				for (int i = 0; i < recentFiles.size(); i++) {
					String path = recentFiles.get(i);
					File f = new File(path);
					dataList.add(new CommandItem(i, f.getName(), path));
				}
			}

			@Override
			public String getPromptText() {
				return MainActivity.this.getString(com.elvator.phoneapp.kc.R.string.document_selection);
			}

			@Override
			public void onCmdItemClicked(CommandItem item) {
				final int cmdStrId = item.cmdStrId;
				if (cmdStrId == -1) {
					showMemoryCards();
				} else {
					String file = recentFiles.get(cmdStrId);
					// A file that no longer exists is only announced and is left in the history.
					if (new File(file).exists()) {
						if (history.open(mActivity, file)) {
							MainActivity.this.finish();
						}
					} else {
						Fusion.syncTTS(MainActivity.this.getString(com.elvator.phoneapp.kc.R.string.file_has_been_delet));
					}
				}
			}
		});
	}

	private void showMemoryCards() {
		enter(new CommonListFragment(this) {

			@SuppressLint("NewApi")
			@Override
			public void fillListView(List<ListItem> dataList) {
				// The counter starts at 1 and advances only for volumes that exist and report
				// nonzero total space, so the labels stay consecutive, for example "1" and "2"
				// even if a middle path is skipped.
				int count = 1;
				for (String path : DeviceUtil
						.getAllExternalStorageDirectories(mActivity, false)) {
					File f = new File(path);
					if (f.exists() && f.getTotalSpace() > 0) {
						dataList.add(new FileEntry(f, MainActivity.this.getString(
								com.elvator.phoneapp.kc.R.string.memory_card) + count));
						count++;
					}
				}
			}

			@Override
			public String getPromptText() {
				return MainActivity.this.getString(com.elvator.phoneapp.kc.R.string.memory_card_interfa);
			}

			@Override
			public void onDataItemClicked(ListItem item) {
				FileEntry entry = (FileEntry) item;
				showDirectory(entry.file);
			}

		});
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		history = new DocumentHistory();
		// An empty history means there are no recent files to show, so browsing starts at the
		// storage volumes.
		if (history.isEmpty()) {
			showMemoryCards();
		} else {
			showRecentFiles();
		}
	}
}
