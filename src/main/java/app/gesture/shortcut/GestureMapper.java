/*
 * Resolves which STFuntions action a gesture or a numbered shortcut slot performs. Each item is
 * built from a stored JSON string when one is given, and from built-in defaults when it is not.
 * Callers pass either a gesture id, which findGestureById turns into a Gestures constant, or the
 * constant itself, together with the stored itemInfo. For gesture items with no stored text,
 * loadGestureItem first looks up the slot index in idFunctions and only then falls back to
 * getDefaultFunction by gesture id. The remaining helpers build string keys and names from
 * Gestures constants and list the gestures that can be offered.
 */
package app.gesture.shortcut;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.elvator.shortcut.bean.GestureListItem;
import com.elvator.shortcut.bean.Gestures;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.shortcut.bean.STNumListItem;

import app.gesture.res.R;

import java.util.List;

public class GestureMapper {

	/**
	 * Slot index to default function. It is filled once in the constructor and only read
	 * afterwards, by loadGestureItem.
	 */
	private final SparseArray<STFuntions> idFunctions = new SparseArray<STFuntions>();

    public GestureMapper() {
	    final STFuntions[] timerFunctions = {STFuntions.SWITCH_ONOFF_COUNT_DOWN,
			STFuntions.START_COUNT_DOWN_30MIN,
			STFuntions.START_COUNT_DOWN_60MIN,
			STFuntions.START_COUNT_DOWN_90MIN,
			STFuntions.START_COUNT_DOWN_120MIN,
			STFuntions.START_COUNT_DOWN_MINS,
			STFuntions.START_OR_SUSPEND_COUNT_DOWN,
			STFuntions.SWITCH_ONOFF_TIME_KEEPING};
		final STFuntions[] launchFunctions = {STFuntions.LAUNCH_DM_APP,
			STFuntions.START_RECORD,
			STFuntions.LAUNCH_DMVOICE,
			STFuntions.VOICE_NOTES,
			STFuntions.START_OR_SUSPEND_DMMUSIC,
			STFuntions.START_OR_SUSPEND_DMBOOK,
			STFuntions.CALL_SOMEONE,
			STFuntions.REPORT_CURRENT_STATE,
			STFuntions.REPORT_LOCATION_INFO};

		final STFuntions[] systemFunctions = {STFuntions.LAUNCH_SYSTEM_APP,
				STFuntions.SCREENSHOTS_AND_SHARE,
				STFuntions.EXTRACT_URL,
				STFuntions.SWITCH_ONOFF_WLAN,
				STFuntions.SWITCH_ONOFF_DATA_NETWORK,
				STFuntions.SWITCH_ONOFF_BLUETOOTH,
				STFuntions.SWITCH_ONOFF_LOCATION_SERVICE,
				STFuntions.SWITCH_ONOFF_FLASHLIGHT,
				STFuntions.SCREEN_LOCK,
				STFuntions.SWITCH_ONOFF_SCREEN_ROTATION};

		final STFuntions[] audioEditFunctions = {STFuntions.ADJUST_SPEED_OF_SPEECH,
			STFuntions.ADJUST_MEDIA_VOLUME,
			STFuntions.ADJUST_RING_VOLUME,
			STFuntions.ADJUST_ACCESSIBILITY_VOLUME,
			STFuntions.ADJUST_DMPHONEAPP_VOLUME,
			STFuntions.ADJUST_BRIGHTNESS,
			STFuntions.FULL_SCREEN_READ_FROM_BEGINNING,
			STFuntions.FULL_SCREEN_READ_FROM_CURSOR,
			STFuntions.REPORT_CURSOR,
			STFuntions.REPORT_CURSOR_WITH_EXPLAIN,
			STFuntions.COPY,
			STFuntions.COPY_WITH_APPEND,
			STFuntions.UNIVERSAL_EDITOR,
			STFuntions.DM_VIRTUAL_SCREEN,
			
			STFuntions.DM_EDITOR_FULL,
			STFuntions.DM_EDITOR_CLIPBOARD,
			STFuntions.DM_EDITOR_FILE,
			STFuntions.DM_EDITOR_NEW,
			STFuntions.DM_EDITOR_SELECTOR,
			STFuntions.FOCUS_CLICK_GUIDE,
			STFuntions.FOCUS_CHARATER_CLICK_GUIDE,
			STFuntions.FULL_SCREEN_WORDS_CLICK_GUIDE,
			STFuntions.CONTINUOUS_SCREEN_WORDS_CLICK_GUIDE,
			STFuntions.FOCUS_OCR,
			STFuntions.FULL_SCREEN_OCR,
			STFuntions.THIRDAPP_HANDUP_ACTIVICATION,
			STFuntions.SWITCH_ONOFF_SUPER_READING,
			STFuntions.SWITCH_ONOFF_CONTENT_CHANGED_PROMPT
				};

		final STFuntions[] navigationFunctions = {STFuntions.NAVIGATE_BACKWARD,
				STFuntions.NAVIGATE_FORWARD,
				STFuntions.GRANULARITY_INCREASE,
				STFuntions.GRANULARITY_DECREASE,
				STFuntions.NAVIGATE_LAST_PAGE,
				STFuntions.NAVIGATE_NEXT_PAGE, 
				STFuntions.SHOW_SHORTCUT_MENU,
				STFuntions.SHOW_GRANULARITY_MENU,
				STFuntions.SHOW_OCR_MENU,
				STFuntions.SHOW_RECENTS,
				STFuntions.SHOW_NOTIFICATIONS,
				STFuntions.SHOW_CONTROL_CENTER,
				STFuntions.ENTER_NOTIFICATION_CENTER,
				STFuntions.GO_BACK,
				STFuntions.GO_HOME,
				STFuntions.START_UNIVERSAL_GESTURE,
				STFuntions.START_COMBINED_GESTURES,
				STFuntions.NAVIGATE_TO_BEGINNING,
				STFuntions.NAVIGATE_TO_END,
				STFuntions.FOCUS_LONG_PRESS,
				STFuntions.IMAGE_REMARKS,
				STFuntions.SCREEN_FREEZE,
				STFuntions.MEDIA_CONTROL_MENU,
				STFuntions.MEDIA_PLAY_PAUSE,
				STFuntions.MEDIA_NEXT,
				STFuntions.MEDIA_PREVIOUS,
				STFuntions.MEDIA_PAUSE,
				STFuntions.SWITCH_ONOFF_ALL_NOTIFICATION_REPORT,
				STFuntions.CLIPBOARD_MANAGEMENT,
				STFuntions.KANKAN_TAKEPICTURE,
				STFuntions.CONTINUOUS_CLICK,
				STFuntions.CONTINUOUS_CLICK_SETTINGS,
				STFuntions.REPORT_TIME_AND_REVERT_COUNTER
				};
        // Slot 0 is mapped to UNDEFINE rather than left empty. Because the entry is present,
        // loadGestureItem returns UNDEFINE for index 0 instead of consulting the gesture's
        // default.
        idFunctions.put(0, STFuntions.UNDEFINE);
        idFunctions.put(1, STFuntions.SHOW_SHORTCUT_MENU);
        idFunctions.put(2, STFuntions.GO_BACK);
        idFunctions.put(3, STFuntions.GO_HOME);

        idFunctions.put(4, STFuntions.SHOW_RECENTS);
        idFunctions.put(5, STFuntions.SHOW_NOTIFICATIONS);
        idFunctions.put(6, STFuntions.NAVIGATE_FORWARD);
        idFunctions.put(7, STFuntions.NAVIGATE_BACKWARD);

        idFunctions.put(8, STFuntions.IMAGE_REMARKS);
        idFunctions.put(9, STFuntions.GRANULARITY_INCREASE);
        idFunctions.put(10, STFuntions.GRANULARITY_DECREASE);
        idFunctions.put(11, STFuntions.NAVIGATE_TO_BEGINNING);
        idFunctions.put(12, STFuntions.NAVIGATE_TO_END);
        idFunctions.put(13, STFuntions.NAVIGATE_LAST_PAGE);
        idFunctions.put(14, STFuntions.NAVIGATE_NEXT_PAGE);
        idFunctions.put(15, STFuntions.DM_VIRTUAL_SCREEN);
        idFunctions.put(16, STFuntions.FULL_SCREEN_READ_FROM_BEGINNING);
        idFunctions.put(17, STFuntions.FULL_SCREEN_READ_FROM_CURSOR);

		// Slots 18 to 21 and 26 have no entry, nor does any slot above 27. SparseArray.get returns
		// null for them, so loadGestureItem uses getDefaultFunction instead.
		idFunctions.put(22, STFuntions.SHOW_OCR_MENU);
		idFunctions.put(23, STFuntions.FOCUS_LONG_PRESS);
		idFunctions.put(24, STFuntions.LAUNCH_DMVOICE);
		idFunctions.put(25, STFuntions.VOICE_NOTES);
		idFunctions.put(27, STFuntions.FOCUS_CLICK_GUIDE);
    }


    /**
     * Gives the built-in action for a gesture id, choosing an older fallback on lower API levels.
     * The argument must be non-null because getId() is called on it directly. Ids with no case,
     * for example 17, 25 or 44, return UNDEFINE.
     */
    private STFuntions getDefaultFunction(Gestures gestures) {

        switch (gestures.getId()) {
            case 1:
                return STFuntions.NAVIGATE_BACKWARD;
            
           case 2:
                return STFuntions.NAVIGATE_FORWARD;

            case 3:
                return STFuntions.GO_BACK;

            case 4:
                // Below API 21 there is no alternative for id 4: the break leads to the UNDEFINE
                // return after the switch.
                if (Build.VERSION.SDK_INT >= 21) {
                    return STFuntions.SHOW_OCR_MENU;
                }
                break;

            case 5:
                return STFuntions.DM_VIRTUAL_SCREEN;

            case 6:
                return STFuntions.SHOW_SHORTCUT_MENU;

            case 7:
                if (Build.VERSION.SDK_INT >= 16) {
                    return STFuntions.GRANULARITY_INCREASE;
                } else
                    return STFuntions.NAVIGATE_LAST_PAGE;

            case 8:
                if (Build.VERSION.SDK_INT >= 16) {
                    return STFuntions.GRANULARITY_DECREASE;
                } else
                    return STFuntions.NAVIGATE_NEXT_PAGE;

            case 9:
                if (Build.VERSION.SDK_INT >= 21) {
                    return STFuntions.IMAGE_REMARKS;
                } else
                    return STFuntions.UNDEFINE;

            case 10:
            	// The choice depends on STFuntions' own isValid(false) check at call time, not on
            	// the API level. If long press is not available, id 10 reads the screen from the
            	// cursor instead.
            	if(STFuntions.FOCUS_LONG_PRESS.isValid(false)) {
            		return STFuntions.FOCUS_LONG_PRESS;
            	}else{
                    return STFuntions.FULL_SCREEN_READ_FROM_CURSOR;	
                }

            case 11:
                return STFuntions.ENTER_NOTIFICATION_CENTER;

            case 12:
                if (Build.VERSION.SDK_INT >= 16) {
                    return STFuntions.SHOW_GRANULARITY_MENU;
                }else
                    return STFuntions.FULL_SCREEN_READ_FROM_BEGINNING;

            case 13:
                return STFuntions.SHOW_RECENTS;

            case 14:
                return STFuntions.SHOW_NOTIFICATIONS;

            case 15:
                return STFuntions.GO_HOME;

            case 16:
            	if(Build.VERSION.SDK_INT >= 21) {
                    // Below API 21, id 16 gets IMAGE_REMARKS, the same action id 9 gets from API
                    // 21 on.
                    return STFuntions.START_UNIVERSAL_GESTURE;
            	}else
                    return STFuntions.IMAGE_REMARKS;
            case 19:
                return STFuntions.SUSPEND_CONTINUOUS_MAIN_SPEAK;
            case 20:
                return STFuntions.MEDIA_PLAY_PAUSE;
            case 21:
                return STFuntions.MEDIA_NEXT;

            case 22:
                return STFuntions.REPORT_CURSOR_WITH_EXPLAIN;

            case 23:
                return STFuntions.COPY;

            case 24:
                return STFuntions.COPY_WITH_APPEND;

            case 29:
                return STFuntions.FULL_SCREEN_READ_FROM_BEGINNING;

            case 30:
                return STFuntions.FULL_SCREEN_READ_FROM_CURSOR;

            case 31:
                return STFuntions.CLIPBOARD_MANAGEMENT;
                
            case 32:
            	return STFuntions.DM_EDITOR_SELECTOR;
            case 33:
            	return STFuntions.TTS_ENGINE_PREVIOUS;
            case 34:
            	return STFuntions.TTS_ENGINE_NEXT;
            case 35:
            	return STFuntions.SCREEN_LOCK;
            case 36:
            	return STFuntions.SCREENSHOTS_AND_SHARE;
            case 37:
            	return STFuntions.NAVIGATE_TO_BEGINNING;
            case 38:
            	return STFuntions.NAVIGATE_TO_END;
            case 39:
            	return STFuntions.SWITCH_ONOFF_SCREEN_DIM;
            case 40:
            	return STFuntions.MEDIA_PAUSE;
            case 41:
            	return STFuntions.PASTE;
            case 42:
            	return STFuntions.CONTINUOUS_SCREEN_WORDS_CLICK_GUIDE;
            case 43:
            	return STFuntions.MEDIA_PREVIOUS;
            case 45:
            	return STFuntions.FOCUS_DOUBLE_CLICK;
           // Unlisted ids land here and then fall through to the UNDEFINE return.
           default:
                break;
        }
        return STFuntions.UNDEFINE;
    }

    /**
     * Linear scan over every Gestures constant that returns the first one whose getId() matches.
     * It returns null when no constant has that id.
     */
    private Gestures findGestureById(int id) {
        for(Gestures gestures : Gestures.values()) {
            if(gestures.getId() == id) {
                return gestures;
            }
        }
        return null;
    }

    /**
     * The index is the slot used for the idFunctions lookup, not the gesture id. An unknown id
     * passes a null gesture on to loadGestureItem.
     */
    public GestureListItem createItemById(int id, String itemInfo, int index) {
        Gestures gestures = findGestureById(id);
        return loadGestureItem(gestures, itemInfo, index);
    }

    /**
     * Unlike createItemById, the result carries a Context-aware label and no slot-based default.
     */
    public GestureListItem createItemWithContext(final Context context, int id, String itemInfo) {
        Gestures gestures = findGestureById(id);
        return createGestureItem(context, gestures, itemInfo);
    }

    /**
     * Builds an item whose action and data come from the stored JSON. Only mFuntions and data are
     * read from the parsed object, so the gestures argument always wins over any gesture in the
     * JSON. If parsing fails, the stack trace is printed and the item gets UNDEFINE with null
     * data. Empty text also gives UNDEFINE; it never falls back to idFunctions or
     * getDefaultFunction.
     */
    public GestureListItem createGestureItem(final Context context, Gestures gestures, String itemInfo) {
		String data = null;
		STFuntions sFuntions = STFuntions.UNDEFINE;
		if(!TextUtils.isEmpty(itemInfo)) {
			try {
				GestureListItem gestureListItem = JSON.parseObject(itemInfo, GestureListItem.class);
				sFuntions = gestureListItem.getmFuntions();
				data = gestureListItem.getData();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else
			sFuntions = STFuntions.UNDEFINE;

		// An anonymous subclass lets getItem read resources through the captured context.
		GestureListItem listItem = new GestureListItem(gestures, sFuntions) {
			@Override
			protected String getItem() {
				Gestures gestures = getmGestures();
				// Single-direction swipes are labelled as the second stroke of a gesture
				if ((gestures == Gestures.GestureLeft) || (gestures == Gestures.GestureRight) || (gestures == Gestures.GestureDown) || (gestures == Gestures.GestureUp)) {
					return gestures.getName(context) + context.getString(R.string.this_second_gestur);
				} else
					return super.getItem();
			}
		};
		// Data is attached after construction because the two-argument constructor only takes the
		// gesture and the function.
		listItem.setData(data);
		return listItem;
    }

    /**
     * With stored text, the parsed object is returned as is, so its gesture comes from the JSON
     * and the argument is ignored. If parsing fails, the method falls through with UNDEFINE and
     * skips the slot and default lookups. With empty text, for example index 2 gives GO_BACK from
     * idFunctions. Index 20 with a gesture whose id is 1 gives NAVIGATE_BACKWARD from
     * getDefaultFunction. The getDefaultFunction path needs a non-null gesture.
     */
    public GestureListItem loadGestureItem(Gestures gestures, String itemInfo, int index) {
         STFuntions sFuntions = STFuntions.UNDEFINE;
         if (!TextUtils.isEmpty(itemInfo)) {
	         try {
	             return JSON.parseObject(itemInfo, GestureListItem.class);
	         } catch (Exception e) {
	             e.printStackTrace();
	         }
         } else {
	         // idFunctions.get is called twice, first to test for a missing key and then to read
	         // the value.
	         sFuntions = (idFunctions.get(index) != null) ? idFunctions.get(index):getDefaultFunction(gestures);
         }
         return new GestureListItem(gestures, sFuntions);
     }

    /**
     * Builds a numbered-shortcut item. With empty text, it takes the first STFuntions whose
     * getNum() equals the index. That function is replaced by UNDEFINE if isValid(false) rejects
     * it, and UNDEFINE is also used when no function has that number. With stored text, the parsed
     * object is returned. A parse failure is swallowed silently and yields UNDEFINE without the
     * number scan.
     */
    public STNumListItem loadNumItem(int index, String itemInfo) {
        STFuntions sFuntions = STFuntions.UNDEFINE;

        if(TextUtils.isEmpty(itemInfo)) {
            for(STFuntions sf: STFuntions.values()) {
                if(sf.getNum() == index) {
                    if(!sf.isValid(false)) {
                        sFuntions = STFuntions.UNDEFINE;
                    }else
                        sFuntions = sf;
                    // Stops at the first matching number, so a later function sharing the same num
                    // is never considered.
                    break;
                }
            }
        } else {
            try {
                return JSON.parseObject(itemInfo, STNumListItem.class);
            }catch (Exception e) {
            }
        }

        return new STNumListItem(index, sFuntions);
    }

    /**
     * For example, index 3 gives "universal_gesture_3".
     */
    public String universalGestureName(int index) {
        return "universal_gesture_" + index;
    }

    /**
     * An id that matches no gesture passes null on, and name() on it then throws
     * NullPointerException.
     */
    public String gestureKeyById(int eventId, int fingerCount) {
        Gestures gestures = findGestureById(eventId);

        return indexedGestureKey(gestures, fingerCount);
    }

    public String gestureKey(Gestures gestures) {
        return gestures.name();
    }

    /**
     * A finger count of -1 marks the "new_" key form. Any other value, including 0 or negatives,
     * becomes a prefix: 2 with GestureLeft gives "2_GestureLeft", while -1 gives
     * "new_GestureLeft".
     */
    public String indexedGestureKey(Gestures gestures, int fingerCount) {
        if(fingerCount != -1) {
            return fingerCount+"_"+gestures.name();
        }else
            return "new_"+gestures.name();
    }

    /**
     * Returns null for empty text and for text that fastjson cannot parse as an integer array. The
     * catch returns sciList, which is still null there because the assignment never completed. For
     * example, "[1,2,3]" gives a list of 1, 2 and 3.
     */
    public List<Integer> parseIntList(String itemInfo) {
        List<Integer> sciList = null;
        if(!TextUtils.isEmpty(itemInfo)) {
            try {
                sciList = JSON.parseArray(itemInfo, Integer.class);
            }catch (Exception e) {
                return sciList;
            }
        }
        return sciList;
    }

    /**
     * A new array is built on each call, so callers may reorder or change it freely. Both branches
     * start with the same 16 one-finger swipe gestures. When Gestures.isMultiFingerGestureEnable()
     * is true, 22 two-, three- and four-finger tap and swipe gestures follow, giving 38 in all.
     */
    public Gestures[] getSupportedGestures() {
    	if(Gestures.isMultiFingerGestureEnable()) {
            return new Gestures[]{Gestures.GestureUpDown,
                    Gestures.GestureDownUp,
                    Gestures.GestureLeftRight,
                    Gestures.GestureRightLeft,
                    Gestures.GestureUpLeft,
                    Gestures.GestureUpRight,
                    Gestures.GestureDownLeft,
                    Gestures.GestureDownRight,
                    Gestures.GestureLeftUp,
                    Gestures.GestureLeftDown,
                    Gestures.GestureRightUp,
                    Gestures.GestureRightDown,
                    Gestures.GestureLeft,
                    Gestures.GestureRight,
                    Gestures.GestureUp,
                    Gestures.GestureDown,
                    Gestures.Gesture2FingerSingleTap,
                    Gestures.Gesture2FingerDoubleTap,
                    Gestures.Gesture2FingerDoubleTapAndHold,
                    Gestures.Gesture2FingerTripleTap,
                    Gestures.Gesture2FingerTripleTapAndHold,
                    Gestures.Gesture3FingerSingleTap,
                    Gestures.Gesture3FingerDoubleTap,
                    Gestures.Gesture3FingerTripleTap,
                    Gestures.Gesture3FingerDoubleTapAndHold,
                    Gestures.Gesture3FingerTripleTapAndHold,
                    Gestures.Gesture3FingerSwipeUp,
                    Gestures.Gesture3FingerSwipeDown,
                    Gestures.Gesture3FingerSwipeLeft,
                    Gestures.Gesture3FingerSwipeRight,
                    Gestures.Gesture4FingerSingerTap,
                    Gestures.Gesture4FingerDoubleTap,
                    Gestures.Gesture4FingerTripleTap,
                    Gestures.Gesture4FingerDoubleTapAndHold,
                    Gestures.Gesture4FingerSwipeUp,
                    Gestures.Gesture4FingerSwipeDown,
                    Gestures.Gesture4FingerSwipeLeft,
                    Gestures.Gesture4FingerSwipeRight
    		};
    	}else {
    		return new Gestures[] {Gestures.GestureUpDown,
                    Gestures.GestureDownUp,
                    Gestures.GestureLeftRight,
                    Gestures.GestureRightLeft,
                    Gestures.GestureUpLeft,
                    Gestures.GestureUpRight,
                    Gestures.GestureDownLeft,
                    Gestures.GestureDownRight,
                    Gestures.GestureLeftUp,
                    Gestures.GestureLeftDown,
                    Gestures.GestureRightUp,
                    Gestures.GestureRightDown,
                    Gestures.GestureLeft,
                    Gestures.GestureRight,
                    Gestures.GestureUp,
                    Gestures.GestureDown
    		};
    	}
    }

    /**
     * The id must match a Gestures constant; otherwise name() is called on null and throws
     * NullPointerException.
     */
    public String gestureNameById(int index) {
        Gestures gestures = findGestureById(index);

        return gestures.name();
    }

}
