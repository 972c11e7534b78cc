/*
 * Runs a spoken, key-driven beginner tutorial for a keypad phone. Either a first-boot welcome
 * dialog or a section list leads into five guided sections and a final key-description screen.
 * Sections 0 and 1 are interactive dialogs: one describes whichever key is pressed, the other
 * drills tap, long-press, double-tap and combination gestures by timing each key event. Sections 2
 * to 4 share a step-through text dialog that the down key advances. The shared sectionIndex and
 * stepIndex select the text, and openSection(-1) chains each section into the next. A six-second
 * reminder timer repeats currentPrompt during idle periods, and a system setting is raised while
 * the activity is in the foreground.
 */
package com.elvator.dm2019useguidance;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.permissions.PermissionHelper;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class ZX30GuidanceActivity extends CommonListActivity {
    // Device-specific key codes of the keyboard phone
    private static final int KEY_AI = 29;
    private static final int KEY_ALIPAY = 131;
    private static final int KEY_WECHAT = 132;
    private static final int KEY_FUNCTION = 133;

    private SharedPreferences prefs;
    /**
     * True from the welcome dialog onward. While set, back asks for confirmation and the activity
     * passes on only the centre, up, down, 1 and back keys. It is cleared only when the
     * step-through dialog runs out of text.
     */
    private boolean practiceReady = false;
    /**
     * Idle reminder. After six seconds it speaks currentPrompt, and once that speech ends it calls
     * this timer's own start(). The reminder therefore repeats every six seconds after each
     * playback, until it is cancelled or the prompt is cleared.
     */
    private final CountDownTimer promptTimer = new CountDownTimer(6000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // A null or empty prompt ends the cycle: nothing is spoken and the timer is not
            // started again.
            if (!TextUtils.isEmpty(currentPrompt)) {
                ConfigManager.getInstance().speakNowThen(currentPrompt, () -> {
                    start();
                });
            }
        }
    };
    /**
     * Text the reminder timer repeats. It is set through setPrompt and reset to null by
     * openSection and by the dismiss listeners of the section dialogs.
     */
    private String currentPrompt;
    /**
     * Current section, 0 to 5, matching the cmdStrId of the list items. getSectionText may move it
     * forward when the steps of section 2 or 3 run out.
     */
    private int sectionIndex = 0;
    /**
     * Step within sections 2 to 4. It is reset to 0 when the step-through dialog opens and
     * incremented on each accepted down-key release or automatic advance.
     */
    private int stepIndex = 0;
    /**
     * Release time of the last quick Alipay-key tap at activity level, used to match a WeChat-key
     * tap that follows within one second.
     */
    private long alipayTapTime;
    private boolean alipayTapped = false;

    /**
     * Returns the text for the current sectionIndex and stepIndex, or null once sectionIndex is
     * outside 2 to 4. With fromPrevious true, congratulation lines are added at section
     * boundaries. Running past the last step of section 2 or 3 advances sectionIndex and resets
     * stepIndex as a side effect, so callers must read those fields again afterwards.
     */
    private String getSectionText(boolean fromPrevious) {

        // Section 2 returns directly for steps 0 to 5. Section 3 breaks out to the step switch
        // below. Section 4 returns the same closing text whatever stepIndex is.
        switch (sectionIndex) {
            case 2: {
                switch (stepIndex) {
                    case 0:
                        return (fromPrevious ? "恭喜您，完成第二节的练习，下面开始第三节的学习！\n" : "")
                                + "第三节：学习拨打电话 [p1000] \n"
                                + "本课节主要熟悉拨打电话的方式，可以通过多种方式拨打电话。\n"
                                + "单击屏幕可退出本节练习！\n"
                                + "按下方向键继续学习！";
                    case 1:
                        return "拨打电话方式一：按桌面键返回到晓声桌面，然后直接按数字输入手机号码，输入完毕按接听键直接拨出。[p1000]\n"
                                + "按下方向键继续学习！";
                    case 2:
                        return "拨打电话方式二：按手机左侧AI智灵键，听到音效后说“打电话给王小二”，或者说“打电话给13912345678”。[p1000]\n"
                                + "按下方向键继续学习！";
                    case 3:
                        return "拨打电话方式三：通讯录拨号，按桌面键返回到晓声桌面，再按返回键打开联系人，找到联系人后按接听键直接拨出。[p1000]\n"
                                + "按下方向键继续学习！";
                    case 4:
                        return "拨打电话方式四：按桌面键返回到晓声桌面，找到通讯录图标，打开后点击所有联系人，找到联系人后按接听键拨出。[p1000]\n"
                                + "按下方向键继续学习！";
                    case 5:
                        return "来电播报与接听：来电时，可按#号键播报来电号码，按接听键接听电话。[p1000]\n"
                                + (fromPrevious ? "恭喜您，完成第三节的学习，下面开始第四节的学习！" : "");
                    default:
                        // past the last step: continue with the next section
                        sectionIndex++;
                        stepIndex = 0;
                        break;
                }
                // The outer break leads into the step switch below with stepIndex 0. Example:
                // sectionIndex 2, stepIndex 6 becomes sectionIndex 3, stepIndex 0, and the call
                // returns the input-method lesson's opening text.
                break;
            }
            // Section 3 has no case of its own here; its text comes from the step switch that
            // follows.
            case 3:
                break;
            case 4:
                return "第五节：学习使用AI智灵键[p1000]\n" +
                        "AI智灵键是语音助手的快捷按键，可通过AI智灵键智能操控手机的很多功能，详细功能可在晓声语音中查看。\n" +
                        "功能举例：按下左侧AI智灵键键，听到音效后说\n" +
                        "“今天天气怎么样”\n" +
                        "“江苏音乐广播电台”\n" +
                        "“介绍一下成都”[p1000]\n" +
                        "更多AI语音功能可在晓声语音助手帮助里面查看[p1000]\n\n" +
                        "恭喜你，新手引导课程学习全部结束，您也可以稍后在晓声设置找到新手引导，重新进行新手学习！";
            default:
                return null;
        }
        // Steps of section 3, the input-method lesson. This switch is reached directly for section
        // 3, or after section 2 rolls over.
        switch (stepIndex) {
            case 0:
                return "第四节：学习输入法打字 [p1000]\n" +
                        "本课节主要熟悉如何切换输入法，如何打字包括数字输入、中文输入、英文字母输入、语音输入、输入法的编辑。\n" +
                        "单击屏幕可退出本节练习！\n" +
                        "按下方向键开始学习！";
            case 1:
                return "输入法切换：在输入模式下，按*号键可以进行数字、中文、英文三种输入模式的切换。\n" +
                        "标点输入：在输入模式下，按#号键可以切换到标点符号输入，输入完标点符号，自动切换回原来的输入模式。\n" +
                        "切换中文/英文标点符号：在标点符号输入模式下，短按数字0键可以切换中文或英文标点符号的输入。\n" +
                        "切换英文大小写：在英文输入模式下，短按数字0键就可以切换大写或者小写模式。\n" +
                        "按下方向键继续学习！";
            case 2:
                return "数字输入：按*号键切换到数字输入，可直接输入数字1到9，包括*，0、#号。[p1000]\n" +
                        "按下方向键继续学习！";
            case 3:
                return "中文输入：按*号键切换到中文输入，输入键盘以全拼九键为例。\n" +
                        "输入“今日的今”，今的拼音为j、i、n三个字母，字母“j”在按键5上，字母i在按键4上，字母n在按键6上，依次按5、4、6键，然后按左、右方向键在候选词列表找到“今日的今”，按确定键提交汉字“今”到输入编辑框。[p1000]\n" +
                        "按下方向键继续学习！";
            case 4:
                return "英文字母输入：按*号键切换到英文输入，举例说明输入字母“x”。\n" +
                        "第一步，字母x在按键9上，按下9键；\n" +
                        "第二步，按键9上有四个字母“w、x、y、z”，x位于第二个，按下2键。[p1000]\n" +
                        "按下方向键继续学习！";
            case 5:
                return "语音输入：在输入模式下，长按井号键听到音效提示就可以开始说话进行语音输入。\n" +
                        "结束语音输入：在语音输入模式下，想要快速结束语音输入，可以短按确定键结束。\n" +
                        "重新开始说话：在语音输入模式下，想要立刻取消前面刚说的话并重新说话，可以短按井号键，听到音效提示后开始重新说话。\n" +
                        "按下方向键继续学习！";
            case 6:
                return "输入法编辑按键操作介绍：\n" +
                        "晓声输入法模式下，在编辑状态下：\n" +
                        "按确定键，播报当前已输入内容，此时按左、右方向键可移动光标。\n" +
                        "长按0键，打开常用短语；\n" +
                        "长按1键，光标跳转到开头；\n" +
                        "长按2键，光标跳转到行首；\n" +
                        "长按3键，复制全部；\n" +
                        "长按4键，光标跳转到结尾；\n" +
                        "长按5键，光标跳转到行尾；\n" +
                        "长按6键，听取剪切板内容；\n" +
                        "长按7键，粘贴到输入框；\n" +
                        "长按8键，从当前所在行开始阅读；\n" +
                        "长按9键，全部删除；\n" +
                        "长按*号键，切换数字、中文、英文输入模式；\n" +
                        "长按#号键，听到音效后、开始语音输入，输完按确定键可结束说话。[p1000]\n\n" +
                        (fromPrevious ? "恭喜您，完成第四节的学习，下面开始第五节的学习！" : "");
            // Past step 6 of section 3, the call moves to section 4 and returns its closing text,
            // the same text case 4 above returns.
            default:
                sectionIndex++;
                stepIndex = 0;
                return "第五节：学习使用AI智灵键[p1000]\n" +
                        "AI智灵键是语音助手的快捷按键，可通过AI智灵键智能操控手机的很多功能，详细功能可在晓声语音中查看。\n" +
                        "功能举例：按下左侧AI智灵键键，听到音效后说\n" +
                        "“今天天气怎么样”\n" +
                        "“江苏音乐广播电台”\n" +
                        "“介绍一下成都”[p1000]\n" +
                        "更多AI语音功能可在晓声语音助手帮助里面查看[p1000]\n\n" +
                        "恭喜你，新手引导课程学习全部结束，您也可以稍后在晓声设置找到新手引导，重新进行新手学习！";
        }
    }

    /**
     * Opens a section by its list id, or with -1 continues to sectionIndex + 1. Example: the key
     * drill finishing at sectionIndex 1 calls openSection(-1), which gives 2 and the step-through
     * dialog with congratulation lines. An id without a case only clears the reminder.
     */
    private void openSection(int cmdStrId) {
        // Clearing the prompt and cancelling the timer first stops the previous section's reminder
        // from playing over the new one.
        currentPrompt = null;
        cancelPromptTimer();
        boolean fromPrevious = cmdStrId == -1;
        sectionIndex = fromPrevious ? sectionIndex + 1 : cmdStrId;
        switch (sectionIndex) {
            case 0: {
                showKeyIntroDialog();
                break;
            }
            case 1: {
                showKeyPracticeDialog();
                break;
            }
            // Sections 2, 3 and 4 share one step-through dialog, and getSectionText picks the text
            // from sectionIndex.
            case 2:
            case 3:
            case 4: {
                showPracticeDialog(fromPrevious);
                break;
            }

            // The last section opens a separate activity instead of a dialog.
            case 5:
                startActivity(new Intent(this, KeyDescriptionActivity.class));
                break;

        }
    }

    /**
     * Shows the step-through dialog for sections 2 to 4, always starting from step 0. A down-key
     * release after the current speech has ended moves to the next step. The dialog closes once
     * getSectionText returns null.
     */
    private void showPracticeDialog(boolean fromPrevious) {
        stepIndex = 0;
        String promptText = getSectionText(fromPrevious);
        new GuidanceDialog(this) {
            // Whether the current text has finished speaking. The down key is ignored until this
            // is true, so a step cannot be skipped while it is being spoken.
            private boolean speechDone;

            @Override
            public String optPromptText() {
                return promptText;
            }

            @Override
            public void onPromptDone() {
                speechDone = true;
            }

            @Override
            public boolean optPromptCancelable() {
                return false;
            }

            // Advances one step, then shows and speaks the new text. Asterisks are replaced with
            // the character for "star" so the speech reads them as a word. A null text closes the
            // dialog and clears practiceReady.
            private void advanceStep() {
                stepIndex++;
                String text = getSectionText(true);
                if (text == null) {
                    this.dismiss();
                    practiceReady = false;
                } else {
                    this.setPromptText(text);
                    speechDone = false;
                    ConfigManager.getInstance().speakThen(text.replace("*", "星"), () -> {
                        speechDone = true;
                        // The last step of section 2 (step 5) and of section 3 (step 6) move on
                        // automatically after speaking, so the next section's opening follows
                        // without a key press. The check reads the fields at callback time, after
                        // getSectionText may already have changed sectionIndex.
                        if (sectionIndex == 2 && stepIndex == 5 || sectionIndex == 3 && stepIndex == 6) {
                            advanceStep();
                        }
                    });
                }
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // While the down key is held, the first repeat event whose hold time falls between
                // one and 1.1 seconds stops speech and tells the user to let go. The narrow window
                // makes this fire about once per hold, and the release then advances as usual.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && speechDone
                        && event.getEventTime() - event.getDownTime() > 1000L
                        && event.getEventTime() - event.getDownTime() < 1100L) {
                    ConfigManager.getInstance().stopSpeaking();
                    Fusion.syncTTS("请松手继续学习");
                    return true;
                }
                // Home and power stop speech and close the dialog, but return false so the system
                // still handles them. Every other key is consumed.
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_POWER) {
                    ConfigManager.getInstance().stopSpeaking();
                    dismiss();
                    return false;
                }
                return true;
            }

            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                // Only a release after speechDone advances. An earlier release falls through and
                // is consumed.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && speechDone) {
                    advanceStep();
                    return true;
                }
                // Back on release is handed to onFlingLeft, which this dialog does not override.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onFlingLeft();
                } else if (keyCode == KeyEvent.KEYCODE_POWER) {
                    // Power on release starts a service in another package through an
                    // explicit-package intent, with the operation extra set to sleep. The dialog
                    // itself was already dismissed on key down.
                    Intent sleepIntent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
                    sleepIntent.setPackage("com.elvator.dmoption");
                    sleepIntent.putExtra("so", "sleep");
                    ZX30GuidanceActivity.this.startService(sleepIntent);
                }
                // Returning false for home and power lets the system handle their releases too.
                return keyCode != KeyEvent.KEYCODE_HOME && keyCode != KeyEvent.KEYCODE_POWER;
            }
        }.show();
    }

    /**
     * Stops the reminder countdown without touching currentPrompt, so a later restart replays the
     * same text.
     */
    private void cancelPromptTimer() {
        if (promptTimer != null) {
            promptTimer.cancel();
        }
    }

    /**
     * Sets the reminder text and starts a fresh six-second countdown, so the prompt first plays
     * after six idle seconds.
     */
    private void setPrompt(String prompt) {
        this.currentPrompt = prompt;
        this.restartPromptTimer();
    }

    /**
     * Writes 1 or 0 to a system setting that marks whether this guide is in the foreground; see
     * onResume and onPause.
     */
    private void setKeyboardGuideFlag(boolean value) {
        PermissionHelper.putSystemSetting(this, "dm.keyboard.guide", value ? 1 : 0);
    }

    /**
     * Shows the list of six sections. The first visit, tracked in the default preferences, uses
     * the forced speech call and later visits use the normal one. commit stores the flag
     * synchronously before anything is spoken.
     */
    private void showSectionList() {
        ConfigManager.getInstance().stopSpeaking();
        // Defaults to true, so a missing key counts as a first visit.
        if (prefs.getBoolean("guid_practice_fist_enter", true)) {
            prefs.edit().putBoolean("guid_practice_fist_enter", false).commit();
            //首次进入提示
            Fusion.syncForceTTS("欢迎来到新手引导操作界面，按1开始直接练习，按上、下方向键选择练习内容，" + "并按中间确定键开始练习，按右上角返回键取消练习！");
        } else {
            //普通提示
            Fusion.syncTTS("欢迎来到新手引导操作界面，按1开始直接练习，按上、下方向键选择练习内容，" + "并按中间确定键开始练习，按右上角返回键取消练习！");
        }

        this.enter(new CommonListFragment(this) {
            @Override
            public void fillListView(List<ListItem> lil) {
                // Each item's id is its section index, which onCmdItemClicked passes to
                // openSection. All six items override isClickable to return false.
                lil.add(new CommandItem(0, "第一节: 认识手机上的按键") {
                    @Override
                    public boolean isClickable() {
                        return false;
                    }
                });
                lil.add(new CommandItem(1, "第二节: 按键模拟操作") {
                    @Override
                    public boolean isClickable() {
                        return false;
                    }
                });
                lil.add(new CommandItem(2, "第三节: 学习拨打电话") {
                    @Override
                    public boolean isClickable() {
                        return false;
                    }
                });
                lil.add(new CommandItem(3, "第四节: 学习输入法打字") {
                    @Override
                    public boolean isClickable() {
                        return false;
                    }
                });
                lil.add(new CommandItem(4, "第五节: 学习使用AI智灵键") {
                    @Override
                    public boolean isClickable() {
                        return false;
                    }
                });
                lil.add(new CommandItem(5, "第六节: 按键详细操作说明") {
                    @Override
                    public boolean isClickable() {
                        return false;
                    }
                });
            }

            @Override
            public void onCmdItemClicked(CommandItem cmd) {
                // List ids 0 to 5 map one-to-one onto the cases of openSection.
                openSection(cmd.cmdStrId);
            }

            @Override
            public String getPromptText() {
                return "欢迎来到新手引导操作界面，按1开始直接练习，按上、下方向键选择练习内容，" + "并按中间确定键开始练习，按右上角返回键取消练习！";
            }
        });
    }

    /**
     * Drills four gestures in order: single tap on 0, long press on 0, double tap on 0, and a
     * WeChat-key tap followed by 0. Each stage is decided by event timing on key up. A mistake is
     * spoken and the same stage is retried, and finishing stage 3 continues to the next section.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showKeyPracticeDialog() {
        Dialog dialog = new GuidanceDialog(this) {
            // Spoken key names, used to tell the user which wrong key they pressed.
            private final SparseArray<String> keyNames = new SparseArray<>();
            // Current drill, 0 to 3. It only moves forward, one step per correct gesture.
            private int stage = 0;
            // False while instructions are being spoken, so key presses during that speech are
            // ignored.
            private boolean canInput = true;
            // Set after the first half of a double tap or combination. comboStartTime holds that
            // first release time.
            private boolean comboPending = false;
            private long comboStartTime = 0L;
            // Instruction for the current stage. It is also the text the reminder timer repeats.
            private String currentHint = "单击练习，请快速按一下数字0键！";
            // Set by holding the down key for over one second. The next key release leaves the
            // drill for the next section.
            private boolean skipRequested;

            // Blocks input while the prompt is spoken. When speech ends it re-enables input and
            // arms the reminder with the current hint.
            private void speakAndWait(String prompt) {
                this.canInput = false;
                ConfigManager.getInstance().speakThen(prompt, () -> {
                    this.canInput = true;
                    ZX30GuidanceActivity.this.setPrompt(this.currentHint);
                });
            }

            // Speaks the error at once and then restarts the reminder. Input stays enabled, so the
            // user can retry immediately.
            private void speakErrorAndRetry(String prompt) {
                ConfigManager.getInstance().speakNowThen(prompt, () -> {
                    ZX30GuidanceActivity.this.restartPromptTimer();
                });
            }

            // Stores the new instruction and refreshes the dialog's text, which optPromptText
            // builds from currentHint.
            private void setHint(String hint) {
                this.currentHint = hint;
                this.refreshPrompt();
            }

            // Empty override: the system back action cannot close the drill.
            @Override
            public void onBackPressed() {
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                this.keyNames.put(KeyEvent.KEYCODE_HOME, "桌面键");
                this.keyNames.put(KeyEvent.KEYCODE_BACK, "返回键");
                this.keyNames.put(KeyEvent.KEYCODE_DPAD_CENTER, "确定键");
                this.keyNames.put(KeyEvent.KEYCODE_DPAD_UP, "上方向键");
                this.keyNames.put(KeyEvent.KEYCODE_DPAD_DOWN, "下方向键");
                this.keyNames.put(KeyEvent.KEYCODE_DPAD_LEFT, "左方向键");
                this.keyNames.put(KeyEvent.KEYCODE_DPAD_RIGHT, "右方向键");
                this.keyNames.put(KeyEvent.KEYCODE_CALL, "接听键");
                this.keyNames.put(KeyEvent.KEYCODE_ENDCALL, "挂断键");
                this.keyNames.put(KeyEvent.KEYCODE_POWER, "电源键");
                this.keyNames.put(KEY_ALIPAY, "支付宝键");
                this.keyNames.put(KEY_WECHAT, "微信键");
                this.keyNames.put(KEY_FUNCTION, "功能键");
                this.keyNames.put(KeyEvent.KEYCODE_DEL, "删除键");
                this.keyNames.put(KeyEvent.KEYCODE_0, "数字0键");
                this.keyNames.put(KeyEvent.KEYCODE_1, "数字1键");
                this.keyNames.put(KeyEvent.KEYCODE_2, "数字2键");
                this.keyNames.put(KeyEvent.KEYCODE_3, "数字3键");
                this.keyNames.put(KeyEvent.KEYCODE_4, "数字4键");
                this.keyNames.put(KeyEvent.KEYCODE_5, "数字5键");
                this.keyNames.put(KeyEvent.KEYCODE_6, "数字6键");
                this.keyNames.put(KeyEvent.KEYCODE_7, "数字7键");
                this.keyNames.put(KeyEvent.KEYCODE_8, "数字8键");
                this.keyNames.put(KeyEvent.KEYCODE_9, "数字9键");
                this.keyNames.put(KeyEvent.KEYCODE_STAR, "星号键");
                this.keyNames.put(KeyEvent.KEYCODE_POUND, "井号键");
                this.keyNames.put(KeyEvent.KEYCODE_VOLUME_UP, "音量加键");
                this.keyNames.put(KeyEvent.KEYCODE_VOLUME_DOWN, "音量减键");
                this.keyNames.put(KEY_AI, "AI键");
                // Speaking the introduction starts the drill with input disabled. When it ends,
                // the first hint is armed as the reminder.
                this.speakAndWait(this.optPromptText());
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Any key press cancels the pending reminder.
                ZX30GuidanceActivity.this.cancelPromptTimer();
                // A long down-key hold is a skip request. It is checked before the canInput test,
                // so it works even while instructions are playing.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && !this.skipRequested
                        && event.getEventTime() - event.getDownTime() > 1000L) {
                    this.skipRequested = true;
                    ConfigManager.getInstance().stopSpeaking();
                    Fusion.syncTTS("请松手进入下一节");
                    return true;
                }
                if (!this.canInput || this.skipRequested) {
                    return true;
                }
                String message;
                // Key-down checks only reject wrong keys and over-long holds early; success is
                // decided on key up.
                switch (this.stage) {
                    case 0:
                        if (keyCode == KeyEvent.KEYCODE_0) {
                            // Repeated key-down events keep the same down time, so once a 0 press
                            // lasts past 230 ms the next repeat reports it as too long. Example:
                            // down at 1000 ms and a repeat at 1400 ms gives 400 > 230.
                            if (event.getEventTime() - event.getDownTime() <= 230L) {
                                return true;
                            }
                            message = "您按数字0键的时间过长，请重新按下，按好后立即松手";
                        } else {
                            message = "错误，您按的是" + this.keyNames.get(keyCode) + "，请按数字0键";
                        }
                        break;
                    case 1:
                        if (keyCode == KeyEvent.KEYCODE_0) {
                            // Once the hold reaches one second the user is told to let go, and
                            // each later repeat can say this again.
                            if (event.getEventTime() - event.getDownTime() >= 1000L) {
                                Fusion.syncTTS("，请松手");
                            }
                            return true;
                        }
                        message = "错误，您按的是" + this.keyNames.get(keyCode) + "，请长按数字0键一秒！";
                        break;
                    case 2:
                        if (keyCode == KeyEvent.KEYCODE_0) {
                            return true;
                        }
                        message = "错误，您按的是" + this.keyNames.get(keyCode) + "，请连续快速按两次数字0键";
                        break;
                    case 3:
                        // Expects the WeChat key first, then 0 once comboPending is set.
                        if (this.comboPending ? keyCode == KeyEvent.KEYCODE_0 : keyCode == KEY_WECHAT) {
                            return true;
                        }
                        message = "错误，您按的是" + this.keyNames.get(keyCode) + "，请按一下微信键并松手，再快速按一下数字0键！";
                        break;
                    default:
                        return true;
                }
                // A wrong key is reported at once and the stage stays the same.
                this.speakErrorAndRetry(message);
                return true;
            }

            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                // Any release after a skip request ends the drill and opens the next section.
                if (this.skipRequested) {
                    this.dismiss();
                    ZX30GuidanceActivity.this.openSection(-1);
                    return true;
                }
                if (!this.canInput) {
                    return true;
                }
                String prompt;
                String errMsg;
                switch (this.stage) {
                    default:
                        return true;
                    // Single tap: a 0 press of at most 230 ms moves to the long-press stage.
                    // Example: down at 5000 and up at 5150 gives 150 ms and succeeds. A longer
                    // press was already reported on key down, and other keys are ignored on key
                    // up.
                    case 0:
                        if (keyCode != KeyEvent.KEYCODE_0 || event.getEventTime() - event.getDownTime() > 230L) {
                            return true;
                        }
                        ++this.stage;
                        this.setHint("长按练习，请长按数字0键，大约一秒后松手！");
                        prompt = "正确[p600]下一个，长按练习，请长按数字0键！";
                        break;
                    case 1:
                        if (keyCode != KeyEvent.KEYCODE_0) {
                            return true;
                        }
                        // Long press: a 0 hold shorter than 1000 ms is rejected, and 1000 ms or
                        // more moves to the double-tap stage.
                        if (event.getEventTime() - event.getDownTime() < 1000L) {
                            this.speakErrorAndRetry("长按时间不够，请长按数字0键一秒！");
                            return true;
                        }
                        ++this.stage;
                        this.setHint("双击练习，请连续快速按两次数字0键！");
                        prompt = "正确[p600]下一个，双击练习，请连续快速按两次数字0键！";
                        break;
                    // Double tap: two 0 taps of at most 230 ms each, with the second released
                    // within 1000 ms of the first. Example: first up at 10200 (down 10100), second
                    // up at 10600 (down 10500). That gives 100 ≤ 230, 10600 > 10200 and 400 <
                    // 1000, so the stage advances.
                    case 2:
                        if (keyCode != KeyEvent.KEYCODE_0) {
                            // Any other key cancels a half-done double tap.
                            this.comboPending = false;
                            return true;
                        }
                        errMsg = "错误，请连续快速按两次数字0键";
                        if (!this.comboPending) {
                            // first tap: remember it and wait for the second one
                            if (event.getEventTime() - event.getDownTime() <= 230L) {
                                this.comboPending = true;
                                this.comboStartTime = event.getEventTime();
                                return true;
                            }
                            this.comboPending = false;
                            this.speakErrorAndRetry(errMsg);
                            return true;
                        }
                        // The pending flag is cleared whatever the outcome, so a failed second tap
                        // needs a fresh first tap.
                        this.comboPending = false;
                        if (event.getEventTime() - event.getDownTime() > 230L
                                || event.getEventTime() <= this.comboStartTime
                                || event.getEventTime() - this.comboStartTime >= 1000L) {
                            this.speakErrorAndRetry(errMsg);
                            return true;
                        }
                        ++this.stage;
                        this.setHint("组合键练习，微信键+0键，请按一下微信键并松手，再快速按一下数字0键！");
                        prompt = "正确[p600]下一个，组合键练习，微信键+0键，请按一下微信键并松手，再快速按一下数字0键！";
                        break;
                    // Combination: a quick WeChat tap sets comboPending, then a quick 0 tap within
                    // 1000 ms finishes the drill and opens the next section. A release of any
                    // other key skips the checks and only clears comboPending.
                    case 3:
                        if (this.comboPending ? keyCode == KeyEvent.KEYCODE_0 : keyCode == KEY_WECHAT) {
                            errMsg = "错误，请按“微信键加数字0键”，操作要领：按下微信键立即松手，再快速按0";
                            if (!this.comboPending) {
                                // WeChat key tapped: wait for the 0 key
                                if (event.getEventTime() - event.getDownTime() <= 230L) {
                                    this.comboPending = true;
                                    this.comboStartTime = event.getEventTime();
                                    return true;
                                }
                                this.comboPending = false;
                                this.speakErrorAndRetry(errMsg);
                                return true;
                            }
                            // Same timing rule as the double tap, with the WeChat release as the
                            // start time.
                            if (event.getEventTime() - event.getDownTime() <= 230L
                                    && event.getEventTime() > this.comboStartTime
                                    && event.getEventTime() - this.comboStartTime < 1000L) {
                                ++this.stage;
                                this.dismiss();
                                ZX30GuidanceActivity.this.openSection(-1);
                            } else {
                                this.speakErrorAndRetry(errMsg);
                            }
                        }
                        this.comboPending = false;
                        return true;
                }
                // A passed stage speaks the next instruction, with input blocked until that speech
                // ends.
                this.speakAndWait(prompt);
                return true;
            }

            // Rebuilt from currentHint on each call, so the displayed text shows the current
            // stage's instruction.
            @Override
            public String optPromptText() {
                return "第二节：按键模拟操作 [p1000]\n" +
                        "本课节主要熟悉手机按键的操作方式，按键常用操作方式共有四种：单击、双击、长按、组合键，请根据语音提示来练习操作。\n" +
                        "单击屏幕可退出本节练习！\n" + "请听提示：[p1000]\n" + this.currentHint;
            }
        };
        // Closing the drill drops its reminder, so it does not play over later screens.
        dialog.setOnDismissListener(d -> {
            this.currentPrompt = null;
            this.cancelPromptTimer();
        });
        dialog.show();
    }

    /**
     * Key-identification section. After the intro has been spoken, each key press speaks that
     * key's name and uses, then restarts the reminder. Holding the down key for over one second
     * moves on to the next section on release.
     */
    private void showKeyIntroDialog() {
        Dialog dialog = new GuidanceDialog(this) {

            // ready becomes true after the intro speech, or when the user chooses to continue in
            // the exit dialog. finished is set by the long down-key hold.
            private boolean ready = false;
            private boolean finished = false;

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Keys pressed before the intro ends, or after finishing, are consumed silently.
                if (!ready || finished) {
                    return true;
                }
                ZX30GuidanceActivity.this.cancelPromptTimer();
                String msg = null;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_HOME:
                        msg = "桌面键，单击返回晓声桌面，长按打开最近运行程序；";
                        break;
                    case KEY_AI:
                        msg = "AI智灵键，单击开始说话，可语音操控手机，长按全屏文字识别；";
                        break;
                    case KEY_FUNCTION:
                        msg = "功能键，功能键，也叫F键，需结合其它按键使用，双击打开快捷菜单；";
                        break;
                    case KeyEvent.KEYCODE_POWER:
                        msg = "电源键，单击亮屏锁屏，长按关机重启；";
                        break;
                    case KEY_ALIPAY:
                        msg = "支付宝键，双击打开支付宝，单击请结合其它按键使用；";
                        break;
                    case KEY_WECHAT:
                        msg = "微信键，双击打开微信，单击请结合其它按键使用；";
                        break;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        msg = "音量加键，单击加大音量，双击默认播报时间和倒计时剩余时间，长按默认启动或停止倒计时；";
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        msg = "音量减键，单击减小音量，双击默认打开屏幕编辑，长按默认暂停或继续倒计时。";
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        msg = "返回键，返回到上一界面，在第三方应用里打完字后，按返回键收起键盘开始下一步操作；";
                        break;
                    case KeyEvent.KEYCODE_DEL:
                        msg = "删除键，按一下删除一个字，长按快速删除多个字；";
                        break;
                    case KeyEvent.KEYCODE_CALL:
                        msg = "接听键，可接听电话，可拨打电话；通话状态下使用分机号，可以长按此键来进行正常模式和快拨模式的切换；";
                        break;
                    case KeyEvent.KEYCODE_ENDCALL:
                        msg = "挂断键，可挂断电话，默认可快速息屏或唤醒屏幕；";
                        break;
                    case KeyEvent.KEYCODE_0:
                        msg = "数字0键，长按播报手机当前状态； ";
                        break;
                    case KeyEvent.KEYCODE_1:
                        msg = "数字1键，长按启动晓声电话；";
                        break;
                    case KeyEvent.KEYCODE_2:
                        msg = "数字2键，布局了字母a、b、c，长按打开短信；";
                        break;
                    case KeyEvent.KEYCODE_3:
                        msg = "数字3键，布局了字母d、e、f，长按打开通讯录；";
                        break;
                    case KeyEvent.KEYCODE_4:
                        msg = "数字4键，布局了字母g、h、i，长按打开通话记录；";
                        break;
                    case KeyEvent.KEYCODE_5:
                        msg = "数字5键，布局了字母j、k、l，长按开始或停止录音；";
                        break;
                    case KeyEvent.KEYCODE_6:
                        msg = "数字6键，布局了字母m、n、o，长按开关手电筒；";
                        break;
                    case KeyEvent.KEYCODE_7:
                        msg = "数字7键，布局了字母p、q、r、s，长按开关蓝牙；";
                        break;
                    case KeyEvent.KEYCODE_8:
                        msg = "数字8键，布局了字母t、u、v，长按开关数据流量；";
                        break;
                    case KeyEvent.KEYCODE_9:
                        msg = "数字9键，布局了字母w、x、y、z，长按开关无线网络；";
                        break;
                    case KeyEvent.KEYCODE_STAR:
                        msg = "星号键，晓声输入法界面切换输入方式，长按开关定位服务；";
                        break;
                    case KeyEvent.KEYCODE_POUND:
                        msg = "井号键，晓声输入法界面长按开始语音输入，其它界面长按开关触摸屏操作；";
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        msg = "上方向键，往上切换焦点；";
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // A down-key hold past one second announces the move and marks the section
                        // finished. The release then dismisses the dialog and calls
                        // openSection(-1), which goes from section 0 to section 1.
                        if (event.getEventTime() - event.getDownTime() > 1000L) {
                            ConfigManager.getInstance().stopSpeaking();
                            Fusion.syncTTS("请松手进入下一节");
                            finished = true;
                            return true;
                        }
                        msg = "下方向键，往下切换焦点，在晓声应用里打完字后，按下方向键收起键盘进入下一步操作；";
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        msg = "左方向键，晓声桌面上向左切换到桌面；";
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        msg = "右方向键，晓声桌面上向右切换到桌面，锁屏界面可直接解锁；";
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        msg = "确定键，1、选中一个图标、按钮或者控件后，进行确定操作\n" +
                                "2、在晓声桌面上，长按某个应用图标，弹出图标编辑界面；\n" +
                                "3、在一些列表界面，可以长按切换到多选模式、选中后长按确定键进入操作界面，" +
                                "如在文件管理器中、信息会话查看界面等等；\n" +
                                "4、文本阅读界面，设置方向前的字符为开始选择字符；\n" +
                                "5、在文本阅读界面，在选择字符状态下，弹出快捷菜单；\n" +
                                "6、在微信等聊天界面，长按按住说话，听到音效提示，就可以开始说话；\n" +
                                "7、在微信、QQ聊天界面，长按某人头像可以@某人，并且立刻进入编辑模式；\n" +
                                "8、在微信和微信聊天列表界面，选择一条微信，长按可以弹出操作列表界面；";
                        break;
                }
                // The reminder restarts only after the description has been spoken, so its six
                // seconds count from the end of that speech.
                ConfigManager.getInstance().speakNowThen(msg, () -> {
                    ZX30GuidanceActivity.this.restartPromptTimer();
                });
                return true;
            }

            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                if (finished) {
                    dismiss();
                    ZX30GuidanceActivity.this.openSection(-1);
                }
                return true;
            }

            // Exit request: stops the reminder and speech, then asks for confirmation. OK
            // dismisses this dialog; cancel speaks a hint, restarts the reminder and sets ready.
            @Override
            public void onFlingLeft() {
                ZX30GuidanceActivity.this.cancelPromptTimer();
                ConfigManager.getInstance().stopSpeaking();
                ConfirmDialog confirmDialog = new ConfirmDialog(ZX30GuidanceActivity.this, "确定退出练习吗?") {
                    @Override
                    public String optOkText() {
                        return "按确定键退出";
                    }

                    @Override
                    public String optCancelText() {
                        return "按返回键继续练习";
                    }

                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        TextView btnLeft = findViewById(R.id.btn_left);
                        btnLeft.setText(this.optCancelText());
                        TextView btnRight = findViewById(R.id.btn_right);
                        btnRight.setText(this.optOkText());
                    }
                };
                // Captured here because, inside the listener below, this refers to the listener
                // object.
                GuidanceDialog practiceDialog = this;
                confirmDialog.setOnResultListener(new FullScreenDialog.onResultListener() {
                    @Override
                    public void onResult(boolean bResult) {
                        if (bResult) {
                            practiceDialog.dismiss();
                        } else {
                            ConfigManager.getInstance().speak("继续练习，请任意按一个键");
                            ZX30GuidanceActivity.this.restartPromptTimer();
                            ready = true;
                        }
                    }
                });
                confirmDialog.show();
            }

            // Called once the intro has been spoken. It opens input and arms the start reminder.
            @Override
            public void onPromptDone() {
                ready = true;
                ZX30GuidanceActivity.this.setPrompt("请按任意键开始练习，单击屏幕可退出练习！");
            }

            @Override
            public String optPromptText() {
                return "第一节：认识手机上的按键 [p1500]\n" +
                        "本课节主要熟悉手机上的按键，手机正面、左右侧面共29个按键，" +
                        "请单指任意按一个键，语音会提示按键的名称及按键的主要作用，" +
                        "按键的更多功能可在以下各个章节中学习。\n" +
                        "本课节练习结束可以长按下方向键进入下一课节。\n" +
                        "单击屏幕可退出练习！";
            }

            @Override
            public boolean optPromptCancelable() {
                return false;
            }
        };
        // Same cleanup as the key drill, so no reminder outlives this dialog.
        dialog.setOnDismissListener(d -> {
            this.currentPrompt = null;
            this.cancelPromptTimer();
        });
        dialog.show();
    }

    /**
     * Cancelling before starting resets the countdown, so the reminder always counts a full six
     * seconds from this call.
     */
    private void restartPromptTimer() {
        if (this.promptTimer != null) {
            this.promptTimer.cancel();
            this.promptTimer.start();
        }
    }

    /**
     * First-boot entry: greets the user and offers to start (1 or centre) or skip (2 or back).
     * Setting practiceReady here makes the activity's back confirmation and key filter active from
     * now on.
     */
    private void showWelcomeDialog() {
        practiceReady = true;
        Handler handler = new Handler();
        // wait until the speech service is available before greeting
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Retries every 50 ms until the speech service reports it is enabled, then speaks
                // the greeting once.
                if (SpeakServiceForApp.isSpeakEnabled()) {
                    SpeakServiceForApp.speakNowToEnd("欢迎使用晓声尊享[n1]30智能语音按键手机，一款专为视障用户定制的智能手机，"
                            + "若您第一次使用晓声键盘手机，建议您先进行新手引导操作！\n"
                            + "开始新手引导，请在键盘上按1（或确定键）！\n"
                            + "直接使用手机，请在键盘上按2（或返回键）！\n"
                            + "您也可以稍后在晓声设置找到新手引导，进行新手学习操作！");
                } else {
                    handler.postDelayed(this, 50L);
                }
            }
        });
        new GuidanceDialog(ZX30GuidanceActivity.this) {
            // The first press of 2 or back sets this and asks for confirmation; a second press
            // finishes the activity.
            private boolean skipPrompted = false;
            // Dialog-local copies of the Alipay and WeChat tap tracking, separate from the
            // activity fields of the same names.
            private long alipayTapTime;
            private boolean alipayTapped = false;

            @Override
            public void onBackPressed() {

            }

            @Override
            public String optPromptText() {
                return skipPrompted ? "确定不进行新手引导操作吗，按1或中间确定键开始引导，按2或右上角返回键取消引导！"
                        : "欢迎使用晓声尊享[n1]30智能语音按键手机，一款专为视障用户定制的智能手机，"
                        + "若您第一次使用晓声键盘手机，建议您先进行新手引导操作！\n"
                        + "开始新手引导，请在键盘上按1（或确定键）！\n"
                        + "直接使用手机，请在键盘上按2（或返回键）！\n"
                        + "您也可以稍后在晓声设置找到新手引导，进行新手学习操作！";
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                this.setOnDismissListener(d -> {
                    ZX30GuidanceActivity.this.cancelPromptTimer();
                });
                // Hides the quit hint, since this dialog leaves only through keys and its
                // onFlingLeft does nothing.
                findViewById(R.id.quit_prompt).setVisibility(View.GONE);
            }


            @Override
            public void onFlingLeft() {
            }

            // Two-step skip. The first call switches the text and speech to a confirmation
            // question; the second finishes the activity.
            private void confirmSkip() {
                if (skipPrompted) {
                    ZX30GuidanceActivity.this.finish();
                } else {
                    skipPrompted = true;
                    this.setPromptText("确定不进行新手引导操作吗，按1或中间确定键开始引导，按2或右上角返回键取消引导！");
                    ConfigManager.getInstance().stopSpeaking();
                    Fusion.syncTTS("确定不进行新手引导操作吗，按1或中间确定键开始引导，按2或右上角返回键取消引导！");
                }
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                super.onKeyDown(keyCode, event);
                ZX30GuidanceActivity.this.cancelPromptTimer();
                // Keys 1, 2 and back are handled by the tap and long-press callbacks, so their
                // down events stay silent. Any other key repeats the short instructions.
                if (keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_2
                        || keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                Fusion.syncTTS("开始新手引导，请按1，直接使用手机，请按2！");
                return true;
            }

            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                super.onKeyUp(keyCode, event);
                // a quick Alipay tap followed by a quick WeChat tap re-enables the first-boot guidance
                if (keyCode == KEY_ALIPAY) {
                    // Only a release within 230 ms of its press counts as a tap, and the WeChat
                    // tap must follow it within 1000 ms.
                    if (event.getEventTime() - event.getDownTime() <= 230L) {
                        this.alipayTapped = true;
                        this.alipayTapTime = event.getEventTime();
                    }
                } else if (keyCode == KEY_WECHAT && this.alipayTapped
                        && event.getEventTime() - event.getDownTime() <= 230L
                        && event.getEventTime() > this.alipayTapTime
                        && event.getEventTime() - this.alipayTapTime < 1000L) {
                    // Writes the first-boot guidance setting and closes the activity without
                    // speaking.
                    PermissionHelper.putSystemSetting(ZX30GuidanceActivity.this, "com.elvator.fistboot.useguidance", 1);
                    ZX30GuidanceActivity.this.finish();
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning false leaves screen taps unhandled here.
                return false;
            }

            @Override
            public boolean onKeyLongPress(int keyCode, KeyEvent event) {
                // Long-pressing 2 goes through the same two-step skip, while long-pressing back
                // finishes at once.
                if (keyCode == KeyEvent.KEYCODE_2) {
                    confirmSkip();
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ZX30GuidanceActivity.this.finish();
                }
                return true;
            }

            @Override
            public boolean onKeyTap(int keyCode) {
                // 1 or centre moves on to the section list; 2 or back asks whether to skip.
                if (keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    this.dismiss();
                    ZX30GuidanceActivity.this.showSectionList();
                } else if (keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_BACK) {
                    confirmSkip();
                }
                return true;
            }

            @Override
            public void onPromptDone() {
                // Arms the reminder once the greeting has been spoken.
                ZX30GuidanceActivity.this.setPrompt("请按1开始练习");
            }
        }.show();
    }

    /**
     * While practiceReady is set, back asks for confirmation and only OK finishes. Otherwise back
     * is handled the default way.
     */
    @Override
    public void onBackPressed() {
        if (practiceReady) {
            ConfirmDialog dialog = new ConfirmDialog(this, "确定取消练习吗？您也可以稍后在晓声设置中找到新手引导，进行练习操作。") {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView btnLeft = findViewById(R.id.btn_left);
                    btnLeft.setText(this.optCancelText());
                    TextView btnRight = findViewById(R.id.btn_right);
                    btnRight.setText(this.optOkText());
                }

                @Override
                public String optOkText() {
                    return "按确定键退出";
                }

                @Override
                public String optCancelText() {
                    return "按返回键继续练习";
                }
            };
            dialog.setOnResultListener(bResult -> {
                if (bResult) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Keeps the screen on for the whole tutorial. The launching intent's action decides between
     * the first-boot welcome and going straight to the section list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.mEnterString = " ";
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String action = this.getIntent().getAction();
        if (TextUtils.equals("com.elvator.action.use.zx30guidance", action)) {
            showWelcomeDialog();
        } else {
            showSectionList();
        }
    }

    /**
     * While practiceReady is set, every key other than centre, up, down, 1 and back is consumed
     * here. The allowed keys first speak the navigation hint, then pass on to the list handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (practiceReady) {
            if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_DPAD_UP
                    && keyCode != KeyEvent.KEYCODE_DPAD_DOWN && keyCode != KeyEvent.KEYCODE_1
                    && keyCode != KeyEvent.KEYCODE_BACK) {
                return true;
            }
            SpeakServiceForApp.speakNow("按1开始直接练习，按上、下方向键选择练习内容，并按确定键开始练习，按返回键取消练习！");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // a quick Alipay tap followed by a quick WeChat tap re-enables the first-boot guidance
        if (keyCode == KEY_ALIPAY) {
            if (event.getEventTime() - event.getDownTime() <= 230L) {
                this.alipayTapped = true;
                this.alipayTapTime = event.getEventTime();
            }
        } else if (keyCode == KEY_WECHAT && this.alipayTapped
                && event.getEventTime() - event.getDownTime() <= 230L
                && event.getEventTime() > this.alipayTapTime
                && event.getEventTime() - this.alipayTapTime < 1000L) {
            // Unlike the welcome dialog's version, this one confirms by speech before finishing.
            PermissionHelper.putSystemSetting(this, "com.elvator.fistboot.useguidance", 1);
            Fusion.syncForceTTS("开机引导打开成功！");
            this.finish();
        }
        // Same key filter as onKeyDown. It is applied after the combination check, so Alipay and
        // WeChat releases are still seen.
        if (this.practiceReady && keyCode != KeyEvent.KEYCODE_DPAD_CENTER
                && keyCode != KeyEvent.KEYCODE_DPAD_UP
                && keyCode != KeyEvent.KEYCODE_DPAD_DOWN
                && keyCode != KeyEvent.KEYCODE_1
                && keyCode != KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Leaving the foreground clears the keyboard-guide flag, stops the reminder and cuts speech.
     */
    @Override
    protected void onPause() {
        super.onPause();
        setKeyboardGuideFlag(false);
        cancelPromptTimer();
        ConfigManager.getInstance().stopSpeaking();
    }

    /**
     * Raises the flag again each time the activity returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setKeyboardGuideFlag(true);
    }

}
