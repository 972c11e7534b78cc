/*
 * Sets media volume, or ring volume when the action is adjust_ring_volume, from a spoken value
 * between 0 and 10. It then posts one message naming the stream and the level reached. Invalid
 * input produces an error message and leaves the volume unchanged.
 */
package com.telvemex.soundrecorder.actions;

import android.content.Context;
import android.media.AudioManager;

import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceService;
import com.elvator.util.NumberParser;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class AdjustVolumeAction extends BaseAction {

  /**
   * Raw spoken number. NumberParser turns it into an Integer, and a null result is treated the
   * same as out of range.
   */
  private String num;

  @Override
  public void perform() {
    Context context = VoiceService.getContext();
    Integer value = NumberParser.parseIntOrNull(num);
    String str;
    if (value == null || value < 0 || value > 10) {
      str = context.getString(StringRes.volume_adjusted_error);
    } else {

      int streamType = AudioManager.STREAM_MUSIC;
      if (action == Action.adjust_ring_volume) {
        streamType = AudioManager.STREAM_RING;
      }

      AudioManager audioManager =
          (AudioManager) VoiceService.getContext().getSystemService(Context.AUDIO_SERVICE);
      int maxVolume = audioManager.getStreamMaxVolume(streamType);
      int volume = value;
      // Some devices use a 0-100 scale instead of 0-10
      if (maxVolume >= 100) {
        volume *= 10;
      }
      // Example: a value of 7 on a stream with max 15 stays 7. With max 100 it becomes 70 and is
      // reported as 7. A max below 10 caps the value, and the capped value is what gets reported.
      volume = Math.min(volume, maxVolume);
      audioManager.setStreamVolume(streamType, volume, 0);

      str = getString(action == Action.adjust_ring_volume ? StringRes.volume_ring : StringRes.volume_media);
      str = str + getString(StringRes.volume_adjusted_to, maxVolume >= 100 ? volume / 10 : volume);
    }

    postDoneEvent(str);
  }
}
