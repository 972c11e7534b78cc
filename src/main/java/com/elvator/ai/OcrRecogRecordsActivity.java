/*
 * Browses and manages stored recognition records through list pages entered one on top of another.
 * onCreate loads the saved sort order and opens the top menu. From there a command either opens
 * the record list for a record type, opens a TalkRecordListFragment for types 14 and 15, or flips
 * a save switch that both record databases then reload. In a record list, a right fling opens a
 * menu for the focused record or, when records are checked, for the checked ones; these menus
 * view, copy, reorder, delete or clear records. The showReverseOrder flag is shared by every page
 * and persisted in Config.
 */
package com.elvator.ai;

import android.database.Cursor;
import android.os.Bundle;

import com.elvator.common.AppUtil;
import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ListItem;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.MultiSelectListFragment;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.SettingsHelper;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.elvator.support.ui.CommonListLevel;

import java.util.ArrayList;
import java.util.List;

public class OcrRecogRecordsActivity extends CommonListActivity {
	/**
	 * Set once in onCreate to the singleton; every page below queries and deletes through it.
	 */
	private OcrRecordDatabase recordDb;
	
	/**
	 * True lists records with the highest _id first; onCreate overwrites it from Config key
	 * "ocr_recog_show_reverse_order", so this initial value only matters before onCreate runs.
	 */
	private boolean showReverseOrder = true;
	
	/**
	 * Opens a multi-select list of one record type; type is passed on to the menus so they can
	 * query, clear, and detect when the type has become empty.
	 */
	private void showRecordList(final int type) {
		enter(new MultiSelectListFragment(this) {
			
			@Override
			public void fillListView(List<ListItem> lstModel) {
				// Each refill clears allSelected, so after a refresh a click opens the record's
				// content instead of toggling its check.
				allSelected = false;
				
				// Indexes 0 to 3 rely on the table's column order _id, type, content, cdate from
				// OcrRecordDatabase.onCreate, because that query returns every column.
				Cursor cursor = recordDb.queryRecords(type, showReverseOrder);
				while(cursor.moveToNext()){
					int pid = cursor.getInt(0);
					int ty = cursor.getInt(1);
					String con = cursor.getString(2);
					long da = cursor.getLong(3);
					lstModel.add(new RecordItem(pid, ty, con, da));
				}
				cursor.close();
			}

			@Override
			public String getPromptText() {
				return getString(R.string.identification_resu);
			}
			
			@Override
			public void onDataItemClicked(ListItem item) {
				super.onDataItemClicked(item);
				
				// With allSelected set, a click flips the check and speaks the new state: s is the
				// old state, so unchecking a checked record speaks "uncheck". Otherwise the full
				// content opens in the editor.
				RecordItem ri = (RecordItem) item;
				if (allSelected) {
					boolean s = ri.isSelected();
					ri.setSelected(!s);
					if (s) {
						// 取消勾选后，首项恢复为"全选"命令
						getListModel().set(0, selectAllCommand);
					}
					SpeakServiceForApp.speakNow(getString(s? com.elvator.support.R.string.uncheck : R.string.selected));
					// Redraws so getItem picks up the changed selected or not-selected prefix.
					refreshModel();
				} else {
					ContentDetailEditor.startFromContent(mActivity, ri.content, "");
				}
			}

			@Override
			public void onRightFling() {
				// Checked records are gathered from index 1 on; exactly one goes to the
				// single-record menu, two or more to the batch menu, and none falls through to the
				// spoken "no items selected".
				if (allSelected) {
					List<RecordItem> selList = new ArrayList<OcrRecogRecordsActivity.RecordItem>();
					List<ListItem> lstModel = getListModel();
					for (int j=1; j<lstModel.size(); j++) {// 索引0是"全选"/"取消全选"
						ListItem ri = lstModel.get(j);
						if (ri.isSelected() && (ri instanceof RecordItem)) 	selList.add((RecordItem) ri);
					}
					if (selList.size()==1) {
						showRecordMenu(type, selList.get(0));
						return;
					} else if (selList.size()>1) {
						showSelectedRecordMenu(type, selList);
						return;
					}
				} else {
					// Outside multi-select the focused row is used; when nothing is focused the
					// same spoken message follows.
					RecordItem item = (RecordItem) mListView.getSelectedListItem();
					if (item!=null) {
						showRecordMenu(type, item);
						return;
					}
				}
				SpeakServiceForApp.speakNow(getString(R.string.no_items_selected));
			}
			
		});
	}

	/**
	 * Menu for one record: delete acts on item alone, while browse, reorder and clear act on every
	 * record of type.
	 */
	private void showRecordMenu(final int type, final RecordItem item) {
		enter(new CommonListFragment(this) {

			@Override
			public void fillListView(List<ListItem> lstModel) {
				String str = getString(R.string.view_all);
				lstModel.add(new CommandItem(0, str));//浏览全部
				
				// The label offered depends on the current order, so it changes after command 1
				// flips the flag.
				str = showReverseOrder ? getString(R.string.positive_sequence_d) : getString(R.string.display_in_reverse);
				lstModel.add(new CommandItem(1, str));//正序显示/倒序显示
				
				str = getString(R.string.delete);
				lstModel.add(new CommandItem(2, str));//删除
				
				str = getString(R.string.empty);
				lstModel.add(new CommandItem(3, str));//清空
				
			}

			@Override
			public String getPromptText() {
				return getString(R.string.operation_menu_inte);
			}

			@Override
			public void onCmdItemClicked(CommandItem cmd) {
				switch (cmd.cmdStrId) {
				case 0: {
					// 浏览全部
					StringBuilder sb = new StringBuilder();
		        	// Browse joins every record of this type in the current display order, each
		        	// followed by a newline, and opens the result as one text.
		        	Cursor cursor = recordDb.queryRecords(type, showReverseOrder);
		        	while(cursor.moveToNext()){
		                	sb.append(cursor.getString(2));
		                	sb.append("\n");
		            }
		            cursor.close();
					ContentDetailEditor.startFromContent(mActivity, sb.toString(), "");
		            break;
				}
				case 1:
					// 正序显示/倒序显示
					showReverseOrder = !showReverseOrder;
					// Saved at once so the next onCreate restores the chosen order.
					Config.getInstance().PBool("ocr_recog_show_reverse_order", showReverseOrder);
					Fusion.syncTTS(showReverseOrder ? getString(R.string.switch_to_reverse_d) : getString(R.string.switch_to_positive));
					refreshFragment();
					break;
				case 2:
					// 删除
					ConfirmDialog.open(mActivity, getString(R.string.do_you_want_to_dele), (yes) -> {
						// If this was the last record of the type, it leaves through
						// notifyBackToPreviousLevel(mActivity, 2) rather than one back() to a list
						// with no records; otherwise a single back() returns to the list.
						if (yes) {
							recordDb.deleteById(item.id);
							if (recordDb.isTypeEmpty(type)) {
								mActivity.notifyBackToPreviousLevel(mActivity, 2);
							} else {
								mActivity.back();
							}
							Fusion.syncForceTTS(getString(R.string.deleted_successfull));
						}
					});
					break;
				case 3: {
					// 清空
					String recognizedType;
					// Picks the type name for the confirmation: 11 and 13 have their own strings,
					// 0 to 2 index the array below, any other type gets an empty name; for example
					// type 1 gives automatic_focus_rec and type 3 gives "".
					if (type == 11) {
						recognizedType = getString(R.string.focus_auto_image_re);
					} else if (type == 13) {
						recognizedType = getString(R.string.image_authenticatio);
					} else {
						String[] ocrTypeDesc = {
								getString(R.string.manual_identificati),
								getString(R.string.automatic_focus_rec),
								getString(R.string.full_screen_auto_re),
								};
						if (type>=0 && type<ocrTypeDesc.length) {
							recognizedType = ocrTypeDesc[type];
						} else {
							recognizedType = "";
						}
					}
					ConfirmDialog.open(mActivity, getString(R.string.clear_rec_records_w, recognizedType), (yes) -> {
						if (yes) {
							// Clearing always leaves the type empty, so this path always uses
							// notifyBackToPreviousLevel.
							recordDb.deleteByType(type);
							mActivity.notifyBackToPreviousLevel(mActivity, 2);
							Fusion.syncForceTTS(getString(R.string.empty_successfully_1));
						}
					});
					break;
				}
				}// end of switch
			}
			
		});
	}
	
	/**
	 * Menu for records checked in multi-select mode; items keep list order, so joined text follows
	 * the display order.
	 */
	private void showSelectedRecordMenu(final int type, final List<RecordItem> items) {
		enter(new CommonListFragment(this) {

			// Appends a newline after each content, so records "a" and "b" give "a\nb\n".
			private String joinContents() {
				StringBuilder sb = new StringBuilder();
				for (RecordItem it: items) {
					sb.append(it.content);
					sb.append("\n");
				}
				return sb.toString();
			}
			
			@Override
			public void fillListView(List<ListItem> lstModel) {
				String str = getString(R.string.view_selected_recor);
				lstModel.add(new CommandItem(0, str));//浏览已选择记录
				
				lstModel.add(new CommandItem(1, getString(R.string.copy_selected_recor)));//复制已选择记录
				
				lstModel.add(new CommandItem(2, getString(R.string.delete_selected_rec)));//删除已选择记录
			}

			@Override
			public String getPromptText() {
				return getString(R.string.operation_menu_inte);
			}

			@Override
			public void onCmdItemClicked(CommandItem item) {
				switch (item.cmdStrId) {
				case 0:
					// 浏览已选择记录
					ContentDetailEditor.startFromContent(mActivity, joinContents(), "");
					break;
				case 1:
					// 复制已选择记录
					AppUtil.copyToClipboard(joinContents(), mActivity);
					SpeakServiceForApp.speakNow(getString(R.string.copied));
					// After copying and announcing it, one back() returns to the record list.
					mActivity.back();
					break;
				case 2:
					// 删除已选择记录
					ConfirmDialog.open(mActivity, getString(R.string.delete_all_selected_orcrecord_w, items.size()), (yes) -> {
						if (yes) {
							// All ids go to one deleteRecords call; afterwards the same emptiness
							// check as the single-record delete chooses how far to go back.
							int[] ids = new int[items.size()];
							for (int j=0; j<items.size(); j++) {
								RecordItem it = items.get(j);
								ids[j] = it.id;
							}
							recordDb.deleteRecords(ids);
							if (recordDb.isTypeEmpty(type)) {
								mActivity.notifyBackToPreviousLevel(mActivity, 2);
							} else {
								mActivity.back();
							}
							Fusion.syncForceTTS(getString(R.string.deleted_successfull));
						}
					});
					break;
				}// end of switch
			}
			
		});
	}
	
	/**
	 * Top page opened by onCreate. Commands 0 and 11 are record types opened with showRecordList,
	 * 14 and 15 are talk record types, and 6, 9, 100 and 101 are save switches whose second column
	 * shows on or close from Config.
	 */
	private void showRecognitionMenu() {
		enter(new CommonListFragment(this) {

			@Override
			public void fillListView(List<ListItem> lstModel) {
				String str = getString(R.string.manual_text_recogni);
				lstModel.add(new CommandItem(0, str));//手动文字识别
				
				str = getString(R.string.manual_image_descri_1);
				lstModel.add(new CommandItem(11, str));//手动图像描述
				
				str = getString(R.string.focus_visual_conver);
				lstModel.add(new CommandItem(14, str));//焦点视障转换
				str = getString(R.string.full_screen_visual_record);
				lstModel.add(new CommandItem(15, str));//全屏视障记录

				str = getString(R.string.save_manual_text_re);
				String state = Config.getInstance().GBool("ocrrecog_save_manual_record", false)? 
						getString(com.elvator.support.R.string.switch_on) : getString(com.elvator.support.R.string.close);
				lstModel.add(new CommandItem(6, str, state));//保存手动文字识别记录
				
				str = getString(R.string.save_manual_image_d);
				state = Config.getInstance().GBool("ocrrecog_save_auto_image_record", false)? 
						getString(com.elvator.support.R.string.switch_on) : getString(com.elvator.support.R.string.close);
				lstModel.add(new CommandItem(9, str, state));//保存手动图像描述记录
				
				str = getString(R.string.save_focus_visual_d);
				state = Config.getInstance().GBool("ocrrecog_save_xf_talk_record", false)? 
						getString(com.elvator.support.R.string.switch_on) : getString(com.elvator.support.R.string.close);
				lstModel.add(new CommandItem(100, str, state));//保存焦点视障转换记录
				
				str = getString(R.string.save_full_screen_vi); 
				state = Config.getInstance().GBool("ocrrecog_save_screen_talk_record", false)? 
						getString(com.elvator.support.R.string.switch_on) : getString(com.elvator.support.R.string.close);
				lstModel.add(new CommandItem(101, str, state));//保存全屏视障记录
			}

			@Override
			public String getPromptText() {
				return getString(R.string.identify_record_int);
			}

			@Override
			public void onCmdItemClicked(CommandItem item) {
				// Stays null until one of the fall-through save cases below fills it.
				String key = null;
				switch (item.cmdStrId) {
				case 14:
				case 15:
					// Types 14 and 15 are looked up in TalkRecordDatabase; an empty type is only
					// announced instead of being opened.
					if(TalkRecordDatabase.getInstance().isTypeEmpty(item.cmdStrId)){
						Fusion.syncTTS(getString(R.string.no_recognition_resu));
					} else {
						mActivity.enter(new TalkRecordListFragment(mActivity, item.cmdStrId));
					}
					break;
					
				// 以下各项依次贯穿，保留最先确定的设置键
				case 100:
					// For example command 9 enters at case 9, sets the auto-image key and falls
					// into case 6, where the non-null key is left alone.
					key = "ocrrecog_save_xf_talk_record";
				case 101:
					if (key==null) key = "ocrrecog_save_screen_talk_record";
				case 9:
					if (key==null) key = "ocrrecog_save_auto_image_record";
				case 6:
					if (key==null) key = "ocrrecog_save_manual_record";
					
					// After the Config switch changes, both databases reload so
					// OcrRecordDatabase.addRecord sees the new flag through its cached fields.
					SettingsHelper.toggleSwitchItem(key, false, this, item);
					OcrRecordDatabase.getInstance().loadSettings();
					TalkRecordDatabase.getInstance().loadSaveSettings();
					break;
					
				default:
					// Any other id, in practice 0 or 11, is an OCR record type; an empty type is
					// announced instead of opening an empty list.
					if (recordDb.isTypeEmpty(item.cmdStrId)) {
						Fusion.syncTTS(getString(R.string.no_recognition_resu));
					} else {
						showRecordList(item.cmdStrId);
					}
					break;
				}
			}
			
		});
	}
	
	/**
	 * Called from touch action 23; toggles multi-select only when the current page is a
	 * MultiSelectListFragment.
	 */
	private void refreshCurrentPage() {
		CommonListLevel level = getCurrentLevel();
		if (level != null && level.getCurrentPage() instanceof MultiSelectListFragment) {
			((MultiSelectListFragment) level.getCurrentPage()).toggleMultiSelect();
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		// The database and sort order are set up before showRecognitionMenu, because pages entered
		// from it read both.
		recordDb = OcrRecordDatabase.getInstance();
		
		showReverseOrder = Config.getInstance().GBool("ocr_recog_show_reverse_order", true);
		
		mListView.setGesturesEnabled(true, 1300);
		// The listener ignores the event details and only calls refreshCurrentPage.
		mListView.setTouchActionListener(23, (ev, dw) -> {
			refreshCurrentPage(); 
		});
		
		showRecognitionMenu();
	}
	
	/**
	 * One row of a record list; records of type 2 are shown by their time instead of their
	 * content.
	 */
	private class RecordItem extends ListItem {
		private final int id;
		private final int type;
		private final String content;
		private final long date;
		
		RecordItem(int id, int type, String content, long date) {
			this.id = id;
			this.type = type;
			this.content = content;
			this.date = date;
		}
		
		@Override
		protected String getItem() {
			// In multi mode the row text starts with selected or not selected, followed by the
			// time for type 2 or the content otherwise.
			if (isInMultiMode()) {
				return type == 2?
						(isSelected() ? getString(R.string.selected) : getString(R.string.not_selected)) + CommonUtils.formatTime(OcrRecogRecordsActivity.this, date, false)
						:
						(isSelected() ? getString(R.string.selected) : getString(R.string.not_selected)) + content
						;
			}
			
			return type == 2? CommonUtils.formatTime(OcrRecogRecordsActivity.this, date, false) : content ;
		}
		
		@Override
		protected String getSpeakString() {
			if (isInMultiMode()) {
				// Spoken text places the selection state after the time or content; non-type-2
				// records also end with the time.
				return type == 2?
						CommonUtils.formatTime(OcrRecogRecordsActivity.this, date, true) + (isSelected() ? getString(R.string.selected) : getString(R.string.not_selected))
						:
						content + (isSelected() ? getString(R.string.selected) : getString(R.string.not_selected)) + CommonUtils.formatTime(OcrRecogRecordsActivity.this, date, true)
						;
			}
			
			return type == 2? CommonUtils.formatTime(OcrRecogRecordsActivity.this, date, true) : content + CommonUtils.formatTime(OcrRecogRecordsActivity.this, date, true);
		}
		
		@Override
		protected String getDescription() {
			// No description for type 2, since its main text is already the time.
			return type == 2? null : CommonUtils.formatTime(OcrRecogRecordsActivity.this, date, false);
		}
	}
	
}
