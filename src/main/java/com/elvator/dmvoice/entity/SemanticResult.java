/*
 * Holds one semantic parse result: the raw JSON (data, semantic, used_state), the rc code, the
 * service name, the answer, and a flat slots map that stores parameters across the turns of a
 * dialog. Slot values can be read two ways. getNormValue, getValue, getParam(String...) and
 * getParamByValue(key, true) read the JSON semantic.slots array directly. getParam(String),
 * setParam and removeParam use the map. syncParam fills the map from the JSON, and
 * recopyLastResult fills it from a previous result. Both overwrite existing keys, so whichever
 * runs last wins for a shared key.
 */
package com.elvator.dmvoice.entity;

import android.text.TextUtils;

import com.elvator.dmvoice.command.ActionType2;
import com.elvator.dmvoice.skill.PhoneSkillMarker;
import com.elvator.support.Fusion;
import com.elvator.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语义解析结果
 */
public class SemanticResult implements PhoneSkillMarker {
    public JSONObject data;

    /**
     * 当前语义结果的状态
     */
    public JSONObject used_state;

    public JSONObject semantic;
    public int rc;
    public String service;
    public String answer;
    public boolean sessionIsEnd;
    /**
     * Set only by setUsed_state. It is false only when a non-empty "state" ends with
     * "Unfinished1".
     */
    private boolean state_finish;

    /**
     * 持续对话的所有参数列表
     */
    public Map<String, String> slots = new HashMap<>();

    /**
     * The stripped form of the input from setText; originalText keeps the string as it was given.
     */
    private String text;
    private String originalText;

    /**
     * 上次与本次都是拨号时，也沿用上次的参数
     */
    private boolean isReCopy(SemanticResult prevRet) {
        ActionType2 preActionType = ActionType2.fromCommand(prevRet.service);
        ActionType2 curActionType = ActionType2.fromCommand(this.service);
        return ActionType2.dial == preActionType &&
                ActionType2.dial == curActionType;
    }

    public String getAnswer() {
        // An empty answer, or the literal "null" in any letter case, gets the TextUtil hint
        // without the font wrapper.
        if (Fusion.isEmpty(answer) || "null".equalsIgnoreCase(answer)) {
            return TextUtil.getNoSpeakHint();
        }
        return "<font color='#00729E'>" + answer + "</font>";
    }

    public JSONObject getData() {
        return data;
    }

    //获取槽位的 normValue，为空时取 value
    public String getNormValue(String slot) {
        // Takes the first slot whose name matches and whose normValue (or value, when normValue is
        // empty) is non-empty. A matching slot with both empty is skipped, so a later slot with
        // the same name can still match. For example, {name:"a", normValue:"", value:"x"} gives
        // "x" for "a".
        if (null != semantic) {
            JSONArray slots = semantic.optJSONArray("slots");

            if (slots == null || slots.length() == 0)
                return "";

            for (int i = 0; i < slots.length(); i++) {
                JSONObject s = slots.optJSONObject(i);

                String name = s.optString("name");
                String value = s.optString("normValue");
                if(Fusion.isEmpty(value)) {
                	value = s.optString("value");
                }

                if (name.equals(slot) && !Fusion.isEmpty(value)) {
                    return value;
                }
            }
        }
        return "";
    }

    public String getOperation() {
        return null == semantic ? "" : semantic.optString("intent");
    }

    public String getOriginalText() {
        return originalText;
    }

    /**
     * Reads the map, not the JSON. Both an absent key and the stored text "null" come back as Java
     * null.
     */
    public String getParam(String key) {
        String value = slots.get(key);
        return "null".equals(value) ? null : value;
    }

    /**
     * The outer loop runs over the slots and the inner loop over the keys. So the earliest slot
     * that matches any key wins, not the first key. For example, keys ("b","a") with slots [a:1,
     * b:2] return "1". The rest of the lookup follows getNormValue.
     */
    public String getParam(String... keys) {
        String value = "";

        if (null != semantic) {
            JSONArray slots = semantic.optJSONArray("slots");

            if (slots == null || slots.length() == 0)
                return "";

            for (int i = 0; i < slots.length(); i++) {
                JSONObject s = slots.optJSONObject(i);

                String name = s.optString("name");
                for (String slot : keys) {
                    value = s.optString("normValue");
                    if(Fusion.isEmpty(value)) {
                    	value = s.optString("value");
                    }
                    if (name.equals(slot) && !Fusion.isEmpty(value))
                        return value;
                }

            }
        }
        return "";
    }

    /**
     * With getValue false, this returns the raw map entry: null when the key is absent, and "null"
     * is not converted. With getValue true, it returns the raw "value" of the first slot with that
     * name, even when empty, and ignores normValue.
     */
    public String getParamByValue(String key, boolean getValue) {
        String value = "";
        if (!getValue) {
            return slots.get(key);
        }
        if (null != semantic) {
            JSONArray slots = semantic.optJSONArray("slots");

            if (slots == null || slots.length() == 0)
                return "";

            for (int i = 0; i < slots.length(); i++) {
                JSONObject s = slots.optJSONObject(i);

                String name = s.optString("name");
                if (name.equals(key)) {
                    return s.optString("value");
                }
            }
        }
        return value;
    }

    public double getScore() {
        double score = 1;
        // When "score" is missing or not numeric, the JSONException is caught and the default of 1
        // is kept.
        try {
            score = semantic.getDouble("score");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return score;
    }

    public String getService() {
        return this.service;
    }

    public String getText() {
        return this.text;
    }

    //获取槽位的原始 value
    public String getValue(String slot) {
        // Same scan as getNormValue, but it reads only the raw "value", so normalized forms are
        // never returned.
        if (null != semantic) {
            JSONArray slots = semantic.optJSONArray("slots");

            if (slots == null || slots.length() == 0)
                return "";

            for (int i = 0; i < slots.length(); i++) {
                JSONObject s = slots.optJSONObject(i);

                String name = s.optString("name");
                String value = s.optString("value");

                if (name.equals(slot) && !Fusion.isEmpty(value)) {
                    return value;
                }
            }
        }
        return "";
    }

    public boolean isState_finish() {
        return state_finish;
    }

    /**
     * Copies the old slots only when the previous result has a service equal to this one, or when
     * both resolve to dial. putAll replaces any key already present here with the old value. A
     * null previous result or a null previous service leaves the map unchanged.
     */
    public void recopyLastResult(SemanticResult last) {
        if (null == last) {
            return;
        }

        if (null != last.getService() &&
                (last.getService().equals(this.service) ||
                        this.isReCopy(last))
        ) {
            if (!Fusion.isEmpty(last.slots)) {
                Map<String, String> slots = new HashMap<>();
                for (Map.Entry<String, String> entry : last.slots.entrySet()) {
                    slots.put(entry.getKey(), entry.getValue());
                }

                this.slots.putAll(slots);
            }
        }
    }

    public void removeParam(String key) {
        slots.remove(key);
    }

    public void setParam(String key, String value) {
        slots.put(key, value);
    }

    /**
     * The input is kept as originalText. The stored text keeps only ASCII letters, digits and the
     * CJK range U+4E00–U+9FA5, so "Hi, 2 you!" becomes "Hi2you". Null or empty input is stored
     * unchanged.
     */
    public void setText(String text) {
        originalText = text;

        if (!TextUtils.isEmpty(originalText))
            text = text.replaceAll("[^a-zA-Z0-9\u4E00-\u9FA5]", "");

        this.text = text;
    }

    /**
     * A null state counts as finished. Otherwise the result is unfinished only when "state" ends
     * with "Unfinished1": "xUnfinished1" gives false, "xUnfinished" gives true.
     */
    public void setUsed_state(JSONObject state) {
        this.used_state = state;
        if (null == used_state) {
            this.state_finish = true;
        } else {
            String st = used_state.optString("state");
            state_finish = Fusion.isEmpty(st) || !st.endsWith("Unfinished1");
        }
    }

    /**
     * Reads semantic.slots. When that key is absent, it wraps a single semantic.slot object in a
     * one-element array instead. Each slot writes its name mapped to normValue, or to value when
     * normValue is empty. Empty values are stored too, unlike in the getters. Later slots with the
     * same name overwrite earlier ones, and keys not present in the JSON stay in the map.
     */
    public void syncParam() {
        if (null != semantic) {
            JSONArray slots = semantic.optJSONArray("slots");
            if (null == slots) {
                slots = new JSONArray();
                JSONObject slot = semantic.optJSONObject("slot");
                if (null != slot) {
                    slots.put(slot);
                }
            }

            if (slots == null || slots.length() == 0)
                return;

            for (int i = 0; i < slots.length(); i++) {
                JSONObject s = slots.optJSONObject(i);

                String name = s.optString("name");
                String value = s.optString("normValue");
                if (Fusion.isEmpty(value)) {
                    value = s.optString("value");
                }
                this.slots.put(name, value);
            }
        }
    }
}
