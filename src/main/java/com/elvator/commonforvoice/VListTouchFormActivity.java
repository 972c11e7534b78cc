/*
 * Abstract base activity for voice list screens that shows chat messages in a gesture list view
 * and moves through a stack of navigation levels. enterLevelWith saves the parent's selection,
 * pushes the new level, runs its loader and refills the list through loadItems. Keys and
 * registered gestures both route to onEnterKey, onLeftKey, onRightKey or back, and the up and down
 * keys move a wrapping selection that is spoken aloud. onCreate creates listView, so it must run
 * before any level is entered; onResume runs the prompt hook and the theme refresh.
 */
package com.elvator.commonforvoice;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.AppUtil;
import com.elvator.common.ConfigManager;
import com.elvator.common.MotionEventUtil;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.gesture.GestureAction;
import com.elvator.common.gesture.GestureHost;
import com.elvator.commonforvoice.view.ListItem;
import com.elvator.commonforvoice.view.VCommonGestureListView;
import com.elvator.commonforvoice.view.VCommonListView;
import com.elvator.dmvoice.ChatMessage;
import com.elvator.dmvoice.ChatMessageAdapter;
import com.elvator.dmvoice.IdRes;
import com.elvator.dmvoice.LayoutRes;
import com.elvator.dmvoice.VoiceColorRes;
import com.elvator.dmvoice.VoiceService;

import java.util.ArrayList;

@TargetApi(15) public abstract class VListTouchFormActivity extends TouchFormActivity 
{	
	public static int THEME_DAY = 1;
	public static int THEME_NIGHT = 2;
	/**
	 * Static, so it is shared by every instance; onCreate resets it to day.
	 */
	public static int currentTheme = THEME_DAY;
	public VCommonGestureListView listView;
	public ChatMessageAdapter adapter;
	public ArrayList<ChatMessage> items = new ArrayList<ChatMessage>();	
	public boolean postOnResume = true;
	/**
	 * Ignores items coming into view; an expandable item that leaves view is refreshed alone
	 * through updateItems(position, position + 1).
	 */
	VCommonListView.OnItemShowingListener itemShowingListener = new VCommonListView.OnItemShowingListener() {
		@Override
		public void onItemShowing(int position, boolean isVisible) {
			if (isVisible) {
				return;
			}
			if (items.get(position).expandable) {
				updateItems(position, position + 1);
			}
		}
	};
	
	/**
	 * Refreshes each in-range position between the two bounds inclusive, and notifies the adapter
	 * once only if at least one was refreshed; e.g. bounds -1..2 with 2 items refresh 0 and 1 and
	 * skip -1 and 2.
	 */
	VCommonListView.OnListFlingStopedListener flingStopListener = new VCommonListView.OnListFlingStopedListener() {

		@Override
		public void onFlingStopped(int shouldVisibleFirstPostion,
				int shouldVisibleLastPosition) {
			boolean toNotify = false;
			for (int p = shouldVisibleFirstPostion; p <= shouldVisibleLastPosition; p++) {
				if (p >= 0 && p < items.size()) {
					updateItems(p, p + 1);
					toNotify = true;
				}
			}
			if (toNotify) {
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * One navigation level: its item string resource ids, click listener, loader, prompt and help
	 * text, plus the selection and scroll offset saved for it when a child level is entered.
	 */
	public static class NavLevel {
		int[] itemIds;
		int[] itemTypes;
		AdapterView.OnItemClickListener clickListener;
		ItemListLoader itemListLoader;
		public String prompt;
		String contextHelp;
		int savedSelection;
		int savedScrollTop;
		
		public NavLevel(int[] items, AdapterView.OnItemClickListener listener, ItemListLoader loader, ItemListLoader extraLoader) {
			itemIds = items;
			clickListener = listener;
			itemListLoader = loader;
		}
		
		public void setLabels(String prompt, String contextHelp) {
			this.prompt = prompt;
			this.contextHelp = contextHelp;
		}
	}
	
	public interface ItemListLoader {
		public void doSomethingWithItemList();
	}
	
	/**
	 * enterLevelWith increments this while adding to levelStack, so levelStack.get(navDepth - 1)
	 * is the current level.
	 */
	public int navDepth = 0;
	protected ArrayList<String> historyTitles = new ArrayList<String>();
	protected ArrayList<String> historyNames = new ArrayList<String>();
	protected ArrayList<NavLevel> levelStack = new ArrayList<NavLevel>();
	private int layoutResId = LayoutRes.voicelist;
    /**
     * Starts at -1 before any key; onKeyDown reloads it from the list on up and down.
     */
    private int selectedIndex = -1;

	/**
	 * When ids are given and no action listener is passed, replaces the items with one ChatMessage
	 * per string resource, even indices OUTPUT and odd INPUT; ids {a, b, c} give OUTPUT, INPUT,
	 * OUTPUT. With a listener the list is cleared and left empty; with null ids the existing items
	 * stay.
	 */
	protected void loadItems(Context context, int[] items, int[] itemTypes, AdapterView.OnItemClickListener listener, ActionItem.OnActionListener actionListener) {
		if (items != null) {
			this.items.clear();
			if (actionListener == null) {
				for(int i = 0; i < items.length; i++) {
					if (i % 2 == 0) {
						this.items.add(new ChatMessage(ChatMessage.MessageType.OUTPUT, context.getString(items[i])));
					} else {
						this.items.add(new ChatMessage(ChatMessage.MessageType.INPUT, context.getString(items[i])));
					}
				}
			}
		}
		// Runs on every call, so the view is always rebound and its adapter cached for the
		// listeners' notifications.
		listView.setItemsData(this.items);
		listView.setOnItemShowingListener(itemShowingListener);
		adapter = (ChatMessageAdapter) listView.getAdapter();
		listView.setOnItemClickListener(listener);	
	}

	/**
	 * Enters with no action listener, so loadItems builds chat messages from the level's ids.
	 */
	public void enterLevel(VListTouchFormActivity act, NavLevel level) {
		enterLevelWith(act, level, null);
	}
	
	public void enterLevelWith(VListTouchFormActivity act, NavLevel level, ActionItem.OnActionListener actionListener) {
		// The parent's selection and selected row top are saved before the list is replaced; at
		// depth 0 there is no parent to save.
		if (navDepth > 0) {
			NavLevel parent = levelStack.get(navDepth - 1);
			parent.savedSelection = listView.getSelectedPosition();
			View view = listView.getMySelectedView();
			if (view != null) {
				parent.savedScrollTop = view.getTop();
			}
		}
		navDepth++;
		levelStack.add(level);
		// The loader runs before the list is reloaded.
		if (level.itemListLoader != null) {
			level.itemListLoader.doSomethingWithItemList();
		}
		
		if (level.itemIds != null) {
			// Loads through act and its context, which need not be this instance.
			act.loadItems(act.mContext, level.itemIds, level.itemTypes, level.clickListener, actionListener);
		} else {
			act.loadItems(act.mContext, null, null, level.clickListener, actionListener);
		}
		// The back-to-previous-level sound plays only for levels below the first that carry a
		// prompt.
		if (navDepth != 1 && level.prompt != null) {
			AppUtil.playEffect(AppUtil.EffectType.EFFECT_TYPE_BACK_TO_PREVIOUS_LEVEL);
		}
	}

	/**
	 * Hook for the left key and left gesture; does nothing here.
	 */
	protected void onLeftKey() {
		
	}
	
	protected void onRightKey() {
		
	}
	
	public void onEnterKey() {
		
	}
	
	/**
	 * Looks up help in order: current level, root level, mContextHelpString, then a fixed fallback
	 * message. E.g. at depth 2 with level 1's help null and level 0's set, level 0's text is
	 * returned.
	 */
	@Override
	protected String getContextHelpString() {
		if (navDepth > 0) {
			if (levelStack.size() > (navDepth - 1)) {
				String result = levelStack.get(navDepth - 1).contextHelp;
				if (result != null) {
					return result;
				}
			}
			if (levelStack.size() > 0) {
				String result = levelStack.get(0).contextHelp;
				if (result != null) {
					return result;
				}
			}
		}
		if (mContextHelpString != null) {
			return mContextHelpString;
		}
		return "此界面尚未提供帮助信息";
	}

	/**
	 * Returns at once while the theme is day; otherwise resets it to day and reapplies the
	 * background.
	 */
	public void notifyThemeChange() {
		if (THEME_DAY == currentTheme) {
			return;
		}
		currentTheme = THEME_DAY;
		if (THEME_DAY == currentTheme) {
			listView.setBackgroundResource(VoiceColorRes.common_list_bg);
		} else if (THEME_NIGHT == currentTheme) {
			listView.setBackgroundResource(VoiceColorRes.common_list_bg_2);
		}
		
		// The ListItem cache is cleared and the selection drawable reloaded before the adapter
		// redraws the rows.
		ListItem.clearCache();
		listView.initSelectedDrawable();
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);
		currentTheme = THEME_DAY;
		getWindow().addFlags(0x00000200);
		navDepth = 0;
		historyTitles.clear();
		historyNames.clear();

		// Layout must contain a VCommonGestureListView under this id, since the cast assumes it.
		listView = (VCommonGestureListView) findViewById(IdRes.list);
		listView.setFadingEdgeLength(0);
		listView.setVerticalFadingEdgeEnabled(true);
		
		// Gesture ids map to navigation actions: one to back, two to enter, two to right and one
		// to left.
		listView.registerGesture(3, new GestureHost.TouchActionListener() {
			public void onTouchActionPerformed(MotionEvent arg0, GestureAction.TouchAction arg1) {
				onBackPressed();
			}
		});
		
		listView.registerGesture(21, new GestureHost.TouchActionListener() {
			public void onTouchActionPerformed(MotionEvent arg0, GestureAction.TouchAction arg1) {
				onEnterKey();
			};
		});
		
		listView.registerGesture(-8, new GestureHost.TouchActionListener() {
			public void onTouchActionPerformed(MotionEvent arg0, GestureAction.TouchAction arg1) {
				onRightKey();
			};
		});
		listView.registerGesture(4, new GestureHost.TouchActionListener() {
			public void onTouchActionPerformed(MotionEvent arg0, GestureAction.TouchAction arg1) {
				onRightKey();
			};
		});
		listView.registerGesture(20, new GestureHost.TouchActionListener() {
			public void onTouchActionPerformed(MotionEvent arg0, GestureAction.TouchAction arg1) {
				onEnterKey();
			};
		});
		listView.registerGesture(-9, new GestureHost.TouchActionListener() {
			public void onTouchActionPerformed(MotionEvent arg0, GestureAction.TouchAction arg1) {
				onLeftKey();
			};
		});
		listView.setOnListFlingStopedListener(flingStopListener);
			
		// With ConfigManager enabled, hover events are converted to touch events and dispatched as
		// touches; otherwise the hover is consumed and dropped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			listView.setOnHoverListener(new View.OnHoverListener() {
				@Override
				public boolean onHover(View v, MotionEvent event) {
					if(ConfigManager.getInstance().isEnabled()) {
						MotionEvent converted = MotionEventUtil.convertHoverEvent(event);
						boolean ret = dispatchTouchEvent(converted);
						converted.recycle();
						return ret;
					} else {
						return true;
					}
				}
			});
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			onEnterKey();
			return super.onKeyUp(keyCode, event);
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// With 5 rows, index 4 wraps to 0; from the initial -1 the first down gives 0.
			selectedIndex++;
			if(selectedIndex > listView.getCount() - 1) {
				selectedIndex = 0;
			}
			listView.setSelectedPosition(selectedIndex);
			listView.setSelection(selectedIndex);
			VoiceService.getInstance().speak(listView.getSelectedItemSpeakString());
			return super.onKeyUp(keyCode, event);
		case KeyEvent.KEYCODE_DPAD_UP:
			// With 5 rows, index 0 wraps to 4.
			selectedIndex--;
			if(selectedIndex < 0) {
				selectedIndex = listView.getCount() - 1;
			}
			listView.setSelectedPosition(selectedIndex);
			listView.setSelection(selectedIndex);
			VoiceService.getInstance().speak(listView.getSelectedItemSpeakString());
			return super.onKeyUp(keyCode, event);
		case KeyEvent.KEYCODE_DPAD_LEFT:
			onLeftKey();
		    return super.onKeyUp(keyCode, event);
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			onRightKey();
		    return super.onKeyUp(keyCode, event);
		case KeyEvent.KEYCODE_DPAD_CENTER:
			onEnterKey();
		    return super.onKeyUp(keyCode, event);
		default:
			return super.onKeyUp(keyCode, event);
	    }
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
				onBackPressed();
			break;
		// Syncing with the list's current selection here makes onKeyUp move from where the list
		// actually is, including after touch selection.
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_UP:
			selectedIndex = listView.getSelectedPosition();
			break;
		}
		return super.onKeyUp(keyCode, event);
	};
	
	/**
	 * Runs postOnCreate on every resume while postOnResume is true, then the theme refresh.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (postOnResume) {
			postOnCreate();
		}
		notifyThemeChange();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			getWindow().addFlags(0x00000400);
			getWindow().clearFlags(0x00000800);
		}
	}
	
	/**
	 * Default prompt call with zero flags and a zero visible range.
	 */
	protected void postOnCreate() {
		promptAtSituation(0, 0 , 0);
	}
	
	protected void promptAtSituation(int flags, int visibleFirst, int visibleLast) {
		boolean hasPrompt = false;
		String prompt;
		// levelStack only grows alongside navDepth, so a non-empty stack means navDepth - 1 is a
		// valid index.
		if (levelStack.size() > 0
				&& (prompt = levelStack.get(navDepth - 1).prompt) != null
				&& prompt.length() > 0) {
			hasPrompt = true;
		}
		if (!hasPrompt && mEnterString != null) {
			if (mEnterString.length() > 0) {
			}
		}
	}
	
	/**
	 * Hook receiving a half-open range [first, last) from the showing and fling listeners; does
	 * nothing here.
	 */
	protected void updateItems(int first, int last) {
		
	}
}
