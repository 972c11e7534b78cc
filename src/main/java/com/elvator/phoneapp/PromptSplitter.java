/*
 * Splits text into an ordered list of SpeechSegment objects, each with a flag that
 * splitWithMarkers sets to true for runs matched by wordPattern. stripMarkers clears the static
 * position-to-MarkerList map, removes bracket tags and records each one as a marker at its
 * position in the stripped text. The public methods then add word-boundary and sentence-break
 * markers, and buildSegments walks the stripped text, cutting segments at those markers and
 * splicing tag text back in. Because the map and splitLength are static and shared, each public
 * method is synchronized on the class and must call stripMarkers before adding markers.
 */
package com.elvator.phoneapp;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 拆分包含标记的字符串，得到语音片段的序列
 */
public class PromptSplitter {

    /** 标签 */
    private static final Pattern tagPattern = Pattern.compile("\\[[c-z]\\d+\\]|\\[=[A-Za-z]+\\d+\\]");

    /** 单词 */
    private static Pattern wordPattern = Pattern.compile("[A-Za-z][A-Za-z \\p{Punct}]*");

    /** 标点 */
    private static Pattern punctuationPattern = Pattern.compile("[，。？！：；（）《》、\\p{Punct}]");

    /** 拆分长度默认为 100 */
    private static int splitLength = 100;

    /** [p数字] 标签 */
    private static final Pattern promptPattern = Pattern.compile("\\[p\\d+\\]");

    /** 存储 startPosition 到 MarkerList 的映射关系 */
    private static final SparseArray<MarkerList> markers = new SparseArray<>();

    /**
     * Picks a cut near the target position. It first takes the marker strictly closer to the
     * target than the previous cut (position - splitLength), else the point just after the closest
     * punctuation mark, else the target itself. For example, with splitLength 100, a target of
     * 100, no other markers and a comma at 97, the cut goes to 98. Either choice lies after the
     * previous cut, so splitLongText always advances.
     */
    private static int findSplitPosition(final String s, final int position) {
        int splitPosition = position - splitLength;
        if (splitPosition < 0) {
            splitPosition = 0;
        }
        boolean found = false;

        final int size = markers.size();
        for (int i = 0; i < size; ++i) {
            final int startPosition = markers.keyAt(i);
            final int currentDistance = Math.abs(position - startPosition);
            final int previousDistance = Math.abs(position - splitPosition);
            if (previousDistance > currentDistance) { // 当前点更靠近拆分点
                splitPosition = startPosition;
                found = true;
            }
        }

        if (!found) {
            // 在标点处寻找拆分点
            final Matcher matcher = punctuationPattern.matcher(s);
            int punctuationPosition = splitPosition;
            while (matcher.find()) {
                final int startPosition = matcher.start();
                final int currentDistance = Math.abs(position - startPosition);
                final int previousDistance = Math.abs(position - punctuationPosition);
                if (previousDistance > currentDistance) { // 当前点更靠近拆分点
                    punctuationPosition = 1 + startPosition;
                    found = true;
                }
            }
            splitPosition = punctuationPosition;
        }

        return found ? splitPosition : position;
    }

    private static Marker addMarker(final int type, final String text, final int startPosition) {
        final Marker marker = new Marker(type, text);

        MarkerList markerList = markers.get(startPosition);
        if (markerList == null) {
            markerList = new MarkerList();
            markers.put(startPosition, markerList);
        }

        markerList.add(marker);
        return marker;
    }

    /**
     * 识别英文单词，用 TYPE_START_WORD 和 TYPE_SPEECH_START_PROMPT 标记单词的开始和结束
     */
    private static void markSentences(final String s) {
        final int length = s.length();
        final Marker startMarker = addMarker(Marker.TYPE_SPEECH_START_PROMPT, null, 0);

        // wordPattern runs start at a letter and may span spaces and ASCII punctuation, so "Hello,
        // world" is one run. For "12Wi-Fi34", the run 2..7 gets a START_WORD at 2 and a
        // SPEECH_START_PROMPT at 7, and buildSegments yields ("12", false), ("Wi-Fi", true),
        // ("34", false).
        final Matcher matcher = wordPattern.matcher(s);
        while (matcher.find()) {
            final int startPosition = matcher.start();
            final int endPosition = matcher.end();

            if (startPosition == 0) {
                markers.get(0).invalidate(startMarker);
            }
            addMarker(Marker.TYPE_START_WORD, null, startPosition);

            if (endPosition < length) {
                addMarker(Marker.TYPE_SPEECH_START_PROMPT, null, endPosition);
            }
        }
    }

    /**
     * Splits text around every [p<digits>] tag so each tag becomes a segment of its own, all with
     * the same speech flag. For example, "ab[p3]cd" gives "ab", "[p3]", "cd", and "[p3]" alone
     * gives one segment. Other tags such as [c1] stay inside the literal text.
     */
    private static void appendSegments(final List<SpeechSegment> list, final String text, final boolean speech) {

        final Matcher matcher = promptPattern.matcher(text);

        if (matcher.find()) {
            int nextStartPosition = 0;
            do {
                final int startPosition = matcher.start();
                if (startPosition > nextStartPosition) {
                    final String literal = text.substring(nextStartPosition, startPosition);
                    if (!literal.isEmpty()) {
                        list.add(new SpeechSegment(literal, speech));
                    }
                }

                list.add(new SpeechSegment(matcher.group(), speech));

                nextStartPosition = matcher.end();
            } while (matcher.find());

            if (nextStartPosition >= text.length()) {
                return;
            }

            list.add(new SpeechSegment(text.substring(nextStartPosition), speech));
        } else {
            list.add(new SpeechSegment(text, speech));
        }
    }

    /**
     * 拆分长句
     */
    private static void splitLongText(final String s) {
        // Adds sentence-break markers until the remainder is at most splitLength long. A
        // 250-character string with no nearby markers or punctuation gets breaks at 100 and 200.
        // Strings of splitLength characters or fewer are left whole.
        final int length = s.length();
        if (length <= splitLength) {
            return;
        }

        int position = 0;
        while (length - position > splitLength) {
            final int current = findSplitPosition(s, position + splitLength);
            addMarker(Marker.TYPE_SPEECH_START_SENTENCE, null, current);
            position = current;
        }
    }

    /**
     * Walks every position from 0 to length inclusive, so markers at the very end are still seen.
     * Text between markers accumulates in sb. A TYPE_SPEECH_START_SENTENCE marker flushes it as a
     * segment, and a change of word mode flushes it under the old speech flag and then flips the
     * flag.
     */
    private static List<SpeechSegment> buildSegments(final String s) {
        final List<SpeechSegment> list = new ArrayList<>();
        final int length = s.length();
        boolean speech = false;
        StringBuilder sb = new StringBuilder("");
        int nextStartPosition = 0;

        int position = 0;
        while (position <= length) {
            final MarkerList markerList = markers.get(position);
            if (markerList != null) {

                if (nextStartPosition != position) { // 需要添加新的字符串
                    sb.append(s.substring(nextStartPosition, position));
                    nextStartPosition = position;
                }

                // A [=...] speech tag is spliced in once and then invalidated, so revisiting this
                // position after a break does not repeat it.
                final Marker promptMarker = markerList.findByType(Marker.TYPE_SPEECH_PROMPT);
                if (promptMarker != null) {
                    sb.append(promptMarker.text);
                    markerList.invalidate(promptMarker);
                }

                final Marker breakMarker = markerList.findByType(Marker.TYPE_SPEECH_START_SENTENCE);
                if (breakMarker != null) { // 遇到断句标记
                    if (sb.length() > 0) { // 开始创建新的字符串
                        appendSegments(list, sb.toString(), speech);
                        nextStartPosition = position;
                    }
                    // Invalidating the break before continuing is what ends the revisit: the next
                    // pass over this position no longer finds it and goes on to the word-mode and
                    // tag handling.
                    markerList.invalidate(breakMarker); // 标记为已断句
                    sb = new StringBuilder("");
                    // 在同一位置继续处理其余标记
                    continue;
                }

                // Only TYPE_PROMPT_ONLY tags are joined here, and each position reaches this line
                // once, because the pass that meets a break leaves by continue before it.
                final String text = markerList.joinSpeechText();

                // In word mode only a SPEECH_START_PROMPT ends the run, and outside it only a
                // START_WORD starts one; the other type at the same position is ignored.
                final boolean switchSpeech = (speech && markerList.findByType(Marker.TYPE_SPEECH_START_PROMPT) != null)
                        || (!speech && markerList.findByType(Marker.TYPE_START_WORD) != null);

                if (switchSpeech) {
                    if (sb.length() > 0) {
                        appendSegments(list, sb.toString(), speech);
                    }
                    sb = new StringBuilder(text);
                    nextStartPosition = position;
                    speech = !speech;
                } else { // 没有改变 speech 标记，直接添加到当前字符串
                    sb.append(text);
                }
            }
            ++position;
        }

        // Text after the last marker is appended here, since the loop only copies text when it
        // reaches a marker.
        if (nextStartPosition < length) {
            sb.append(s.substring(nextStartPosition));
        }

        if (sb.length() > 0) { // 添加未被闭合的字符串
            appendSegments(list, sb.toString(), speech);
        }

        return list;
    }

    /**
     * markSentences runs before splitLongText so that word boundaries are already markers and
     * findSplitPosition prefers them as cut points.
     */
    public static synchronized List<SpeechSegment> splitWithMarkers(final String inputString) {
        final String s = stripMarkers(inputString);
        markSentences(s);
        splitLongText(s);
        return buildSegments(s);
    }

    /**
     * Without markSentences no START_WORD markers exist, so every segment gets speech false.
     */
    public static synchronized List<SpeechSegment> splitPlain(final String inputString) {
        final String s = stripMarkers(inputString);
        addMarker(Marker.TYPE_SPEECH_START_PROMPT, null, 0);
        splitLongText(s);
        return buildSegments(s);
    }

    /**
     * 分行
     */
    public static synchronized List<SpeechSegment> splitLines(final String inputString) {
        // The 40-character limit holds only for this call: the finally block restores 100, and
        // class-level synchronization keeps the other methods from seeing 40.
        splitLength = 40;

        try {
            final String[] lines = inputString.split("\n");
            // split drops trailing empty strings, so input made only of newlines yields no lines
            // and falls through to processing the whole string; an empty line itself contributes
            // no segments.
            if (lines.length > 0) {
                final List<SpeechSegment> segments = new ArrayList<>();
                for (final String line : lines) {
                    // stripMarkers clears the shared map for each line, so markers from one line
                    // never reach the next.
                    final String s = stripMarkers(line);
                    addMarker(Marker.TYPE_SPEECH_START_PROMPT, null, 0);
                    splitLongText(s);
                    segments.addAll(buildSegments(s));
                }
                return segments;
            }

            final String s = stripMarkers(inputString);
            addMarker(Marker.TYPE_SPEECH_START_PROMPT, null, 0);
            splitLongText(s);
            return buildSegments(s);
        } finally {
            splitLength = 100;
        }
    }

    /**
     * 移除所有标记，并得到计算标记的辅助信息
     */
    private static String stripMarkers(String inputString) {
        // Clearing first makes every run start from an empty map, and the positions recorded below
        // refer to the stripped string. For "ab[p1]cd[=x2]e", the first tag is recorded at 2 and
        // the second at 8 - 4 = 4, and the result is "abcde".
        markers.clear();
        final StringBuilder sb = new StringBuilder();

        final Matcher matcher = tagPattern.matcher(inputString);
        int prevEndPosition = 0;
        int removedLength = 0;
        while (matcher.find()) {
            final int startPosition = matcher.start();
            final int endPosition = matcher.end();
            final String markString = inputString.substring(startPosition, endPosition);
            if (startPosition != prevEndPosition) {
                sb.append(inputString.substring(prevEndPosition, startPosition));
            }

            // 以 [= 开头的标签为语音标签，其余为文本标签
            final boolean speechTag = inputString.charAt(startPosition + 1) == '=';

            addMarker(speechTag ? Marker.TYPE_SPEECH_PROMPT : Marker.TYPE_PROMPT_ONLY, //
                    markString, startPosition - removedLength);

            removedLength += markString.length();
            prevEndPosition = endPosition;
        }
        // prevEndPosition stays 0 only when no tag matched, because every tag ends at least four
        // characters in.
        if (prevEndPosition == 0) { // 没有找到标记，返回整个字符串
            sb.append(inputString);
        } else if (prevEndPosition < inputString.length()) {
            sb.append(inputString.substring(prevEndPosition));
        }

        return sb.toString();
    }

    /**
     * type is changed only by invalidate, which sets -1; that matches no TYPE_ constant and hides
     * the marker from findByType and joinSpeechText.
     */
    private static class Marker {
        public static final int TYPE_PROMPT_ONLY = 3;
        public static final int TYPE_SPEECH_PROMPT = 4;
        public static final int TYPE_SPEECH_START_PROMPT = 1;
        public static final int TYPE_START_WORD = 2;
        public static final int TYPE_SPEECH_START_SENTENCE = 0;
        public final String text;
        public int type;

        public Marker(final int type, final String text) {
            this.type = type;
            this.text = text;
        }
    }

    private static class MarkerList {
        private final List<Marker> markers = new ArrayList<>();

        /**
         * 查找有效的指定类型的标记
         */
        public Marker findByType(final int type) {
            final int length = this.markers.size();
            for (int i = 0; i < length; ++i) {
                final Marker marker = this.markers.get(i);
                if (marker.type == type) {
                    return marker;
                }
            }
            return null;
        }

        /**
         * 获取文本，只获取 Marker.TYPE_PROMPT_ONLY 类型的文本
         */
        public String joinSpeechText() {
            final StringBuilder sb = new StringBuilder("");
            final int length = this.markers.size();
            for (int i = 0; i < length; ++i) {
                final Marker marker = this.markers.get(i);
                if (marker.type == Marker.TYPE_PROMPT_ONLY) {
                    sb.append(marker.text);
                }
            }
            return sb.toString();
        }

        /**
         * Tag markers keep their input order at the end of the list, while every other type goes
         * to the front, so findByType meets the newest of those markers first.
         */
        public void add(final Marker marker) {
            switch (marker.type) {
                case Marker.TYPE_PROMPT_ONLY:
                case Marker.TYPE_SPEECH_PROMPT:
                    this.markers.add(marker);
                    break;
                default:
                    this.markers.add(0, marker);
                    break;
            }
        }

        public void invalidate(final Marker marker) {
            marker.type = -1;
        }
    }
}
