/*
 * Enumerates the voice commands the action layer handles and pairs each with the BaseAction
 * subclass that getActionClass reports for it. Constants declared without a class keep BaseAction
 * itself, and every one of them has a case in BaseAction.perform. Some classes serve several
 * constants, such as weather and web_search, or adjust_volume and adjust_ring_volume, and then
 * branch on the action field.
 */
package com.telvemex.soundrecorder.actions;

public enum Action {

  phone_call(PhoneCallAction.class),
  send_message(SendMessageAction.class),
  play_music(PlayMusicAction.class),
  app(OpenAppAction.class),

  unread_call,
  read_call,
  redial,
  unread_message,
  read_message,
  open_wifi,
  close_wifi,
  open_data,
  close_data,
  open_bluetooth,
  close_bluetooth,

  adjust_volume(AdjustVolumeAction.class),
  increase_volume,
  decrease_volume,

  increase_ring_volume,
  decrease_ring_volume,
  adjust_ring_volume(AdjustVolumeAction.class),

  adjust_screen_brightness(AdjustScreenBrightnessAction.class),

  view_phone_info,
  view_phone_battery,
  view_phone_resolution,
  view_phone_memory,
  view_phone_traffic,

  open_flashlight,
  close_flashlight,

  quick_note(QuickNoteAction.class),

  countdown(StartCountdown.class),
  pause_countdown,
  continue_countdown,
  end_countdown,
  remaining_time,

  weather(WebSearchAction.class),
  web_search(WebSearchAction.class),

  quit,

  alarm_clock(AlarmClockAction.class),

  reminder(AlarmClockAction.class),

  open_something(OpenSomethingAction.class),

  kakao(KakaoTalkAction.class),

  other(SearchAction.class);

  /**
   * The no-argument constructor leaves this default in place, and the one-argument constructor
   * overwrites it.
   */
  private Class<? extends BaseAction> actionClass = BaseAction.class;

  Action() {

  }

  Action(Class<? extends BaseAction> actionClass) {
    this.actionClass = actionClass;
  }

  public Class<? extends BaseAction> getActionClass() {
    return actionClass;
  }
}
