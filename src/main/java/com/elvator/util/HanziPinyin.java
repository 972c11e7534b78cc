/*
 * Builds, for one character in the range U+4E00 to U+9FA5, a pinyin string split into an initial
 * and a vowel. It also builds a short list of fuzzy variants in which the initial is swapped for
 * its paired initial. The constructor does all of this once. Afterwards index walks the fuzzy list
 * like a cursor through reset, nextFuzzyPinyin and getCurrentFuzzyPinyin. For characters outside
 * the range, or when the lookup throws, every derived field is left null and getPinyin falls back
 * to the character itself.
 */
package com.elvator.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple helper class trying to convert hanzi (chinese character) to pinyin.
 * This class can also generate fuzzy pinyins by set initial consonants to
 * "others".
 */
public class HanziPinyin {
	private boolean isHanzi;
	private String pinyin;
	private String firstLetter;
	private String vowel;
	private String initial;
	private final char character;
	private String[] fuzzyPinyins;
	private int index = 0;
	private static final e.a.a.e.b_2 pinyinFormat;
	private static final Pattern nasalPattern;
	/**
	 * Entries pair by position: an odd index pairs with the entry before it and an even index with
	 * the one after, giving zh↔z, ch↔c, sh↔s, n↔l, h↔f and r↔l.
	 */
	private static final String[] initials;
	static {
		pinyinFormat = new e.a.a.e.b_2();
		pinyinFormat.a(e.a.a.e.a_2.b);
		pinyinFormat.a(e.a.a.e.c_2.b);
		nasalPattern = Pattern.compile("((an)|(en)|(in)|(ian)|(uan))g");
		initials = new String[]{"zh", "z", "ch", "c", "sh", "s", "n", "l", "h", "f", "r","l"};
	}

	public HanziPinyin(final char character) {
		this.character = character;
		this.isHanzi = String.valueOf(character).matches("[\u4e00-\u9fa5]+");
		if (isHanzi) {
			try {
				this.pinyin = e.a.a.c_2.b(character, pinyinFormat)[0];
				// The initial is two letters only when the pinyin is zh, ch or sh followed by
				// lowercase letters; otherwise it is the first letter alone.
				this.initial = this.pinyin.substring(
						0,
						pinyin.matches("^((sh)|(ch)|(zh))[a-z]+$") ? 2 : 1);
				this.vowel = this.pinyin.substring(this.initial.length());
				this.firstLetter = initial.substring(0, 1);
				// Handle "ing","eng","ang",matching nasalPattern.
				String tempVowel = this.vowel;
				Matcher matcher = nasalPattern.matcher(tempVowel);
				if (matcher.find()) {
					// Example: vowel "ang" matches with group 1 "an" and becomes "an ", so "shang"
					// is stored as "shan " and its fuzzy form becomes "san ".
					tempVowel = matcher.replaceFirst(matcher.group(1) + " ");
					pinyin = this.initial + tempVowel;
				}
				// "l" is handled apart from the pair table and gets two variants, one starting
				// with n and one with r.
				if ("l".equals(this.initial)) {
					this.fuzzyPinyins = new String[]{"n"
								+ tempVowel, "r" + tempVowel};
				} else {
					// Generate fuzzy pinyin by swapping the initial with its paired initial.
					for (int i = 0; i < initials.length; i++) {
						// Initials not in the table never match, so fuzzyPinyins stays null for
						// them.
						if (this.initial.equals(initials[i]))
							this.fuzzyPinyins = new String[]{((i > 0 && i % 2 == 1)
										? initials[i - 1]
										: initials[i + 1]) + tempVowel};
					}
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.isHanzi = false;
		this.pinyin = null;
		this.initial = null;
		this.vowel = null;
		this.firstLetter = null;
	}

	public String getCurrentFuzzyPinyin() {
		// Requires hasFuzzyPinyin() to be true; index stays in range because nextFuzzyPinyin stops
		// at the last entry.
		return fuzzyPinyins[index];
	}

	public int getFuzzyPinyinCount() {
		if (null != fuzzyPinyins)
			return fuzzyPinyins.length;
		else
			return 0;
	}

	public String getPinyin() {
		if (null != this.pinyin)
			return this.pinyin;
		return String.valueOf(this.character);
	}

	/**
	 * Return true if it is possible to generate fuzzy pinyin.
	 * @return true or false
	 */
	public boolean hasFuzzyPinyin() {
		return null != fuzzyPinyins;
	}

	public boolean nextFuzzyPinyin() {
		// With zero or one variant this returns false and leaves index at 0.
		if (this.index < this.getFuzzyPinyinCount() - 1) {
			this.index++;
			return true;
		}
		else
			return false;
	}

	/**
	 * Switch to first fuzzy pinyin.
	 */
	public void reset() {
		this.index = 0;
	}

	@Override
	public String toString() {
		StringBuilder stringMore = new StringBuilder();
		stringMore.append("word:").append(character).append(",");
		stringMore.append("isHanzi:").append(isHanzi).append("\n");
		stringMore.append("pinyin:").append(pinyin).append(",");
		stringMore.append("vowel:").append(vowel).append(",");
		stringMore.append("firstLetter:").append(firstLetter).append(",");
		if (null != fuzzyPinyins)
			for (String string : fuzzyPinyins) {
				stringMore.append("fuzzypinyin:").append(string).append(",");
			}
		return stringMore.toString();
	}
}
