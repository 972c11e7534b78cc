/*
 * Gathers static helpers that turn spoken Chinese, Korean or English ordinals and digits into
 * 1-based list positions, match spoken digits against phone numbers, find an abbreviated phrase in
 * the recognized text, test connectivity and end/ok phrases, and do small conversions. Several of
 * them read the service context from VoiceService, and speak copies text to the clipboard when the
 * setting asks for it. The two digit maps are filled in static blocks when the class loads, so
 * they are ready before any method reads them.
 */
package com.elvator.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.Html;
import android.text.TextUtils;

import com.elvator.common.AppUtil;
import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.entity.SemanticResult;
import com.elvator.dmvoice.settings.SettingsStore;
import com.elvator.support.Fusion;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数字解析工具，处理各种格式的数字表达
 */
public class NumberParser {

    public static void ignore(String ignore) {
    }

    /**
     * 按一到四的顺序查找文本中包含的数字
     */
    public static int parseFirstDigit(String index, int defaultValue) {
        try {
            // Checks run from one to four, so the smallest digit present wins: "二或一" gives 1. Only
            // 1–4 are recognised, so "5" gives the default, and a null argument is caught and also
            // gives the default.
            if (index.contains("一") || index.contains("1")) {
                return 1;
            }
            if (index.contains("二") || index.contains("2")) {
                return 2;
            }
            if (index.contains("三") || index.contains("3")) {
                return 3;
            }
            if (index.contains("四") || index.contains("4")) {
                return 4;
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static boolean isNetworkAvailable() {
        // Here "available" means getActiveNetworkInfo returned non-null; the connected state is
        // not read.
        Context mContext = VoiceService.getContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 有活动网络即视为可用
        return connectivity.getActiveNetworkInfo() != null;
    }

    /**
     * 通过SemanticResult和Voice缩写返回语音原文中对应的部分
     *
     * @param semanticResult
     * @param voiceAbbreviation Voice缩写内容。如："8月8号的新闻"
     * @return 语音原文中从匹配处开始的内容。如原文为"播放8月8号的新闻"时返回"8月8号的新闻"
     */
    public static String findOriginalText(SemanticResult semanticResult, String voiceAbbreviation) {
        // A null or empty abbreviation is returned unchanged before the original text is read.
        if (TextUtils.isEmpty(voiceAbbreviation)) return voiceAbbreviation;

        String originalText = semanticResult.getOriginalText();
        // 将缩写进行二次处理生成正则表达式
        final StringBuilder builder = new StringBuilder();
        // Each character is quoted and followed by ".?", which allows one extra character after
        // it: "8号" becomes a pattern that also matches "8月号".
        for (int i = 0; i < voiceAbbreviation.length(); i++) {
            char c = voiceAbbreviation.charAt(i);
            builder.append(Pattern.quote(String.valueOf(c)));
            builder.append(".?");
        }
        Matcher matcher = Pattern.compile(builder.toString()).matcher(originalText);
        // The last match replaces the abbreviation; with no match it stays as given.
        while (matcher.find()) {
            voiceAbbreviation = matcher.group();
        }
        int indexOf = originalText.indexOf(voiceAbbreviation);
        // A match at position 0, or none at all (-1), returns the matched text itself; any later
        // position returns the rest of the original text from there.
        if (indexOf > 0) {
            return originalText.substring(indexOf);
        }
        return voiceAbbreviation;
    }

    public static int parseOrdinal(String ordinal, int listSize) {
        if (Fusion.isEmpty(ordinal) || listSize <= 0) {
            return -1;
        }

        // Lower-cased with spaces removed, so "Number 3" becomes "number3" before the patterns
        // run.
        String t = ordinal.toLowerCase().replace(" ", "");

        // 阿拉伯数字：1、1号、1个、第1个、number 1
        Matcher d = Pattern.compile("(?:第|number)?(\\d+)(?:个|号|번)?").matcher(t);
        // Only the first digit run counts, and an out-of-range number falls through. With listSize
        // 5, "第12个" ends at the final fallback and returns -1.
        if (d.find()) {
            int i = Integer.parseInt(d.group(1));
            if (i >= 1 && i <= listSize) return i;
        }

        // 中文常用序数词
        if (containsAny(t, "第一", "首个", "第一个", "一号", "1号")) return listSize >= 1 ? 1 : -1;
        // Rules stop at the first hit, in this order; a hit beyond listSize returns -1 at once
        // instead of trying the later rules.
        if (containsAny(t, "第二", "第二个", "二号", "2号")) return listSize >= 2 ? 2 : -1;
        if (containsAny(t, "第三", "第三个", "三号", "3号")) return listSize >= 3 ? 3 : -1;
        if (containsAny(t, "第四", "第四个", "四号", "4号")) return listSize >= 4 ? 4 : -1;

        // 韩语序数词
        // 1. 先尝试常用词（如 첫번째、한번 等）
        if (containsAny(t, "첫번째", "첫째", "첫", "하나", "일번", "1번", "한번", "한번째"))
            return listSize >= 1 ? 1 : -1;
        // Single syllables such as "두" and "세" match anywhere in the text, so any text containing
        // them returns 2 or 3 here when the list is long enough.
        if (containsAny(t, "두번째", "둘째", "두", "둘", "이번", "2번", "두번"))
            return listSize >= 2 ? 2 : -1;
        if (containsAny(t, "세번째", "셋째", "세", "셋", "삼번", "3번", "세번"))
            return listSize >= 3 ? 3 : -1;
        if (containsAny(t, "네번째", "넷째", "네", "넷", "사번", "4번", "네번"))
            return listSize >= 4 ? 4 : -1;

        // 2. 匹配 韩语数词+번 或 韩语数词+번째（如"다섯번째"、"오번"）
        Matcher hanMatcher = Pattern.compile("(한|두|세|네|다섯)번(?:째)?").matcher(t);
        // Only 다섯 can still hit here, because text containing 한번, 두번, 세번 or 네번 already returned
        // above.
        if (hanMatcher.find()) {
            int i = koreanCountToIndex(hanMatcher.group(1));
            if (i >= 1 && i <= listSize) return i;
        }
        Matcher iljunMatcher = Pattern.compile("(일|이|삼|사|오)번(?:째)?").matcher(t);
        // In the same way, only 오 can still hit here, because 일번, 이번, 삼번 and 사번 are all caught by
        // the rules above.
        if (iljunMatcher.find()) {
            int i = koreanOrdinalToIndex(iljunMatcher.group(1));
            if (i >= 1 && i <= listSize) return i;
        }
        // 英文
        if (containsAny(t, "first", "one", "1st")) return listSize >= 1 ? 1 : -1;
        // English words are matched as substrings after space removal, so "fourteen" counts as
        // "four" and "ninety two" as "two".
        if (containsAny(t, "second", "two", "2nd")) return listSize >= 2 ? 2 : -1;
        if (containsAny(t, "third", "three", "3rd")) return listSize >= 3 ? 3 : -1;
        if (containsAny(t, "fourth", "four", "4th")) return listSize >= 4 ? 4 : -1;

        // 默认
        if (Pattern.compile("\\d{2,}|[十百千]").matcher(t).find()) return -1;
        // Reached only when no rule hit. A run of two or more digits or 十/百/千 has already given
        // -1; otherwise the untouched input goes to parseFirstDigit, so "三" with listSize 5 gives
        // 3.
        int idx = parseFirstDigit(ordinal, -1);
        if (idx >= 1 && idx <= listSize) return idx;
        return -1;
    }

    // 辅助方法
    private static boolean containsAny(String t, String... keys) {
        // Returns true on the first key found as a substring.
        for (String k : keys) if (t.contains(k)) return true;
        return false;
    }

    // 韩语数量词转序号
    private static int koreanCountToIndex(String s) {
        // Only called with a group of the pattern above, whose alternatives are exactly these
        // cases.
        switch (s) {
            case "한":
                return 1;
            case "두":
                return 2;
            case "세":
                return 3;
            case "네":
                return 4;
            case "다섯":
                return 5;
            default:
                return -1;
        }
    }

    // 韩语汉字词数字转序号
    private static int koreanOrdinalToIndex(String s) {
        switch (s) {
            case "일":
                return 1;
            case "이":
                return 2;
            case "삼":
                return 3;
            case "사":
                return 4;
            case "오":
                return 5;
            default:
                return -1;
        }
    }

    /**
     * 匹配电话号码列表中哪个号码跟输入文本对应
     * @param text 输入文本
     * @param phoneNumbers 电话号码列表
     * @return 匹配的索引，如果没有匹配则返回-1
     */
    public static int indexOfMatchingNumber(String text, List<String> phoneNumbers) {
        if (Fusion.isEmpty(text) || Fusion.isEmpty(phoneNumbers)) {
            return -1;
        }

        // Everything but digits is dropped on both sides; text with fewer than four digits gives
        // -1.
        String cleanText = text.replaceAll("[^0-9]", "");
        if (Fusion.isEmpty(cleanText) || cleanText.length() < 4) {
            return -1;
        }

        for (int i = 0; i < phoneNumbers.size(); i++) {
            String phone = phoneNumbers.get(i).replaceAll("[^0-9]", "");
            if (!Fusion.isEmpty(phone)) {
                // 检查后缀匹配
                if (cleanText.equals(phone) ||
                        cleanText.endsWith(phone) ||
                        phone.endsWith(cleanText)) {
                    // A match holds when either number ends with the other, so spoken "5678"
                    // matches "138-1234-5678". The first such entry wins and its position is
                    // 1-based.
                    return i + 1;
                }
            }
        }

        return -1;
    }


    /**
     * Keys are the single digits "0" to "9", filled by the static block at the end of the class.
     */
    private static final HashMap<String, String> arabicToChinese;
    private static final HashMap<String, String> chineseToArabic;

    /**
     * <p>
     * Description:温度(由开尔文转换为摄氏温度)
     * </p>
     *
     * @param kTemp 开尔文温度
     * @return
     */
    public static String formatCelsius(float kTemp) {
        // Subtracts 273.15 and keeps one decimal: 298.15f gives "25.0℃".
        return String.format("%.1f℃", (kTemp - 273.15f));
    }

    /**
     * 数字转换为中文数字
     */
    public static String toChineseDigit(int position) {
        // Only 0 to 9 are in the map, so any other value, such as 10 or -1, returns null.
        return arabicToChinese.get(String.valueOf(position));
    }

    /**
     * <p>
     * Description:获取系统参数配置
     * </p>
     *
     * @param property
     */
    public static String getSystemProperty(String property) {
        String value = null;
        try {
            // Reads the platform's SystemProperties class by reflection; any failure is printed
            // and null is returned.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            value = (String) get.invoke(null, property);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int parseSimCard(String s) {
        // Only these four exact strings count; anything else, null included, gives 0.
        if ("卡二".equals(s)) {
            return 2;
        } else if ("卡一".equals(s)) {
            return 1;
        } else if ("1".equals(s)) {
            return 1;
        } else if ("2".equals(s)) {
            return 2;
        }
        return 0;
    }

    public static Integer parseIntOrNull(String s) {
        int i;
        try {
            // Any parse failure, null included, gives null rather than an exception.
            i = Integer.parseInt(s);
        } catch (Exception e) {
            return null;
        }
        return i;
    }

    public static boolean matchesEndString(String input) {
        if (Fusion.isEmpty(input)) {
            return false;
        }
        // The resource string is compiled as a regular expression on every call, and find accepts
        // a match anywhere in the input.
        return Pattern.compile(VoiceService.getContext().getString(StringRes.end_str))
                .matcher(input)
                .find();
    }

    public static boolean matchesOkString(String input) {
        if (Fusion.isEmpty(input)) {
            return false;
        }
        return Pattern.compile(VoiceService.getContext().getString(StringRes.ok_str))
                .matcher(input)
                .find();
    }
    public static void speak(String text) {
        if (!TextUtils.isEmpty(text)) {
            // Only copies: for non-empty text with auto-copy on, Html.fromHtml strips the markup
            // and the plain text goes to the clipboard.
            if(SettingsStore.getInstance().isAutoCopyResult()) {
                Context context = VoiceService.getContext();
                CharSequence content = Html.fromHtml(text);
                AppUtil.copyToClipboard(content.toString(), context);
            }
        }
    }

    static {
        // Filled when the class loads; besides the plain digits it also maps 壹, 妖 and 贰.
        chineseToArabic = new HashMap<>();
        chineseToArabic.put("一", "1");
        chineseToArabic.put("壹", "1");
        chineseToArabic.put("妖", "1");
        chineseToArabic.put("二", "2");
        chineseToArabic.put("贰", "2");
        chineseToArabic.put("三", "3");
        chineseToArabic.put("四", "4");
        chineseToArabic.put("五", "5");
        chineseToArabic.put("六", "6");
        chineseToArabic.put("七", "7");
        chineseToArabic.put("八", "8");
        chineseToArabic.put("九", "9");
        chineseToArabic.put("零", "0");
    }

    static {
        arabicToChinese = new HashMap<>();
        arabicToChinese.put("1", "一");
        arabicToChinese.put("2", "二");
        arabicToChinese.put("3", "三");
        arabicToChinese.put("4", "四");
        arabicToChinese.put("5", "五");
        arabicToChinese.put("6", "六");
        arabicToChinese.put("7", "七");
        arabicToChinese.put("8", "八");
        arabicToChinese.put("9", "九");
        arabicToChinese.put("0", "零");
    }
}
