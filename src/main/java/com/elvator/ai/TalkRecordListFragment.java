/*
 * Shows the stored talk records of one mode as a paged, speakable list, and routes taps and right
 * flings either to viewing a record or to deleting records. loadPage pulls each page from
 * TalkRecordDatabase, builds RecordItem rows and hands them to the paginated base with next and
 * previous flags. While allSelected is set, taps toggle selection instead of opening a record. In
 * that state a right fling collects the selected rows and opens either a single-record menu or a
 * bulk-delete menu. After a deletion, an emptied type leaves the list through
 * notifyBackToPreviousLevel; otherwise the menu is closed and the rows are removed locally.
 */
package com.elvator.ai;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.bean.Pagination;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.PaginatedListHandler;
import com.elvator.screenshott.ImageShowActivity;
import com.elvator.settings.subsettings.ImageDetailRecognitionActivity;
import com.elvator.support.Base64;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.List;

class TalkRecordListFragment extends PaginatedListHandler {

	private final int mode;

	public TalkRecordListFragment(CommonListActivity activity, int mode) {
		super(activity);
		this.mode = mode;
	}

	@Override
	public void onDataItemClicked(ListItem data) {
		if (data instanceof RecordItem) {
			RecordItem recordItem = (RecordItem) data;
			// In multi-select mode a tap toggles this row, and unselecting a row puts the
			// select-all command back at slot 0 of the list model.
			if (allSelected) {
				boolean selected = recordItem.isSelected();
				recordItem.setSelected(!selected);
				if (selected) {
					getListModel().set(0, selectAllCommand);
				}
				SpeakServiceForApp.speakNow(
						mActivity.getString(!selected ? R.string.selected
								: com.elvator.support.R.string.uncheck));
				refreshModel();
			} else {
				// The bitmap is passed through a static field rather than through the call. Mode
				// 14 opens the detail screen with 0, and every other mode opens it with 1.
				ImageShowActivity.sharedBitmap = decodeImage(recordItem.image);
				ImageDetailRecognitionActivity.start(mActivity, mode == 14 ? 0
						: 1, recordItem.recordId, false);
			}
		}
	}

	private static Bitmap decodeImage(String base64) {
		if (base64 == null) {
			return null;
		}
		// A null string yields a null bitmap, and decodeByteArray also returns null when the bytes
		// do not decode as an image.
		byte[] bytes = Base64.decode(base64);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@Override
	protected void loadPage(int page) {
		// Asks for newest records first, using the descending id order in queryPage.
		Cursor cursor = TalkRecordDatabase.getInstance().queryPage(mode, true,
				page);
		List<ListItem> items = new ArrayList<ListItem>();
		while (cursor.moveToNext()) {
			// Columns are read by position, which relies on the table's creation order in
			// TalkRecordDatabase.onCreate.
			int idx = 0;
			int recordId = cursor.getInt(idx++);
			int type = cursor.getInt(idx++);
			String content = cursor.getString(idx++);
			long time = cursor.getLong(idx++);
			String image = cursor.getString(idx++);
			String last_content = cursor.getString(idx++);
			items.add(new RecordItem(recordId, type, content, time, image,
					last_content));
		}
		cursor.close();

		// An empty page, including page 1 of a mode with no records, leaves this list instead of
		// showing it blank.
		if (items.size() == 0) {
			mActivity.back();
			return;
		}

		Pagination pagination = new Pagination();
		pagination.setPage(page);
		// queryPage asks for 21 rows, so getting a 21st row is the sign that another page exists.
		pagination.setHasNext(items.size() > 20);
		pagination.setHasPrev(page > 1);
		setPageItems(items, pagination);
	}

	private class RecordItem extends ListItem {
		private final int recordId;
		private final long time;
		private final String image;
		private final String content;

		RecordItem(int recordId, int type, String content, long time,
				String image, String last_content) {
			this.recordId = recordId;
			this.time = time;
			this.image = image;
			// The row text comes from the last_content column, not from the content column.
			this.content = last_content;
		}

		@Override
		protected String getDescription() {
			return CommonUtils.formatTime(mActivity, time, false);
		}

		@Override
		protected String getItem() {
			// In multi-select mode the label starts with the row's selected or not-selected state.
			if (isInMultiMode()) {
				return new StringBuilder()
						.append(isSelected() ? mActivity
								.getString(R.string.selected) : mActivity
								.getString(R.string.not_selected))
						.append(content).toString();
			} else {
				return content;
			}
		}

		@Override
		protected String getSpeakString() {
			// The spoken form appends the time formatted with true, while the visible description
			// passes false.
			if (isInMultiMode()) {
				return new StringBuilder()
						.append(isSelected() ? mActivity
								.getString(R.string.selected) : mActivity
								.getString(R.string.not_selected))
						.append(content)
						.append(CommonUtils.formatTime(mActivity, time, true))
						.toString();
			} else {
				return new StringBuilder().append(content)
						.append(CommonUtils.formatTime(mActivity, time, true))
						.toString();
			}
		}
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.visual_dialog_inter);
	}

	private void confirmDeleteRecord(final RecordItem record) {
		// Opens a two-command menu for one record: command 2 deletes that record, and command 3
		// empties every record of this mode.
		mActivity.enter(new CommonListFragment(mActivity) {
			@Override
			public void fillListView(List<ListItem> items) {
				items.add(new CommandItem(2, mActivity.getString(R.string.delete)));
				items.add(new CommandItem(3, mActivity.getString(R.string.empty)));
			}

			@Override
			public String getPromptText() {
				return mActivity.getString(R.string.operation_menu_inte);
			}

			@Override
			public void onCmdItemClicked(CommandItem cmd) {
				switch (cmd.cmdStrId) {
				case 2:
					ConfirmDialog.open(mActivity,
							mActivity.getString(R.string.do_you_want_to_dele),
							result -> {
								if (result) {
									TalkRecordDatabase.getInstance().deleteById(record.recordId);
									// If that was the last record of the mode, the list is left
									// through notifyBackToPreviousLevel. Otherwise back() closes
									// the menu and only this row is removed.
									if (TalkRecordDatabase.getInstance().isTypeEmpty(mode)) {
										mActivity.notifyBackToPreviousLevel(mActivity, 2);
									} else {
										mActivity.back();
										TalkRecordListFragment.this.removeItem(record);
									}
									Fusion.syncForceTTS(mActivity
											.getString(R.string.deleted_successfull));
								}
							});
					break;
				case 3:
					// The confirmation text names the record kind: mode 14 uses one label, and any
					// other mode uses the full-screen label.
					String string = mode == 14 ? mActivity.getString(R.string.focus_visual_conver) :
							mActivity.getString(R.string.full_screen_focus_v);
					ConfirmDialog.open(mActivity,
							mActivity.getString(R.string.clear_rec_records1_w, string),
							result -> {
								if (result) {
									TalkRecordDatabase.getInstance().deleteByType(mode);
									mActivity.notifyBackToPreviousLevel(mActivity, 2);
									Fusion.syncForceTTS(mActivity.getString(R.string.empty_successfully));
								}
							});
					break;
				}
			}
		});

	}

	@Override
	public void onRightFling() {
		if (allSelected) {
			List<RecordItem> selected = new ArrayList<>();
			List<ListItem> items = getListModel();
			// Index 0 holds the select-all command, so the scan starts at 1 and keeps only
			// RecordItem rows.
			for (int i = 1; i < items.size(); ++i) {
				ListItem item = items.get(i);
				if (item.isSelected()) {
					if (item instanceof RecordItem) {
						selected.add((RecordItem) item);
					}
				}
			}
			// One selected record gets the same menu as a focused row, while two or more get the
			// bulk menu.
			if (selected.size() == 1) {
				confirmDeleteRecord(selected.get(0));
			} else if (selected.size() > 1) {
				confirmDeleteSelected(selected);
			} else {
				SpeakServiceForApp.speakNow(mActivity
						.getString(R.string.no_items_selected));
			}
		} else {
			// Outside multi-select mode the focused row is the target, and the cast expects that
			// row to be a RecordItem.
			RecordItem selected = (RecordItem) mActivity.mListView
					.getSelectedListItem();
			if (selected != null) {
				confirmDeleteRecord(selected);
			} else {
				SpeakServiceForApp.speakNow(mActivity
						.getString(R.string.no_items_selected));
			}
		}
	}

	private void confirmDeleteSelected(final List<RecordItem> selected) {
		mActivity.enter(new CommonListFragment(mActivity) {
			@Override
			public void fillListView(List<ListItem> items) {
				items.add(new CommandItem(2, mActivity.getString(R.string.delete_selected_rec)));
			}

			@Override
			public String getPromptText() {
				return mActivity.getString(R.string.operation_menu_inte);
			}

			@Override
			public void onCmdItemClicked(CommandItem cmd) {
				switch (cmd.cmdStrId) {
					case 2:
						ConfirmDialog.open(mActivity,
								mActivity.getString(R.string.delete_all_selected_orcrecord_w, selected.size()),
								result -> {
									if (result) {
										// The ids are copied out so that all selected rows are
										// removed in one delete statement.
										int[] ids = new int[selected.size()];
										for (int i = 0; i < selected.size(); i++) {
											ids[i] = selected.get(i).recordId;
										}
										TalkRecordDatabase.getInstance().deleteRecords(ids);
										if (TalkRecordDatabase.getInstance().isTypeEmpty(mode)) {
											mActivity.notifyBackToPreviousLevel(mActivity, 2);
										} else {
											mActivity.back();
											// The rows are removed from both the handler's items
											// and the activity's list before refreshModel redraws.
											TalkRecordListFragment.this.items.removeAll(selected);
											mActivity.getListItems().removeAll(selected);
											refreshModel();
										}
										Fusion.syncForceTTS(mActivity.getString(R.string.deleted_successfull));
									}
								});
						break;
				}
			}
		});

	}
}
