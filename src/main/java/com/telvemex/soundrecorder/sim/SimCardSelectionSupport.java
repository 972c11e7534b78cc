/*
 * Runs a spoken choice of SIM card when more than one card is present. isSimCardResolved reads the
 * current choice through SimCardAccessor and, if one is still needed, arms the selection step.
 * buildSelectSimQuestion then renders a numbered line per card, and handleLocalInput parses the
 * reply and writes the chosen number back through the accessor. The card count and step live on
 * the instance between calls, so ensureSelectionPrepared (directly or through isSimCardResolved)
 * must run first; until then the count is 0, no choice lines are built and input is passed over.
 */
package com.telvemex.soundrecorder.sim;

import android.content.Context;

import com.elvator.dmvoice.StringRes;
import com.elvator.support.Fusion;
import com.elvator.util.NumberParser;

/**
 * SIM 卡选择支持类。
 * 负责多卡环境下的 SIM 卡选择引导流程。
 */
public class SimCardSelectionSupport {

    /** SIM 卡选择步骤标记 */
    public static final int STEP_SELECT_SIM = 1;

    /** SIM 卡数量 */
    private int simCardCount;

    /** 当前对话步骤（null 表示未在选择步骤） */
    private Integer conversationStep;

    // ==================== 查询方法 ====================

    /**
     * 判断是否需要选择 SIM 卡。
     * 多卡（≥2）且当前未选择时需要选择。
     */
    public boolean needsSimSelection(SimCardAccessor accessor, int simCardCount) {
        // Has no side effect, unlike isSimCardResolved; a count of 0 or 1 never needs a choice.
        return accessor.get() == null && simCardCount > 1;
    }

    /**
     * 判断 SIM 卡选择是否已完成。
     * 单卡或已选中均视为完成。多卡未选且未处于选择步骤时，调用 ensureSelectionPrepared。
     */
    public boolean isSimCardResolved(SimCardAccessor accessor, int simCardCount) {
        if (accessor.get() != null) {
            return true;
        }
        if (simCardCount <= 1) {
            return true;
        }
        // Already waiting for the user's reply, so this reports unresolved without touching the
        // step again.
        if (needsLocalHandling()) {
            return false;
        }
        // Stores the count that later bounds the question lines and the accepted numbers.
        ensureSelectionPrepared(simCardCount);
        return false;
    }

    /** 当前是否需要本地处理用户输入 */
    public boolean needsLocalHandling() {
        // The null check must come first, because comparing the Integer with an int unboxes it.
        return conversationStep != null && conversationStep == STEP_SELECT_SIM;
    }

    // ==================== 选择流程 ====================

    /**
     * 准备 SIM 卡选择流程。
     * 多卡时设置步骤为 STEP_SELECT_SIM，等待用户语音选择。
     */
    public void ensureSelectionPrepared(int simCardCount) {
        // The count is updated even when the step is already armed, so a changed count still
        // reshapes the question and the accepted range.
        this.simCardCount = simCardCount;
        if (simCardCount > 1 && conversationStep == null) {
            conversationStep = STEP_SELECT_SIM;
        }
    }

    /**
     * 构建 SIM 卡选择问题文本。
     * 根据语音语言生成本地化选项列表：韩语（1번：유심 1）、中文（1号：卡一）、英语（1. SIM 1）。
     */
    public String buildSelectSimQuestion(Context context, int messageRes) {
        // "ko" and "en" get their own line format; any other language code falls through to the
        // Chinese format.
        String language = context.getString(StringRes.language);
        StringBuilder question = new StringBuilder();
        question.append(context.getString(messageRes));
        // For example, simCardCount 2 with "en" yields the message followed by "\n1. SIM 1\n2. SIM
        // 2".
        for (int i = 0; i < simCardCount; i++) {
            question.append("\n");
            appendSimChoiceLine(question, language, i + 1);
        }
        return question.toString();
    }

    /** 处理 SIM 卡选择阶段的用户本地输入。返回 true 表示已处理。 */
    public boolean handleLocalInput(SimCardAccessor accessor, String input) {
        if (!needsLocalHandling()) {
            return false;
        }
        // The ordinal parser is tried first with the card count; a result of 0 or less falls back
        // to keyword matching.
        int selected = NumberParser.parseOrdinal(input, simCardCount);
        if (selected <= 0) {
            selected = matchSimCardChoice(input, simCardCount);
        }
        // Also rejects a parser result above the count. On success the step is cleared, so later
        // input is no longer handled here.
        if (selected > 0 && selected <= simCardCount) {
            accessor.set(selected);
            conversationStep = null;
            return true;
        }
        // Unmatched or out-of-range input leaves the step armed, so the next utterance is tried
        // again.
        return false;
    }

    // ==================== 卡匹配（韩/中/英多语言） ====================

    /** 匹配 SIM 卡选择（表面形式：卡一、유심1、SIM1 等，最大 4 卡） */
    private int matchSimCardChoice(String input, int simCardCount) {
        if (Fusion.isEmpty(input) || simCardCount <= 0) {
            return -1;
        }
        // Lowercasing and dropping ASCII spaces lets "SIM 1" match "sim1". Checks run from card 1
        // upward as substring tests, so the first hit wins: "sim12" contains "sim1" and returns 1.
        String normalized = input.toLowerCase().replace(" ", "");
        if (simCardCount >= 1 && containsAny(normalized,
                "卡一", "sim1", "slot1", "유심1", "유심一",
                "심1", "일번유심", "첫번째유심", "첫유심")) {
            return 1;
        }
        if (simCardCount >= 2 && containsAny(normalized,
                "卡二", "sim2", "slot2", "유심2", "유심二",
                "심2", "이번유심", "두번째유심", "두유심")) {
            return 2;
        }
        if (simCardCount >= 3 && containsAny(normalized,
                "卡三", "sim3", "slot3", "유심3", "유심三",
                "심3", "삼번유심", "세번째유심", "세유심")) {
            return 3;
        }
        if (simCardCount >= 4 && containsAny(normalized,
                "卡四", "sim4", "slot4", "유심4", "유심四",
                "심4", "사번유심", "네번째유심", "네유심")) {
            return 4;
        }
        return -1;
    }

    /**
     * Returns on the first pattern found inside value; no match gives false.
     */
    private static boolean containsAny(String value, String... patterns) {
        for (String pattern : patterns) {
            if (value.contains(pattern)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The builder's digit prefix is shared by all three formats, e.g. index 2 in Korean gives
     * "2번：유심 2".
     */
    private void appendSimChoiceLine(StringBuilder builder, String language, int simIndex) {
        builder.append(simIndex);
        switch (language) {
            case "ko":
                builder.append("번：유심 ").append(simIndex);
                break;
            case "en":
                builder.append(". SIM ").append(simIndex);
                break;
            default:
                builder.append("号：").append(getChineseCardName(simIndex));
                break;
        }
    }

    /**
     * Indexes past 4 fall back to "卡" plus the digits, e.g. 5 gives "卡5", although keyword
     * matching only covers cards 1 to 4.
     */
    private String getChineseCardName(int simIndex) {
        switch (simIndex) {
            case 1: return "卡一";
            case 2: return "卡二";
            case 3: return "卡三";
            case 4: return "卡四";
            default: return "卡" + simIndex;
        }
    }

    // ==================== 内部接口 ====================

    /**
     * SIM 卡选择字段存取接口。
     * 允许 SimCardSelectionSupport 读写当前选中的 SIM 卡号。
     */
    public interface SimCardAccessor {
        /** 获取当前选中的 SIM 卡号，null 表示未选择 */
        Integer get();
        /** 设置选中的 SIM 卡号 */
        void set(Integer value);
    }
}
