/*
 * Turns plain text into SSML for a Korean speech engine so that numbers are read in the intended
 * way. formatForKoreanTTS escapes XML-reserved characters first. It then runs one regex pass per
 * category (currency, phone, card, ID, date, time, address) through processKoreanPattern, which
 * wraps each match in a say-as element named after the category. Only when none of those passes
 * tagged anything does a last pass group the remaining runs of four or more digits. Two further
 * entry points read bracketed [n1]/[n2] markers and tag the numbers after each marker for
 * digit-by-digit or numeric reading. All state is static compiled patterns, with no mutable
 * fields.
 */
package com.elvator.phoneapp.speakmanager.numberformatter;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 韩语语音合成格式化工具
 */
public class KoreanTtsFormatter {
    // 韩语数字匹配
    private static final Pattern KOREAN_PHONE_PATTERN = Pattern.compile("(?<!\\d)(01[016789][-\\s]?\\d{3,4}[-\\s]?\\d{4}|(02|0[3-6][1-5])[-\\s]?\\d{3,4}[-\\s]?\\d{4})(?!\\d)"); // 韩国手机/固话匹配

    // 货币格式匹配：支持韩元(₩)、日元(¥)、人民币(￥)、美元($)、欧元(€)及韩文单位（만원、억원、원）
    private static final Pattern KOREAN_CURRENCY_PATTERN = Pattern.compile(
        "[₩¥￥$€]\\s?(\\d{1,3})(?:,\\d{3})+(?:\\.\\d{1,2})?|" + // 前置货币符号+千分位格式
        "(\\d{1,3}(?:,\\d{3})*|\\d+)(?:\\.\\d{1,2})?\\s?[원]|" +  // 韩元单位：원
        "(\\d{1,3}(?:,\\d{3})*|\\d+)(?:\\.\\d{1,2})?\\s?(?:만원)|" + // 韩文单位：만원
        "(\\d{1,3}(?:,\\d{3})*|\\d+)(?:\\.\\d{1,2})?\\s?(?:억원)|" + // 韩文单位：억원
        // 符号+任意数字（无千分位）
        "[₩¥￥$€]\\s?(\\d+)(?:\\.\\d{1,2})?"
    );
    /**
     * Sixteen digits in four groups of four, each group optionally joined by a space or hyphen;
     * the \b at both ends keeps it from matching inside a longer run of word characters.
     */
    private static final Pattern KOREAN_BANK_CARD_PATTERN = Pattern.compile("\\b\\d{4}[\\s-]?\\d{4}[\\s-]?\\d{4}[\\s-]?\\d{4}\\b"); // 银行卡号匹配（通用）
    /**
     * Six digits, an optional hyphen, then seven digits whose first is 1 or 2.
     */
    private static final Pattern KOREAN_ID_PATTERN = Pattern.compile("\\b\\d{6}[-]?[12]\\d{6}\\b"); // 身份证号匹配（通用）

    // 日期格式匹配 (韩语日期格式)
    private static final Pattern KOREAN_DATE_PATTERN = Pattern.compile(
        "\\b(20\\d{2}|19\\d{2})[-/.년](0[1-9]|1[0-2]|[1-9])[-/.월](0[1-9]|[12]\\d|3[01]|[1-9])[일]?\\b|" + // 标准格式：20XX-XX-XX或20XX년XX월XX일
        "\\b\\d{4}년\\s?\\d{1,2}월\\s?\\d{1,2}일\\b" // 韩文格式
    );

    // 时间格式匹配 (韩语时间格式)
    private static final Pattern KOREAN_TIME_PATTERN = Pattern.compile(
        "\\b([01]?\\d|2[0-3])[:시]([0-5]\\d)[:분]?([0-5]\\d)?[초]?\\b|" + // 标准时间格式
        "\\b(오전|오후)\\s?([01]?\\d)(?:시)?\\s?([0-5]\\d)?(?:분)?\\b" // 韩文时间格式: 오전/오후(上午/下午)
    );

    // 地址中的数字（如123동(幢) 456호(号)等）
    private static final Pattern KOREAN_ADDRESS_NUMBER_PATTERN = Pattern.compile("\\b\\d{1,4}[동층호]\\b");

    /**
     * 转义SSML保留字符，避免破坏XML结构
     */
    private static String escapeSsmlText(String text) {
        // The ampersand must be replaced first; otherwise the "&" inside entities added by the
        // later replacements would be escaped again, so "<" would become "&amp;lt;".
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * 将文本转换为韩语语音合成使用的SSML
     */
    public static String formatForKoreanTTS(String text) {
        // Null or empty input comes back unchanged, not wrapped in speak tags.
        if (text == null || text.isEmpty()) return text;
        
        // 先进行 XML 转义，避免破坏 SSML 结构
        // 这会将 & < > " ' 等字符转换为 XML 实体
        String escapedText = escapeSsmlText(text);
        
        // 处理顺序建议：先处理包含特殊字符的模式（如货币、地址），再处理普通数字
        
        // 处理货币
        escapedText = processKoreanPattern(escapedText, KOREAN_CURRENCY_PATTERN, "currency", true);
        
        // 处理电话号码
        escapedText = processKoreanPattern(escapedText, KOREAN_PHONE_PATTERN, "telephone", true);
        
        // 处理银行卡号和身份证号（使用 digits 格式）
        escapedText = processKoreanPattern(escapedText, KOREAN_BANK_CARD_PATTERN, "digits", true);
        // Both of these passes strip separators, so "1234-5678-9012-3456" ends up as one unbroken
        // digit run inside a digits tag.
        escapedText = processKoreanPattern(escapedText, KOREAN_ID_PATTERN, "digits", true);
        
        // 处理日期和时间
        escapedText = processKoreanPattern(escapedText, KOREAN_DATE_PATTERN, "date", false);
        // needsNormalization is false here, so the matched text keeps its separators and Korean
        // unit characters inside the tag, e.g. "2024년 5월 3일" is wrapped as written.
        escapedText = processKoreanPattern(escapedText, KOREAN_TIME_PATTERN, "time", false);
        
        // 处理地址中的数字
        escapedText = processKoreanPattern(escapedText, KOREAN_ADDRESS_NUMBER_PATTERN, "address_number", false);
        
        // 最后处理普通长数字（避免与已处理的模式冲突）
        // 只有在没有SSML兼容格式的情况下才处理普通数字
        if (!escapedText.contains("</say-as>")) {
            // The check covers the whole string: a single tag from any earlier pass, such as one
            // currency amount, means no other digit run in the text gets the long-number
            // treatment.
            escapedText = processKoreanLongNumbers(escapedText);
        }
        
        // 包装在 speak 标签中
        return "<speak>" + escapedText + "</speak>";
    }

    /**
     * 处理自定义标签：[n1] 后的数字逐位朗读，[n2] 后的数字按数值朗读
     */
    public static String formatTtsTextWithCustomTags(String text) {
        // Escaping comes before marker matching; markers hold only brackets, letters and digits,
        // so escaping leaves them intact.
        String escapedText = escapeSsmlText(text);

        // A segment runs from an [n1] marker up to, but not including, the next [n0], [n1] or [n2]
        // marker or the end; only the [n1] marker itself is consumed, so later markers stay in
        // place for the next pass.
        Matcher digitsMatcher = Pattern.compile("\\[n1\\](.*?)(?=\\[n[0-2]\\]|$)").matcher(escapedText);
        StringBuffer digitsSb = new StringBuffer();
        while (digitsMatcher.find()) {
            digitsMatcher.appendReplacement(digitsSb,
                    Matcher.quoteReplacement(formatNumbersInContent(digitsMatcher.group(1), "number_digits")));
        }
        digitsMatcher.appendTail(digitsSb);
        String digitsText = digitsSb.toString();

        // Works on the output of the [n1] pass, e.g. "[n1]0101[n2]25" has become a number_digits
        // tag around "0101" followed by "[n2]25", and here "25" is wrapped as number.
        Matcher numberMatcher = Pattern.compile("\\[n2\\](.*?)(?=\\[n[0-2]\\]|$)").matcher(digitsText);
        StringBuffer numberSb = new StringBuffer();
        while (numberMatcher.find()) {
            String content = numberMatcher.group(1);
            // 遇到时间或日期表达时停止处理
            if (Pattern.matches(".*(\\d+시 ?\\d+분|\\d+월 ?\\d+일|\\d+시 정각).*", content)) {
                // A segment holding a time or date keeps its numbers as they are; only its marker
                // is dropped, and later segments are still formatted.
                numberMatcher.appendReplacement(numberSb, Matcher.quoteReplacement(content));
                continue;
            }
            // quoteReplacement keeps any "$" or backslash in the surrounding text literal.
            numberMatcher.appendReplacement(numberSb, Matcher.quoteReplacement(formatNumbersInContent(content, "number")));
        }
        numberMatcher.appendTail(numberSb);

        return "<speak>" + numberSb.toString() + "</speak>";
    }

    /**
     * 将内容中的数字包装为 say-as 标签，逐位朗读时每4位分组
     */
    private static String formatNumbersInContent(String content, String interpretAs) {
        // Finds optionally negative integers or decimals; a hyphen directly before a digit counts
        // as a minus sign, so "2-3" yields "2" and "-3".
        Matcher matcher = Pattern.compile("-?\\d+(?:\\.\\d+)?").matcher(content);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String number = matcher.group();
            StringBuilder tag = new StringBuilder().append("<say-as interpret-as=\"").append(interpretAs).append("\">");
            if (TextUtils.equals("number_digits", interpretAs)) {
                // Inserts a space before each group of four digits counted back from the end of
                // the match, e.g. "123456789" becomes "1 2345 6789"; in a decimal the count starts
                // from the end of the fraction, so "12345.67" stays as is.
                number = number.replaceAll("(\\d)(?=(\\d{4})+$)", "$1 ");
            }
            // Left unquoted; with the two tag names this class passes in, the replacement holds
            // only tag text, digits, a minus sign, dots and spaces.
            matcher.appendReplacement(sb, tag.append(number).append("</say-as>").toString());
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * 处理自定义标签：[n1] 后的数字按 digits 朗读，[n2] 后的数字按 cardinal 朗读（支持千分位）
     */
    public static String formatTtsTextWithThousandsSeparator(String text) {
        // Unlike formatTtsTextWithCustomTags, this neither escapes the text nor wraps the result
        // in speak tags, and an [n1] segment ends only at [n2] or the end.
        Matcher digitsMatcher = Pattern.compile("\\[n1\\](.*?)(?=\\[n2\\]|$)").matcher(text);
        StringBuffer digitsSb = new StringBuffer();
        while (digitsMatcher.find()) {
            digitsMatcher.appendReplacement(digitsSb,
                    Matcher.quoteReplacement(formatAdvancedNumbersInContent(digitsMatcher.group(1), "digits")));
        }
        digitsMatcher.appendTail(digitsSb);
        String digitsText = digitsSb.toString();

        // After the [n1] pass has consumed its markers, an [n2] segment ends only at a remaining
        // [n1] marker or the end of the text.
        Matcher cardinalMatcher = Pattern.compile("\\[n2\\](.*?)(?=\\[n1\\]|$)").matcher(digitsText);
        StringBuffer cardinalSb = new StringBuffer();
        while (cardinalMatcher.find()) {
            cardinalMatcher.appendReplacement(cardinalSb,
                    Matcher.quoteReplacement(formatAdvancedNumbersInContent(cardinalMatcher.group(1), "cardinal")));
        }
        cardinalMatcher.appendTail(cardinalSb);
        return cardinalSb.toString();
    }

    /**
     * 将内容中的数字（可带千分位）去掉逗号后包装为 say-as 标签
     */
    private static String formatAdvancedNumbersInContent(String content, String interpretAs) {
        // Thousands groups are tried first, so "1,234,567" matches whole and is emitted as
        // "1234567"; a leading minus sign and a fraction stay attached.
        Matcher matcher = Pattern.compile("-?(?:\\d{1,3}(?:,\\d{3})*|\\d+)(?:\\.\\d+)?").matcher(content);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // Unquoted replacement; once commas are removed it holds only the tag name, digits, a
            // minus sign and a dot.
            matcher.appendReplacement(sb,
                    "<say-as interpret-as=\"" + interpretAs + "\">" + matcher.group().replace(",", "") + "</say-as>");
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * 处理韩语长数字
     */
    private static String processKoreanLongNumbers(String text) {
        if (text == null || text.isEmpty()) return text;

        // 匹配4位及以上的纯数字
        // 排除带有特定上下文的数字（如货币、电话号码等已处理过的）
        Pattern longNumberPattern = Pattern.compile("(?<![0-9₩¥￥$€원,.])\\d{4,}(?![0-9,.%])");
        // Takes runs of four or more digits not preceded by a digit, currency sign, 원, comma or
        // dot, and not followed by a digit, comma, dot or percent sign; backtracking cannot
        // shorten a run into a match because the lookahead would then see a digit, so "12345,"
        // yields nothing.
        Matcher matcher = longNumberPattern.matcher(text);

        StringBuffer sb = new StringBuffer();
        // Context is judged on the unmodified input at the match's start offset, so windows centre
        // on the first digit; e.g. in "2024년에" the 년 lies within ten characters and "2024" stays
        // untagged.
        while (matcher.find()) {
            String number = matcher.group();
            
            // 检查是否处于日期、电话或货币上下文中
            if (isPartOfProcessedPattern(text, matcher.start())) {
                // 直接使用原值
                matcher.appendReplacement(sb, number);
                continue;
            }

            // 应用韩语数字格式
            String formattedNumber = formatKoreanLongNumber(number);
            matcher.appendReplacement(sb, formattedNumber);
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

    /**
     * 格式化韩语长数字
     * 使用 number_digit 标记，让朝鲜语TTS逐字逐位读的更为清晰
     */
    private static String formatKoreanLongNumber(String number) {
        // From processKoreanLongNumbers only exactly four digits reach this branch, since its
        // pattern needs at least four; shorter strings come only as chunks from
        // formatVeryLongNumber.
        if (number.length() <= 4) {
            // 4位或更短的数字不需要特殊处理
            return "<say-as interpret-as=\"number\">" + number + "</say-as>";
        }

        // 长数字每4位分组以提高可读性
        StringBuilder formattedNumber = new StringBuilder();
        // Groups from the left, unlike formatNumbersInContent, so "1234567890" becomes "1234 5678
        // 90" inside a number_digit tag.
        for (int i = 0; i < number.length(); i++) {
            // 每4位添加一个空格
            if (i > 0 && i % 4 == 0) {
                formattedNumber.append(" ");
            }
            formattedNumber.append(number.charAt(i));
        }

        return "<say-as interpret-as=\"number_digit\">" + formattedNumber + "</say-as>";
    }

    /**
     * 将超长数字按8位分段格式化，段之间以"연속"连接
     */
    private static String formatVeryLongNumber(String number) {
        StringBuilder result = new StringBuilder();
        // Floating division rounds up, so a length of 11 gives two chunks, "12345678" and "901";
        // an empty string gives zero chunks and an empty result.
        int chunkCount = (int) Math.ceil(number.length() / 8.0);
        for (int i = 0; i < chunkCount; i++) {
            int start = i * 8;
            String chunk = number.substring(start, Math.min(start + 8, number.length()));
            if (i > 0) {
                result.append(" 연속 ");
            }
            // A full eight-digit chunk gets grouped digit reading, while a final chunk of four or
            // fewer digits gets a number tag.
            result.append(formatKoreanLongNumber(chunk));
        }
        return result.toString();
    }

    /**
     * 处理韩文地址中的数字
     * 如"123동(幢) 456호(号)"
     */
    private static String formatKoreanAddressNumber(String addressNumber) {
        // 提取数字部分
        String numberPart = addressNumber.replaceAll("[^0-9]", "");
        // 提取单位部分（如동、층、호等）
        String unitPart = addressNumber.replaceAll("[0-9]", "");

        // E.g. "123동" becomes a number tag around "123" followed by 동 outside the tag, so only the
        // digits are interpreted.
        return String.format("<say-as interpret-as=\"number\">%s</say-as>%s", numberPart, unitPart);
    }

    /**
     * 格式化韩文货币
     */
    public static String formatKoreanCurrency(String currency) {
        // 만원 and 억원 are checked before plain 원 because both contain 원; for these two only the
        // figure goes in a number tag and the unit follows as text, e.g. "3만원", while for 원 and ₩
        // the unit stays inside a currency tag.
        if (currency.contains("만원")) { // 万元
            return String.format("<say-as interpret-as=\"number\">%s</say-as>만원", currency.replaceAll("[^0-9.]", ""));
        } else if (currency.contains("억원")) { // 亿元
            return String.format("<say-as interpret-as=\"number\">%s</say-as>억원", currency.replaceAll("[^0-9.]", ""));
        } else if (currency.contains("원")) { // 韩元
            return String.format("<say-as interpret-as=\"currency\">%s원</say-as>", currency.replaceAll("[^0-9.]", ""));
        } else if (currency.contains("₩")) {
            return String.format("<say-as interpret-as=\"currency\">₩%s</say-as>", currency.replaceAll("[^0-9.]", ""));
        }
        // Input with none of these markers, such as "$5", is returned unchanged.
        return currency;
    }

    /**
     * 通用韩文数字/货币/日期等格式化
     */
    private static String processKoreanPattern(String text, Pattern pattern, String interpretAs, boolean needsNormalization) {
        Matcher matcher = pattern.matcher(text);
        StringBuffer sb = new StringBuffer();
        
        while (matcher.find()) {
            String value = matcher.group();
            String formattedValue;
            
            // Address matches ignore needsNormalization and the tag name, because
            // formatKoreanAddressNumber writes its own number tag.
            if ("address_number".equals(interpretAs)) {
                formattedValue = formatKoreanAddressNumber(value);
            } else {
                // 对于需要标准化的值（如货币、电话），进行规范化处理
                if (needsNormalization) {
                    value = normalizeKoreanNumber(value, interpretAs);
                }
                // E.g. a phone match "010-1234-5678", normalized to digits, becomes a telephone
                // tag around "01012345678".
                formattedValue = String.format("<say-as interpret-as=\"%s\">%s</say-as>", interpretAs, value);
            }
            
            // 按字面替换，避免 "$" 被当作分组引用
            matcher.appendReplacement(sb, Matcher.quoteReplacement(formattedValue));
        }
        matcher.appendTail(sb);
        
        return sb.toString();
    }
    
    /**
     * 标准化韩文数字  
     * 对于货币，保留货币符号；对于其他类型，移除非数字字符
     */
    private static String normalizeKoreanNumber(String value, String interpretAs) {
        // Currency branches keep digits and dots behind the symbol found first, e.g.
        // "₩1,234,567.50" becomes "₩1234567.50"; other types keep digits only.
        if ("currency".equals(interpretAs)) {
            // 对于货币，保留货币符号和单位
            if (value.contains("₩")) {
                return "₩" + value.replaceAll("[^0-9.]", "");
            } else if (value.contains("¥")) {
                return "¥" + value.replaceAll("[^0-9.]", "");
            } else if (value.contains("￥")) {
                return "￥" + value.replaceAll("[^0-9.]", "");
            } else if (value.contains("$")) {
                return "$" + value.replaceAll("[^0-9.]", "");
            } else if (value.contains("€")) {
                return "€" + value.replaceAll("[^0-9.]", "");
            } else if (value.contains("만원")) {
                // 对于万元，返回数字+单位
                String number = value.replaceAll("[^0-9.]", "");
                return number + "만원";
            } else if (value.contains("억원")) {
                // 对于亿元，返回数字+单位
                String number = value.replaceAll("[^0-9.]", "");
                return number + "억원";
            }
            // 其余按韩元处理，返回数字+单位
            return value.replaceAll("[^0-9.]", "") + "원";
        } else {
            // 对于其他类型（电话号码、银行卡等），只保留数字
            return value.replaceAll("[^0-9]", "");
        }
    }
    
    /**
     * 检查位置是否为日期模式的一部分
     */
    private static boolean isInDateContext(String text, int pos) {
        // The window spans ten characters either side of the number's first digit, clipped to the
        // text, and any 년, 월 or 일 in it counts, whichever number it belongs to.
        int start = Math.max(0, pos - 10);
        int end = Math.min(text.length(), pos + 10);
        String context = text.substring(start, end);
        
        // 检查是否包含年月日标识
        return context.contains("년") || context.contains("월") || context.contains("일");
    }
    
    /**
     * 检查位置是否为电话号码模式的一部分
     */
    private static boolean isInPhoneContext(String text, int pos) {
        // Fifteen characters either side; besides the two words, any "01" followed by 0, 1, 6, 7,
        // 8 or 9 anywhere in the window counts, even inside the number itself, so "0161234" stays
        // untagged.
        int start = Math.max(0, pos - 15);
        int end = Math.min(text.length(), pos + 15);
        String context = text.substring(start, end);
        
        // 检查是否在电话号码上下文中
        return context.contains("전화") || context.contains("연락처") || 
               context.matches(".*01[016789].*"); // 韩国手机号码开头
    }
    
    /**
     * 检查位置是否为货币模式的一部分
     */
    private static boolean isInCurrencyContext(String text, int pos) {
        // Five characters either side of the first digit, clipped to the text's bounds.
        int start = Math.max(0, pos - 5);
        int end = Math.min(text.length(), pos + 5);
        String context = text.substring(start, end);
        
        // 检查是否在货币上下文中
        return context.contains("₩") || context.contains("¥") || context.contains("￥") || 
               context.contains("$") || context.contains("€") || 
               context.contains("원") || context.contains("만원") || 
               context.contains("억원");
    }
    
    /**
     * 检查位置是否处于日期、电话或货币等模式的上下文中
     */
    private static boolean isPartOfProcessedPattern(String text, int pos) {
        // 检查是否在日期上下文中
        if (isInDateContext(text, pos)) {
             // The three checks are joined by OR, so their order changes only which helpers run,
             // not the result.
             return true;
        }
        
        // 检查是否在电话号码上下文中
        if (isInPhoneContext(text, pos)) {
             return true;
        }

        // 检查是否在货币上下文中
        if (isInCurrencyContext(text, pos)) {
            return true;
        }

        return false;
    }
}
