/*
 * Lists eight feedback events and lets each one pick one of four effects or the closed option.
 * Tapping an event opens that event's static SettingChoiceMenu with selectCallback. Choosing an
 * option stores it in selectedLevelId, speaks its label, and then starts applyLevelRunnable. That
 * runnable previews the effect under the key of the event saved in selectedItemId. The shared
 * handler reposts the preview every 1.2 seconds until the choice list leaves the screen, and
 * removeCallbacks before each new start keeps a single loop running.
 */
package com.elvator.settings.subsettings;

import android.os.Handler;

import com.elvator.common.AppUtil;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class EffectSettingsFragment extends CommonListFragment {
  public EffectSettingsFragment(CommonListActivity activity) {
    super(activity);
  }

  /**
   * The menus are static, so every instance of this fragment shares them. Each one lists the
   * labels effect1 to effect4 and effect_closed with stored values 0 to 4, the same numbering
   * toEffectIndex produces. Its key string must equal what toEffectKey returns for the same title.
   */
  private static SettingChoiceMenu clickEffect = new SettingChoiceMenu(
      R.string.effect_click, 1, 0, "CustomClickEffectKey", new int[] { R.string.effect1,
          R.string.effect2, R.string.effect3, R.string.effect4, R.string.effect_closed },
      new int[] { 0, 1, 2, 3, 4 }, null, R.string.single_effect_select, "");

  private static SettingChoiceMenu longClickEffect = new SettingChoiceMenu(
      R.string.effect_longclick, 1, 0, "CustomLongClickEffectKey", new int[] { R.string.effect1,
          R.string.effect2, R.string.effect3, R.string.effect4, R.string.effect_closed },
      new int[] { 0, 1, 2, 3, 4 }, null, R.string.single_effect_select, "");

  private static SettingChoiceMenu scrollEffect = new SettingChoiceMenu(
      R.string.effect_scroll, 1, 0, "CustomScrollEffectKey", new int[] { R.string.effect1,
          R.string.effect2, R.string.effect3, R.string.effect4, R.string.effect_closed },
      new int[] { 0, 1, 2, 3, 4 }, null, R.string.single_effect_select, "");

  private static SettingChoiceMenu scrollToHeaderEffect = new SettingChoiceMenu(
      R.string.effect_scrolltohead, 1, 0, "CustomScrollToHeaderEffectKey",
      new int[] { R.string.effect1, R.string.effect2, R.string.effect3,
          R.string.effect4, R.string.effect_closed },
      new int[] { 0, 1, 2, 3, 4 }, null, R.string.single_effect_select, "");

  private static SettingChoiceMenu scrollToEndEffect = new SettingChoiceMenu(
      R.string.effect_scrolltoend, 1, 0, "CustomScrollToEndEffectKey", new int[] {
          R.string.effect1, R.string.effect2, R.string.effect3, R.string.effect4, R.string.effect_closed },
      new int[] { 0, 1, 2, 3, 4 }, null, R.string.single_effect_select, "");

  private static SettingChoiceMenu actionableEffect = new SettingChoiceMenu(
      R.string.effect_actionable, 1, 0, "CustomActionableEffectKey", new int[] { R.string.effect1,
          R.string.effect2, R.string.effect3, R.string.effect4, R.string.effect_closed },
      new int[] { 0, 1, 2, 3, 4 }, null, R.string.single_effect_select, "");

  private static SettingChoiceMenu unactionableEffect = new SettingChoiceMenu(
      R.string.effect_unactionable, 1, 0, "CustomUnactionableEffectKey",
      new int[] { R.string.effect1, R.string.effect2, R.string.effect3, R.string.effect4,
          R.string.effect_closed },
      new int[] { 0, 1, 2, 3, 4 }, null, R.string.single_effect_select, "");

  private static SettingChoiceMenu newWindowEffect = new SettingChoiceMenu(
      R.string.effect_newwindow, 1, 0, "CustomNewWindowEffectKey", new int[] {
          R.string.effect1, R.string.effect2, R.string.effect3, R.string.effect4, R.string.effect_closed },
      new int[] { 0, 1, 2, 3, 4 }, null, R.string.single_effect_select, "");

  /**
   * Converts an option label id to the effect number used in the menus' value arrays; for example
   * R.string.effect3 gives 2. Every other id, effect_closed included, falls to 4, the value the
   * menus give the closed option.
   */
  private static int toEffectIndex(int resId) {
    switch (resId) {
    case R.string.effect1:
      return 0;
    case R.string.effect2:
      return 1;
    case R.string.effect3:
      return 2;
    case R.string.effect4:
      return 3;
    default:
      return 4;
    }
  }

  /**
   * Maps an event title id back to its config key, repeating the keys written into the static
   * menus, so the two must be edited together. Ids outside the eight events fall back to the
   * actionable key rather than null.
   */
  private static String toEffectKey(int resId) {
    switch (resId) {
    case R.string.effect_click:
      return "CustomClickEffectKey";
    case R.string.effect_actionable:
      return "CustomActionableEffectKey";
    case R.string.effect_unactionable:
      return "CustomUnactionableEffectKey";
    case R.string.effect_longclick:
      return "CustomLongClickEffectKey";
    case R.string.effect_newwindow:
      return "CustomNewWindowEffectKey";
    case R.string.effect_scroll:
      return "CustomScrollEffectKey";
    case R.string.effect_scrolltohead:
      return "CustomScrollToHeaderEffectKey";
    case R.string.effect_scrolltoend:
      return "CustomScrollToEndEffectKey";
    }
    return "CustomActionableEffectKey";
  }

  @Override
  public void fillListView(List<ListItem> itemList) {
    itemList.add(new EffectItem(R.string.effect_click));
    itemList.add(new EffectItem(R.string.effect_longclick));
    itemList.add(new EffectItem(R.string.effect_scroll));
    itemList.add(new EffectItem(R.string.effect_scrolltohead));
    itemList.add(new EffectItem(R.string.effect_scrolltoend));
    itemList.add(new EffectItem(R.string.effect_actionable));
    itemList.add(new EffectItem(R.string.effect_unactionable));
    itemList.add(new EffectItem(R.string.effect_newwindow));
  }

  @Override
  public String getPromptText() {
    return mActivity.getString(R.string.custom_sound_select);
  }

  private class EffectItem extends CommandItem {
    public EffectItem(int resId) {
      super(resId, mActivity.getString(resId), true);
    }
  }

  /**
   * Returns true only for the eight event title ids added in fillListView; option label ids such
   * as effect1 give false.
   */
  public static boolean isEffectId(int resId) {
    switch (resId) {
    case R.string.effect_click:
    case R.string.effect_actionable:
    case R.string.effect_unactionable:
    case R.string.effect_longclick:
    case R.string.effect_newwindow:
    case R.string.effect_scroll:
    case R.string.effect_scrolltohead:
    case R.string.effect_scrolltoend:
      return true;
    }

    return false;
  }

  /**
   * Title id of the event whose menu was opened last; it is set in onCmdItemClicked and read by
   * applyLevelRunnable to choose the preview key.
   */
  int selectedItemId;
  /**
   * Built with the no-argument constructor, so it posts to the Looper of the thread that
   * constructs the fragment.
   */
  private Handler handler = new Handler();
  int resetEffectId = 0;
  private Runnable resetRunnable = new Runnable() {
    @Override
    public void run() {
      // Writes -1 to the key of the event held in resetEffectId; an id outside the eight events
      // leaves every key untouched.
      switch (resetEffectId) {
      case R.string.effect_click:
        ConfigManager.getInstance().putInt("CustomClickEffectKey", -1);
        break;
      case R.string.effect_actionable:
        ConfigManager.getInstance().putInt("CustomActionableEffectKey", -1);
        break;
      case R.string.effect_unactionable:
        ConfigManager.getInstance().putInt("CustomUnactionableEffectKey", -1);
        break;
      case R.string.effect_longclick:
        ConfigManager.getInstance().putInt("CustomLongClickEffectKey", -1);
        break;
      case R.string.effect_newwindow:
        ConfigManager.getInstance().putInt("CustomNewWindowEffectKey", -1);
        break;
      case R.string.effect_scroll:
        ConfigManager.getInstance().putInt("CustomScrollEffectKey", -1);
        break;
      case R.string.effect_scrolltohead:
        ConfigManager.getInstance().putInt("CustomScrollToHeaderEffectKey", -1);
        break;
      case R.string.effect_scrolltoend:
        ConfigManager.getInstance().putInt("CustomScrollToEndEffectKey", -1);
        break;
      }
      // Reposts itself every 1.2 seconds only while the activity list still has eight items headed
      // by the support click string; once the list changes, the chain ends.
      if (mActivity.mItemList.size() == 8
          && ((CommandItem) mActivity.mItemList.get(0)).cmdStrId == com.elvator.support.R.string.click) {
        handler.postDelayed(resetRunnable, 1200L);
      }
    }
  };

  /**
   * Label id of the option chosen last in the open menu; applyLevelRunnable turns it into an
   * effect number from 0 to 4.
   */
  int selectedLevelId = 0;
  // Repeats the chosen effect while the level list is still showing.
  private Runnable applyLevelRunnable = new Runnable() {
    @Override
    public void run() {
      int id = toEffectIndex(selectedLevelId);
	  AppUtil.previewEffect(toEffectKey(selectedItemId), id);
      // The choice menu's list has five items beginning with effect1, so this test keeps the loop
      // going only while that list is shown; leaving the menu stops the loop on its next run.
      if (mActivity.mItemList.size() == 5
          && ((CommandItem) mActivity.mItemList.get(0)).cmdStrId == R.string.effect1) {
        handler.postDelayed(applyLevelRunnable, 1200L);
      }
    }
  };

  CommandItem.OnSelectedListener selectCallback = new CommandItem.OnSelectedListener() {
    @Override
    public void onSelected(CommandItem item) {
      selectedLevelId = item.cmdStrId;
      // Cancel the running preview first, so that switching options never leaves two loops posting
      // at once.
      handler.removeCallbacks(applyLevelRunnable);
      // The preview starts only after the option label has been spoken. The follow-up post uses
      // delay 0, which queues it on the handler rather than running it inline.
      ConfigManager.getInstance().speakThenRun(item.cmdStr, new Runnable() {
        @Override
        public void run() {
          handler.postDelayed(applyLevelRunnable, 0);
        }
      });
    }
  };

  @Override
  public void onCmdItemClicked(CommandItem item) {
    selectedItemId = item.cmdStrId;
    // Stops any pending reset pass before a new menu opens.
    handler.removeCallbacks(resetRunnable);

    SettingChoiceMenu pm;
    switch (item.cmdStrId) {
    case R.string.effect_click:
      pm = clickEffect;
      break;
    case R.string.effect_actionable:
      pm = actionableEffect;
      break;
    case R.string.effect_unactionable:
      pm = unactionableEffect;
      break;
    case R.string.effect_longclick:
      pm = longClickEffect;
      break;
    case R.string.effect_newwindow:
      pm = newWindowEffect;
      break;
    case R.string.effect_scroll:
      pm = scrollEffect;
      break;
    case R.string.effect_scrolltohead:
      pm = scrollToHeaderEffect;
      break;
    case R.string.effect_scrolltoend:
      pm = scrollToEndEffect;
      break;
    // Ids that are not one of the eight events open nothing.
    default:
      return;
    }
    // selectCallback is what ties this menu to the preview flow above.
    pm.open(mActivity, null, selectCallback);
  }

}
