/*
 * Hosts a three-tab clipboard screen. Tab 0 shows local clipboard entries, tab 1 cloud phrases and
 * tab 2 the cloud clipboard; both cloud lists are cached as JSON in Config and fetched from the
 * server the first time their tab opens without a cache. Gestures and D-pad keys move one focus
 * that sits either on a tab (selectedTab) or on a list row, and activation goes to the current
 * fragment page. The fragments and callback classes read and replace the package-visible fields
 * cloudPhrases, cloudClips, currentTab and listFragment, and call persistLists after each change.
 * useClipboardItem uses launchMode to decide whether an entry is pasted into another app's field
 * or shared.
 */
package com.elvator.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elvator.account.bean.ClipboardBean;
import com.elvator.account.enums.CloudType;
import com.elvator.common.AppUtil;
import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.ModeManager;
import com.elvator.common.gesture.GestureHost;
import com.elvator.common.view.ListItemView;
import com.elvator.common2.KeyEventDispatcher;
import com.elvator.phoneapp.AccessibilityNodeHelper;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.InputServiceHelper;
import com.elvator.phoneapp.MultiSelectListFragment;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.SettingsProvider;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.bean.QueryResponse;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.SettingsHelper;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.auth.IDAuthTask;
import com.elvator.support.auth.NewDAuth;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.elvator.support.ui.CommonListLevel;
import com.google.android.marvin.talkback.ProcessorEventQueue;

import java.util.ArrayList;
import java.util.List;

public class CloudClipboardActivity extends CommonListActivity implements KeyEventDispatcher.KeyEventListener {
   private KeyEventDispatcher keyHandler = new KeyEventDispatcher();
   private CloudClipboardLayout layout;
   private GestureHost gestureHandler;
   /**
    * Providers read for tab 0. Which one a read uses depends on SettingsProvider, and which one a
    * delete uses depends on the bean's isZhiJianIme flag.
    */
   final Uri inputMethodClipsUri = Uri.parse("content://com.elvator.inputmethod/clips");
   final Uri zhiJianClipsUri = Uri.parse("content://com.dm.ime/clips");
   private TextView[] tabViews;
   LinearLayout tabLayout;
   /**
    * null means not loaded: no cache could be parsed and no query has succeeded yet. switchTab
    * queries the server only while the matching list is null.
    */
   List<ClipboardBean> cloudPhrases;
   List<ClipboardBean> cloudClips;
   String systemClipText;
   /**
    * 0 is the local clipboard, 1 cloud phrases and 2 the cloud clipboard; these indexes match
    * tabViews.
    */
   int currentTab = 0;
   CommonListFragment listFragment;
   /**
    * The tab holding the focus, or -1 while a list row has it. This differs from currentTab, which
    * is the tab whose list is shown.
    */
   private int selectedTab = -1;
   /**
    * Set by gesture 27. It lets the next selectListItem or selectTabItem select a target that is
    * already selected, and any selection clears it.
    */
   private boolean forceSelect;
   /**
    * 0:stand alone version
    * 1:Input method copy, fill in after returning to previous page
    * 2: Input method editor, return to previous page and paste
    */
   private int launchMode = 0;
   /**
    * Fill text position
    */
   private int pastePosition = -1;
   /**
    * Set by the item menu after an edit; onResume consumes it by calling back() once.
    */
   boolean pendingBack = false;

   @SuppressLint("HandlerLeak")
   Handler uiHandler = new Handler();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      setmListLayout(R.layout.cloud_clipboard);
      super.onCreate(savedInstanceState);
      // Without a launch_mode extra this is -1, which useClipboardItem handles like 0 by sharing
      // the text.
      launchMode = getIntent().getIntExtra("launch_mode", -1);
      pastePosition = getIntent().getIntExtra("patse_pos", -1);
      layout = findViewById(R.id.content_layout);
      initGestures(this);
      tabLayout = findViewById(R.id.tab_layout);
      TextView cb = findViewById(R.id.tab_clipboard);
      TextView cp = findViewById(R.id.tab_cloudphrase);
      TextView cc = findViewById(R.id.tab_cloudclipboard);
      tabViews = new TextView[] {cb, cp, cc};
      int bgId;
      int tvId;
      if (ListTouchFormActivity.getListTheme(this) == ListTouchFormActivity.LISTTOUCHFORMTHEME_2) {
         bgId = com.elvator.support.R.color.common_list_bg_2;
         tvId = R.color.tv_text_color_selector1;
      } else {
         bgId = com.elvator.support.R.color.common_list_bg;
         tvId = R.color.tv_text_color_selector;
      }
      tabLayout.setBackgroundResource(bgId);
      ColorStateList csl = this.getResources().getColorStateList(tvId);
      cb.setTextColor(csl);
      cp.setTextColor(csl);
      cc.setTextColor(csl);
      keyHandler.setListener(this);

      // A parse that throws is only logged and leaves the field null, so switchTab fetches that
      // list from the server when its tab opens.
      try {
         cloudPhrases = JSON.parseArray(Config.getInstance().GString("cloud_phrase_json", null), ClipboardBean.class);
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         cloudClips = JSON.parseArray(Config.getInstance().GString("cloud_clipboard_json", null), ClipboardBean.class);
      } catch (Exception e) {
         e.printStackTrace();
      }

      systemClipText = AppUtil.getClipboardText(this);
      // listFragment must exist before switchTab runs, because applyTab refreshes it.
      showListFragment();

      // Restores the tab saved by onPause. With playEffect false the same-tab early return is
      // skipped, so tab 0 still gets its first refresh and announcement.
      switchTab(Config.getInstance().GInt("last_cloudclipboard_mode", 0), false);
   }

   private void initGestures(Context context) {
      gestureHandler = new GestureHost(context, layout) {
         @Override
         protected void triggerTouchActionEvent(int gestureId, MotionEvent event) {
            // Vertical flings 1 and 2 are passed on through sendGestureToApp when ModeManager says
            // this screen cannot handle them; otherwise the listeners registered below run.
            if (gestureId == 1 && !ModeManager.getInstance().canHandleFlingUp(gestureId)
                  || gestureId == 2 && !ModeManager.getInstance().canHandleFlingDown(gestureId)) {
               sendGestureToApp(context, gestureId);
            } else {
               super.triggerTouchActionEvent(gestureId, event);
            }
         }
      };
      gestureHandler.setIsLongPressEnabled(true, 1200);
      // Listener ids map to actions: 23 toggles multi-select, 22 and 25 (move events only) select
      // by touch position, 20 selects and activates a target that is already selected, 21
      // activates, 3 goes back, 4 sends a right fling, 1 and 2 move the focus back and forward,
      // and -8 and -9 change the tab.
      gestureHandler.registerOnTouchActionListener(23, (evt, p) -> onItemLongPress());
      gestureHandler.registerOnTouchActionListener(22, (evt, p) -> handleTouch(evt));
      gestureHandler.registerOnTouchActionListener(25, (evt, p) -> {
         if (evt.getAction() != MotionEvent.ACTION_MOVE) {
            return;
         }
         handleTouch(evt);
      });
      gestureHandler.registerOnTouchActionListener(20, (evt, p) -> handleTouchAction(evt, true));
      gestureHandler.registerOnTouchActionListener(21, (evt, p) -> activateCurrent());
      gestureHandler.registerOnTouchActionListener(3, (evt, p) -> onBackPressed());
      gestureHandler.registerOnTouchActionListener(4, (evt, p) -> dispatchRightFling());
      gestureHandler.registerOnTouchActionListener(1, (evt, p) -> moveSelection(false));
      gestureHandler.registerOnTouchActionListener(2, (evt, p) -> moveSelection(true));
      gestureHandler.registerOnTouchActionListener(-10, (evt, p) -> {
         // At the top of the list (first visible position 0) this gesture reloads the cloud list
         // instead of scrolling; refreshFromServer does nothing on tab 0.
         if (mListView.getFirstVisiblePosition() <= 0) {
            refreshFromServer();
         } else {
            mListView.scrollByDelta(p.getDelta());
         }
      });
      gestureHandler.registerOnTouchActionListener(-11, (evt, p) -> mListView.scrollByDelta(p.getDelta()));
      gestureHandler.registerOnTouchActionListener(26, (evt, p) -> {
         // Range selection always runs in mode 0, and in other modes only when start is before
         // end.
         if (ModeManager.getInstance().getMode() == 0 || p.getStart() < p.getEnd()) {
            mListView.selectRange((int) p.getStart(), (int) p.getEnd());
         }
      });
      gestureHandler.registerOnTouchActionListener(-8, (evt, p) -> moveTab(false));
      gestureHandler.registerOnTouchActionListener(-9, (evt, p) -> moveTab(true));
      gestureHandler.registerOnTouchActionListener(27, (evt, p) -> forceSelect = true);
   }

   /**
    * For operations that require login, ensure successful login in advance
    */
   void runAfterLogin(CommonListFragment.RefreshRequestHandler runnable, String operation) {
      // When not logged in, the action runs only if postTask receives 200. Any other code speaks
      // the login warning followed by the operation name, and the action is dropped.
      if (!NewDAuth.isLogin()) {
         NewDAuth.getInstance().loginCloud(this, getPackageName(), new IDAuthTask() {
            @Override
            public int runAfter(Context context, AsyncTaskDialog dlg, String result) {
               return 200;
            }

            @Override
            public void postTask(Context context, int error, String msg) {
               if (error == 200) {
                  runnable.onRefreshRequest(null);
               } else {
                  Fusion.syncTTS(CloudClipboardActivity.this.getString(R.string.you_need_to_log_in_before_exe) + operation);
               }
            }
         });
      } else {
         runnable.onRefreshRequest(null);
      }
   }

   private void openTab(int newTab) {
      switchTab(newTab, true);
   }

   /**
    * Switch tab
    */
   private void switchTab(int newTab, boolean playEffect) {
      // Choosing the tab already shown is ignored only when playEffect is true; the call from
      // onCreate passes false so that it always applies.
      if (currentTab == newTab && playEffect) {
         return;
      }
      // Cloud tabs need a login; after a successful login the same switch is tried again.
      if (newTab != 0 && !NewDAuth.isLogin()) {
         NewDAuth.getInstance().loginCloud(this, getPackageName(), new IDAuthTask() {
            @Override
            public int runAfter(Context context, AsyncTaskDialog dlg, String result) {
               return 200;
            }

            @Override
            public void postTask(Context context, int error, String msg) {
               if (error == 200) {
                  switchTab(newTab, playEffect);
               } else {
                  Fusion.syncTTS(CloudClipboardActivity.this.getString(R.string.you_need_to_log_in_before_switch));
               }
            }
         });
         return;
      }
      CloudType newType = null;
      CloudAccount.QueryCallback<ClipboardBean> queryCallback = null;
      // First visit to a cloud tab with no cache: the tab changes only when the query answers. A
      // failure response with code 1000 is taken as an empty list, so the tab still opens; other
      // failures go to the default handler and the tab stays as it was.
      if (newTab == 1 && cloudPhrases == null) {
         newType = CloudType.SENTENCE;
         queryCallback = new CloudAccount.QueryCallback<ClipboardBean>() {
            @Override
            public boolean onSuccess4(QueryResponse<ClipboardBean> response) {
               cloudPhrases = response.getItems();
               applyTab(newTab, playEffect);
               persistLists();
               return true;
            }

            @Override
            public boolean onFailWithResponse(QueryResponse<ClipboardBean> response) {
               if (response != null && response.getCode() == 1000) {
                  cloudPhrases = new ArrayList<>();
                  applyTab(newTab, playEffect);
                  persistLists();
                  return true;
               }
               return super.onFailWithResponse(response);
            }
         };
      } else if (newTab == 2 && cloudClips == null) {
         newType = CloudType.CLIP;
         queryCallback = new CloudAccount.QueryCallback<ClipboardBean>() {
            @Override
            public boolean onSuccess4(QueryResponse<ClipboardBean> response) {
               cloudClips = response.getItems();
               applyTab(newTab, playEffect);
               persistLists();
               return true;
            }

            @Override
            public boolean onFailWithResponse(QueryResponse<ClipboardBean> response) {
               if (response != null && response.getCode() == 1000) {
                  cloudClips = new ArrayList<>();
                  applyTab(newTab, playEffect);
                  persistLists();
                  return true;
               }
               return super.onFailWithResponse(response);
            }
         };
      }
      // Tab 0, or a cloud tab whose list is already cached, switches at once without a server
      // query.
      if (newType == null || queryCallback == null) {
         applyTab(newTab, playEffect);
         return;
      }
      CloudAccount.queryClips(this, newType, queryCallback);
   }

   /**
    * Order matters here: currentTab is set before refreshListView so that fillListView reads the
    * new tab, and before getTabPrompt so that the new tab's name is spoken.
    */
   private void applyTab(int newTab, boolean playEffect) {
      if (playEffect) {
         CommonUtils.vibrate(this);
         AppUtil.playEffect(AppUtil.EffectType.EFFECT_TYPE_PAGE_SWITCH);
      }
      currentTab = newTab;
      listFragment.refreshListView();
      for (int i = 0; i < tabViews.length; ++i) {
         tabViews[i].setSelected(newTab == i);
      }
      Fusion.syncForceTTS(getTabPrompt());
      // An empty cloud list gets a second, minor announcement after the tab name.
      if (newTab == 1 && Fusion.isEmpty(cloudPhrases)) {
         SpeakServiceForApp.speakNowMinor(getString(R.string.cloud_phrase_is_emp));
      } else if (newTab == 2 && Fusion.isEmpty(cloudClips)) {
         SpeakServiceForApp.speakNowMinor(getString(R.string.the_cloud_clipboard));
      }
   }

   final String getTabPrompt() {
      int rid;
      switch (currentTab) {
         case 1:
            rid = R.string.cloud_phrase_interf;
            break;
         case 2:
            rid = R.string.cloud_clipboard_int;
            break;
         default:
            rid = R.string.clipboard_interface;
      }
      return getString(rid);
   }

   /**
    * Forwards a right fling to the current page
    */
   private void dispatchRightFling() {
      CommonListLevel lev = getCurrentLevel();
      if (lev == null || lev.getCurrentPage() == null) {
         return;
      }
      // The current page decides what a right fling does; both the main list page and the search
      // page open a menu for the chosen entries.
      lev.getCurrentPage().onRightFling();
   }

   /**
    * Activation operation
    */
   private void activateCurrent() {
      AppUtil.playEffect(AppUtil.EffectType.EFFECT_TYPE_TB_VIEW_CLICKED);
      // With a row selected, command rows and data rows go to different page handlers. With no row
      // selected, activation opens the focused tab if it differs from the one shown.
      ListItem li = mListView.getSelectedListItem();
      if (li != null) {
         CommonListLevel lev = getCurrentLevel();
         if (lev == null || lev.getCurrentPage() == null) {
            return;
         }
         CommonListFragment page = lev.getCurrentPage();
         if (li instanceof CommandItem) {
            page.onCmdItemClicked((CommandItem) li);
         } else {
            page.onDataItemClicked(li);
         }
      } else {
         if (selectedTab == -1 || currentTab == selectedTab) {
            return;
         }
         openTab(selectedTab);
      }
   }

   /**
    * Mode 1 finishes this screen. After 700 ms it clicks the last focused node when that is an
    * EditText that passes the d_2.r check, or otherwise, when nothing editable has focus, clicks a
    * node matching the JSON description (a visible EditText with no children). After 1000 ms it
    * pastes the text at pastePosition. Mode 2 writes the text into the last focused node after
    * 1000 ms. Any other mode shares the text.
    */
   void useClipboardItem(ClipboardBean clip) {
      if (launchMode == 1) {
         finish();
         SpeakServiceForApp.speakNowToEnd("[p1000]");
         uiHandler.postDelayed(() -> {
            try {
               AccessibilityNodeInfoCompat node = ProcessorEventQueue.mLastFocusedNode;
               if (node != null && TextUtils.equals("android.widget.EditText", node.getClassName())
                     && com.googlecode.eyesfree.utils.d_2.r(node)) {
                  node.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
               } else if (!MyAccessibilityService.sEditableFocused) {
                  AccessibilityNodeHelper
                        .clickNodeFromRoot("{\"childCount\":0,\"className\":\"android.widget.EditText\",\"index\":-1,\"visibleToUser\":true}",
                              false, new int[0]);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }, 700);
         uiHandler.postDelayed(() -> {
            InputServiceHelper.pasteText(this, pastePosition, clip.getContent());
         }, 1000);
      } else if (launchMode == 2) {
         finish();
         uiHandler.postDelayed(() -> {
            try {
               AccessibilityNodeInfoCompat node = ProcessorEventQueue.mLastFocusedNode;
               String content = clip.getContent();
               // Existing field text is kept and the clip appended: a field holding "Hello " with
               // the clip "world" becomes "Hello world". Any exception, such as a missing focused
               // node, speaks paste_error.
               if (!TextUtils.isEmpty(node.getText())) {
                  content = node.getText() + clip.getContent();
               }
               MyAccessibilityService.getInstance().setNodeText(node, content);
               SpeakServiceForApp.speakNow(getString(R.string.pasted));
            } catch (Exception e) {
               e.printStackTrace();
               SpeakServiceForApp.speakNow(getString(R.string.paste_error));
            }
         }, 1000);
      } else {
         SettingsHelper.shareText(this, clip.getContent());
      }
   }

   /**
    * Writes each loaded list as JSON filtered by ClipboardBean.propertyFilter. A null list leaves
    * its stored value alone, so a tab that was never loaded keeps its earlier cache.
    */
   void persistLists() {
      if (cloudPhrases != null) {
         Config.getInstance().PString("cloud_phrase_json",
               JSON.toJSONString(cloudPhrases, ClipboardBean.propertyFilter));
      }
      if (cloudClips != null) {
         Config.getInstance().PString("cloud_clipboard_json",
               JSON.toJSONString(cloudClips, ClipboardBean.propertyFilter));
      }
   }

   /**
    * Reloads the shown cloud tab and replaces its cached list with the server's. At level 1 the
    * main list is redrawn; from a deeper level back() is called instead. Tab 0 has no server data
    * and returns at once.
    */
   final void refreshFromServer() {
      CloudType type;
      CloudAccount.QueryCallback<ClipboardBean> cb;
      if (currentTab == 1) {
         type = CloudType.SENTENCE;
         cb = new CloudAccount.QueryCallback<ClipboardBean>() {

            @Override
            public boolean onSuccess4(QueryResponse<ClipboardBean> response) {
               cloudPhrases = response.getItems();
               persistLists();
               if (mCurrentLevel == 1) {
                  listFragment.refreshListView();
               } else {
                  back();
               }
               return false;
            }
         };
      } else if (currentTab == 2) {
         type = CloudType.CLIP;
         cb = new CloudAccount.QueryCallback<ClipboardBean>() {
            @Override
            public boolean onSuccess4(QueryResponse<ClipboardBean> response) {
               cloudClips = response.getItems();
               persistLists();
               if (mCurrentLevel == 1) {
                  listFragment.refreshListView();
               } else {
                  back();
               }
               return false;
            }
         };
      } else {
         return;
      }
      CloudAccount.queryClips(this, type, cb);
   }

   /**
    * Long press operation
    */
   private void onItemLongPress() {
      CommonListLevel lev = getCurrentLevel();
      // Only multi-select pages react to a long press.
      if (lev != null && lev.getCurrentPage() instanceof MultiSelectListFragment) {
         ((MultiSelectListFragment) lev.getCurrentPage()).toggleMultiSelect();
      }
   }

   void openSyncMenu(final List<ClipboardBean> beans, final List sourceList) {
      boolean fromSource = sourceList != null;
      // More than one bean opens the batch SyncMenuFragment and exactly one opens
      // ClipboardItemMenuFragment. beans.get(0) needs a non-empty list, and both right-fling
      // handlers in these files check for that before calling.
      if (beans.size() > 1) {
         enter(new SyncMenuFragment(this, this, beans, fromSource, sourceList));
      } else {
         ClipboardBean clipboardBean = beans.get(0);
         enter(new ClipboardItemMenuFragment(this, this, clipboardBean, fromSource, sourceList));
      }
   }

   private void moveTab(boolean forward) {
      // Tabs change only at the top level and stop at the ends without wrapping, so moving forward
      // from tab 2 does nothing.
      if (mCurrentLevel != 1) {
         return;
      }
      int newtab;
      if (forward) {
         if (currentTab + 1 >= tabViews.length) {
            return;
         }
         newtab = currentTab + 1;
      } else {
         if (currentTab - 1 < 0) {
            return;
         }
         newtab = currentTab - 1;
      }
      openTab(newtab);
   }

   private void moveSelection(boolean forward) {
      int cur = mListView.getSelectedPosition();
      int cnt = getListItems().size();
      // At level 1 the tabs and rows form one ring: tab 0, 1, 2, then rows 0 to cnt-1, then tab 0
      // again. Example with 3 rows: forward from tab 2 selects row 0, forward from row 2 selects
      // tab 0, and backward from tab 0 selects row 2. With no rows the ring is only the tabs.
      if (mCurrentLevel == 1) {
         if (selectedTab != -1) {
            if (forward) {
               if (selectedTab < tabViews.length-1) {
                  selectTabItem(selectedTab+1, false);
               } else {
                  if (cnt != 0) {
                     selectListItem(0, false);
                  } else {
                     selectTabItem(0, false);
                  }
               }
            } else {
               if (selectedTab > 0) {
                  selectTabItem(selectedTab-1, false);
               } else {
                  if (cnt != 0) {
                     selectListItem(cnt-1, false);
                  } else {
                     selectTabItem(tabViews.length-1, false);
                  }
               }
            }
         } else {
            if (cnt != 0) {
               if (forward) {
                  if (cnt-1 > cur) {
                     selectListItem(cur+1, false);
                  } else {
                     selectTabItem(0, false);
                  }
               } else {
                  if (cur > 0) {
                     selectListItem(cur-1, false);
                  } else {
                     selectTabItem(tabViews.length-1, false);
                  }
               }
            } else {
               if (forward) {
                  selectTabItem(0, false);
               } else {
                  selectTabItem(tabViews.length-1, false);
               }
            }
         }
      } else {
         // Deeper levels wrap within the rows only. Example: with 4 rows at row 0, moving back
         // gives -1, which wraps to 3.
         if (cnt != 0) {
            int index = cur + (forward ? 1 : -1);
            if (index < 0) {
               index = cnt - 1;
            } else if (index >= cnt) {
               index = 0;
            }
            forceSelect = false;
            mListView.setSelectedPosition(index);
         }
      }
   }

   /**
    * Returns false when the row is already selected, unless forceSelect is set and insistent is
    * false. Touch callers with insistent true treat false as a second tap and activate. Selecting
    * a real row clears selectedTab and repaints every tab with the normal background of the
    * current theme.
    */
   private boolean selectListItem(int index, boolean insistent) {
      int oldIndex = mListView.getSelectedPosition();
      if (insistent && oldIndex == index) {
         return false;
      }
      if (oldIndex == index && !forceSelect) {
         return false;
      }
      forceSelect = false;
      mListView.setSelectedPosition(index);
      if (index != -1) {
         selectedTab = -1;
         for (int i = 0; i < tabViews.length; ++i) {
            TextView tv = tabViews[i];
            if (ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_1) {
               tv.setBackgroundColor(getResources().getColor(com.elvator.support.R.color.common_list_item_bg_normal));

            } else if (ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_2) {
               tv.setBackgroundColor(getResources().getColor(com.elvator.support.R.color.common_list_item_bg_normal_2));
            }
         }
      }
      return true;
   }

   /**
    * Same return rule as selectListItem. Selecting a tab clears the list selection, so only one
    * place holds the focus. The tab name is spoken with selected or not selected, depending on
    * whether it is the tab shown, and only that tab is highlighted.
    */
   private boolean selectTabItem(int index, boolean insistent) {
      if (insistent && selectedTab == index) {
         return false;
      }
      if (selectedTab == index && !forceSelect) {
         return false;
      }
      selectedTab = index;
      forceSelect = false;

      mListView.setSelectedPosition(-1);
      CommonUtils.vibrate(this);
      AppUtil.playEffect(AppUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
      Fusion.syncTTS(
            tabViews[index].getText().toString() + getString(currentTab == index ? R.string.selected : R.string.not_selected));
      for (int i = 0; i < tabViews.length; ++i) {
         TextView tv = tabViews[i];
         if (ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_1) {
            if (i == index) {
               tv.setBackgroundColor(getResources().getColor(com.elvator.support.R.color.common_list_item_bg_selected));
            } else {
               tv.setBackgroundColor(getResources().getColor(com.elvator.support.R.color.common_list_item_bg_normal));
            }
         } else if (ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_2) {
            if (i == index) {
               tv.setBackgroundColor(getResources().getColor(com.elvator.support.R.color.common_list_item_bg_selected_2));
            } else {
               tv.setBackgroundColor(getResources().getColor(com.elvator.support.R.color.common_list_item_bg_normal_2));
            }
         }
      }
      return true;
   }

   private boolean handleTouch(MotionEvent event) {
      return handleTouchAction(event, false);
   }

   /**
    * @param touch     whether an item that is already selected gets activated
    * @return whether the touched tab or list item became selected
    */
   private boolean handleTouchAction(MotionEvent event, boolean touch) {
      int touchX = (int) event.getX();
      int touchY = (int) event.getY();

      // Tabs are hit-tested first, and only at level 1, where the tab row is visible. Then the
      // visible list children are tested, and a child's index is offset by the first visible
      // position: the third child while row 10 is at the top selects row 12.
      Rect myViewRect = new Rect();
      int[] location = new int[2];
      if (mCurrentLevel == 1) {
         for (int i = 0; i < tabViews.length; i++) {
            View view = tabViews[i];
            view.getLocationOnScreen(location);

            myViewRect.left = location[0];
            myViewRect.top = location[1];
            myViewRect.right = location[0] + view.getWidth();
            myViewRect.bottom = location[1] + view.getHeight();

            if (myViewRect.contains(touchX, touchY)) {
               boolean res = selectTabItem(i, touch);
               // A tap on a target that is already selected (false returned with touch true)
               // activates it, so the first tap selects and the second tap activates.
               if (!res && touch) {
                  activateCurrent();
               }
               return res;
            }
         }
      }
      for (int i = 0; i < mListView.getChildCount(); i++) {
         View view = mListView.getChildAt(i);
         view.getLocationOnScreen(location);

         myViewRect.left = location[0];
         myViewRect.top = location[1];
         myViewRect.right = location[0] + view.getWidth();
         myViewRect.bottom = location[1] + view.getHeight();

         if (myViewRect.contains(touchX, touchY)) {
            boolean res = selectListItem(i + mListView.getFirstVisiblePosition(), touch);
            if (!res && touch) {
               activateCurrent();
            }
            return res;
         }
      }
      return false;
   }

   @Override
   public boolean onKeyTap(int keyCode) {
      // D-pad left and right change the tab, up and down move the ring focus, center and enter
      // activate, and DEL acts as a right fling.
      switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_LEFT:
         moveTab(false);
         break;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
         moveTab(true);
         break;
      case KeyEvent.KEYCODE_DPAD_UP:
         moveSelection(false);
         break;
      case KeyEvent.KEYCODE_DPAD_DOWN:
         moveSelection(true);
         break;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
         activateCurrent();
         break;
      case KeyEvent.KEYCODE_DEL:
         dispatchRightFling();
         break;
      }
      return false;
   }

   @Override
   public boolean onKeyLongPress(int keyCode, KeyEvent event) {
      switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
         onItemLongPress();
         break;
      }
      return super.onKeyLongPress(keyCode, event);
   }

   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
      int keyCode = event.getKeyCode();
      // Back key events take the normal path. All other key downs and ups are handed to
      // keyHandler, whose listener is this activity, and false is returned.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         return super.dispatchKeyEvent(event);
      }
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
         keyHandler.onKeyDown(keyCode, event);
      } else if (event.getAction() == KeyEvent.ACTION_UP) {
         keyHandler.onKeyUp(keyCode, event);
      }
      return false;
   }

   @Override
   public void enter(CommonListFragment listFragment) {
      super.enter(listFragment);
      // Any page other than the main list hides the tab row; ClipboardListFragment.fillListView
      // shows it again.
      if (listFragment != this.listFragment) {
         tabLayout.setVisibility(View.GONE);
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      // The shown tab is saved here and restored by the next onCreate.
      Config.getInstance().PInt("last_cloudclipboard_mode", currentTab);
   }

   @Override
   public void onBackPressed() {
      // In launch mode 1, leaving the main list still goes through useClipboardItem with an empty
      // clip, so the screen finishes and the focus and paste steps run with empty text.
      if (mCurrentLevel == 1 && launchMode == 1) {
         useClipboardItem(new ClipboardBean(-1, ""));
      } else {
         super.onBackPressed();
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      // pendingBack is consumed once, which leaves the item menu after the editor returns.
      if (pendingBack) {
         pendingBack = false;
         back();
      }
   }

   private void showListFragment() {
      listFragment = new ClipboardListFragment(this, this);
      enter(listFragment);
   }

   @SuppressWarnings("unchecked")
   void searchClipboard(String key) {
      List searchFrom = new ArrayList();
      if (currentTab == 1) {
         for (ClipboardBean bean : cloudPhrases) {
            String txt = bean.getContent();
            if (txt != null && txt.contains(key)) {
               searchFrom.add(bean);
            }
         }
      } else if (currentTab == 2) {
         for (ClipboardBean bean : cloudClips) {
            String txt = bean.getContent();
            if (txt != null && txt.contains(key)) {
               searchFrom.add(bean);
            }
         }
      } else {
         boolean zhijian = SettingsProvider.isDmInputMethodSet();
         // On tab 0 zhiJianClipsUri is used when isDmInputMethodSet, and the beans carry that
         // choice so a delete goes back to the same provider.
         Cursor cursor = zhijian ? getContentResolver().query(zhiJianClipsUri, new String[] {"id", "text"}, "deleted=0", null, "id desc") : getContentResolver().query(inputMethodClipsUri, null, null, null, "id desc");
         if (cursor != null) {
            while (cursor.moveToNext()) {
               int id = cursor.getInt(0);
               String txt = cursor.getString(1);
               if (txt != null && txt.contains(key)) {
                  searchFrom.add(new ClipboardBean(id, txt, zhijian));
               }
            }
            cursor.close();
         }
      }
      if (searchFrom.isEmpty()) {
         Fusion.syncForceTTS(getString(R.string.no_results_were_fou));
         return;
      }
      // searched_for is formatted with the number of results.
      Fusion.syncForceTTS(getString(R.string.searched_for, searchFrom.size()));
      // The results page copies the main list's multi-select behaviour but passes searchFrom as
      // sourceList, so deletes shrink it and an emptied result list leaves the page.
      enter(new MultiSelectListFragment(this) {
         @Override
         public String getPromptText() {
            return CloudClipboardActivity.this.getString(R.string.search_results_w);
         }

         @Override
         public void fillListView(List<ListItem> list) {
            allSelected = false;
            list.addAll((List<ListItem>) searchFrom);
         }

         @Override
         public void onDataItemClicked(ListItem item) {
            ClipboardBean bean = (ClipboardBean) item;
            if (allSelected) {
               boolean selected = bean.isSelected();
               bean.setSelected(!selected);
               if (selected) {
                  getListModel().set(0, selectAllCommand);
               }
               SpeakServiceForApp
                     .speakNow(CloudClipboardActivity.this.getString(selected ? com.elvator.support.R.string.uncheck : R.string.selected));
               refreshModel();
            } else {
               useClipboardItem(bean);
            }
         }

         @Override
         public void onRightFling() {
            List<ListItem> items = getListModel();
            if (allSelected) {
               List<ClipboardBean> listBeans = new ArrayList<>();
               // The scan starts at 1 because row 0 holds the select-all command in multi-select
               // mode.
               for (int i = 1; i < items.size(); i++) {
                  ListItemView lv = items.get(i);
                  if (lv.isSelected() && lv instanceof ClipboardBean) {
                     listBeans.add((ClipboardBean) lv);
                  }
               }
               if (listBeans.size() > 0) {
                  openSyncMenu(listBeans, searchFrom);
               }
            } else {
               List<ClipboardBean> listBeans = new ArrayList<>();
               ListItem li = CloudClipboardActivity.this.mListView.getSelectedListItem();
               if (li != null && li instanceof ClipboardBean) {
                  listBeans.add((ClipboardBean) li);
                  openSyncMenu(listBeans, searchFrom);
               }
            }
         }
      });
   }
}
