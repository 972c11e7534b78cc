/*
 * Builds the in-call key configuration: each key gets a storage name, and its stored JSON text is
 * turned into an InCallKeyListItem. When the text is empty or cannot be parsed, parseItem falls
 * back to defaultItem. defaultItem gives eleven keys a built-in call function and leaves every
 * other key UNDEFINE.
 */
package app.gesture.shortcut;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.shortcut.bean.InCallKeyListItem;
import com.elvator.shortcut.bean.InCallKeys;
import com.elvator.shortcut.bean.InCallSTFuntions;

public class InCallKeyMapper {

    /**
     * The name is "incall_" followed by the enum constant's name, for example STDpadLeft gives
     * "incall_STDpadLeft", so renaming a constant changes its name.
     */
    public String getKeyName(InCallKeys key) {
        return "incall_" + key.name();
    }

    public InCallKeys[] getAllKeys() {
        return InCallKeys.values();
    }

    /**
     * The item starts as UNDEFINE, and only the keys listed in the switch get a function through
     * setFun.
     */
    private InCallKeyListItem defaultItem(InCallKeys key) {
        InCallKeyListItem item = new InCallKeyListItem(key, InCallSTFuntions.UNDEFINE);
        InCallSTFuntions stFun;
        switch(key) {
            case STF2KeyPlus1:
                stFun = InCallSTFuntions.ADD_CALL;
                break;
            case STF2KeyPlus2:
                stFun = InCallSTFuntions.SWITCH_ONOFF_RECORDER;
                break;
            case STF2KeyPlus3:
                stFun = InCallSTFuntions.HOLD_THE_LINE;
                break;
            case STF2KeyPlus4:
                stFun = InCallSTFuntions.SWAP_VIDEO_VOICE;
                break;
            case STF2KeyPlus5:
                stFun = InCallSTFuntions.MERGE_CALLS;
                break;
            case STF2KeyPlus6:
                stFun = InCallSTFuntions.SWAP_CALLS;
                break;
            case STF2KeyPlus7:
                stFun = InCallSTFuntions.MANAGE_CALLS;
                break;
            case STF2KeyPlus8:
                stFun = InCallSTFuntions.SWITCH_ONOFF_CAMERA;
                break;
            case STF2KeyPlus9:
                stFun = InCallSTFuntions.SWAP_FRONT_REAR_CAMERA;
                break;
            case STDpadLeft:
                stFun = InCallSTFuntions.SWITCH_ONOFF_MUTE;
                break;
            case STDpadRight:
                stFun = InCallSTFuntions.SWITCH_ONOFF_SPEAKER;
                break;
            // Keys outside the switch return the UNDEFINE item at once, so setFun is never reached
            // with stFun unassigned.
            default:
                return item;
        }

        item.setFun(stFun);
        return item;
    }

    /**
     * The key is used only for the fallback; a parsed item keeps whatever key its JSON holds, and
     * nothing checks it against the key argument.
     */
    public InCallKeyListItem parseItem(InCallKeys key, String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                return JSON.parseObject(value, InCallKeyListItem.class);
            } catch (Exception e) {
                // A parse failure is only printed, and control falls through to the default item,
                // so bad stored text behaves like no stored text.
                e.printStackTrace();
            }
        }

        return defaultItem(key);
    }
}
