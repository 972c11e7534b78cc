/*
 * Manages a saved list of reading corrections, each pairing a source text with the text to read
 * instead. The list is parsed from the "ReadingRevisions" preference when the fragment is built,
 * changed in memory, and written back as JSON after every add, edit or delete. Adding and editing
 * share one two-step input flow driven by the mode field: step 0 asks for the source, step 1 for
 * the replacement, and then a confirm dialog commits. The selected revision decides the commit:
 * when it is null a new entry is added, otherwise that entry is changed in place.
 */
package com.elvator.settings.subsettings;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommandListItem;
import com.elvator.common.ListItem;
import com.elvator.common.PreferenceStore;
import com.elvator.common.WeakReferenceHandler;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.bean.ReadingRevision;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.app.InputDialog;
import com.elvator.support.app.Validator;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;
import java.util.Map;

public class ReadingRevisionFragment extends SettingListFragment implements InputDialog.IInputHandler {
	/**
	 * Entry being edited or deleted; null while adding.
	 */
	private ReadingRevision selectedRevision;
	/**
	 * Values collected by the two input steps; they start from the selected entry, so edits come
	 * prefilled.
	 */
	private String source, revision;
	/**
	 * Tells onInput which step is answering: 0 for source, 1 for replacement.
	 */
	private int mode = 0;

	/**
	 * Defaults to "[]", so a missing preference gives an empty list.
	 */
	final List<ReadingRevision> revisions = JSON.parseArray(PreferenceStore.getInstance().getString("ReadingRevisions", "[]"), ReadingRevision.class);

	public ReadingRevisionFragment(CommonListActivity activity) {
		super(activity);
	}

	@Override
	public void fillSettingListItemMap(Map<SettingKey, ListItem> map) {
		map.put(SettingKey.S92, new CommandListItem(0, mActivity.getString(R.string.add_correction_add)));
		map.put(SettingKey.S93, new CommandListItem(1, mActivity.getString(R.string.read_remediation_ma)));
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.reading_correction);
	}

	@Override
	public void onCmdItemClicked(CommandListItem item) {
		switch (item.cmdStrId) {
			case 0: // 新增修正
				// Clears any earlier selection so the confirm step adds a new entry instead of
				// overwriting the last selected one.
				selectRevision(null);
				openInput(0, null);
				break;
			case 1: // 朗读修正列表
				showRevisionList();
				break;
		}
	}

	private void selectRevision(ReadingRevision selected) {
		this.selectedRevision = selected;
		this.source = selected != null ? selected.getSource() : null;
		this.revision = selected != null ? selected.getRevision() : null;
	}

	private void openInput(int mode, String defaultContent) {
		// Set before the dialog opens because onInput reads it to know which step answered; an
		// unknown mode returns without a dialog.
		this.mode = mode;
		String hint = null;
		Validator validator = InputDialog.DefaultValidator;
		switch (mode) {
			case 0:
				hint = mActivity.getString(R.string.please_enter_pre_co);
				break;
			case 1:
				hint = mActivity.getString(R.string.enter_text_for_corr);
				// No validator on the replacement step.
				validator = null;
				break;
			default:
				return;
		}
		InputDialog.openInput(mActivity, hint, null, defaultContent, 1, validator, this);
	}

	private void showRevisionList() {
		// An empty list is announced by speech instead of opening an empty screen.
		if (revisions.isEmpty()) {
			Fusion.syncTTS(mActivity.getString(R.string.you_have_not_added));
			return;
		}

		mActivity.enter(new CommonListFragment(mActivity) {
			private void showRevisionActions() {
				mActivity.enter(new CommonListFragment(mActivity) {
					@Override
					public void fillListView(List<ListItem> list) {
						list.add(new CommandListItem(0, mActivity.getString(R.string.edit)));
						list.add(new CommandListItem(1, mActivity.getString(R.string.delete)));
						list.add(new CommandListItem(2, mActivity.getString(R.string.delete_all)));
					}

					@Override
					public String getPromptText() {
						return mActivity.getString(R.string.read_aloud_correcti);
					}

					@Override
					public void onCmdItemClicked(CommandListItem cmd) {
						switch (cmd.cmdStrId) {
							case 0:
								// Edit restarts the same two-step flow with the source prefilled;
								// selectedRevision stays set, so the commit changes this entry.
								openInput(0, source);
								return;
							case 1:
								FullScreenDialog.onResultListener result = new FullScreenDialog.onResultListener() {
									@Override
									public void onResult(boolean deleteSure) {
										if (deleteSure) {
											revisions.remove(selectedRevision);
											saveRevisions();
											Fusion.syncForceTTS(mActivity.getString(R.string.deleted_successfull));
											// Goes back once to the revision list, and if that
											// list is now empty, goes back again to leave it.
											mActivity.back();
											if (revisions.isEmpty()) {
												mActivity.back();
											}
										}
									}
								};
								ConfirmDialog.open(mActivity, mActivity.getString(R.string.are_you_sure_del_revision), result);
								return;
							case 2:
								FullScreenDialog.onResultListener result2 = new FullScreenDialog.onResultListener() {
									@Override
									public void onResult(boolean deleteAllSure) {
										if (deleteAllSure) {
											revisions.clear();
											saveRevisions();
											Fusion.syncForceTTS(mActivity.getString(R.string.deleted_successfull));
											// Passes 2 to notifyBackToPreviousLevel, since both
											// the actions page and the emptied list sit above this
											// fragment.
											mActivity.notifyBackToPreviousLevel(mActivity, 2);
										}
									}
								};
								ConfirmDialog.open(mActivity, mActivity.getString(R.string.are_you_sure_del_all_revision), result2);
								return;
							default:
								return;
						}
					}
				});
			}

			@Override
			public void fillListView(List<ListItem> cmdItemList) {
				// ReadingRevision entries are ListItems themselves, so they are added directly as
				// data rows.
				cmdItemList.addAll(revisions);
			}

			@Override
			public String getPromptText() {
				return mActivity.getString(R.string.reading_remediation);
			}

			@Override
			public void onDataItemClicked(ListItem dataItem) {
				// Selection is stored first because the actions page reads source and
				// selectedRevision from this fragment.
				selectRevision((ReadingRevision) dataItem);
				showRevisionActions();
			}
		});
	}

	@Override
	public void onInput(String input) {
		switch (mode) {
			case 0:
				source = input;
				// Keeps the source, then opens the replacement step 500 ms later with the current
				// replacement as default; the handler is used only to post this delayed call.
				new RevisionHandler(ReadingRevisionFragment.this).postDelayed(() -> openInput(1, revision), 500L);
				break;
			case 1:
				// Null input is stored as an empty string, so the confirm message and the saved
				// entry both get a string.
				revision = input == null ? "" : input;
				// The message shows both source and replacement, and the answer goes to
				// onRevisionConfirmed.
				ConfirmDialog.open(mActivity, mActivity.getString(R.string.confirm_to_modify_pronounced_as, source, revision), this::onRevisionConfirmed);
				break;
		}
	}

	private void onRevisionConfirmed(boolean confirmed) {
		if (!confirmed) {
			return;
		}

		if (selectedRevision == null) {
			ReadingRevision added = new ReadingRevision(source, revision);
			revisions.add(added);
			Fusion.syncForceTTS(mActivity.getString(R.string.added_successfully));
		} else {
			// Editing changes the object already in the list, so no remove and re-add is needed
			// before saving.
			selectedRevision.setSource(source);
			selectedRevision.setRevision(revision);
			Fusion.syncForceTTS(mActivity.getString(R.string.edit_succeeded));
		}

		// 保存下
		saveRevisions();
	}

	private void saveRevisions() {
		// Serializes the whole list through ReadingRevision.jsonFilter and overwrites the stored
		// preference.
		String json = JSON.toJSONString(revisions, ReadingRevision.jsonFilter);
		PreferenceStore.getInstance().putString("ReadingRevisions", json);
	}

	private static class RevisionHandler extends WeakReferenceHandler<ReadingRevisionFragment> {
		public RevisionHandler(ReadingRevisionFragment obj) {
			super(obj);
		}

		@Override
		protected void handleMessage(Message msg, ReadingRevisionFragment target) {
		}
	}
}
