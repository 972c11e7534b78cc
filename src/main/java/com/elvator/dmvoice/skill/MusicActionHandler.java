/*
 * Turns music voice intents into commands for the com.elvator.music app, each sent as an intent
 * through VoiceService.startServiceWithAuth. prepare accepts only the listed operations and throws
 * 没听懂哦 for anything else, including unknown instruction types. describe first requires the music
 * app at version 1282 or higher, runs instructions at once and returns reply text; for PLAY and
 * PlayByCategory it only builds the reply, and the search intent is sent from call(), the Action0
 * entry point.
 */
package com.elvator.dmvoice.skill;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.entity.SemanticResult;
import com.elvator.dmvoice.exception.VoiceException;
import com.elvator.support.Fusion;

import lombok.SneakyThrows;
import rx.functions.Action0;

public class MusicActionHandler extends BaseIntent implements Action0 {
  /**
   * Builds a query from the tag params in fixed order, skipping empty values, values already in
   * the buffer and values contained in the song param, then appends the song. E.g. artist A,
   * moreArtist A, genre rock, song Hey gives "ArockHey". A non-empty song contains itself, so the
   * loop never appends it twice. With doCall the tags go in the singer extra and the song in
   * songname.
   */
  private String buildSearchQuery(boolean doCall) {
    String singer = null;
    singer = result.getParam("song");
    String[] tags = new String[]{"artist", "moreArtist", "band", "source", "genre", "area", "lang", "tags", "song"};
    StringBuilder sb = new StringBuilder();
    for (String tag : tags) {
      String currentTag = result.getParam(tag);
      if (!TextUtils.isEmpty(currentTag) && sb.indexOf(currentTag) == -1 && (singer == null || !singer.contains(currentTag))) {
        sb.append(currentTag);
      }
    }
    if (doCall) {
      Intent intent = new Intent("com.elvator.dmvoice.searchmusic");
      intent.setPackage("com.elvator.music");
      intent.putExtra("searchType", 0);
      intent.putExtra("singer", sb.toString());
      intent.putExtra("songname", singer);
      VoiceService.getInstance().startServiceWithAuth(VoiceService.getContext(), intent);
    }
    return sb.toString() + (singer == null ? "" : singer);
  }

  /**
   * 0 asks for the next track and 1 for the previous one, matching next and past in describe.
   */
  private void playNext(int isNext) {
    Intent intent = new Intent("com.elvator.dmvoice.playnext");
    intent.setPackage("com.elvator.music");
    intent.putExtra("isNext", isNext);
    VoiceService.getInstance().startServiceWithAuth(VoiceService.getContext(), intent);
  }

  private void randomSearch() {
    Intent intent = new Intent("com.elvator.dmvoice.searchmusic");
    intent.setPackage("com.elvator.music");
    // searchType 2 is the random search; buildSearchQuery uses 0 and searchMusicByContent uses 1.
    intent.putExtra("searchType", 2);
    VoiceService.getInstance().startServiceWithAuth(VoiceService.getContext(), intent);
  }

  private void setPlaySpeed(int speedType) {
    Intent intent = new Intent("com.elvator.dmvoice.playspeed");
    intent.setPackage("com.elvator.music");
    intent.putExtra("speedType", speedType);
    VoiceService.getInstance().startServiceWithAuth(VoiceService.getContext(), intent);
  }

  private void searchMusicByContent(String category) {
    Intent intent = new Intent("com.elvator.dmvoice.searchmusic");
    intent.setPackage("com.elvator.music");
    intent.putExtra("searchType", 1);
    intent.putExtra("content", category);
    VoiceService.getInstance().startServiceWithAuth(VoiceService.getContext(), intent);
  }

  @Override
  public String describe(Context context) {
    int musicVersion = DeviceUtil2.getAppVersionCode(context, "com.elvator.music");
    // Below 1282 the user is pointed to the market and no reply text is shown.
    if (musicVersion < 1282) {
      DeviceUtil2.searchAppInMarket("点明音乐");
      return null;
    }
    try {
      if ("INSTRUCTION".equals(operation)) {
        String insType = result.getParam("insType");
        // replay and pause return no text after switching; next and past return a colored
        // acknowledgement.
        if ("replay".equals(insType)) {
          DeviceControlIntent.switchMusic(true);
        } else if ("pause".equals(insType)) {
          DeviceControlIntent.switchMusic(false);
        } else if ("next".equals(insType)) {
          playNext(0);
          return colorText("好的!", "#00CED1");
        } else if ("past".equals(insType)) {
          playNext(1);
          return colorText("好的!", "#00CED1");
        }
      } else if ("MessageInfo".equals(operation)) {
        String songLyric = (String) VoiceService.getInstance().getPrefixCache().get("musicMessage");
        // Shows a fixed message when the cache holds no text under musicMessage.
        if (Fusion.isEmpty(songLyric)) {
          songLyric = "没有获取到当前歌曲信息";
        }
        return songLyric;
      } else if ("PLAY".equals(operation)) {
        return colorText("正在搜索" + buildSearchQuery(false), "#00CED1");
      } else if ("PlayByCategory".equals(operation)) {
        String category = result.getParam("category");
        String singer = result.getParam("song");
        if (!Fusion.isEmpty(category)) {
          return colorText("正在搜索" + category + "歌曲", "#00CED1");
        } else if (!Fusion.isEmpty(singer)) {
          return colorText("正在搜索" + buildSearchQuery(false), "#00CED1");
        }
      } else if ("RANDOM_SEARCH".equals(operation)) {
        randomSearch();
        return colorText("好的!", "#00CED1");
      } else if ("Speed".equals(operation)) {
        setPlaySpeed(0);
        return colorText("好的!", "#00CED1");
      } else if ("Rewind".equals(operation)) {
        setPlaySpeed(1);
        return colorText("好的!", "#00CED1");
      }
    } catch (Exception ignored) {
      DeviceUtil2.searchAppInMarket("点明音乐");
      return null;
    }
    return null;
  }

  @SneakyThrows
  @Override
  public void prepare(SemanticResult result) {
    super.prepare(result);
    try {
      if ("INSTRUCTION".equals(operation)) {
        String insType = result.getParam("insType");
        // Other instruction types fall through to the not-understood exception below.
        if ("replay".equals(insType) || "pause".equals(insType) || "next".equals(insType) || "past".equals(insType)) {
          return;
        }
      } else if ("MessageInfo".equals(operation)) {
        return;
      } else if ("PLAY".equals(operation)) {
        return;
      } else if ("PlayByCategory".equals(operation)) {
        return;
      } else if ("RANDOM_SEARCH".equals(operation)) {
        return;
      } else if ("Speed".equals(operation)) {
        return;
      } else if ("Rewind".equals(operation)) {
        return;
      } else if ("EmotionSend".equals(operation)) {
        return;
      }
    } catch (Exception e) {
      // Exceptions are only logged and still end in the not-understood exception.
      e.printStackTrace();
    }
    throw new VoiceException("没听懂哦", VoiceState.DONE);

  }

  @Override
  public void call() {
    // Sends the search that describe only announced; other operations do nothing here.
    if ("PLAY".equals(operation)) {
      buildSearchQuery(true);
    } else if ("PlayByCategory".equals(operation)) {
      String category = null;
      category = result.getParam("category");
      String singer = result.getParam("song");
      // Category takes precedence over the song, matching the reply chosen in describe.
      if (!Fusion.isEmpty(category)) {
        searchMusicByContent(category);
      } else if (!Fusion.isEmpty(singer)) {
        buildSearchQuery(true);
      }
    }
  }
}
