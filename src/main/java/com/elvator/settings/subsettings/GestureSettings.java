/*
 * Reads and writes gesture shortcut settings through Config: the combined-gesture delay,
 * per-gesture enable flags and stored GestureListItem entries, whose keys come from GestureMapper.
 * loadGestureItem serves both a gesture's own entry (second gesture -1, with a stored default id)
 * and the entry for a gesture that follows another. migrateCombinedGestures finds gestures set to
 * START_COMBINED_GESTURES and turns their follow-up actions, stored under "Conbined_<name>" keys
 * or given by defaults, into per-gesture second-gesture entries plus an enable flag.
 */
package com.elvator.settings.subsettings;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.gesture.shortcut.GestureMapper;

import com.alibaba.fastjson.JSON;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.shortcut.bean.GestureListItem;
import com.elvator.shortcut.bean.Gestures;
import com.elvator.shortcut.bean.STFuntions;

public class GestureSettings {
   public static float getCombinedGestureDelay() {
      // The "Conbined_" spelling is shared with the setter and the enable flags, so changing it
      // would lose stored values; 3.0 is returned when nothing is stored.
      return Config.getInstance().GFloat("Conbined_gesture_delay", 3.0F);
   }

   public static GestureListItem getGestureItem(GestureMapper mapper, Gestures gestures) {
      return loadGestureItem(mapper, gestures, -1);
   }

   public static GestureListItem loadGestureItem(GestureMapper mapper, Gestures gestures, int secondGesture) {
      // migrateCombinedGestures writes second-gesture entries with the follow-up gesture first and
      // the first gesture's id as the index.
      String key1 = mapper.indexedGestureKey(gestures, secondGesture);
      String setting1 = Config.getInstance().GString(key1, null);
      if (secondGesture == -1) {
         String key2 = mapper.gestureKey(gestures);
         // Only the own entry reads a stored default id, -1 when absent; second-gesture entries
         // are built from the stored string alone.
         int defaultId = Config.getInstance().GInt(key2, Integer.valueOf(-1));
         return mapper.loadGestureItem(gestures, setting1, defaultId);
      } else {
         return mapper.createGestureItem(PhoneApp.instance, gestures, setting1);
      }
   }

   public static void setCombinedGestureDelay(float delay) {
      Config.getInstance().PFloat("Conbined_gesture_delay", delay);
   }

   public static void setCombinedGestureEnabled(Gestures gestures, boolean isEnable) {
      Config.getInstance().PBool("Conbined_" + gestures.name() + "_enable", isEnable);
   }

   public static boolean isCombinedGestureEnabledById(int id) {
      // Linear scan of all gestures by id; an id matching none returns false, as does a matching
      // gesture whose flag was never set.
      for(Gestures gesture : Gestures.values()) {
         if (gesture.getId() == id) {
            return isCombinedGestureEnabled(gesture);
         }
      }

      return false;
   }

   public static boolean isCombinedGestureEnabled(Gestures gestures) {
      return Config.getInstance().GBool("Conbined_" + gestures.name() + "_enable", false);
   }

   // Moves old combined-gesture settings to the per-gesture second-gesture entries
   public static void migrateCombinedGestures() {
      GestureMapper mapper = new GestureMapper();
      List<String> oldKeys = new ArrayList<>();

      for(Gestures gestures : Gestures.values()) {
         String key1 = mapper.indexedGestureKey(gestures, -1);
         String setting1 = Config.getInstance().GString(key1, null);
         // Only gestures whose own entry resolves to START_COMBINED_GESTURES are converted; all
         // others are left as they are.
         GestureListItem s = mapper.loadGestureItem(gestures, setting1, -1);
         if (s.getmFuntions() == STFuntions.START_COMBINED_GESTURES) {
            // The own entry is reset to UNDEFINE so the gesture no longer starts combined mode;
            // its follow-ups move to second-gesture entries below.
            s = new GestureListItem(gestures, STFuntions.UNDEFINE);
            String newKey = mapper.indexedGestureKey(s.getmGestures(), -1);
            Config.getInstance().PString(newKey, JSON.toJSONString(s, GestureListItem.jsonFilter));
            Gestures[] gesturesArray = new Gestures[]{
               Gestures.GestureUpDown, Gestures.GestureDownUp,
                   Gestures.GestureLeftRight, Gestures.GestureRightLeft,
               Gestures.GestureUpLeft, Gestures.GestureUpRight,
               Gestures.GestureDownLeft, Gestures.GestureDownRight,
               Gestures.GestureLeftUp, Gestures.GestureLeftDown,
               Gestures.GestureRightUp, Gestures.GestureRightDown,
               Gestures.GestureLeft, Gestures.GestureRight,
               Gestures.GestureUp, Gestures.GestureDown
            };
            boolean migrated = false;

            for(Gestures gesture : gesturesArray) {
               String oldKey = "Conbined_" + gesture.name();
               String setting = ConfigManager.getInstance().getString(oldKey, (String)null);
               // Each old entry is removed only after all gestures are migrated, so every
               // gesture with the same function reads the stored settings.
               oldKeys.add(oldKey);
               STFuntions functions = STFuntions.UNDEFINE;
               String data;
               // A stored entry supplies both function and data; a parse failure leaves the
               // function UNDEFINE, so that follow-up is skipped.
               if (!TextUtils.isEmpty(setting)) {
                  try {
                     GestureListItem customGesture = JSON.parseObject(setting, GestureListItem.class);
                     functions = customGesture.getmFuntions();
                     data = customGesture.getData();
                  } catch (Exception e) {
                     e.printStackTrace();
                     data = null;
                  }
               } else {
                  // Default functions of the old combined gestures
                  switch(gesture.getId()) {
                     case 1:
                        functions = STFuntions.FOCUS_CLICK_GUIDE;
                        break;
                     case 2:
                        functions = STFuntions.FULL_SCREEN_WORDS_CLICK_GUIDE;
                        break;
                     case 3:
                        functions = STFuntions.FOCUS_OCR;
                        break;
                     case 4:
                        functions = STFuntions.FULL_SCREEN_OCR;
                        break;
                     case 5:
                        functions = STFuntions.REPORT_LOCATION_INFO;
                        break;
                     case 6:
                        functions = STFuntions.REPORT_CURRENT_STATE;
                        break;
                     case 7:
                        functions = STFuntions.START_RECORD;
                        break;
                     case 15:
                        functions = STFuntions.SWITCH_ONOFF_DATA_NETWORK;
                        break;
                     case 16:
                        functions = STFuntions.SWITCH_ONOFF_WLAN;
                        break;
                     // Any id other than 1–7, 15 or 16 keeps UNDEFINE and is not written.
                     default:
                        break;
                  }

                  data = null;
               }

               // If none of the 16 follow-ups has a defined function, the enable flag is left
               // unchanged and the gesture's own entry stays UNDEFINE.
               if (functions != STFuntions.UNDEFINE) {
                  final Gestures finalGestures = gestures;
                  GestureListItem item = new GestureListItem(gesture, functions) {
                     @Override
                     protected String getItem() {
                        Context context = PhoneApp.instance;
                        Gestures currGestures = this.getmGestures();
                        // For the four single-direction follow-ups the label is the gesture name
                        // plus a suffix string; the others use the inherited label.
                        return currGestures != Gestures.GestureLeft && currGestures != Gestures.GestureRight && currGestures != Gestures.GestureDown && currGestures != Gestures.GestureUp
                            ? super.getItem()
                            : currGestures.getName(context) + context.getString(R.string.this_second_gestur);
                     }
                  };
                  item.setData(data);
                  // Keyed by the follow-up gesture and the first gesture's id, the same key
                  // loadGestureItem(mapper, gesture, firstId) reads back.
                  key1 = mapper.indexedGestureKey(gesture, finalGestures.getId());
                  Config.getInstance().PString(key1, JSON.toJSONString(item, GestureListItem.jsonFilter));
                  migrated = true;
               }
            }

            // The flag is turned on only when at least one follow-up was written.
            if (migrated) {
               setCombinedGestureEnabled(gestures, true);
            }
         }
      }

      // The list holds each old key once per converted gesture.
      for(String oldKey : oldKeys) {
         Config.getInstance().remove(oldKey);
      }

   }
}
