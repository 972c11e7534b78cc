/*
 * Turns a shortcut function id into an action for the accessibility service.
 * executeShortcutWithParam stores the service it is given, rejects undefined or invalid ids with
 * an error sound, and then switches on the id. Each branch speaks a prompt, flips a stored switch,
 * starts an intent, performs a global action or acts on nodes on screen. Larger jobs go to private
 * helpers in this class, such as link extraction feeding handleCommand's menus, verification-code
 * insertion, full-screen text collection and screen freezing. The helpers read the stored service
 * field, so they only work after executeShortcutWithParam has set it. Focus text and the last
 * focused node come from static fields on ProcessorEventQueue.
 */
package com.elvator.phoneapp.shortcut;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import accessibility.node.compat.tree.helper.InputFocusFinder;
import app.automation.AccessTask;
import app.automation.TaskSequence;
import app.imei.ImeiProvider;

import com.elvator.account.CloudClipboardActivity;
import com.elvator.ai.OcrRecogRecordsActivity;
import com.elvator.ai.OcrType;
import com.elvator.common.AppUtil;
import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.editor.DMEditorHelps;
import com.elvator.editor.DMEditorSettings;
import com.elvator.editor.EditorUtils;
import com.elvator.editor.MainActivity;
import com.elvator.market.AppMarket;
import com.elvator.phoneapp.AccessibilityNodeHelper;
import com.elvator.phoneapp.AppUtils;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.DMNotificationListenerService;
import com.elvator.phoneapp.GestureDispatcher;
import com.elvator.phoneapp.InputServiceHelper;
import com.elvator.phoneapp.LaunchHelper;
import com.elvator.phoneapp.MediaControlActivity;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.NotificationKeyHandler;
import com.elvator.phoneapp.OpenNotifycationBarHelper;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.PhoneCallController;
import com.elvator.phoneapp.ScreenMetrics;
import com.elvator.phoneapp.SettingsProvider;
import com.elvator.phoneapp.SettingsTable;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.accessibility.CallAnswerHelper;
import com.elvator.phoneapp.granularity.GranularityMenuManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.notificationcenter.NotificationCenterActivity;
import com.elvator.phoneapp.permissions.PermissionHelper;
import com.elvator.phoneapp.schedule.ScheduleStore;
import com.elvator.screenshott.ImageShowActivity;
import com.elvator.screenshott.ScreenShotActivity;
import com.elvator.screenshott.ScreenShotter;
import com.elvator.screenshott.ScreenWordsClicker;
import com.elvator.screenshott.ScreenshotUtil;
import com.elvator.settings.RingAndVolumeSettings;
import com.elvator.settings.SystemSettingActivity;
import com.elvator.settings.subsettings.BrigntnessSetting;
import com.elvator.settings.subsettings.ContinuousClickSettingsActivity;
import com.elvator.settings.subsettings.ImageDetailRecognitionActivity;
import com.elvator.settings.subsettings.SetupAppTtsActivity;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.Fusion;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListFragment;
import com.google.android.marvin.talkback.CursorController;
import com.google.android.marvin.talkback.MappedFeedbackController;
import com.google.android.marvin.talkback.ProcessorEventQueue;
import com.google.android.marvin.utils.Role;
import com.googlecode.eyesfree.utils.NodeFilter;
import com.googlecode.eyesfree.utils.d_2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton whose only per-call state is the service field and the foundEditNode flag. Both are
 * overwritten by later calls, and menu or dialog callbacks built during one call read them
 * whenever they fire.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShortcutHandler {
   /**
    * Created eagerly when the class loads, so getInstance never returns null and needs no locking.
    */
   private static final ShortcutHandler INSTANCE = new ShortcutHandler();
   /**
    * Null until the first executeShortcutWithParam call. launchSettingsPage, startCountDown,
    * shareText, handleCommand and the menu callbacks all use this field rather than a parameter,
    * so calling them before a shortcut has run would dereference null.
    */
   private MyAccessibilityService service;
   // 身份证号、银行卡号、手机号、电话号码、验证码及网址
   private Pattern contentPattern = Pattern.compile("(([1-9][0-7]\\d{4}(((19|20)\\d{2}(" + "0[13-9]"
         + "|1[012]" + ")(0[1-9]" + "|[12]\\d|30))|((19|20)\\d{2}(0[13578]|1[02])31)|((19|20)" + "\\d{2}02"
         + "(0[1-9]" + "|1\\d|2[0-8]))|((19" + "([13579][26]" + "|[2468][048]" + "|0[48])" + "|20([02468][048]|[13579][26]))0229"
         + "))" + "\\d{3}" + "(\\d|X|x)?)" + "|(\\d{4} \\d{4} \\d{4} \\d{4}( \\d{3})?+)"
         + "|(\\d{16}(\\d{3})?+)" + "|((1[3-9][0-9])\\d{8})" + "|((\\(?(\\d{3,4})\\)?[- ]?)?(\\d{3,4})[- ]?(\\d{4,5}))"
         + "|(\\d{5,6})" + "|((http://|https://|www\\.)([\\w-]+\\.)+[\\w-]+(:\\d+)?(/[\\w-./?%#&=+_]*)?))"
   );
   /**
    * Set by the PASTE and EDITTEXT_CLEAR branch and by its node filter. It lets the failure prompt
    * tell "no edit box anywhere" apart from "edit box found but empty" and "clipboard has nothing
    * to paste". That branch resets it to false first, because the singleton keeps the value from
    * the previous call.
    */
   private boolean foundEditNode = false;

   /**
    * Private so that INSTANCE remains the only object and every caller shares the same service
    * field.
    */
   private ShortcutHandler() {
   }

   public static ShortcutHandler getInstance() {
      return INSTANCE;
   }

   /**
    * Shortcut for launchSettingsPage with no path, so the LaunchParams extra is never added from
    * here.
    */
   private void launchSettings(int mode) {
      launchSettingsPage(mode, null);
   }

   // mode: 1 主菜单，4/5 音量，6 亮度
   private void launchSettingsPage(int mode, String path) {
      // Modes 4 and 5 both open the volume activity, and mode 6 opens the brightness activity,
      // each with a bare intent. Every other value, including 1, opens the main settings activity
      // as a MAIN/LAUNCHER entry.
      ComponentName cn;
      Intent intent;
      if (mode == 4 || mode == 5) {
         cn = new ComponentName(service, RingAndVolumeSettings.class);
         intent = new Intent();
      }
      else if (mode == 6) {
         cn = new ComponentName(service, BrigntnessSetting.class);
         intent = new Intent();
      }
      else {
         cn = new ComponentName(service, SystemSettingActivity.class);
         intent = new Intent(Intent.ACTION_MAIN);
         intent.addCategory(Intent.CATEGORY_LAUNCHER);
      }

      intent.setComponent(cn);
      // NEW_TASK is required because the start comes from a service context rather than an
      // activity. CLEAR_TASK together with it makes the settings screen start in a fresh task
      // instead of on top of an older stack.
      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

      // Mode 1 sends no LaunchMode extra, so the main screen sees the extra as absent. Modes 4, 5
      // and 6 pass it, which lets the shared volume activity tell ring volume (5) from media
      // volume (4).
      if (mode != 1) {
         intent.putExtra("LaunchMode", mode);
      }

      // Only a non-empty path is forwarded. Both null and an empty string leave the extra out.
      if (!TextUtils.isEmpty(path)) {
         intent.putExtra("LaunchParams", path);
      }

      LaunchHelper.launchIntentWithName(service, intent, service.getString(R.string.latest_version_of_p));
   }

   /**
    * timing true picks the switch-on-off countdown action and false picks the plain countdown
    * action. The fixed 30/60/90/120 presets pass true, and the custom-minutes input passes false.
    * The intent is pinned to this app's own package, and startServiceOrPrompt receives the clock's
    * display name in case the start fails.
    */
   private void startCountDown(int minutes, boolean timing) {
      Intent intent = new Intent(timing ? "com.elvator.countdown.switchonoff.withminutes" : "com.elvator.dmvoice.countdownwithminutes");
      intent.setPackage("com.elvator.phoneapp.kc");
      intent.putExtra("minutes", minutes);
      service.startServiceOrPrompt(intent, PhoneApp.instance.getString(R.string.light_clock));
   }

   /**
    * Depth-first, pre-order walk that stops at the first editable node accepting ACTION_SET_TEXT.
    * That node is added as an obtained copy, and its subtree is not searched, so editable nodes
    * nested inside it are never collected. The output order follows on-screen tree order, which
    * insertVerificationCode relies on to put code digits into boxes from first to last. A null
    * root or a null child ends that branch quietly.
    */
   private void collectEditableNodes(AccessibilityNodeInfoCompat root, List<AccessibilityNodeInfoCompat> outNodes) {
      if (root == null) {
         return;
      }

      if (root.isEditable() && d_2.a(root, new int[]{AccessibilityNodeInfo.ACTION_SET_TEXT})) {
         outNodes.add(AccessibilityNodeInfoCompat.obtain(root));
         return;
      }

      int childCount = root.getChildCount();
      for (int index = 0; index < childCount; index++) {
         AccessibilityNodeInfoCompat child = root.getChild(index);
         collectEditableNodes(child, outNodes);
         // Each child is passed to d_2.a only after its subtree has been visited. The list keeps
         // the copies made by obtain, not these child references.
         d_2.a(new AccessibilityNodeInfoCompat[]{child});
      }
   }

   /**
    * Shows a second-level menu for one matched link or number. The label is spoken first, and then
    * copy, open or call, and choose-browser or text entries are listed. If the command starts with
    * the pointing_operation string (added by extractLinks when a clickable span repeats a regex
    * match), the first four characters are removed to get the raw value. Changing the length of
    * that string means changing this offset as well.
    */
   private void handleCommand(final CommandItem item) {
      final Context context = PhoneApp.instance;
      boolean containsPrefix = item.cmdStr.startsWith(context.getString(R.string.pointing_operation));
      final String cmd = containsPrefix ? item.cmdStr.substring(4) : item.cmdStr;
      // Anchored full match against URL_REGEX. Anything that is not a complete link, for example
      // the digits "123456", goes to the number branch and gets call and text entries instead of
      // browser entries.
      boolean isUrl = Pattern.matches(URL_REGEX, cmd);
      SpeakServiceForApp.speak(context.getString(isUrl ? R.string.web_address_operati
            : R.string.number_operation_in));
      // The menu item ids carry the action: 0 copy, 2 call, 3 open in the default browser, 4 send
      // a text, 6 choose a browser. onCommandItemClick below switches on the same ids, so changing
      // a number here requires the matching case to change too.
      ShortcutMenuManager.getInstance().showListMenu(service, new ShortcutMenuManager.MenuCallback() {

         @Override
         public void fillItems(List<ListItem> items) {
            // add copy menu
            items.add(new CommandListItem(0, context.getString(R.string.copy), cmd));

            // The last entry is held back and added after the call or open entry. The order is
            // always copy, then the primary action, then the secondary one.
            CommandListItem action;
            if (isUrl) {
               items.add(new CommandListItem(3, context.getString(R.string.browser_open,
                     getBrowserName(context)), cmd));
               action = new CommandListItem(6, context.getString(R.string.select_browser_open), cmd);
            } else {
               items.add(new CommandListItem(2, context.getString(R.string.make_a_call), cmd));
               action = new CommandListItem(4, context.getString(R.string.text), cmd);
            }

            items.add(action);
         }

         @Override
         public void onCommandItemClick(final CommandItem item) {
            switch (item.cmdStrId) {
               case 2: {
                  Intent intent;
                  // If the companion phone app is installed, its own call action receives the
                  // number as the PhoneNumber extra. Otherwise a standard ACTION_CALL tel: intent
                  // is used, which places the call directly and needs the CALL_PHONE permission.
                  if (CommonUtils.isAppInstalled(service, "com.elvator.phonepackage.kc")) {
                     intent = new Intent("com.elvator.phonepackage.makephonecall");
                     intent.putExtra("PhoneNumber", cmd);
                  } else {
                     intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cmd));
                     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  }
                  LaunchHelper.startActivity(service, intent);
                  break;
               }

               case 4: {
                  // Same choice as calling: the companion app's send-text action when installed,
                  // otherwise a standard SENDTO smsto: intent. Both paths add NEW_TASK because the
                  // start comes from the service.
                  if (CommonUtils.isAppInstalled(service, "com.elvator.phonepackage.kc")) {
                     Intent intent = new Intent("com.elvator.phonepackage.sendsms");
                     intent.putExtra("PhoneNumber", cmd);
                     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     LaunchHelper.startActivity(service, intent);
                  } else {
                     Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + cmd));
                     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     LaunchHelper.startActivity(service, intent);
                  }
                  break;
               }

               case 3:
               case 6: {
                  Uri uri = Uri.parse(Pattern.matches("^http.+$", cmd) ? cmd : "https://" + cmd);
                  final String car = getDefaultBrowser(service);
                  final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  // Id 3 pins the intent to the saved default browser package. Id 6 leaves it
                  // unpinned and opens a further menu listing every activity that can handle it.
                  // That menu's callbacks capture this same intent and set its package only when
                  // the user picks an entry.
                  if (item.cmdStrId == 3) {
                     intent.setPackage(car);
                     LaunchHelper.startActivity(service, intent);
                  } else {
                     SpeakServiceForApp.speak(context.getString(R.string.in_the_browser_sele));
                     ShortcutMenuManager.getInstance().showListMenu(service, new ShortcutMenuManager.MenuCallback() {
                        @Override
                        public void fillItems(List<ListItem> items) {
                           PackageManager pm = service.getPackageManager();
                           // The query flags start from a fallback value. They are replaced by
                           // PackageManager.MATCH_ALL read through reflection when that field
                           // exists. Any reflection failure is swallowed and keeps the fallback.
                           int flags = 64;
                           try {
                              Field whichMatch = PackageManager.class.getDeclaredField("MATCH_ALL");
                              flags = whichMatch.getInt(null);
                           } catch (Throwable ex) {}

                           // Every resolving activity becomes one BrowserItem carrying its label,
                           // icon and package name. A package exposing several matching activities
                           // therefore appears once per activity.
                           List<ResolveInfo> list = pm.queryIntentActivities(intent, flags);
                           for (ResolveInfo ri : list) {
                              CharSequence ll = ri.loadLabel(pm);
                              Drawable dd = ri.loadIcon(pm);
                              String pkg = ri.activityInfo.packageName;
                              items.add(new BrowserItem(ll, dd, pkg));
                           }
                        }

                        @Override
                        public boolean shouldCloseOnEnter(final ListItem item) {
                           if (item == null) {
                              SpeakServiceForApp.speak(context.getString(R.string.please_select_a_bro));
                              return false;
                           }

                           final BrowserItem bi = (BrowserItem) item;
                           final ShortcutMenuManager.MenuCallback browserMenu = this;
                           LaunchHelper.requestConfirmDefault(service, context.getString(R.string.set_as_default_browser_w, bi.label), new FullScreenDialog.onResultListener() {
                              @Override
                              public void onResult(boolean result) {
                                 if (result) {
                                    // The saved package is read back by getDefaultBrowser. That
                                    // method ignores it if the package is no longer installed.
                                    saveDefaultBrowser(bi.packageName);
                                 }
                                 SpeakServiceForApp.speak(context.getString(result ? R.string.set_successfully_b : R.string.browser_selection_i));
                                 ShortcutMenuManager.getInstance().showListMenu(service, browserMenu);
                              }
                           });
                           return true;
                        }

                        @Override
                        public void onListItemSelected(ListItem item) {
                           BrowserItem bi = (BrowserItem) item;
                           intent.setPackage(bi.packageName);
                           LaunchHelper.startActivity(service, intent);
                        }
                     });
                  }
                  break;
               }

               case 0: {
                  // Id 0 replaces the clipboard with the value, while id 1 below appends it. Each
                  // confirms with its own spoken string.
                  AppUtil.copyToClipboard(cmd, service);
                  SpeakServiceForApp.speak(context.getString(R.string.copied));
                  break;
               }

               case 1: {
                  AppUtil.appendToClipboard(cmd, service);
                  SpeakServiceForApp.speak(context.getString(R.string.replication_appende));
                  break;
               }
            }
         }
      });
   }

   /**
    * Collects every link, number or clickable span in the current focus text into one list. Regex
    * matches on ProcessorEventQueue.mFocusTextToSpeak come first, followed by URLSpan and
    * ClickableSpan entries taken from the last focused node. The contents set prevents the same
    * value being listed twice. A single regex match runs handleCommand directly, anything more
    * shows a menu, and nothing at all makes it speak either "none found" or "content empty".
    */
   private void extractLinks(final MyAccessibilityService service) {
      CharSequence text = ProcessorEventQueue.mFocusTextToSpeak;
      if (!TextUtils.isEmpty(text)) {
         final List<ListItem> items = new ArrayList<ListItem>();
         HashSet<CharSequence> contents = new HashSet<CharSequence>();
         // Ids number only the regex matches, counting up from 0 in match order. Span entries are
         // LinkItems and carry no id.
         int id = 0;

         // 匹配电话、链接地址等
         Matcher m = contentPattern.matcher(text);
         while (m.find()) {
            String value = m.group();
            // HashSet.add returns false for a value already seen, so text containing "123456"
            // twice yields a single menu entry.
            if (contents.add(value)) {
               items.add(new CommandListItem(id++, value));
            }
         }

         // 在聚焦节点中查找URLSpan、ClickableSpan等
         AccessibilityNodeInfoCompat focusRoot = ProcessorEventQueue.mLastFocusedNode;
         // Span scanning only happens when d_2.r accepts the last focused node. If it does not,
         // the menu is built from regex matches alone.
         if (d_2.r(focusRoot)) {
            List<SpannableString> spannableTexts = new ArrayList<SpannableString>();
            // Fills spannableTexts from the focused node, filtered by the span type d_2.e. The
            // loop below then asks each text for spans of that same type.
            com.googlecode.eyesfree.utils.q.c_2.a(service, focusRoot, d_2.e, spannableTexts);
            for (SpannableString spannableText : spannableTexts) {
               if (spannableText == null) {
                  continue;
               }

               Object[] us = spannableText
                     .getSpans(0, spannableText.length(), d_2.e);
               if (us == null || us.length == 0) {
                  continue;
               }

               for (int j = 0; j < us.length; j++) {
                  Object u = us[j];
                  if (u == null) {
                     continue;
                  }

                  // 优先处理URLSpan，无法作为链接打开时按ClickableSpan处理
                  if (u instanceof URLSpan) {
                     String url = ((URLSpan) u).getURL();
                     int start = spannableText.getSpanStart(u);
                     int end = spannableText.getSpanEnd(u);
                     // A URLSpan becomes a LinkItem holding a Uri only when five conditions all
                     // hold: its range is non-empty, both its url and covered text are non-empty,
                     // the url is new to contents, and the parsed Uri is absolute. In that case
                     // continue skips the clickable handling. In every other case it falls
                     // through, and because URLSpan extends ClickableSpan, the ClickableSpan block
                     // below handles it as a plain clickable span.
                     if (start >= 0 && end > start) {
                        CharSequence desc = spannableText.subSequence(start, end);
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(desc) && contents.add(url)) {
                           Uri uri = Uri.parse(url);
                           if (!uri.isRelative()) {
                              com.googlecode.eyesfree.utils.q.d_2.a(desc, d_2.e);
                              items.add(new LinkItem(desc.toString(), uri));
                              continue;
                           }
                        }
                     }
                  }

                  // A clickable span becomes a LinkItem that calls the span's onClick. Spans with
                  // a negative start or an empty range are skipped. Empty covered text is skipped
                  // as well.
                  if (u instanceof ClickableSpan) {
                     ClickableSpan cs = (ClickableSpan) u;
                     int start = spannableText.getSpanStart(cs);
                     int end = spannableText.getSpanEnd(cs);
                     if (start < 0 || end <= start) {
                        continue;
                     }

                     CharSequence content = spannableText.subSequence(start, end);
                     if (TextUtils.isEmpty(content)) {
                        continue;
                     }

                     com.googlecode.eyesfree.utils.q.d_2.a(content, d_2.e);
                     LinkItem item;
                     // If the span text equals a regex match already listed, both entries are
                     // relabelled so they can be told apart. For example, with focus text
                     // containing "123456" and a clickable span over those digits, the command
                     // entry becomes pointing_operation+"123456" and the link entry is labelled
                     // native_operations+"123456". handleCommand strips the first prefix off again
                     // before using the value.
                     if (contents.contains(content.toString())) {
                        for (ListItem item2 : items) {
                           if (!(item2 instanceof CommandItem)) {
                              continue;
                           }

                           CommandItem ci = (CommandItem) item2;
                           if (!TextUtils.equals(ci.cmdStr, content)) {
                              continue;
                           }

                           ci.cmdStr = service.getString(R.string.pointing_operation) + content;
                           break;
                        }

                        item = new LinkItem(cs, service.getString(R.string.native_operations) + content);
                     } else {
                        item = new LinkItem(cs, content.toString());
                     }
                     items.add(item);
                  }
               }
            }
         }
         // The set is only needed during collection. The items list itself is captured by the menu
         // callback below and must stay intact.
         contents.clear();

         if (!items.isEmpty()) {
            // The direct shortcut applies only to a lone CommandItem. A lone LinkItem still goes
            // through the menu, so the user confirms before a span's onClick or a link opens.
            if (items.size() == 1 && items.get(0) instanceof CommandItem) {
               // 若只有一个命令则直接执行，无需快捷菜单
               handleCommand((CommandItem) items.get(0));
            } else {
               SpeakServiceForApp.speak(service.getString(R.string.web_address_and_num));
               // Command entries are routed back into handleCommand, which opens the per-value
               // menu. Every other entry is cast to LinkItem and opened, which relies on items
               // holding only CommandItems and LinkItems.
               ShortcutMenuManager.getInstance().showListMenu(this.service, new ShortcutMenuManager.MenuCallback() {
                  @Override
                  public void onCommandItemClick(final CommandItem item) {
                     handleCommand(item);
                  }

                  @Override
                  public void fillItems(List<ListItem> listItems) {
                     listItems.addAll(items);
                  }

                  @Override
                  public void onListItemSelected(ListItem item) {
                     LinkItem li = (LinkItem) item;
                     li.open(service);
                  }
               });
            }
            return;
         }
      }

      // Reached when the text is empty or when nothing was collected. The spoken string tells
      // those two cases apart.
      SpeakServiceForApp.speak(service.getString(!TextUtils.isEmpty(text) ? R.string.web_address_or_numb : R.string.content_is_empty));
   }

   /**
    * status -1 means toggle based on the current system value. For example, a current value of 1
    * gives 1-1=0, turning auto-rotate off. The value is written through PermissionHelper, and the
    * spoken on or off word follows the status written, not a re-read of the setting.
    */
   private void toggleAutoRotation(MyAccessibilityService service, int status) {
      int current = getAutoRotation(service);
      if (status == -1) {
         status = 1 - current;
      }

      PermissionHelper.putSystemSetting(service, Settings.System.ACCELEROMETER_ROTATION, Integer.valueOf(status));
      SpeakServiceForApp.speakNow(service.getString(R.string.automatic_screen_to, service
            .getString(status == 1 ? com.elvator.support.R.string.switch_on : com.elvator.support.R.string.close)));
   }

   /**
    * Stores the package that getDefaultBrowser reads. No check is made here that the package
    * exists.
    */
   private void saveDefaultBrowser(String pkg) {
      Config.getInstance().PString("dm_default_browser", pkg);
   }

   /**
    * Treats a node as empty if its text is empty. On API 26 and above it also treats the node as
    * empty when the text equals the node's hint text, so a field that shows only its hint counts
    * as empty. An exception while reading the hint is printed and the node is then reported as not
    * empty.
    */
   private boolean isEmptyText(AccessibilityNodeInfoCompat node) {
      CharSequence text = node.getText();
      if (TextUtils.isEmpty(text)) {
         return true;
      }

      try {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
               && TextUtils.equals(text, ((AccessibilityNodeInfo) node.getInfo()).getHintText())) {
            return true;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      return false;
   }

   /**
    * Fills a received verification code into the current window. A single edit box gets the whole
    * code. When there are exactly as many boxes as digits and all are on one row, each box gets
    * one character. In any other case the code goes only into the box that holds accessibility
    * focus, or whose direct parent does. The outcome is spoken, including when no code or no box
    * exists.
    */
   private void insertVerificationCode(MyAccessibilityService service) {
      String code = InputServiceHelper.getVerificationCode(service);
      if (TextUtils.isEmpty(code)) {
         SpeakServiceForApp.speakNow(service.getString(R.string.the_code_does_not_e));
         return;
      }

      String prompt;
      List<AccessibilityNodeInfoCompat> editableNodes = new ArrayList<AccessibilityNodeInfoCompat>();
      AccessibilityNodeInfoCompat root = InputFocusFinder.getRootNode(MyAccessibilityService.instance);
      collectEditableNodes(root, editableNodes);

      if (!editableNodes.isEmpty()) {
         if (editableNodes.size() > 1) {
            // 编辑框数量与验证码位数相同且在同一行时，逐位填入
            boolean isInOneLine = true;
            if (editableNodes.size() == code.length()) {
               // Integer.MAX_VALUE marks that no box has been measured yet. Rows are compared by
               // the vertical center of getBoundsInParent, and the first mismatch stops the loop
               // and rules out per-digit filling.
               int centerY = Integer.MAX_VALUE;
               for (AccessibilityNodeInfoCompat node : editableNodes) {
                  Rect boundRect = new Rect();
                  node.getBoundsInParent(boundRect);
                  if (centerY == Integer.MAX_VALUE) {
                     centerY = boundRect.centerY();
                  } else if (centerY != boundRect.centerY()) {
                     isInOneLine = false;
                     break;
                  }
               }
            } else {
               isInOneLine = false;
            }

            if (isInOneLine) {
               // For example, code "4821" with four boxes on one row puts "4", "8", "2", "1" into
               // the boxes in the order collectEditableNodes found them.
               for (int index = 0; index < code.length(); index++) {
                  AccessibilityNodeInfoCompat node = editableNodes.get(index);
                  String value = code.substring(index, index + 1);
                  service.setNodeText(node, value);
               }
               prompt = service.getString(R.string.inserted);
            } else {
               // 只插入到焦点所在的编辑框
               boolean inserted = false;
               for (final AccessibilityNodeInfoCompat node : editableNodes) {
                  if (node.isAccessibilityFocused()) {
                     service.setNodeText(node, code);
                     inserted = true;
                     break;
                  }

                  // Covers screens where focus sits on a container wrapping the edit field rather
                  // than on the field itself.
                  AccessibilityNodeInfoCompat parent = node.getParent();
                  if (parent != null && parent.isAccessibilityFocused()) {
                     service.setNodeText(node, code);
                     inserted = true;
                     d_2.a(new AccessibilityNodeInfoCompat[]{parent});
                     break;
                  }
               }

               if (inserted) {
                  prompt = service.getString(R.string.inserted);
               } else {
                  prompt = service.getString(R.string.please_switch_the_f);
               }
            }
         } else {
            service.setNodeText(editableNodes.get(0), code);
            prompt = service.getString(R.string.inserted);
         }
      } else {
         prompt = service.getString(R.string.no_edit_boxes_found);
      }

      // The spoken result is set on every path: inserted, switch focus, or no edit box found.
      SpeakServiceForApp.speakNow(prompt);
      d_2.a(new AccessibilityNodeInfoCompat[]{root});
      d_2.a(editableNodes);
   }

   /**
    * Copies or opens the visible screen text. The first use shows a confirmation. A yes clears the
    * first-time flag and calls this method again, and that second call goes straight to
    * collection. A no leaves the flag set, so the next use asks again. If collectSreenText returns
    * false, no collection was started and the user is asked to pick a focus.
    */
   private void collectFullScreenText(final MyAccessibilityService service, final STFuntions functionId) {
      if (Config.getInstance().GBool("first_time_fullscreen_text_collection", true)) {
         LaunchHelper.requestConfirmDefault(service, service.getString(R.string.during_the_content), new FullScreenDialog.onResultListener() {
            @Override
            public void onResult(boolean isSuccess) {
               if (isSuccess) {
                  Config.getInstance().PBool("first_time_fullscreen_text_collection", false);
                  collectFullScreenText(service, functionId);
               }
            }
         });
         return;
      }

      boolean success = service.getFullScreenReadController().collectSreenText(true, new CommonListFragment.RefreshRequestHandler() {
         @Override
         public void onRefreshRequest(Object text) {
            // The parameter is typed Object, so the reassignment does not change its static type
            // and each use below still needs a String cast.
            text = (String) text;
            if (TextUtils.isEmpty((String) text)) {
               SpeakServiceForApp.speak(service.getString(R.string.unable_to_get_text));
               return;
            }

            // FULL_COPY copies to the clipboard. The other caller, DM_EDITOR_FULL, opens the
            // editor with a hint built from EditorUtils' line count and length.
            if (functionId == STFuntions.FULL_COPY) {
               AppUtil.copyToClipboard((String) text, service);
               SpeakServiceForApp.speakNow(service.getString(R.string.copy_successfully));
            } else {
               openEditor(service, (String) text, service.getString(R.string.full_text_editor_in, EditorUtils.countLines((String) text),
                     EditorUtils.safeLength((String) text)));
            }
         }
      });

      if (!success) {
         SpeakServiceForApp.speak(service.getString(R.string.please_select_a_foc));
      }
   }

   /**
    * Wraps the text in a plain-text ACTION_SEND and starts a chooser, so the user picks the target
    * app each time.
    */
   private void shareText(String text) {
      Intent shareintent = new Intent(Intent.ACTION_SEND);
      shareintent.putExtra(Intent.EXTRA_TEXT, text);
      shareintent.setType("text/plain");

      Intent chooser = Intent.createChooser(shareintent, service.getString(R.string.choose_a_way_to_sha));
      LaunchHelper.startActivity(service, chooser);
   }

   /**
    * Runs a scripted sequence: launch the app's home activity with CLEAR_TASK, wait for the search
    * node, then click it. The sequence runs on a new thread, so its wait of up to 5000 never
    * blocks the caller, which is usually the service's main thread.
    */
   private void openYoutubeSearch(final Context context) {
      final TaskSequence ts = new TaskSequence();
      ts.setContext(context);

      // 启动首页
      AccessTask at = AccessTask.launchActivity(
            "com.google.android.youtube.app.honeycomb.Shell$HomeActivity",
            "com.google.android.youtube", Intent.FLAG_ACTIVITY_CLEAR_TASK);
      at.setAction(Intent.ACTION_MAIN);
      ts.addTask(at);

      // 等待搜索节点出现后再点击
      String ni = "{\"childCount\":0,\"desc\":\"" + context.getString(R.string.youtube_search) + "\",\"index\":-1}";
      ts.addTask(AccessTask.waittingNode(ni, 5000));
      ts.addTask(AccessTask.clickNode(ni));

      Thread thread = new Thread() {
         @Override
         public void run() {
            ts.execute(ConfigManager.getInstance());
         }
      };
      thread.start();
   }

   /**
    * SCREEN_FREEZE always turns event swallowing on. SWITCH_ONOFF_SCREEN_FREEZE turns it off when
    * already on and on otherwise. Only SCREEN_FREEZE shows the one-time confirmation, which calls
    * this method again after a yes. The sound played reflects isSwallowingEvents read after the
    * request, not the value that was asked for.
    */
   private void toggleScreenFreeze(final MyAccessibilityService service, final STFuntions function) {
      if (function == STFuntions.SCREEN_FREEZE && Config.getInstance().GBool("first_time_screen_freesze", true)) {
         LaunchHelper.requestConfirmDefault(service, service.getString(R.string.when_the_screen_is), new FullScreenDialog.onResultListener() {
            @Override
            public void onResult(boolean isSuccess) {
               if (isSuccess) {
                  Config.getInstance().PBool("first_time_screen_freesze", false);
                  toggleScreenFreeze(service, function);
               }
            }
         });
         return;
      }

      boolean swallow = true;
      // 开关模式下，若正在吞噬事件则取消，否则开始吞噬
      if (function != STFuntions.SCREEN_FREEZE && service.isSwallowingEvents()) {
         swallow = false;
      }
      service.requestSwallowEvents(swallow);
      int id = service.isSwallowingEvents() ? R.id.sounds_swallow_event_enable
            : R.id.sounds_swallow_event_disable;
      MappedFeedbackController.getInstance().playAuditory(id, 1.0f, 1.0f, 0.0f, false);
   }

   /**
    * Uses the installed default browser's application name, falling back to the generic
    * point_browser string when no name is found.
    */
   private String getBrowserName(Context context) {
      String b = getDefaultBrowser(context);
      String name = Fusion.getApplicationName(context, b);
      return name != null ? name : context.getString(R.string.point_browser);
   }

   /**
    * Returns the saved package only if it is still installed. Otherwise it returns the built-in
    * browser package, which is also the default when nothing is saved.
    */
   private String getDefaultBrowser(Context context) {
      String b = Config.getInstance().GString("dm_default_browser", "com.elvator.browser.kc");
      return CommonUtils.isAppInstalled(context, b) ? b : "com.elvator.browser.kc";
   }

   /**
    * Asks the system operation service to take a screenshot by broadcast, then 3000 ms later calls
    * ScreenshotUtil.scanMedia on the storage-root screenshot folder. Nothing here waits for the
    * broadcast to finish, so the fixed delay is the only ordering between the two.
    */
   private void takeScreenshotAndShare(MyAccessibilityService service) {
      Intent intentScreenShot = new Intent("com.android.broadcast.SYSTEM_OPERATION");
      intentScreenShot.putExtra("so", "screencap");
      service.sendBroadcast(intentScreenShot);
      service.handler.postDelayed(() -> ScreenshotUtil.scanMedia(service,
         CommonUtils.getStorageRoot(service) + service.getString(R.string.elvator_screensh)), 3000);
   }

   /**
    * The callback builds one string with imei0, imei1 and meid, each added only if non-empty and
    * each followed by a newline, and then always ends with the device serial. For example, with
    * imei1 empty the result is imei0, newline, meid, newline, serial. That string is copied,
    * confirmed aloud and offered for sharing.
    */
   private void copyDeviceId(Context context) {
      ImeiProvider.getInstance().requestImei(context, (meid,imei0,imei1) -> {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(imei0)) builder.append(imei0).append("\n");
        if (!TextUtils.isEmpty(imei1)) builder.append(imei1).append("\n");
        if (!TextUtils.isEmpty(meid)) builder.append(meid).append("\n");
        builder.append(SpeakServiceForApp.getDeviceSerial());
        AppUtil.copyToClipboard(builder.toString(), service);
        SpeakServiceForApp.speakNow(context.getString(R.string.serial_number_copie));
        shareText(builder.toString());
      });
   }

    /**
     * On first use while super reading is off, the first-time flag is cleared straight away and a
     * confirmation is shown. Only a yes flips the switch. Every other call flips it directly.
     * After a flip the app controller, when present, is told whether to include unimportant views,
     * using the value now stored.
     */
    private void toggleSuperReading(MyAccessibilityService service){
        if(Config.getInstance().GBool("open_SuperReading_firstTime", true) && !Config.getInstance().GBool("SuperReading", false)){
            Config.getInstance().PBool("open_SuperReading_firstTime", false);
            LaunchHelper.requestConfirmDefault(service, service.getString(R.string.super_reading_is_ma), new FullScreenDialog.onResultListener() {
                
                @Override
                public void onResult(boolean isOk) {
                    if (isOk) {
                        toggleSwitchWithPrompt("SuperReading", false, service.getString(R.string.super_read));

                        if(service.appController != null) {
                            boolean enable = Config.getInstance().GBool("SuperReading", false);
                            service.appController.setIncludeNotImportantViews(enable);
                        }
                    }
                }
            });
        }else{
            toggleSwitchWithPrompt("SuperReading", false, service.getString(R.string.super_read));

            if(service.appController != null) {
                boolean enable = Config.getInstance().GBool("SuperReading", false);
                service.appController.setIncludeNotImportantViews(enable);
            }
         }
   }

   /**
    * Returns 1 or 0 from the system rotation setting, or -1 when reading it throws.
    */
   public int getAutoRotation(Context ctx) {
      int current = -1;
      try {
         current = Settings.System.getInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
      } catch (Exception ex) {
      }
      return current;
   }

   /**
    * Opens the editor with the text as ContentDetail and the spoken or entry hint as EnterString.
    * An empty data string gives a blank document, as DM_EDITOR_NEW uses.
    */
   public void openEditor(Context ctx, String data, String hint) {
      Intent intent = new Intent(ctx, ContentDetailEditor.class);
      intent.putExtra("ContentDetail", data);
      intent.putExtra("EnterString", hint);
      LaunchHelper.startActivity(ctx, intent);
   }

   /**
    * The same link pattern as the last alternative of contentPattern, but anchored at both ends.
    * handleCommand uses it to decide whether a whole value is a link.
    */
   public static String URL_REGEX = "^(http://|https://|www\\.)([\\w-]+\\.)+[\\w-]+(:\\d+)?(/[\\w-./?%#&=+_]*)?$";

   /**
    * Menu entry for a link found in focus text. It holds either an absolute Uri (from a URLSpan)
    * or a ClickableSpan, and the same text is used as both label and spoken string.
    */
   private class LinkItem extends ListItem {

      private final ClickableSpan span;
      private final Uri uri;
      private final String text;

      private LinkItem(String text, final Uri uri) {
         this(null, text, uri);
      }

      private LinkItem(ClickableSpan span, String text) {
         this(span, text, null);
      }

      private LinkItem(ClickableSpan span, String text, final Uri uri) {
         this.span = span;
         this.text = text;
         this.uri = uri;
      }

      /**
       * A Uri opens through a NEW_TASK ACTION_VIEW intent. Without one, the span's onClick is
       * called with a null view. Any exception from either path is printed and otherwise ignored.
       */
      private void open(Context context) {
         try {
            if (uri != null) {
               Intent intent = new Intent(Intent.ACTION_VIEW, uri);
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               LaunchHelper.startActivity(context, intent);
            } else {
               span.onClick(null);
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      @Override
      protected String getItem() {
         return text;
      }

      @Override
      protected String getSpeakString() {
         return text;
      }
   }

   // 浏览器列表项
   private class BrowserItem extends ListItem {
      /**
       * Label of the resolving activity. The constructor converts it to a String, so getItem and
       * getSpeakString return the same text.
       */
      private final String label;
      private final Drawable icon;
      private final String packageName;

      private BrowserItem(CharSequence label, Drawable icon, String packageName) {
         this.label = label.toString();
         this.icon = icon;
         this.packageName = packageName;
      }

      @Override
      public Drawable getIcon() {
         return icon;
      }

      @Override
      protected String getItem() {
         return label;
      }

      @Override
      protected String getSpeakString() {
         return label;
      }
   }


    /**
     * Trusts the stored playing flag only after confirming that an active media session from the
     * reader app exists. If no such session is found, the flag is reset to false so later calls
     * skip the session query. getActiveSessions needs this app's notification listener component
     * to be enabled.
     */
    public boolean isKankanVideoPlaying(Context context) {
        Boolean enable = SettingsTable.getInstance().getBoolean("DMKankanVideoPlaying", false);
        if (enable) {
            MediaSessionManager manager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<android.media.session.MediaController> controllerList = manager.getActiveSessions(new ComponentName(context,
                    DMNotificationListenerService.class));

            for (android.media.session.MediaController controller : controllerList) {
                if (TextUtils.equals(controller.getPackageName(), "com.elvator.rmbread")) {
                    return true;
                }
            }
            SettingsTable.getInstance().setBoolean("DMKankanVideoPlaying", false);
        }
        return false;
    }

    /**
     * Convenience entry for ids that take no parameter. Branches that read param, such as
     * CALL_SOMEONE or PHONECALL_ANSWER_OR_HANGUP, need the two-argument form with a real value.
     */
    public void executeShortcut(MyAccessibilityService s, STFuntions id) {
        executeShortcutWithParam(s,id, null);
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void executeShortcutWithParam(MyAccessibilityService s, STFuntions id, String param) {
        // Assigned before any check so that helpers and callbacks created in this call see the
        // current service. A null id returns without a sound, while an undefined or invalid id
        // plays the error effect.
        service = s;

        if (id == null) {
            return;
        } else if (id == STFuntions.UNDEFINE || !id.isValid(service.isCurrentPackageWhitelisted())) {
            AppUtils.playEffect(service, AppUtils.EffectType.EFFECT_TYPE_ERROR);
            return;
        }

        switch (id) {
            // Ignored while speech is playing, so the menu does not open over an utterance in
            // progress.
            case SHOW_SHORTCUT_MENU: {
                if (!AppUtils.isTtsBusy()) {
                    SpeakServiceForApp.speak(id.getName(service));

                    AppUtils.playEffect(service, AppUtils.EffectType.EFFECT_SHOW_MENU);
                    ShortcutMenuManager.getInstance().showMenu(service, false);
                }
                return;
            }

            case GO_BACK: {
                SpeakServiceForApp.speak(service.getString(R.string.back));
                AppUtils.playEffect(service, AppUtils.EffectType.EFFECT_BACK);

                // When the keyboard is showing, one back press only closes it. The extra back
                // beforehand makes the shortcut still leave the screen.
                if (NotificationKeyHandler.getInstance().isInputMethodShowing(service)) {
                    service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                }
                service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                break;
            }

            case GO_HOME: {
                service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
                break;
            }

            case SHOW_RECENTS: {
                // Tries the companion recents screen first and returns when it starts. If it is
                // unsupported or the start throws, the system recents global action is used.
                if (CommonUtils.supportsDmRecents()) {
                    try {
                        Intent intent = new Intent("com.elvator.dmoption.recents.TOGGLE_RECENTS");
                        intent.setComponent(new ComponentName("com.elvator.dmoption",
                                "com.elvator.dmoption.recents.RecentsActivity"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        service.startActivity(intent);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                break;
            }

            case SHOW_NOTIFICATIONS: {
                OpenNotifycationBarHelper.openNotificationBar(service);
                break;
            }

            case NAVIGATE_FORWARD: {
                service.getCursorController().next(true, true);
                break;
            }

            case NAVIGATE_BACKWARD: {
                service.getCursorController().previous(true, true);
                break;
            }

            case IMAGE_REMARKS: {
                // Translation input opens only when no large overlay window is up and the
                // foreground package is not whitelisted. Otherwise the error effect plays.
                if (!service.hasLargeOverlayWindow() && !service.isCurrentPackageWhitelisted()) {
                    service.openTranslationInput();
                } else {
                    AppUtils.playEffect(service, AppUtils.EffectType.EFFECT_TYPE_ERROR);
                }
                break;
            }

            case GRANULARITY_INCREASE: {
                GranularityMenuManager.getInstance().adjustGranularity(service, 1);
                break;
            }

            case GRANULARITY_DECREASE: {
                GranularityMenuManager.getInstance().adjustGranularity(service, -1);
                break;
            }

            case NAVIGATE_TO_BEGINNING: {
                service.getCursorController().jumpToTop();
                break;
            }

            case NAVIGATE_TO_END: {
                service.getCursorController().jumpToBottom();
                break;
            }

            case NAVIGATE_LAST_PAGE: {
                service.getCursorController().less();
                break;
            }

            case NAVIGATE_NEXT_PAGE: {
                service.getCursorController().more();
                break;
            }

            // Both reading modes share one call. The boolean decides whether reading starts from
            // the top of the screen (true) or from the cursor (false).
            case FULL_SCREEN_READ_FROM_BEGINNING:case FULL_SCREEN_READ_FROM_CURSOR:
                // 直译屏幕时不处理全屏朗读
                if (!service.isCurrentPackageWhitelisted()) {
                    service.getFullScreenReadController().startReading(id == STFuntions.FULL_SCREEN_READ_FROM_BEGINNING);
                } else {
                    AppUtils.playEffect(service, AppUtils.EffectType.EFFECT_TYPE_ERROR);
                }
                break;

            case SHOW_OCR_MENU:
                 service.showTextImageMenu();
            break;

            case LAUNCH_DMVOICE: {
                service.startVoiceRecognition();
                break;
            }

            case VOICE_NOTES: {
                service.launchVoiceNotepad();
                break;
            }

            case ADJUST_SPEED_OF_SPEECH: {
                LaunchHelper.launchAction(service, "com.elvator.phoneapp.action.adjustspeed");
                break;
            }

            case REPORT_CURRENT_STATE: {
                service.announceStatusNotifications();
                break;
            }

            case SWITCH_ONOFF_WLAN: {
                service.toggleWifi();
                break;
            }

            case SWITCH_ONOFF_DATA_NETWORK:
            case SWITCH_ONOFF_LOCATION_SERVICE: {
                service.switchFunction(id);
                break;
            }

            case SWITCH_ONOFF_BLUETOOTH: {
                service.toggleBluetooth();
                break;
            }

            case SCREENSHOTS_AND_SHARE: {
                // When the system operation service is available and the screen is dimmed, the
                // sequence is: brighten at t=0, take the screenshot at 1500 ms, call
                // setScreenDimmed(false) at 2500 ms, and scan media at 4500 ms (1500 + 3000).
                // Without dimming, the capture starts immediately.
                if (CursorController.isSystemOperationServiceSupport(service)) {
                    Handler handler = service.handler;
                    if (service.isDimEnabled()) {
                        service.setScreenBright(false);
                        handler.postDelayed(() -> {
                            takeScreenshotAndShare(service);
                            handler.postDelayed(() -> service.setScreenDimmed(false), 1000);
                        }, 1500);
                    } else {
                        takeScreenshotAndShare(service);
                    }
                    break;
                }

                // Fallback path. The screen is brightened first if dimmed. With legacy capture, a
                // ScreenShotActivity is started with the share extra. Otherwise ScreenshotUtil
                // saves and shares on its own, and break skips the intent flags below.
                Intent fsShareDistr = null;
                if (service.isDimEnabled()) {
                    service.setScreenBright(false);
                }

                if (ScreenShotter.getInstance().usesLegacyCapture()) {
                    fsShareDistr = new Intent(service, ScreenShotActivity.class);
                    fsShareDistr.putExtra("screenShotAndShare", true);
                } else {
                    ScreenshotUtil.saveAndShare(service);
                    break;
                }

                fsShareDistr.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                LaunchHelper.startActivity(service, fsShareDistr);
                break;
            }

            case CLIPBOARD_MANAGEMENT: {
                // The clipboard screen gets -1 unless the last focused node is editable, accepts
                // SET_TEXT, passes d_2.r and still holds accessibility focus. Only then is it
                // started in input mode 2.
                int launchMode = -1;

                // 焦点在可设置文本的编辑框上时，以输入模式启动
                AccessibilityNodeInfoCompat lastFocus = ProcessorEventQueue.mLastFocusedNode;
                if (lastFocus != null && lastFocus.isEditable()
                        && d_2.a(lastFocus, new int[]{AccessibilityNodeInfo.ACTION_SET_TEXT})
                        && d_2.r(lastFocus)) {
                    boolean isFocused = lastFocus.isAccessibilityFocused();
                    if (isFocused) {
                        launchMode = 2;
                    }
                }

                Intent manages = new Intent(service, CloudClipboardActivity.class);
                manages.putExtra("launch_mode", launchMode);
                LaunchHelper.startActivity(service, manages);
                break;
            }

            case COPY:
            case COPY_WITH_APPEND: {
                // COPY replaces the clipboard and COPY_WITH_APPEND appends to it. With no focus
                // text, nothing is written and "content empty" is spoken.
                int copyId = 0;
                CharSequence text = ProcessorEventQueue.mFocusTextToSpeak;
                if (!TextUtils.isEmpty(text)) {
                    if (id == STFuntions.COPY) {
                        AppUtil.copyToClipboard(text.toString(), service);
                        copyId = R.string.copied;
                    } else {
                        AppUtil.appendToClipboard(text.toString(), service);
                        copyId = R.string.replication_appende;
                    }
                } else {
                    copyId = R.string.content_is_empty;
                }

                SpeakServiceForApp.speak(service.getString(copyId));
                break;
            }

            case EXTRACT_URL: {
                extractLinks(service);
                break;
            }

            case ADJUST_MEDIA_VOLUME:
                launchSettings(4);
            break;

            case MAKE_PHONE_CALL: {
                Intent in = new Intent();
                in.setComponent(new ComponentName("com.elvator.phonepackage.kc", "com.elvator.phonepackage.DirectDialActivity"));
                in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                LaunchHelper.launchIntentWithName(service, in, "");
                break;
            }

            case SWITCH_ONOFF_TIME_KEEPING: {
                service.sendTimekeeperBroadcast(0);
                break;
            }

            case START_OR_SUSPEND_COUNT_DOWN:
            case SWITCH_ONOFF_COUNT_DOWN: {
                // SWITCH_ONOFF_COUNT_DOWN sends 0 and START_OR_SUSPEND_COUNT_DOWN sends 1 to the
                // same broadcast.
                int flags = id == STFuntions.SWITCH_ONOFF_COUNT_DOWN ? 0 : 1;
                service.sendRevertCounterBroadcast(flags);
                break;
            }

            case START_OR_SUSPEND_DMMUSIC:
                service.launchMusicPlayer();
            break;

            case START_OR_SUSPEND_DMBOOK:
                service.launchBookPlayer();
            break;

            case SWITCH_ONOFF_FLASHLIGHT: {
                service.toggleFlashlight();
                break;
            }

            case SWITCH_ONOFF_AUTO_SHOW_IME: {
                // 这两款设备默认不自动弹出输入法
                boolean defVal = false;
                // defVal only matters while FirstOpenInputMethod has never been stored. After the
                // first toggle, the stored value decides.
                if ("Lenovo_LenovoA588t_LenovoA588t".equals(CommonUtils.getDeviceSignature())
                    || "alps_TM1_ratech72_wet_rlk_lca".equals(CommonUtils.getDeviceSignature())) {
                    defVal = false;
                }  else {
                    defVal = true;
                }
                toggleSwitchWithPrompt("FirstOpenInputMethod", defVal, service.getString(R.string.auto_popup_input_me));
                break;
            }

            case SWITCH_ONOFF_REPORT_SYSTEM_NOTIFICATION:
                {
                   // Three-state cycle worked from the two stored flags. report on with app name
                   // on gives index 0, which moves to 1, content only. report on with app name off
                   // gives 1, which moves to 2, close. report off gives 2, which moves to 0,
                   // content and app. The spoken text names the new state.
                   boolean report = Config.getInstance().GBool("AllowReportNotificationInfo", false);
                   boolean appName = Config.getInstance().GBool("AllowReportNotificationAppLabel", true);
                   int index = 0;
                   if (!report) {
                       index = 2;
                   } else if (!appName) {
                      index = 1;
                   }

                   int toIndex = (index + 1) % 3;
                   int[] vals = new int[]{R.string.report_notification_content_and_app, 
                                          R.string.report_notification_content_only,
                                          com.elvator.support.R.string.close};

                   int val = vals[toIndex];
                   // Switching on a resource id keeps each state's writes next to its label. The
                   // close state only clears AllowReportNotificationInfo. That is enough because
                   // the next step back to content-and-app writes both flags again.
                   switch (val) {
                      case R.string.report_notification_content_and_app: 
                          Config.getInstance().PBool("AllowReportNotificationInfo", true);
                          Config.getInstance().PBool("AllowReportNotificationAppLabel", true);
                         break;

                      case com.elvator.support.R.string.close:
                         Config.getInstance().PBool("AllowReportNotificationInfo", false);
                         break;

                      case R.string.report_notification_content_only:
                          Config.getInstance().PBool("AllowReportNotificationInfo", true);
                          Config.getInstance().PBool("AllowReportNotificationAppLabel", false);
                     break;
                   }
                   
                   String tts = service.getString(R.string.switch_notification) + service.getString(val);
                   SpeakServiceForApp.speakNow(tts);
                }
                break;

            case SWITCH_ONOFF_REPORT_KAKAOTALK_MSG:
                {
                   // Stored index steps 0 to 1 to 2 and back to 0. The new index both saves the
                   // mode and picks the spoken label from vals.
                   int toIndex = (Config.getInstance().GInt("MMNotificationReportV1", 0)+ 1) % 3;
                   Config.getInstance().PInt("MMNotificationReportV1", toIndex);
                   int[] vals = new int[]{R.string.report_name_and_msg, 
                                          R.string.report_name_only,
                                          R.string.report_off};
                   ConfigManager.getInstance().speak(service.getString(R.string.switch_kakaotalk_msg_mode_success) 
                         + service.getString(vals[toIndex]));
                }
                break;

            case REPORT_CURSOR: {
                service.getSpeechController().repeatLastUtterance();
                break;
            }

            case REPORT_CURSOR_WITH_EXPLAIN: {
                service.getSpeechController().spellLastUtterance();
                break;
            }

            case LAUNCH_DMSETTINGS: {
                launchSettings(1);
                break;
            }

            case LAUNCH_DMMARKET: {
                Intent in = new Intent(service, AppMarket.class);
                in.addCategory(Intent.CATEGORY_LAUNCHER);
                in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                LaunchHelper.startActivity(service, in);
                break;
            }

            case ADJUST_DMPHONEAPP_VOLUME: {
                LaunchHelper.launchAction(service, "com.elvator.phoneapp.action.adjustvolume");
                break;
            }

            case SWITCH_ONOFF_IMAGE_REPORT: {
                toggleSwitchWithPrompt("ReadImageInfo", false, service.getString(R.string.read_picture_inform));
                break;
            }

            case SWITCH_ONOFF_BUTTON_REPORT: {
                toggleSwitchWithPrompt("ReadButtonInfo", true, service.getString(R.string.read_button_informa));
                break;
            }

            case ADJUST_RING_VOLUME: {
                launchSettings(5);
                break;
            }

            case SWITCH_ONOFF_SCREEN_DIM:
            {
               service.requestScreenDimState(6);
               break;
            }

            case CLOSE_SCREEN_DIM_STATE:
            {
               service.requestScreenDimState(5);
               break;
            }

            case OPEN_SCREEN_DIM_STATE:
            {
               service.requestScreenDimState(4);
               break;
            }

            case REPORT_TIME_AND_REVERT_COUNTER: {
                service.announceTime();
                break;
            }

            case DISABLE_DMPHONEAPP_VOICE:
            case SWITCH_ONOFF_DMPHONEAPP_VOICE:{
                // If the service was not in voice-closed mode, exitVoiceClosedMode returns false
                // and the user is asked about closing voice output instead.
                if (!service.exitVoiceClosedMode()) {
                    service.promptCloseVoice();
                }
                break;
            }

            case DISABLE_DMPHONEAPP:
            case SWITCH_ONOFF_DMPHONEAPP: {
                // Shares the exit path with the voice toggle. When voice-closed mode was not
                // active, it calls onScreenUnlocked instead.
                if (!service.exitVoiceClosedMode()) {
                    service.onScreenUnlocked();
                }
                break;
            }

            case START_VOICE_ASSISTANT:
                service.launchSpeechRecognition();
            break;

            case LAUNCH_SYSTEM_APP:
            case LAUNCH_DM_APP:
            {
               // param carries the app to launch and is passed through unchanged. The two ids
               // differ only in how they were assigned, not in handling.
               LaunchHelper.launchAppWithData(service, param);
               break;
            }

            case FOCUS_FIRST_EDITTEXT: {
                service.focusFirstEditable();
                break;
            }
            case START_RECORD:
            case SWITCH_ONOFF_AUDIO_RECORD:
                service.launchRecordingAction();
            break;

            case LAUNCH_SYSTEM_SETTINGS:
               service.openSystemSettings();
            break;

            case CALL_SOMEONE: {
               // 参数格式：卡槽#号码
               String[] splits = param.split("#");
               // param must be non-null and contain a '#'. The text before it must parse as an int
               // slot, and the number after it is sent as PhoneNumber to the companion phone app.
               int slot = Integer.valueOf(splits[0]);
               Intent intent = new Intent("com.elvator.phonepackage.forvoicecall");
               intent.putExtra("PhoneNumber", splits[1]);
               intent.putExtra("slot", slot);
               intent.setPackage("com.elvator.phonepackage.kc");
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
               LaunchHelper.launchIntentWithName(service, intent, "");
               break;
            }

            case FOCUS_LAST_EDITTEXT: {
                service.focusLastEditable();
                break;
            }

            // The four presets only differ in minutes and all start the switch-on-off countdown
            // (timing true).
            case START_COUNT_DOWN_90MIN: {
                startCountDown(90, true);
                break;
            }
            case START_COUNT_DOWN_30MIN: {
                startCountDown(30, true);
                break;
            }
            case START_COUNT_DOWN_60MIN: {
                startCountDown(60, true);
                break;
            }
            case START_COUNT_DOWN_120MIN: {
                startCountDown(120, true);
                break;
            }
            case START_COUNT_DOWN_MINS: {
                // Only a positive whole number starts a custom countdown. For example, "45" starts
                // a 45-minute one, "0" or "-5" speaks invalid input, and "abc" throws during
                // parsing and speaks the same message.
                LaunchHelper.requestInput(service, 2, service.getString(R.string.custom_countdown_mi), text -> {
                    int mins = 0;
                    try {
                        mins = Integer.valueOf(text);
                        if (mins > 0) {
                            startCountDown(mins, false);
                            return;
                        }
                        SpeakServiceForApp.speakNow(service.getString(R.string.invalid_input));
                    } catch (Exception e) {
                        SpeakServiceForApp.speakNow(service.getString(R.string.invalid_input));
                    }
                });

                break;
            }

            case REPORT_LOCATION_INFO: {
                LocationSharer.getInstance(service).locateAndSpeak();
                break;
            }

            case COPY_DEVICE_ID: {
                copyDeviceId(service);
                break;
            }

            case TOGGLE_DEFAULT_IME: {
                LaunchHelper.showInputMethodPicker3(service);
                break;
            }

            case ADJUST_BRIGHTNESS: {
                launchSettings(6);
                break;
            }

            case FOCUS_CLICK_GUIDE:
            case FOCUS_LONG_PRESS:
               service.collectFocusedNode(id == STFuntions.FOCUS_CLICK_GUIDE);
            break;

            case FOCUS_DOUBLE_CLICK:
               service.performGestureOnFocus();
            break;

            case SWITCH_ONOFF_STREAM_ACCESSIBILITY: {
			     final String key = "ENABLE_ACCESSIBILITY_VOLUME";
				// Flips ENABLE_ACCESSIBILITY_VOLUME, defaulting to on, and re-applies it through
				// the service. The spoken message is chosen from the value before the flip.
				boolean swtich = Config.getInstance().GBool(key, true);
				Config.getInstance().PBool(key, !swtich);
				MyAccessibilityService.enableAccessibilityVolumeIfSupported();

				int msgId = swtich ? R.string.accessible_access_c
					: R.string.accessible_access_i;
				String msg = service.getString(msgId);
				SpeakServiceForApp.speakNow(msg);
				break;
            }

            case FOCUS_CHARATER_CLICK_GUIDE:
            case FULL_SCREEN_WORDS_CLICK_GUIDE:
            case CONTINUOUS_SCREEN_WORDS_CLICK_GUIDE:{
               // The three screen-words click modes share one flow. They are skipped while speech
               // plays and need touch exploration on. Only the focus-character mode needs a
               // focused node, and it passes that node's screen bounds. The full-screen modes pass
               // a null rect.
               if (AppUtils.isTtsBusy()) {
                  return;
               }

               if (!service.isTouchExplorationEnabled()) {
                  AppUtils.playEffect(service, AppUtils.EffectType.EFFECT_TYPE_ERROR);
                  return;
               }
               
               Rect focusRect = null;
               if (id == STFuntions.FOCUS_CHARATER_CLICK_GUIDE) {
                  AccessibilityNodeInfoCompat node = AccessibilityNodeHelper.findFocusedNode();
                  if (node == null) {
                     SpeakServiceForApp.speak(service.getString(R.string.please_select_a_foc_1));
                     return;
                  }
                  focusRect = new Rect();
                  node.getBoundsInScreen(focusRect);
                  d_2.a(new AccessibilityNodeInfoCompat[]{node});
               }
               boolean screenDim = service.isDimEnabled();
               if (screenDim) {
                  service.setScreenBright(false);
               }
               ScreenWordsClicker boxClicker = new ScreenWordsClicker(service, id, focusRect);
               // With legacy capture, the clicker is handed to the capture activity through the
               // static sProgressController field before the activity starts. Otherwise
               // recognition starts directly, or 300 ms after brightening when the screen was
               // dimmed.
               if (ScreenShotter.getInstance().usesLegacyCapture()) {
                  Intent activity = new Intent(service, ScreenShotActivity.class);
                  ScreenShotActivity.sProgressController = boxClicker;
                  activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  LaunchHelper.startActivity(service, activity);
               } else if (screenDim) {
                  Handler handler = this.service.handler;
                  handler.postDelayed(() -> boxClicker.startRecognition(), 300);
               } else {
                  boxClicker.startRecognition();
               }
               break;
            }

            case FOCUS_OCR:
            {
                if (AppUtils.isTtsBusy()) {
                    return;
                }

                // Recognizes text inside the focused node with a null OCR type. FULL_SCREEN_OCR
                // below does the same for the window root.
                AccessibilityNodeInfoCompat node = AccessibilityNodeHelper.findFocusedNode();
                if (node != null) {
                    ScreenShotter.startOcr(node, (OcrType) null);
                    d_2.a(new AccessibilityNodeInfoCompat[]{node});
                } else {
                    SpeakServiceForApp.speak(service.getString(R.string.please_select_a_foc_1));
                }
                break;
            }

            case FULL_SCREEN_OCR:
            {
                if (AppUtils.isTtsBusy()) {
                    return;
                }

                AccessibilityNodeInfoCompat node = InputFocusFinder.getRootNode(service);
                ScreenShotter.startOcr(node, (OcrType) null);
                d_2.a(new AccessibilityNodeInfoCompat[]{node});
                break;
            }

            case FOCUS_IMAGE_WORDS:
            {
                if (AppUtils.isTtsBusy()) {
                    return;
                }

                // Same flow as FOCUS_OCR, but with the describing-picture type. SCREEN_IMAGE_WORDS
                // applies it to the whole window root.
                AccessibilityNodeInfoCompat node = AccessibilityNodeHelper.findFocusedNode();
                if (node != null) {
                    ScreenShotter.startOcr(node, OcrType.FOCUS_DESCRIBING_PICTURE);
                    d_2.a(new AccessibilityNodeInfoCompat[]{node});
                } else {
                    SpeakServiceForApp.speak(service.getString(R.string.please_select_a_foc_1));
                }
                break;
            }

            case SCREEN_IMAGE_WORDS:
            {
                if (AppUtils.isTtsBusy()) {
                    return;
                }

                AccessibilityNodeInfoCompat node = InputFocusFinder.getRootNode(service);
                ScreenShotter.startOcr(node, OcrType.FOCUS_DESCRIBING_PICTURE);
                d_2.a(new AccessibilityNodeInfoCompat[]{node});
                break;
            }

            case START_UNIVERSAL_GESTURE:
                ShortcutMenuManager.getInstance().showNumberInput(service);
            break;

            case COPY_AND_SHARE_LOCATION_INFO:
               // 获取位置并复制、分享
               LocationSharer.getInstance(service).locateAndShare();
               break;

            case REPORT_CLIPBOARD_CONTENT:
                // From Android 10 only the default input method or the focused app can read the
                // clipboard. On those versions, with this app's input method selected and its
                // version code above 3222, reading is delegated to the input method. In every
                // other case the clipboard is read here directly, and an empty result speaks a
                // dedicated message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && SettingsProvider.isElvatorInputMethodSet() && AppUtil.getVersionCode(service, "com.elvator.inputmethod.kc") > 3222) {
                    InputServiceHelper.reportClipboardContent(service);
                } else {
                    String text = AppUtil.getClipboardText(service);
                    String tts = TextUtils.isEmpty(text) ? service.getString(R.string.clipboard_content_i) : text;
                    SpeakServiceForApp.speak(tts);
                }
                break;

            case INSERT_VERIFICATION_CODE:
                insertVerificationCode(service);
                break;

            case CURRENT_TEXT_SHARE: {
                CharSequence text = ProcessorEventQueue.mFocusTextToSpeak;
                if (!TextUtils.isEmpty(text)) {
                    shareText(text.toString());
                } else {
                    SpeakServiceForApp.speak(service.getString(R.string.content_is_empty));
                }
                break;
            }

            case THIRDAPP_HANDUP_ACTIVICATION: {
               toggleSwitchWithPrompt("ThirdAppHandUpActivation", false, service.getString(R.string.raise_hand_activati));
               break;
            }

            case ADJUST_ACCESSIBILITY_VOLUME: {
               LaunchHelper.launchAction(service, "com.elvator.phoneapp.action.adjustaccessibilityvolume");
               break;
            }

            case REPORT_TIME: {
               // 播时
               boolean reportSecond = Config.getInstance().GBool("ManualTimeReportWithSecond", true);
               String timeTips = CommonUtils.getTimeText(service, reportSecond, true);
               ScheduleStore.speakSchedule(timeTips, 3);
               break;
            }

            case REPORT_DETAILED_DATE: {
               // Speaks the time without seconds followed by the week and date text.
               String text = CommonUtils.getTimeText(service, false, true) + CommonUtils.getWeekDateText(service);
               SpeakServiceForApp.speakNow(text);
               break;
            }

            case REPORT_WEEK_DATE:{
                String week = CommonUtils.getWeekDateText(service);
                SpeakServiceForApp.speakNow(week);
                break;
            }

            case REPORT_WEATHER:
            case REPORT_BATTERY_LEVEL:
            case REPORT_NETWORK_INFO:
            case REPORT_REVERT_COUNTER: {
               // Forwards the function to the lock screen app's service, identified by id.name().
               // The receiver matches on enum constant names, so renaming one of these four
               // constants breaks the shortcut.
               Intent lockscreen = new Intent("com.elvator.lockscreen.action.shortcut");
               lockscreen.setPackage("com.elvator.lockscreen.kc");
               lockscreen.putExtra("ExtraCommand", id.name());
               service.startService(lockscreen);
               break;
            }

            case QUICK_APP_LIST: {
               Intent appList = new Intent("com.elvator.applistaction");
               appList.addCategory(Intent.CATEGORY_DEFAULT);
               appList.setPackage("com.elvator.lockscreen.kc");
               appList.putExtra("fromShortcut", true);
               appList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               service.startActivity(appList);
               break;
            }

            case SWITCH_ONOFF_FMRADIO:
            case FMRADIO_NEXT_FREQUENCY:
            case TOGGLE_OUTPUT_FMRADIO:
            case FMRADIO_LAST_FREQUENCY: {
               Intent fm = new Intent("com.elvator.fmradio.action.shortcut");
               // The same action and extra go to whichever FM service class fits the device: the
               // CAF one when isCafFmRadio is true, otherwise the standard one.
               fm.setClassName("com.elvator.fmradio", CommonUtils.isCafFmRadio() ?
               "com.caf.fmradio.FMRadioService" : "com.android.fmradio.FmService");
               fm.putExtra("shortcut", id.name());
               service.startService(fm);
               break;
            }

            case TTS_ENGINE_NEXT:
            case TTS_ENGINE_PREVIOUS: {
               // +1 moves to the next TTS engine and -1 to the previous. The returned text is
               // spoken as confirmation.
               String tipText = GranularityMenuManager.getInstance()
                     .switchTtsEngine(id == STFuntions.TTS_ENGINE_NEXT ? 1 : -1);
               SpeakServiceForApp.speakNow(tipText);
               break;
            }

            case SCREEN_LOCK: {
               // On API 28 and above the global lock action is tried first and ends the branch if
               // it succeeds. Otherwise the device admin receiver locks the screen. When that
               // admin is not active, the user is told and sent to the add-device-admin screen
               // with an explanation.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                  boolean result = service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
                  if (result) {
                     return;
                  }
               }

               DevicePolicyManager policyManager = (DevicePolicyManager) service.getSystemService(Context.DEVICE_POLICY_SERVICE);
               ComponentName componentName = new ComponentName("com.elvator.phoneapp.kc", "com.elvator.phoneapp.DeviceAdminReceiver"); 
               if (policyManager.isAdminActive(componentName)) {
                   policyManager.lockNow();
               } else {
                  SpeakServiceForApp.speakNow(service.getString(R.string.to_use_the_gesture));
                  Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                  intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
                  intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                        service.getString(R.string.lock_screen_gesture));
                  LaunchHelper.startActivity(service, intent);
               }
               break;
            }

            case SWITCH_ONOFF_SUPER_READING: {
               toggleSuperReading(service);
               break;
            }

            case DM_EDITOR_FULL:
            case FULL_COPY: {
               // 直译屏幕时不处理
               if (!service.isCurrentPackageWhitelisted()) {
                  collectFullScreenText(service, id);
               } else {
                  AppUtils.playEffect(service, AppUtils.EffectType.EFFECT_TYPE_ERROR);
               }
               break;
            }

            case STOPSPEAK_PROXIMITY_CLOSE:{
               // Ignored while speech plays. After flipping the switch, the running speech
               // service, if any, re-registers its proximity sensor handling.
               if (AppUtils.isTtsBusy()) {
                  return;
               }

               toggleSwitchWithPrompt("StopSpeakWhenProximityClose", false,
                     service.getString(R.string.use_proximity_senso));
               if (SpeakServiceForApp.mContext != null) {
                  ((SpeakServiceForApp) SpeakServiceForApp.mContext).updateProximitySensor();
               }
               break;
            }

            case DM_EDITOR_SELECTOR: {
               SpeakServiceForApp.speakNow(service.getString(R.string.super_editor_interf));
               ShortcutMenuManager.getInstance().showListMenu(service, new ShortcutMenuManager.MenuCallback() {
                  // Menu ids are indexes into this array, and -1 and -2 are reserved for the
                  // settings and help pages. Entries that fail isValid are skipped but keep their
                  // index, so functions[index] still resolves to the right function. Picking one
                  // re-enters executeShortcut with that id.
                  private STFuntions[] functions = new STFuntions[] { STFuntions.UNIVERSAL_EDITOR,
                        STFuntions.DM_VIRTUAL_SCREEN, STFuntions.DM_EDITOR_FULL, STFuntions.DM_EDITOR_CLIPBOARD,
                        STFuntions.DM_EDITOR_FILE, STFuntions.DM_EDITOR_NEW };

                  @Override
                  public void onCommandItemClick(CommandItem item) {
                     int index = item.cmdStrId;
                     if (index == -1) {
                        // 打开超级编辑器设置页
                        LaunchHelper.startActivity(service, new Intent(service, DMEditorSettings.class));
                     } else if (index == -2) {
                        // 打开超级编辑器帮助页
                        LaunchHelper.startActivity(service, new Intent(service, DMEditorHelps.class));
                     } else {
                        executeShortcut(service, functions[index]);
                     }
                  }

                  @Override
                  public void fillItems(List<ListItem> items) {
                     for (int index = 0; index < functions.length; index++) {
                        STFuntions fid = functions[index];
                        if (!fid.isValid(service.isCurrentPackageWhitelisted())) {
                            continue;
                        }
                        items.add(new CommandItem(index, fid.getName(ShortcutHandler.this.service)));
                     }

                     // 添加编辑器设置项
                     items.add(new CommandItem(-1,  service.getString(R.string.super_editor_settings)));
                     // 添加编辑器帮助
                     items.add(new CommandItem(-2,  service.getString(R.string.super_editor_helps)));
                  }
               });
               break;
            }

            case UNIVERSAL_EDITOR: {
               CharSequence text = ProcessorEventQueue.mFocusTextToSpeak;

               // 若当前焦点在编辑框，则取编辑框的文本
               AccessibilityNodeInfoCompat lastFocus = ProcessorEventQueue.mLastFocusedNode;
               // When the last focus is an EditText, its current text replaces the spoken focus
               // text, so the editor gets the field's content. A null or empty result speaks
               // "content empty".
               if (lastFocus != null
                  && TextUtils.equals(lastFocus.getClassName(), "android.widget.EditText")) {
                  text = ProcessorEventQueue.mLastFocusedNode.getText();
               }

               if(!TextUtils.isEmpty(text)) {
                  openEditor(service, text.toString(), service.getString(R.string.focus_editor_interf));
               } else {
                  SpeakServiceForApp.speak(service.getString(R.string.content_is_empty));
               }
               break;
            }

            case DM_VIRTUAL_SCREEN: {
               service.interruptSpeech();
               break;
            }

            case DM_EDITOR_CLIPBOARD: {
               String clip = AppUtil.getClipboardText(service);
               // Opens the editor only with non-empty clipboard text. Otherwise it speaks "content
               // empty".
               if(!TextUtils.isEmpty(clip)) {
                  openEditor(service, clip, service.getString(R.string.clipboard_editor_in));
               } else {
                  SpeakServiceForApp.speak(service.getString(R.string.content_is_empty));
               }
               break;
            }

            case DM_EDITOR_FILE: {
               // The file editor needs a storage card. Without one, the user is told none was
               // found.
               if (CommonUtils.hasStorageCard(service)) {
                  LaunchHelper.startActivity(service, new Intent(service, MainActivity.class));
               } else {
                  SpeakServiceForApp.speak(service.getString(R.string.data_card_not_found));
               }
               break;
            }

            case DM_EDITOR_NEW: {
               openEditor(service, "", service.getString(R.string.new_editor_interfac));
               break;
            }

            case SCREEN_FREEZE:
            case SWITCH_ONOFF_SCREEN_FREEZE: {
               toggleScreenFreeze(service, id);
               break;
            }

            case SHOW_CONTROL_CENTER: {
               // 小米 Android 11 及 Android 13 以上直接模拟下滑打开控制中心
               boolean skipControlCenter = (Build.MANUFACTURER.equals("Xiaomi")
                     && (Build.VERSION.SDK_INT == Build.VERSION_CODES.R || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU));
               // Two downward swipes 400 ms apart are sent when the device matches the check above
               // or when the quick settings global action returns false.
               if (skipControlCenter || !service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS)) {
                  GestureDispatcher.getInstance().swipeDown();
                  service.handler.postDelayed(() -> GestureDispatcher.getInstance().swipeDown(), 400);
               }
               break;
            }

            case ENTER_NOTIFICATION_CENTER: {
               LaunchHelper.startActivity(service, new Intent(service, NotificationCenterActivity.class));
               break;
            }

            case SWITCH_ONOFF_SCREEN_ROTATION: {
               // -1 toggles from the current setting, while SCREEN_ROTATION_ON and
               // SCREEN_ROTATION_OFF below force 1 and 0.
               toggleAutoRotation(service, -1);
               break;
            }

            case SCREEN_ROTATION_ON: {
               toggleAutoRotation(service, 1);
               break;
            }
            case SCREEN_ROTATION_OFF: {
               toggleAutoRotation(service, 0);
               break;
            }

            case MEDIA_CONTROL_MENU:
            case MEDIA_PLAY_PAUSE:
            case MEDIA_NEXT:
            case MEDIA_PREVIOUS:
            case MEDIA_PAUSE: {
                // Media sessions can only be listed with the notification listener enabled.
                // Without it, the user is taken to enable it and no media action runs this time.
                if (!DMNotificationListenerService.isListenerEnabled()) {
                    // 获取监听通知权限
                    CallAnswerHelper.instance.enableNotificationListener();
                    break;
                }
                if (id == STFuntions.MEDIA_CONTROL_MENU) {
                    // The control menu prefers the music player when DMMusicPlaying is 1, then the
                    // reader app's video player when isKankanVideoPlaying confirms it, and finally
                    // the generic MediaControlActivity. The break inside each try leaves the
                    // switch. A thrown start falls through to the next option.
                    int isPlaying = Settings.System.getInt(service.getContentResolver(), "DMMusicPlaying", 0);
                    if (isPlaying == 1) {
                        try {
                            Intent i = new Intent();
                            i.setClassName("com.elvator.music.kc", "com.elvator.music.MusicPlayUI");
                            i.putExtra("MusicPathName", "cmd_music_view");
                            LaunchHelper.startActivity(service, i);
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (isKankanVideoPlaying(service)) {
                        try {
                            Intent i = new Intent();
                            i.setClassName("com.elvator.rmbread", "com.elvator.rmbread.video.IjkPlayerActivity");
                            LaunchHelper.startActivity(service, i);
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    LaunchHelper.startActivity(service, new Intent(service, MediaControlActivity.class));
                } else {
                    // Play/pause uses the headset hook key. Each button is sent as a down event
                    // followed by an up event on the active session.
                    int keycode = KeyEvent.KEYCODE_HEADSETHOOK;
                    if (id == STFuntions.MEDIA_NEXT) {
                        keycode = KeyEvent.KEYCODE_MEDIA_NEXT;
                    } else if (id == STFuntions.MEDIA_PREVIOUS) {
                        keycode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                    } else if (id == STFuntions.MEDIA_PAUSE) {
                        keycode = KeyEvent.KEYCODE_MEDIA_PAUSE;
                    }
                    MediaSessionManager mgr = (MediaSessionManager) service.getSystemService(Context.MEDIA_SESSION_SERVICE);
                    List<android.media.session.MediaController> list =
                            mgr.getActiveSessions(new ComponentName(service, DMNotificationListenerService.class));
                    for (android.media.session.MediaController ctr : list) {
                        ctr.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keycode));
                        ctr.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, keycode));
                        // 暂停发给所有会话，其他按键只发给第一个会话
                        if (keycode != KeyEvent.KEYCODE_MEDIA_PAUSE) {
                            break;
                        }
                    }
                }
                break;
            }

            case SWITCH_ONOFF_ALL_NOTIFICATION_REPORT: {
                // The stored flag means suspended, so the spoken word reflects the old value.
                // true, meaning suspended, is followed by "closed" plus the
                // pause-all-notifications label.
                boolean b = Config.getInstance().GBool("suspend_all_notification_report", false);
                Config.getInstance().PBool("suspend_all_notification_report", !b);
                int tts = b ? R.string.closed : R.string.opened;
                SpeakServiceForApp.speak(service.getString(tts) + service.getString(R.string.pause_all_notificat_1));
                break;
            }

            case KANKAN_TAKEPICTURE: {
               try {                 
                 Intent i = new Intent();
                 i.setClassName("com.elvator.rmbread","com.elvator.rmbread.face.FaceDetectActivity");                                 
                 LaunchHelper.startActivity(service, i);
               } catch (Exception e) {
                 e.printStackTrace();
               }				
               break;
            }

            case CONTINUOUS_CLICK: {
                AccessibilityNodeInfoCompat node = AccessibilityNodeHelper.findFocusedNode();
                if (node != null) {
                    new AutoTapper(service, node).startTapping();
                } else {
                    SpeakServiceForApp.speak(service.getString(R.string.please_select_a_foc_1));
                }
                break;
            }
            case CONTINUOUS_CLICK_SETTINGS: {
                Intent intent = new Intent(service, ContinuousClickSettingsActivity.class);
                LaunchHelper.launchIntentWithName(service, intent, "");
                break;
            }
            case SWITCH_ONOFF_AUTO_SCREEN_IMAGE:
            case AUTO_SCREEN_IMAGE_ON:
            case AUTO_SCREEN_IMAGE_OFF: {
               boolean enable = ScreenShotter.isAutoOcrEnabled();
               // ON when already on, or OFF when already off, only reports the current state.
               // Every other case flips auto_ocr_image_key and speaks the new state. Turning it on
               // also clears AccessibilityNodeHelper's secondary cache.
               if ((id == STFuntions.AUTO_SCREEN_IMAGE_ON && enable) ||
                       (id == STFuntions.AUTO_SCREEN_IMAGE_OFF && !enable)) {
                   String tts = service.getString(enable ? R.string.opened : R.string.closed);
                   SpeakServiceForApp.speakNow(tts);
                   break;
               }
               
               Config.getInstance().PBool("auto_ocr_image_key", !enable);
               int flag = enable ? R.string.closed : R.string.opened;
               SpeakServiceForApp.speakNow(service.getString(flag));

               if (!enable) {
                  AccessibilityNodeHelper.clearSecondaryCache();
               }
            }
               break;

            case CHECK_OCR_RECORD:
                 LaunchHelper.startActivity(service, new Intent(service, OcrRecogRecordsActivity.class));
            break;

            case FOCUS_IMAGE_RECOGNITION:
            case SCREEN_IMAGE_RECOGNITION: {
                if (AppUtils.isTtsBusy()) {
                    return;
                }

                // The focus variant works on the focused node and the screen variant on the window
                // root. Accessibility focus is cleared first so it is not drawn into the capture.
                // An exception while clearing is ignored.
                AccessibilityNodeInfoCompat node = id == STFuntions.FOCUS_IMAGE_RECOGNITION
                        ? AccessibilityNodeHelper.findFocusedNode() : InputFocusFinder.getRootNode(service);
                if (node != null) {
                    OcrType t = OcrType.DESCRIBING_PICTURE;
                    try {
                        // 先清除无障碍焦点再截图
                        if (node.isAccessibilityFocused()) {
                            node.performAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS);
                        }
                    } catch (Exception ex) {
                    }

                    // The recognized bitmap is passed through the static
                    // ImageShowActivity.sharedBitmap. The detail screen opens with 0 for the focus
                    // variant and 1 for the screen variant.
                    ScreenShotter.startOcrWithListener(node, t, bitmap -> {
                        ImageShowActivity.sharedBitmap = bitmap;
                        ImageDetailRecognitionActivity.start(service, id == STFuntions.FOCUS_IMAGE_RECOGNITION ?
                                0 : 1, 0, true);
                    }, null);
                    d_2.a(new AccessibilityNodeInfoCompat[]{node});
                } else {
                    SpeakServiceForApp.speak(service.getString(R.string.please_select_a_foc_1));
                }
                break;
            }

            case SCREEN_PAGE_LEFT:
            case SCREEN_PAGE_RIGHT: {
                AccessibilityNodeInfoCompat node = AccessibilityNodeHelper.findFocusedNode();
                if (node != null) {
                    Rect boundsRect = new Rect();
                    node.getBoundsInScreen(boundsRect);
                    // The swipe runs at the focused node's vertical center and covers three fifths
                    // of the screen width. On a 1080-pixel-wide screen, a left page swipe goes
                    // from x=216 to x=864 in 250.
                    int screenWidth = ScreenMetrics.getInstance().getScreenWidth();
                    // 在焦点所在高度横向滑动屏幕宽度的五分之三
                    if (id == STFuntions.SCREEN_PAGE_LEFT) {
                        GestureDispatcher.getInstance().swipe(screenWidth / 5, boundsRect.centerY(), screenWidth * 4 / 5, boundsRect.centerY(), 250);
                    } else {
                        GestureDispatcher.getInstance().swipe(screenWidth * 4 / 5, boundsRect.centerY(), screenWidth / 5, boundsRect.centerY(), 250);
                    }
                    d_2.a(new AccessibilityNodeInfoCompat[]{node});
                } else {
                    SpeakServiceForApp.speak(service.getString(R.string.please_select_a_foc_1));
                }
                break;
            }

            case PASTE:
            case EDITTEXT_CLEAR: {
               // Reset because the singleton keeps the value from the last paste or clear.
               foundEditNode = false;
               boolean clear = id == STFuntions.EDITTEXT_CLEAR;
               AccessibilityNodeInfoCompat node = AccessibilityNodeHelper.findFocusedNode();
               // 焦点不是编辑框时，从整个窗口中查找编辑框（角色 4 为编辑框）
               if (node == null || Role.getRole(node) != 4
                     || (clear && isEmptyText(node))) {
                  d_2.a(new AccessibilityNodeInfoCompat[]{node});
                  AccessibilityNodeInfoCompat rootnode = InputFocusFinder.getRootNode(service);
                  node = d_2.h(service, rootnode, new NodeFilter() {
                     @Override
                     public boolean accept(Context context, AccessibilityNodeInfoCompat root) {
                        boolean accept = false;
                        if (d_2.k_2.accept(context, root)) {
                           accept = true;
                           foundEditNode = true;
                           if (id == STFuntions.EDITTEXT_CLEAR) {
                              accept = !isEmptyText(root);
                           }
                        }
                        return accept;
                     }
                  });
                  d_2.a(new AccessibilityNodeInfoCompat[]{rootnode});
               }

               try {
                  String tips = "";
                  // Paste focuses the box and performs ACTION_PASTE. Clear focuses it and sets its
                  // text to "". An empty box found at this point speaks "edit box is empty" and
                  // returns.
                  if (node != null && Role.getRole(node) == 4) {
                     foundEditNode = true;
                     boolean result = false;
                     if (!clear) {
                        // 黏贴
                        node.performAction(AccessibilityNodeInfo.ACTION_FOCUS);
                        result = node.performAction(AccessibilityNodeInfo.ACTION_PASTE);
                        if (result) {
                           tips = service.getString(R.string.pasted);
                        }
                     } else {
                        // 清空输入框
                        if (isEmptyText(node)) {
                           SpeakServiceForApp.speakNow(service.getString(R.string.edit_box_is_empty));
                           return;
                        }

                        node.performAction(AccessibilityNodeInfo.ACTION_FOCUS);

                        Bundle actionArgs = new Bundle();
                        actionArgs.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, "");
                        result = node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, actionArgs);
                        if (result) {
                           tips = service.getString(R.string.empty_1);
                        }
                     }

                     if (result) {
                        // 忽略文字变化朗读
                        ProcessorEventQueue.ignoreTextChangedSpeak();
                        SpeakServiceForApp.speakNow(tips);
                        return;
                     }
                  }

                  // When paste or clear did not succeed, the message depends on how far it got.
                  // With no edit box at all, it says not found. When clearing, it says the box is
                  // empty. When pasting, it speaks the clipboard message. The error effect follows
                  // in each case.
                  if (!foundEditNode) {
                     tips = service.getString(R.string.edit_box_not_found);
                  } else if (id == STFuntions.EDITTEXT_CLEAR) {
                     tips = service.getString(R.string.edit_box_is_empty);
                  } else {
                     tips = service.getString(R.string.clipboard_content_i_1);
                  }

                  SpeakServiceForApp.speakNow(tips);
                  AppUtils.playEffect(service, AppUtils.EffectType.EFFECT_TYPE_ERROR);
               } finally {
                  d_2.a(new AccessibilityNodeInfoCompat[]{node});
               }
               break;
            }
            case DMCLOCK_SETTINGS: {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // Opens the clock screen inside this app's own package with a fresh task. The
                // clock's display name goes to launchIntentWithName.
                intent.setClassName("com.elvator.phoneapp.kc", "com.elvator.clock.ClockActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                LaunchHelper.launchIntentWithName(service, intent, service.getString(R.string.light_clock));
                break;
            }

            case TOGGLE_TP_STATE: {
               service.toggleTouchScreen();
               break;
            }

            case SWITCH_ONOFF_CONTENT_CHANGED_PROMPT: {
               ShortcutHandler.getInstance().toggleSwitchWithPrompt("ContentChangedPromptEnable",
                     true, service.getString(R.string.read_aloud_with_cha));
               break;

            }

            case SHOW_GRANULARITY_MENU: {
               if (service.isTouchExplorationEnabled()) {
                  AppUtils.playEffect(service, AppUtils.EffectType.EFFECT_SHOW_MENU);
                  GranularityMenuManager.getInstance().showMenu(service);
               } else {
                  AppUtils.playEffect(service, AppUtils.EffectType.EFFECT_TYPE_ERROR);
               }
               break;
            }

            case SWITCH_ONOFF_VIEW_SCROLL_EFFECT: {
               // Like the other switches here, the default only applies until
               // ViewScrollEffectEnable is first stored.
               boolean defValue = true;
               ShortcutHandler.getInstance().toggleSwitchWithPrompt("ViewScrollEffectEnable",
                     defValue, service.getString(R.string.list_scroll_prompt));
               break;
            }

            case SWITCH_ONOFF_FLIGHT_MODE: {
               service.switchFunction(STFuntions.SWITCH_ONOFF_FLIGHT_MODE);
               break;
            }

            case SWITCH_ONOFF_SLIENT_MODE: {
               // 响铃 -> 振动 -> 静音 -> 响铃
               AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
               try {
                  // Vibrate moves to silent, normal moves to vibrate, and any other mode, silent
                  // included, goes back to normal. slientMode is stored true for vibrate and
                  // silent. setRingerMode can throw when the system refuses the change, and that
                  // case speaks a "not allowed" message.
                  int ringerMode = audioManager.getRingerMode();
                  String modeTips;
                  if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                     audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                     Config.getInstance().PBool("slientMode", true);
                     modeTips = service.getString(R.string.ringer_mode_silent);
                  } else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                     audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                     Config.getInstance().PBool("slientMode", true);
                     modeTips = service.getString(R.string.ringer_mode_vibrate);
                  } else {
                     audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                     Config.getInstance().PBool("slientMode", false);
                     modeTips = service.getString(R.string.ringer_mode_nomal);
                  }
                  SpeakServiceForApp.speakNow(modeTips);
               } catch (Exception e) {
                  SpeakServiceForApp.speak(service.getString(R.string.system_does_not_all));
               }
               break;
            }

             case SEEKBAR_SET_PROGRESS: {
                final AccessibilityNodeInfoCompat node = AccessibilityNodeHelper.findFocusedNode();
                // 角色 10 为进度条
                if (Role.getRole(node) == 10) {
                   // A progress node without range info plays the error effect. Otherwise min, max
                   // and current are captured for the delayed callback.
                   final AccessibilityNodeInfoCompat.RangeInfoCompat range = node.getRangeInfo();
                   if (range == null) {
                      d_2.a(new AccessibilityNodeInfoCompat[]{node});
                      AppUtils.playEffect(service, AppUtils.EffectType.EFFECT_TYPE_ERROR);
                      return;
                   }

                   final float current = range.getCurrent();
                   final float min = range.getMin();
                   final float max = range.getMax();
                   // The user enters a percentage. One second later it is turned into a range
                   // value: min + (int)(percent × (max − min) / 100). For example, min 0, max 200
                   // and input 25 give 50. Non-numeric input speaks invalid input.
                   LaunchHelper.requestInput(service, 2, service.getString(R.string.adjust_progress_per), text ->
                         service.handler.postDelayed(() -> {
                            float progress;
                            try {
                                progress = Float.valueOf(text);
                            } catch (Exception e) {
                                SpeakServiceForApp.speakNow(service.getString(R.string.invalid_input));
                                d_2.a(new AccessibilityNodeInfoCompat[]{node});
                                return;
                            }
                            float val = (max - min);
                            Bundle progressParams = new Bundle();
                            progress = min + (int) ((progress * val) / 100.0f);
                            progressParams.putFloat(AccessibilityNodeInfoCompat.ACTION_ARGUMENT_PROGRESS_VALUE, progress);

                            Rect boundsRect = new Rect();
                            node.getBoundsInScreen(boundsRect);
                            int x = boundsRect.centerX();
                            int y = boundsRect.centerY();
                            // A wide bar gets its tap x measured from the left edge, and a tall
                            // bar gets its tap y measured from the bottom. For example, left 100,
                            // width 800 and progress 50 of a 0–100 range give x = 100 + 800 × 50 /
                            // 100 = 500.
                            if (boundsRect.width() > boundsRect.height()) {
                                x = boundsRect.left + (int) ((boundsRect.width() * (progress - min)) / val);
                            } else {
                                y = boundsRect.bottom - (int) ((boundsRect.height() * (progress - min)) / val);
                            }

                            // 抖音通过滑动手势调整进度
                            if (TextUtils.equals(node.getPackageName(), "com.ss.android.ugc.aweme")) {
                                // For this one package, the finger drags from the current value's
                                // x to the target x in 150, and ACTION_SET_PROGRESS is never sent.
                                int xCu = boundsRect.left + (int) ((boundsRect.width() * (current - min)) / val);
                                GestureDispatcher.getInstance().swipe(xCu, y, x, y, 150);
                                return;
                            }

                            // 需要先点击，然后再设置
                            GestureDispatcher.getInstance().click(x, y);
                            // The progress action is sent 250 ms after the tap. The success
                            // message is spoken without checking what performAction returned.
                            service.handler.postDelayed(() -> {
                               node.performAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SET_PROGRESS.getId(), progressParams);
                               SpeakServiceForApp.speakNow(service.getString(R.string.adjustment_successf));
                               d_2.a(new AccessibilityNodeInfoCompat[]{node});
                            }, 250);
                         }, 1000));
                } else {
                   d_2.a(new AccessibilityNodeInfoCompat[]{node});
                   AppUtils.playEffect(service, AppUtils.EffectType.EFFECT_TYPE_ERROR);
                }
                break;
            }
            case SETUP_APP_SCENCE_TTS: {
                // The settings screen opens for the package last seen in the foreground, which is
                // passed as an extra.
                String packageName = MyAccessibilityService.getLastPackageName();
                Intent setIntent = new Intent(service, SetupAppTtsActivity.class);
                setIntent.putExtra("setup_app_tts_packagename", packageName);
                LaunchHelper.startActivity(service, setIntent);
                break;
            }

            case SUSPEND_CONTINUOUS_MAIN_SPEAK: {
               SpeakServiceForApp.speakManager.suspendContinuousSpeaking();
               break;
            }
            case PHONECALL_ANSWER_OR_HANGUP: {
               // param must be a decimal integer. It is passed to PhoneCallController as the call
               // key category.
               int category = Integer.valueOf(param);
               PhoneCallController.handleCallKeyEvent(service, category);
               break;
            }
                
            case ENTER_YOUTUBE_SEARCH: {
               openYoutubeSearch(service);
               break;
            }

            default:
               break;
         }
      }

      /**
       * 切换某些开关
       * 
       * @param key
       *            配置项名称
       * @param defValue
       *            默认值
       * @param text
       *            开关显示名称
       */
      public void toggleSwitchWithPrompt(String key, boolean defValue, String text) {
         // Reads the switch with its default, stores the opposite and speaks the label with the
         // new state. For example, a switch that was on is stored off and its label is followed by
         // the "off" word.
         boolean switch_on = Config.getInstance().GBool(key, defValue);
         Config.getInstance().PBool(key, !switch_on);

         String displayValue = switch_on ? PhoneApp.instance.getString(com.elvator.support.R.string.value_switch_off) : PhoneApp.instance.getString(com.elvator.support.R.string.value_switch_on);
         SpeakServiceForApp.speak(text + displayValue);
      }
}
