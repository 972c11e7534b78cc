/*
 * Builds the settings screen for continuous auto-clicking and stores its three preferences in
 * Config under string keys: click mode, duration in seconds and clicks per second. fillListView
 * and fillSettingListItemMap render the same rows as CommandItems, and onCmdItemClicked dispatches
 * on their numeric ids, so each id must stay the same across all three methods. Edits come back by
 * different paths: duration through an InputDialog callback, rate through the SelectorWidget
 * activity result, and mode through an in-place toggle. Each path saves the value, announces
 * success by speech and calls refreshFragment so the rows re-read Config.
 */
package com.elvator.settings.subsettings;

import android.content.Intent;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.SelectorWidget;
import com.elvator.settings.options.SettingKey;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.Fusion;
import com.elvator.support.app.InputDialog;
import com.elvator.support.app.Validator;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;
import java.util.Map;

/**
 * The static getters let other code read the current values without an instance of this fragment.
 */
public class ContinuousClickSettings extends SettingListFragment {

  private void setDuration(int duration) {
    Config.getInstance().PInt("continuous_click_duration", duration);
  }

  /**
   * Opens a numeric prompt of at most three characters, prefilled with the current duration.
   */
  private void inputDuration() {
    InputDialog.openInput(
        this,
        mActivity.getString(R.string.please_enter_continue_click_duration),
        String.valueOf(getDuration()),
        3,
        true,
        new Validator() {
          @Override
          public String getLimitString() {
            return mActivity.getString(R.string.minimum_is_1_maxim);
          }

          @Override
          public int getMaxLength() {
            return 3;
          }

          @Override
          public boolean isMultiLine() {
            return false;
          }

          @Override
          public String isValid(String seconds) {
            // Returns null to accept the text, or a message to show. Integer.valueOf throws on
            // empty or non-digit text such as "abc", which is caught below. "0" parses but falls
            // outside 1..999, while "120" is accepted.
            try {
              int iSec = Integer.valueOf(seconds);
              if (iSec >= 1 && iSec <= 999) return null;
              else return mActivity.getString(R.string.input_out_of_range);
            } catch (Exception e) {
              return mActivity.getString(R.string.invalid_input_1);
            }
          }
        },
        seconds -> {
          // Parses the text again with the same call the validator used, then persists it.
          setDuration(Integer.valueOf(seconds));
          Fusion.syncTTS(mActivity.getString(R.string.saved_successfully));
          refreshFragment();
        });
  }

  private void setRate(int rate) {
    Config.getInstance().PInt("continuous_click_rate", rate);
  }

  /**
   * Launches a single-counter picker limited to 1..10 and started at the current rate. The chosen
   * value arrives in onActivityResult.
   */
  private void selectRate() {
    Intent intent = new Intent(mActivity, SelectorWidget.class);
    intent.putExtra("SpecialForDate", false);
    intent.putExtra("NextValueWithLimit", true);
    intent.putExtra("Selectors", 1);
    intent.putExtra("StartValue1", 1);
    intent.putExtra("EndValue1", 10);
    intent.putExtra("CurrentValue1", getRate());
    intent.putExtra("CounterPrompt1", mActivity.getString(R.string.please_select_the_n));
    // This request code must match the check in onActivityResult, or the picked rate is never
    // stored.
    mActivity.startActivityForResult(intent, 0x29);
  }

  public static int getDuration() {
    // Defaults to 60 seconds until a value has been saved.
    return Config.getInstance().GInt("continuous_click_duration", 60);
  }

  public static int getRate() {
    // Defaults to 5 clicks per second.
    return Config.getInstance().GInt("continuous_click_rate", 5);
  }

  // true selects location clicking, false control clicking
  public static boolean isLocationClickMode() {
    return Config.getInstance().GBool("continuous_click_mode", false);
  }

  /**
   * Serves the gesture and shortcut-key rows (ids 2 and 3) for the continuous-click function, and
   * supplies the names shown as their values.
   */
  private final ShortcutSetter shortcut;

  public ContinuousClickSettings(CommonListActivity activity) {
    super(activity);
    shortcut = new ShortcutSetter(activity, STFuntions.CONTINUOUS_CLICK, -1);
  }

  /**
   * Opens the content editor with a fixed help text about the two click modes and how to start
   * continuous clicking. It is reached from row id 5.
   */
  public void showHelp() {
    ContentDetailEditor.startFromContent(
            mActivity,
            "一、什么是自动连续点击？\n"
                    + "连续自动点击，是可以帮助您以一定的速度，在规定的时间之内对屏幕上的某个元素或位置执行自动点击的功能。例如，您需要连续对某个控件点击一百次，则可以使用自动连续点击功能，让程序自动帮您完成。\n"
                    + "二、位置点击和控件点击的区别？\n"
                    + "位置点击，不模拟真实的点击动作，而是针对您所选择的位置直接执行点击事件。位置点击的优势在于执行准确率高，不易被打断。在点击过程中，您需要左滑才能终止点击。而控件点击，则是一种模拟真实点击动作的操作。它基于您所选的焦点，在控件上完成模拟点击的动作，实现自动点击效果。\n"
                    + "三、位置点击和控件点击的区别是什么？\n"
                    + "两种点击起着互补的作用，在实际的使用当中，一种点击模式是很难应对不同的应用场景的。例如在抖音直播间，您可以使用控件点击的方式来操作连续点赞。\n"
                    + "四、如何使用？\n"
                    + "首先，您可以在任何第三方或系统原生应用界面，选择一个焦点后右滑，在弹出的图像识别菜单中，选择连续自动点击。默认为控件点击，您可以通过连续点击设置界面修改默认的点击模式。\n"
                    + "此外，您还可以从智能模式菜单，或通过智能模式手势切换至连续自动点击。这时候，当您触摸一个焦点元素后。可以左滑执行控件点击，右滑执行位置点击。\n"
                    + "最后，您还可以为连续自动点击设置对应的快捷手势、快捷键或编号，以方便随时随地快速启动。",
            "");
  }

  @Override
  public void fillListView(List<ListItem> list) {
    // The mode row is offered only on Android 7.0 (API 24) and later. Below that, id 4 never
    // appears, so the mode cannot be toggled from this screen.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
      list.add(
          new CommandItem(
              4,
              mActivity.getString(R.string.click_mode),
              isLocationClickMode()
                  ? mActivity.getString(R.string.location_click)
                  : mActivity.getString(R.string.control_click)));
    }
    list.add(
        new CommandItem(
            0,
            mActivity.getString(R.string.tap_duration),
            getDuration() + mActivity.getString(com.elvator.support.R.string.seconds)));
    list.add(
        new CommandItem(
            1,
            mActivity.getString(R.string.hits_per_second),
            String.valueOf(getRate())));
    list.add(
        new CommandItem(
            2,
            mActivity.getString(R.string.set_quick_gestures),
            shortcut.getGestureName()));
    list.add(
        new CommandItem(
            3,
            mActivity.getString(R.string.set_shortcut_key),
            shortcut.getKeyName()));
  }

  /**
   * Holds the same rows keyed by SettingKey, plus a help row with id 5 that fillListView does not
   * add.
   */
  @Override
  public void fillSettingListItemMap(Map<SettingKey, ListItem> itemMap) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
      itemMap.put(
          SettingKey.S353,
          new CommandItem(
              4,
              mActivity.getString(R.string.click_mode),
              isLocationClickMode()
                  ? mActivity.getString(R.string.location_click)
                  : mActivity.getString(R.string.control_click)));
    }
    itemMap.put(
        SettingKey.S354,
        new CommandItem(
            0,
            mActivity.getString(R.string.tap_duration),
            getDuration() + mActivity.getString(com.elvator.support.R.string.seconds)));
    itemMap.put(
        SettingKey.S355,
        new CommandItem(
            1,
            mActivity.getString(R.string.hits_per_second),
            String.valueOf(getRate())));
    itemMap.put(
        SettingKey.S356,
        new CommandItem(
            2,
            mActivity.getString(R.string.set_quick_gestures),
            shortcut.getGestureName()));
    itemMap.put(
        SettingKey.S357,
        new CommandItem(
            3,
            mActivity.getString(R.string.set_shortcut_key),
            shortcut.getKeyName()));
    itemMap.put(
        SettingKey.S358,
        new CommandItem(5, mActivity.getString(R.string.continuously_tap_he)));
  }

  @Override
  public String getPromptText() {
    return mActivity.getString(R.string.continue_to_tap_the);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // -1 is Activity.RESULT_OK, so a cancelled picker leaves the rate unchanged.
    if (resultCode == -1) {
      if (requestCode == 0x29) {
        // Falls back to 5 when the picker returns no SelectResult1 extra.
        setRate(data.getIntExtra("SelectResult1", 5));
        Fusion.syncTTS(mActivity.getString(R.string.saved_successfully));
        refreshFragment();
      }
    }
  }

  @Override
  public void onCmdItemClicked(CommandItem item) {
    // Ids match those given to the CommandItems in the fill methods, and any other id is ignored.
    switch (item.cmdStrId) {
      case 0:
        inputDuration();
        break;
      case 1:
        selectRate();
        break;
      case 2:
        shortcut.showGestureList();
        break;
      case 3:
        shortcut.showKeyList();
        break;
      case 4:
        // Reads the mode, writes its negation, then reads it again for the announcement. For
        // example, false becomes true and the speech says the switch-to text followed by the
        // location-click label.
        boolean mis = isLocationClickMode();
        Config.getInstance().PBool("continuous_click_mode", !mis);
        Fusion.syncTTS(mActivity.getString(R.string.switch_to) + (isLocationClickMode()
                ? mActivity.getString(R.string.location_click)
                : mActivity.getString(R.string.control_click)));
        refreshFragment();
        break;
      case 5:
        showHelp();
        break;
    }
  }
}
