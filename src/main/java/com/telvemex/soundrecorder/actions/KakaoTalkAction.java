/*
 * Turns a voice command's type string into a scripted sequence of accessibility steps that drive
 * the KakaoTalk app. perform() maps the type to a KakaoOpType and then to a builder method. Each
 * builder starts from createEnterKakaoTalkChatroomTask, which either keeps the current screen or
 * relaunches KakaoTalk and searches for the contact. It then appends wait-then-act steps keyed by
 * JSON node matchers. executeIndependentTask runs the finished sequence, through LaunchHelper when
 * it begins with an activity launch and on a new thread otherwise.
 */
package com.telvemex.soundrecorder.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.elvator.accessibility.TaskType;
import com.elvator.common.ConfigManager;
import com.elvator.dmvoice.LaunchHelper;
import com.elvator.dmvoice.VoiceService;
import app.automation.AccessTask;
import app.automation.TaskSequence;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListFragment;

import lombok.Data;

@Data
public class KakaoTalkAction extends BaseAction {
  /**
   * Command key matched against KakaoOpType constant names; an empty or unknown value falls back
   * to BaseAction's perform.
   */
  private String type;
  /**
   * Contact searched for when a fresh chat room has to be opened; when it is empty, the current
   * chat room can be reused even for commands that check.
   */
  private String name;
  private String message;
  private Double money;

  public KakaoTalkAction() {
  }

  public KakaoTalkAction(String type, String name, String message) {
    this.type = type;
    this.name = name;
    this.message = message;
  }

  /**
   * Appends a wait for the node and then a click on the same node, so the click never runs before
   * the wait step; callers pass index -1 when clicking text items in lists.
   */
  private void addWaitAndClickItem(TaskSequence independentTask, String nodeJson, int waitTime, int... index) {
    independentTask.addTask(AccessTask.waittingNode(nodeJson, waitTime));
    independentTask.addTask(AccessTask.clickNode(nodeJson, index));
  }

  /**
   * The wait uses matcheWithEquals false while the click uses true with a longer description
   * through clickNodeIfExists, so the click step is skipped when no node matches that exact
   * description.
   */
  private void addWaitAndOpenMediaTransferKeyboard(TaskSequence independentTask) {
    independentTask.addTask(AccessTask.waittingNode("{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":-1,\"msTimeout\":0,\"matcheWithEquals\":false,\"desc\":\"미디어 전송 키보드\"}", 2000));
    independentTask.addTask(AccessTask.clickNodeIfExists("{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":-1,\"msTimeout\":0,\"matcheWithEquals\":true,\"desc\":\"미디어 전송 키보드 열기\"}"));
  }

  private void addWaitAndSetTextItem(TaskSequence independentTask, String nodeJson, int waitTime, String text) {
    independentTask.addTask(AccessTask.waittingNode(nodeJson, waitTime));
    independentTask.addTask(AccessTask.setText(nodeJson, text));
  }

  /**
   * Builds the opening steps shared by every command. The current screen is kept when
   * isInChatRoom() is true and either checkIn is false or name is empty. For example, sendMessage
   * (checkIn true) with a non-empty name relaunches KakaoTalk and searches even from inside a chat
   * room, whereas openSchedule (checkIn false) stays in the open room.
   */
  private TaskSequence createEnterKakaoTalkChatroomTask(boolean checkIn) {
    TaskSequence task;
    if (this.isInChatRoom() && (!checkIn || TextUtils.isEmpty(this.name))) {
      // The empty sequence gets the same context as the launch path, so both branches return a
      // sequence with its context set.
      task = new TaskSequence();
      task.setContext(VoiceService.getContext());
    } else {
      // Relaunch, open search, wait for the search field, search the contact, then press the 1:1
      // chat button only if it appears.
      task = getLaunchKakaoTalkTask();
      addWaitAndClickItem(task,
              "{\"childCount\":0,\"className\":\"android.widget.Button\",\"desc\":\"검색\",\"index\":-1,\"visibleToUser\":true}",
              5000);
      task.addTask(AccessTask
              .waittingNode(
                      "{\"childCount\":0,\"className\":\"android.widget.SearchView\",\"index\":-1,\"visibleToUser\":true}",
                      5000));
      task.addTask(AccessTask.searchKakaoTalkContacts(this.name));
      task.addTask(AccessTask
              .clickNodeIfExists("{\"childCount\":0,\"className\":\"android.widget.Button\",\"desc\":\"1:1채팅\",\"index\":-1,\"visibleToUser\":true}"));
    }
    return task;
  }

  private void executeIndependentTask(TaskSequence task) {
    executeIndependentTask(task, null);
  }

  private void executeIndependentTask(TaskSequence task, CommonListFragment.RefreshRequestHandler callback) {
    // The first step is read without a size check; every caller appends steps after
    // createEnterKakaoTalkChatroomTask, so the list is not empty here.
    if (((AccessTask) task.getTasks().get(0)).getType() == TaskType.launchActivity) {
      // A sequence that starts by opening KakaoTalk goes through LaunchHelper together with the
      // callback.
      LaunchHelper.launchTask(VoiceService.getContext(), task, callback);
    } else {
      // Otherwise the steps run on a new thread, so waits of up to several seconds do not block
      // the caller; the callback, if given, receives the boolean result on that thread.
      new Thread() {
        @Override
        public void run() {
          boolean result = task.execute(ConfigManager.getInstance());
          if (callback != null) {
            callback.onRefreshRequest(result);
          }
        }
      }.start();
    }
  }

  /**
   * FLAG_ACTIVITY_CLEAR_TASK with ACTION_MAIN on the splash activity starts KakaoTalk from its
   * entry screen rather than whatever screen was open, which the search-button wait that follows
   * relies on.
   */
  private TaskSequence getLaunchKakaoTalkTask() {
    Context context = VoiceService.getContext();
    TaskSequence launchKakaoTalkTask = new TaskSequence();
    launchKakaoTalkTask.setContext(context);
    AccessTask launchKakao = AccessTask.launchActivity("com.kakao.talk.activity.SplashActivity",
            "com.kakao.talk", Intent.FLAG_ACTIVITY_CLEAR_TASK);
    launchKakao.setAction(Intent.ACTION_MAIN);
    launchKakaoTalkTask.addTask(launchKakao);
    return launchKakaoTalkTask;
  }


  /**
   * The function name is placed inside the JSON description as is, so it must not contain quote
   * characters.
   */
  private void openCommonMedioFuntion(String commonMedioFuntionName) {
    TaskSequence independentTask = createEnterKakaoTalkChatroomTask(false);
    addWaitAndOpenMediaTransferKeyboard(independentTask);
    addWaitAndClickItem(independentTask, "{\"childCount\":-1,\"className\":\"android.widget.Button\",\"index\":-1,\"msTimeout\":0,\"matcheWithEquals\":true,\"desc\":\"" + commonMedioFuntionName + "\"}", 1000);
    executeIndependentTask(independentTask);
  }

  /**
   * isActity picks which of the two entries is clicked after the schedule button.
   */
  private void openSchedule(boolean isActity) {
    TaskSequence independentTask = createEnterKakaoTalkChatroomTask(false);
    addWaitAndOpenMediaTransferKeyboard(independentTask);
    addWaitAndClickItem(independentTask, "{\"childCount\":-1,\"className\":\"android.widget.Button\",\"index\":-1,\"msTimeout\":0,\"matcheWithEquals\":true,\"desc\":\"일정\"}", 1000);
    addWaitAndClickItem(independentTask, "{\"childCount\":-1,\"className\":\"android.widget.TextView\",\"index\":-1,\"msTimeout\":0,\"matcheWithEquals\":true,\"text\":\"" + (isActity ? "일정 등록" : "할 일 등록") + "\"}", 1000, -1);
    executeIndependentTask(independentTask);
  }

  /**
   * checkIn true means a set name always forces opening that contact's chat; isSendVoiceCall picks
   * which call-type entry is tapped after the call button.
   */
  private void sendCall(boolean isSendVoiceCall) {
    TaskSequence independentTask = createEnterKakaoTalkChatroomTask(true);
    addWaitAndOpenMediaTransferKeyboard(independentTask);
    addWaitAndClickItem(independentTask, "{\"childCount\":-1,\"className\":\"android.widget.Button\",\"index\":-1,\"msTimeout\":0,\"matcheWithEquals\":true,\"desc\":\"통화하기\"}", 1000);
    if (isSendVoiceCall) {
      addWaitAndClickItem(independentTask,
              "{\"childCount\":-1,\"className\":\"android.widget.TextView\",\"index\":-1,\"msTimeout\":0,\"matcheWithEquals\":true,\"text\":\"보이스톡\"}", 1000, -1);
    } else {
      addWaitAndClickItem(independentTask,
              "{\"childCount\":-1,\"className\":\"android.widget.TextView\",\"index\":-1,\"msTimeout\":0,\"matcheWithEquals\":true,\"text\":\"페이스톡\"}", 1000, -1);
    }

    executeIndependentTask(independentTask);
  }

  /**
   * Sets message in the chat input field, then waits up to 2000 ms for the send button and clicks
   * it.
   */
  private void sendMessage() {
    TaskSequence independentTask = createEnterKakaoTalkChatroomTask(true);
    addWaitAndSetTextItem(independentTask,
            "{\"childCount\":0,\"className\":\"android.widget.MultiAutoCompleteTextView\",\"index\":-1,\"visibleToUser\":true}",
            1000, this.message);
    addWaitAndClickItem(independentTask, "{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":-1,\"msTimeout\":0,\"matcheWithEquals\":true,\"desc\":\"전송\"}", 2000);
    executeIndependentTask(independentTask);
  }

  /**
   * Only opens the voice message control; no steps follow that click.
   */
  private void sendVoiceMessage() {
    TaskSequence independentTask = createEnterKakaoTalkChatroomTask(true);

    addWaitAndOpenMediaTransferKeyboard(independentTask);
    addWaitAndClickItem(independentTask, "{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":-1,\"msTimeout\":0,\"matcheWithEquals\":true,\"desc\":\"음성메시지\"}", 1000);

    executeIndependentTask(independentTask);
  }

  private void transfer(KakaoOpType opType) {
    TaskSequence independentTask = createEnterKakaoTalkChatroomTask(true);
    addWaitAndOpenMediaTransferKeyboard(independentTask);
    addWaitAndClickItem(independentTask, "{\"childCount\":-1,\"className\":\"android.widget.Button\",\"index\":-1,\"msTimeout\":0,\"matcheWithEquals\":true,\"desc\":\"송금\"}", 1000);

    // Only the five transfer-related types set a value, and perform passes only those five; any
    // other type would leave contentDesc null and build a matcher whose text is null.
    String contentDesc = null;
    switch (opType) {
      case transfer:
        contentDesc = "송금하기";
        break;
      case send_coupon:
        contentDesc = "페이상품권 보내기";
        break;
      case receive_payment:
        contentDesc = "요청하기";
        break;
      case average_transfers:
        contentDesc = "1/N 정산하기";
        break;
      case random_transfers:
        contentDesc = "정산 사다리타기";
        break;
    }
    addWaitAndClickItem(independentTask, "{\"childCount\":-1,\"className\":\"android.widget.TextView\",\"index\":-1,\"msTimeout\":0,\"matcheWithEquals\":true,\"text\":\"" + contentDesc + "\"}", 1000, -1);

    executeIndependentTask(independentTask);
  }

  @Override
  public void perform() {
    Log.d("Util_", "进入Kakao界面:" + type);
    // An empty type, or a type with no matching constant, defers to BaseAction's default handling.
    if (Fusion.isEmpty(type)) {
      super.perform();
      return;
    }
    // findByName compares case-sensitively with the constant names: "send_message" matches, while
    // "SEND_MESSAGE" returns null.
    KakaoOpType opType = KakaoOpType.findByName(type);
    if (opType == null) {
      super.perform();
      return;
    }

    // Cases with their own builder return directly; the rest only choose a button description for
    // openCommonMedioFuntion. open_album and send_photo both open the album, so send_photo itself
    // picks no photo.
    String cmfName = null;
    switch (opType) {
      case send_message:
        sendMessage();
        return;
      case send_voice_message:
        sendVoiceMessage();
        return;
      case open_music:
        cmfName = "뮤직";
        break;
      case send_files:
        cmfName = "파일";
        break;
      case open_contacts:
        cmfName = "연락처";
        break;
      case open_capture:
        cmfName = "캡처";
        break;
      case open_position:
        cmfName = "지도";
        break;
      case open_task:
        openSchedule(false);
        return;
      case open_activity:
        openSchedule(true);
        return;
      case send_scheduled_message:
        cmfName = "예약메시지";
        break;
      case transfer:
      case send_coupon:
      case receive_payment:
      case average_transfers:
      case random_transfers:
        transfer(opType);
        return;
      case open_gift_store:
        cmfName = "선물하기";
        break;
      case open_camara:
        cmfName = "카메라";
        break;
      case open_album:
      case send_photo:
        cmfName = "앨범";
        break;
      case send_video_call:
        sendCall(false);
        return;
      case send_voice_call:
        sendCall(true);
        return;
    }
    if (cmfName != null) {
      openCommonMedioFuntion(cmfName);
      return;
    }
  }

  /**
   * Constant names double as the accepted type strings; each constant also carries a description
   * label.
   */
  public enum KakaoOpType {
    // 聊天窗口操作
    send_message("发送消息"),
    send_voice_message("发送语音消息"),
    send_voice_call("发送语音通话"),
    send_video_call("发送视频通话"),
    send_photo("发送照片给某人"),
    open_album("打开相册"),
    open_camara("打开相机"),
    open_gift_store("打开礼物商店"),
    // 转账界面
    transfer("给某人转账"),
    send_coupon("发优惠券给某人"),
    receive_payment("发收款给某人"),
    average_transfers("平均红包"),
    random_transfers("随机红包"),
    send_scheduled_message("发送预定信息"),
    open_activity("打开活动"),
    open_task("打开任务"),
    open_position("发送位置"),
    open_capture("打开捕获"),
    open_contacts("打开联系人"),
    send_files("发送文件"),
    open_music("打开音乐");

    private final String description;

    private KakaoOpType(String description) {
      this.description = description;
    }

    public String getDescription() {
      return description;
    }

    /**
     * Linear scan over values(); name must be non-null because equals is called on it, and perform
     * calls this only after its Fusion.isEmpty check.
     */
    public static KakaoOpType findByName(String name) {
      for (KakaoOpType type : values()) {
        if (name.equals(type.name())) {
          return type;
        }
      }
      return null;
    }
  }
}
