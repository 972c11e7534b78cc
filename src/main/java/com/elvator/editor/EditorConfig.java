/*
 * Making a config reads the text size, the hide-empty-lines flag, the teleprompter delay and the
 * split schemes once, and the first config also builds the shared teleprompter voice preference.
 * The current scheme drives both the background split into CommandItems and the sentence helpers
 * used for reading and moving between sentences, so changing splitModeIndex changes both. The
 * setters write through ConfigManager only when persistent is set, but saveSplitSettings always
 * writes. Word ranges and file names do not depend on the scheme.
 */
package com.elvator.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.tts.InVoicePreference;
import com.elvator.support.ui.CommonListFragment.RefreshRequestHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The super editor's settings (split schemes, hiding empty lines, text size, teleprompter delay
 * and voice) and the text helpers that depend on them: sentences are the runs of text that end
 * with a separator of the current split scheme or a line break.
 * <p/>
 * The settings are read through ConfigManager when the config is made. A config made with
 * persistent set (the settings screens) writes each change back at once; the editor's configs
 * keep their changes, such as the chosen split scheme, to themselves.
 */
public class EditorConfig {

    /**
     * These are the stored keys; if one is renamed, values saved under the old name are no longer
     * read and the defaults apply.
     */
    private static final String KEY_TEXT_SIZE = "supperedit_text_size";
    private static final String KEY_HIDE_EMPTY_LINES = "supperedit_hide_empty_lines";
    private static final String KEY_TELEPROMPTER_DELAY = "supperedit_teleprompter_delay";
    private static final String KEY_SPLIT_MODES = "supperedit_split_modes";

    /**
     * The teleprompter's own voice. Built with its storage keys by the first config.
     */
    public static InVoicePreference voicePreference;

    private final Context context;
    private final boolean persistent;
    private int textSize;
    private boolean hideEmptyLines;
    private int teleprompterDelay;
    private final List<SplitMode> splitModes;
    /**
     * The index is never stored, so every new config starts on the first scheme.
     */
    private int splitModeIndex = 0;

    public EditorConfig(Context context, boolean persistent) {
        this.context = context;
        this.persistent = persistent;
        ConfigManager config = ConfigManager.getInstance();
        // When nothing is stored the defaults apply: text size 14, empty lines shown, no
        // teleprompter delay.
        textSize = config.getInt(KEY_TEXT_SIZE, 14);
        hideEmptyLines = config.getBoolean(KEY_HIDE_EMPTY_LINES, false);
        teleprompterDelay = config.getInt(KEY_TELEPROMPTER_DELAY, 0);
        splitModes = loadSplitModes(context);
        initVoicePreference();
    }

    private static void initVoicePreference() {
        // Once built, the preference is reused by every later config, and its keys are never set
        // again.
        if (voicePreference != null) {
            return;
        }
        // Every key set below carries the dmeditor_ prefix, so the teleprompter voice settings are
        // kept under their own names.
        InVoicePreference preference = new InVoicePreference((SharedPreferences) null, true);
        preference.setPRE_INVOICE_ORDINAL("dmeditor_InVoice_Ordinal");
        preference.setPRE_PACKAGE("dmeditor_tts_engine_package");
        preference.setSingleVoiceKeys("dmeditor_IvTTSROLEValue", "dmeditor_IvTTSSPEEDValue", "dmeditor_IvTTSVOLUMEValue",
                "dmeditor_IvTTSPITCHValue", "dmeditor_IvTTSREADDIGIT", "dmeditor_IvTTSREADWORD",
                "dmeditor_IvTTSSPEAKSTYLE", "dmeditor_IvTTSVEMODE");
        preference.setDoubleCNVoiceKeys("dmeditor_cn_role", "dmeditor_cn_speed", "dmeditor_cn_volume", "dmeditor_cn_pitch",
                "dmeditor_cn_number", "dmeditor_cn_word", "dmeditor_cn_style", "dmeditor_cn_effect");
        preference.setDoubleENVoiceKeys("dmeditor_en_role", "dmeditor_en_speed", "dmeditor_en_volume", "dmeditor_en_pitch",
                "dmeditor_en_number", "dmeditor_en_word", "dmeditor_en_style", "dmeditor_en_effect");
        preference.setNaverClovaVoiceKeys("dmeditor_nv_engine_role", "dmeditor_nv_engine_speed", "dmeditor_nv_engine_volume",
                "dmeditor_nv_engine_pitch", "dmeditor_nv_engine_emotion", "dmeditor_nv_engine_emotionstrength");
        // The preference is assigned only after all its keys are set, so this field never holds
        // one whose keys are still missing.
        voicePreference = preference;
    }

    /**
     * The stored schemes, or the built-in ones (sentence, line, comma) when none are stored.
     */
    private static List<SplitMode> loadSplitModes(Context context) {
        String stored = ConfigManager.getInstance().getString(KEY_SPLIT_MODES, null);
        if (stored != null) {
            // Unreadable or empty stored JSON is logged and the built-in schemes are used; they
            // are stored only when saveSplitSettings runs.
            try {
                List<SplitMode> modes = JSON.parseArray(stored, SplitMode.class);
                if (modes != null && !modes.isEmpty()) {
                    return modes;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        List<SplitMode> modes = new ArrayList<SplitMode>();
        // Each separator string is a set of characters that isSeparator tests one character at a
        // time.
        modes.add(new SplitMode(context.getString(R.string.sentence), "。！？!?…", true));
        // The editor names the scheme at index 1 "split by row".
        modes.add(new SplitMode(context.getString(R.string.line_by_line), "\n", true));
        // The comma scheme also holds the sentence-ending marks, so its pieces never run past the
        // end of a sentence.
        modes.add(new SplitMode(context.getString(R.string.comma), "，,、；;。！？!?", true));
        return modes;
    }

    // ---- split schemes

    /**
     * All the schemes, disabled ones included, in their stored order.
     */
    public List<SplitMode> getSplitModes() {
        // This is the live list, not a copy: edits made through it change what saveSplitSettings
        // stores and what getSplitMode returns.
        return splitModes;
    }

    /**
     * The scheme in use; the first one when the index is out of range.
     */
    public SplitMode getSplitMode() {
        if (splitModeIndex >= 0 && splitModeIndex < splitModes.size()) {
            return splitModes.get(splitModeIndex);
        }
        // Index 0 always exists, because loadSplitModes never returns an empty list.
        return splitModes.get(0);
    }

    public int getSplitModeIndex() {
        return splitModeIndex;
    }

    public void setSplitModeIndex(int index) {
        // The index is neither range-checked nor stored; an index out of range means the first
        // scheme.
        splitModeIndex = index;
    }

    /**
     * Stores the schemes (name, separators and whether each is enabled).
     */
    public void saveSplitSettings() {
        // Unlike the other setters, this writes whether or not persistent is set; PROPERTY_FILTER
        // picks which SplitMode fields go into the JSON.
        ConfigManager.getInstance().putString(KEY_SPLIT_MODES, JSON.toJSONString(splitModes, SplitMode.PROPERTY_FILTER));
    }

    /**
     * Cuts text into pieces that end with a match of reg (a character class, see
     * SplitMode.getReg). Each piece becomes a command whose cmdStrId is its offset in text and
     * whose cmdStr is its text without the line break that ends it; blank pieces are left out
     * while empty lines are hidden. The work runs in the background and handler gets the
     * List&lt;CommandItem&gt; on the main thread.
     */
    public void split(Context context, final CharSequence text, final String reg, final RefreshRequestHandler handler) {
        // The text and hideEmptyLines are captured before the thread starts, so later edits or
        // toggles do not affect a split already running.
        final String source = text.toString();
        final boolean skipBlank = hideEmptyLines;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<CommandItem> items = new ArrayList<CommandItem>();
                // The pattern is compiled on every call; an invalid reg throws on the worker
                // thread, and handler is then never called.
                Matcher matcher = Pattern.compile(reg).matcher(source);
                int start = 0;
                while (start < source.length()) {
                    // find(start) resets the matcher and searches from start. Example: "Hi! Yo"
                    // with reg [!] gives end 3 and the piece "Hi!" at 0, then finds no match and
                    // gives " Yo" at 3.
                    int end = matcher.find(start) ? matcher.end() : source.length();
                    addPiece(items, source, start, end, skipBlank);
                    start = end;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onRefreshRequest(items);
                    }
                });
            }
        }).start();
    }

    private static void addPiece(List<CommandItem> items, String source, int start, int end, boolean skipBlank) {
        int stop = end;
        // Only the trailing \n and \r are stripped; start stays the piece's offset, so cmdStrId
        // still points at its first character.
        while (stop > start && (source.charAt(stop - 1) == '\n' || source.charAt(stop - 1) == '\r')) {
            stop--;
        }
        String piece = source.substring(start, stop);
        // A piece that trims to nothing, such as a lone line break, is dropped while empty lines
        // are hidden, and is otherwise kept as an empty item.
        if (skipBlank && piece.trim().length() == 0) {
            return;
        }
        items.add(new CommandItem(start, piece));
    }

    // ---- display and reading settings

    public boolean isHideEmptyLines() {
        return hideEmptyLines;
    }

    public void toggleHideEmptyLines() {
        hideEmptyLines = !hideEmptyLines;
        if (persistent) {
            ConfigManager.getInstance().putBoolean(KEY_HIDE_EMPTY_LINES, hideEmptyLines);
        }
    }

    /**
     * The text size in sp: 14 (standard), 32 (large) or 48 (extra large).
     */
    public int getTextSize() {
        return textSize;
    }

    public void setFontSize(int size) {
        textSize = size;
        if (persistent) {
            ConfigManager.getInstance().putInt(KEY_TEXT_SIZE, size);
        }
    }

    /**
     * The pause, in seconds, between two items the teleprompter reads on its own.
     */
    public int getTeleprompterDelay() {
        return teleprompterDelay;
    }

    public void setTeleprompterDelay(int seconds) {
        teleprompterDelay = seconds;
        if (persistent) {
            ConfigManager.getInstance().putInt(KEY_TELEPROMPTER_DELAY, seconds);
        }
    }

    public String formatDelay(int seconds) {
        // The number comes first and the localized seconds string follows it with no space.
        return seconds + context.getString(com.elvator.support.R.string.seconds);
    }

    /**
     * The teleprompter delay in milliseconds.
     */
    public int getReadInterval() {
        // Example: a delay of 2 seconds gives 2000 ms.
        return teleprompterDelay * 1000;
    }

    /**
     * Whether reading by sentence passes over this sentence: a blank one while empty lines are
     * hidden.
     */
    public boolean shouldSkip(String text) {
        // This uses the same trim test as addPiece, so reading passes over the same blank pieces
        // that the split leaves out.
        return hideEmptyLines && (text == null || text.trim().length() == 0);
    }

    /**
     * Makes the reading voice faster (positive delta) or slower, within its range, and says the
     * new speed.
     */
    public void changeSpeed(int delta) {
        InVoicePreference preference = SpeakServiceForApp.mainVoicePreference;
        // The speed is clamped to the voice's range: with a range of 0 to 10, a current speed of 9
        // and a delta of 3, it becomes 10. This changes the main reading voice, not
        // voicePreference.
        int speed = Math.min(preference.getMaxSpeed(), Math.max(preference.getMinSpeed(), preference.getCurSpeed() + delta));
        preference.setCurSpeed(speed);
        // The speed is announced as a colon followed by the number, such as ":10".
        ConfigManager.getInstance().speakNow(":" + speed);
    }

    // ---- text ranges

    private boolean isSeparator(char ch) {
        // A line break always ends a sentence, whatever the scheme.
        return ch == '\n' || getSplitMode().getSeperator().indexOf(ch) >= 0;
    }

    /**
     * {start, end} of the sentence holding position pos, end exclusive and after its separator;
     * {-1, -1} when pos is outside the text.
     */
    public int[] getSentenceRange(EditText editText, int pos) {
        CharSequence text = editText.getText();
        int length = text.length();
        if (pos < 0 || pos >= length) {
            return new int[]{-1, -1};
        }
        int start = pos;
        // Walks back to just after the previous separator, or to 0.
        while (start > 0 && !isSeparator(text.charAt(start - 1))) {
            start--;
        }
        int end = pos;
        // Stops on the separator itself, which the +1 below then includes. Example: in "Hi! Yo",
        // pos 1 and pos 2 (the "!") both give {0, 3}, and pos 4 gives {3, 6}.
        while (end < length && !isSeparator(text.charAt(end))) {
            end++;
        }
        // min keeps end inside the text when the last sentence has no separator.
        return new int[]{start, Math.min(length, end + 1)};
    }

    /**
     * The sentence after (increment above 0) or before the one at curIndex; {-1, -1} when there is
     * none.
     */
    public int[] findSentence(EditText editText, int curIndex, int increment) {
        int length = editText.getText().length();
        if (increment > 0) {
            // A negative curIndex means before the text, so the first sentence is returned.
            int next = curIndex < 0 ? 0 : getSentenceRange(editText, curIndex)[1];
            // A curIndex at or past the end gives -1 here; a next equal to the length means the
            // current sentence is the last one.
            if (next < 0 || next >= length) {
                return new int[]{-1, -1};
            }
            return getSentenceRange(editText, next);
        }
        // A curIndex at or past the end starts from the end, so the last sentence is returned; a
        // negative curIndex gets the range {-1, -1}, whose start of -1 means there is none.
        int start = curIndex >= length ? length : getSentenceRange(editText, curIndex)[0];
        if (start <= 0) {
            return new int[]{-1, -1};
        }
        // start - 1 is the separator that ends the previous sentence, so its range is that whole
        // sentence.
        return getSentenceRange(editText, start - 1);
    }

    /**
     * The rest of the sentence at curIndex, from curIndex on; empty when curIndex is at its start,
     * as after reading it sentence by sentence.
     */
    public CharSequence getTailText(EditText editText, int curIndex) {
        int[] range = getSentenceRange(editText, curIndex);
        // Example: in "Hi! Yo", curIndex 4 gives "Yo", while curIndex 3 (the space that begins
        // that sentence) gives empty.
        if (range[0] == -1 || curIndex <= range[0]) {
            return "";
        }
        return editText.getText().subSequence(curIndex, range[1]);
    }

    private static boolean isWordChar(char ch) {
        // Only ASCII letters and digits count, so Chinese text never forms a word; the extra
        // characters keep addresses, mail and numbers such as 3.5% whole.
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                || "_@.:/-+%#&=?~".indexOf(ch) >= 0;
    }

    /**
     * {start, end} of the word (a run of Latin letters, digits and the characters of addresses,
     * numbers and mail, two characters or more) holding pos; {-1, -1} when there is none.
     */
    public int[] getWordRange(EditText editText, int pos) {
        CharSequence text = editText.getText();
        if (pos < 0 || pos >= text.length() || !isWordChar(text.charAt(pos))) {
            return new int[]{-1, -1};
        }
        int start = pos;
        while (start > 0 && isWordChar(text.charAt(start - 1))) {
            start--;
        }
        int end = pos + 1;
        while (end < text.length() && isWordChar(text.charAt(end))) {
            end++;
        }
        // A single character on its own, such as "a" between spaces, is not treated as a word.
        if (end - start < 2) {
            return new int[]{-1, -1};
        }
        return new int[]{start, end};
    }

    /**
     * A file name made from the text: its first line that is not blank, without the characters
     * a file name cannot hold, at most 20 characters; empty when the text has none.
     */
    public String extractFileName(EditText editText) {
        for (String line : editText.getText().toString().split("\n")) {
            // Whitespace and the listed characters are stripped, so a line made only of them is
            // passed over like a blank one.
            String name = line.replaceAll("[\\s\\\\/:*?\"<>|]", "");
            if (name.length() > 0) {
                // A longer name is cut to its first 20 characters.
                return name.length() > 20 ? name.substring(0, 20) : name;
            }
        }
        return "";
    }
}
