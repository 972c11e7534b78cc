/*
 * Builds pinyin search strings for a Chinese word from each character's HanziPinyin base and
 * alternative readings. getPinyinVariants joins the base reading, readings in which chosen
 * characters use their alternative, and the first-letter form from toFullPinyin, with semicolons
 * between them. combinePinyin picks those characters recursively, keeping the chosen positions in
 * a static list that every call shares. Each add to that list is undone by a remove, so it is
 * empty again once the top call returns.
 */
package com.elvator.util;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class PinyinConverter {
    private static ArrayList<Integer> selectedIndexes = new ArrayList<>();


    /**
     * 获取汉字的多种拼音组合，用分号分隔
     */
    public static String getPinyinVariants(String chinese) {
        // Words longer than three characters skip the variants and get only the first-letter form.
        if(chinese.length() > 3){ //超过3个字时只返回简拼
            return toFullPinyin(chinese);
        }

        List<String> pinyinVariants = new ArrayList<>();
        List<HanziPinyin> hanziPinyinList = new ArrayList<>();
        SparseArray<HanziPinyin> fuzzyIndexes = new SparseArray<>();
        SparseArray<HanziPinyin> multiFuzzyIndexes = new SparseArray<>();
        //基本拼音
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < chinese.length(); i++){
            HanziPinyin hanziPinyin = new HanziPinyin(chinese.charAt(i));
            hanziPinyinList.add(hanziPinyin);
            //模糊发音
            if(hanziPinyin.hasFuzzyPinyin()){
                // fuzzyIndexes keeps every position that has an alternative reading;
                // multiFuzzyIndexes keeps the subset that has more than one.
                fuzzyIndexes.append(i, hanziPinyin);
            }
            //多个模糊发音
            if(hanziPinyin.getFuzzyPinyinCount() > 1){
                multiFuzzyIndexes.put(i, hanziPinyin);
            }
            builder.append(hanziPinyin.getPinyin());
        }
        pinyinVariants.add(builder.toString());//基本拼音
        //模糊音发音
        if(fuzzyIndexes.size() > 0){
            int[] indexes = new int[fuzzyIndexes.size()];
            for(int i = 0; i < indexes.length; i++){
                indexes[i] = fuzzyIndexes.keyAt(i);
            }
            // Tries every selection size from 1 up to the number of positions with alternatives:
            // for positions {0, 2}, sizes 1 and 2 give the selections {0}, {2} and {0, 2}.
            for(int i = 1; i <= fuzzyIndexes.size(); i++){
                combinePinyin(0, i, indexes, hanziPinyinList, multiFuzzyIndexes, pinyinVariants);
            }
        }
        //拼接用分号分开
        builder = new StringBuilder();
        // At most five variants are kept, and the base reading, added first, is always among them.
        for(int i =0; i < Math.min(pinyinVariants.size(), 5); i++ ){
            if(i > 0){
                builder.append(";");
            }
            builder.append(pinyinVariants.get(i));
        }
        //首字母简拼
        if(hanziPinyinList.size() > 1) {
            builder.append(";");
            builder.append(toFullPinyin(chinese));
        }

        return builder.toString();
    }

    private static void combinePinyin(int start, int selectCount, int[] indexes, List<HanziPinyin> dataList, SparseArray<HanziPinyin> multiFuzzyIndexes, List<String> result){
        // selectCount 1 is the leaf: each remaining index completes one selection, which then
        // emits one or more strings.
        if(selectCount == 1){
            for(int i = start; i < indexes.length; i++){
                selectedIndexes.add(indexes[i]);
                boolean hasMultiFuzzy = false;
                for(int j : selectedIndexes){
                    if(multiFuzzyIndexes.get(j) != null){
                        hasMultiFuzzy = true;
                        break;
                    }
                }
                //多个模糊发音
                if(hasMultiFuzzy && multiFuzzyIndexes.size() > 0){
                    for(int j = 0; j < multiFuzzyIndexes.size(); j++){
                        multiFuzzyIndexes.valueAt(j).reset();
                    }
                    for(int j = 0; j < multiFuzzyIndexes.size() * 2; j++){
                        if(j != 0) {
                            for(int k = 0; k < multiFuzzyIndexes.size(); k++){
                                if (multiFuzzyIndexes.valueAt(k).nextFuzzyPinyin()) {
                                    break; //只切换一个
                                }
                            }
                        }
                        StringBuilder builder = new StringBuilder();
                        for(int k =0; k < dataList.size(); k++){
                            // Selected positions use their current alternative reading; all others
                            // use the base reading.
                            builder.append(selectedIndexes.contains(k) ? dataList.get(k).getCurrentFuzzyPinyin() : dataList.get(k).getPinyin());
                        }
                        result.add(builder.toString());
                    }
                }
                //单个或者没有模糊发音
                else{
                    // No selected character has several alternatives, so one string is emitted for
                    // this selection.
                    StringBuilder builder = new StringBuilder();
                    for(int j =0; j < dataList.size(); j++){
                        builder.append(selectedIndexes.contains(j) ? dataList.get(j).getCurrentFuzzyPinyin() : dataList.get(j).getPinyin());
                    }
                    result.add(builder.toString());
                }
                //移除已选择的
                selectedIndexes.remove(Integer.valueOf(indexes[i]));
            }
        }else if(selectCount > 1){
            // The upper bound leaves room for selectCount-1 later indexes, so selections stay
            // ascending and none repeats: with 3 indexes and selectCount 2, i runs 0 to 1.
            for(int i = start; i <= indexes.length - selectCount; i++){
                selectedIndexes.add(indexes[i]);
                combinePinyin(i + 1, selectCount - 1, indexes, dataList, multiFuzzyIndexes, result);
                //移除已选择的
                selectedIndexes.remove(Integer.valueOf(indexes[i]));
            }
        }
    }

    public static String toFullPinyin(String simpChar) {
        // Returns first letters, not full syllables, because toPinyinWithFormat keeps only the
        // first character of each converted character.
        return toPinyinWithFormat(simpChar, e.a.a.e.a_2.b);
    }



    public static String toPinyinLetters(String simpChar) {
        // Unlike toPinyinWithFormat, this keeps the whole first string from c_2.b for each
        // character in the range 一 to 龥, copies digits and ASCII letters, and drops everything
        // else.
        String resultString = "";
        char[] chars = simpChar.trim().toCharArray();
        int i = 0;
        e.a.a.e.b_2 defaultFormat = new e.a.a.e.b_2();
        defaultFormat.a(e.a.a.e.a_2.b);
        defaultFormat.a(e.a.a.e.c_2.b);
        try {
            while (i < chars.length) {
                String regex = String.valueOf(chars[i]);
                if (regex.matches("[一-龥]+")) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(resultString);
                    // Only the first of the returned strings is used.
                    stringBuilder.append(e.a.a.c_2.b(chars[i], defaultFormat)[0]);
                    resultString = stringBuilder.toString();
                } else if (regex.matches("[0-9]+")) {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(resultString);
                    stringBuilder2.append(chars[i]);
                    resultString = stringBuilder2.toString();
                } else if (regex.matches("[a-zA-Z]+")) {
                    StringBuilder stringBuilder3 = new StringBuilder();
                    stringBuilder3.append(resultString);
                    stringBuilder3.append(chars[i]);
                    resultString = stringBuilder3.toString();
                }
                i++;
            }
        } catch (e.a.a.e.e.a_2 ex) {
            // The try wraps the whole loop, so on this exception the text converted so far is
            // returned and everything after the failing character is lost.
            System.out.println("字符不能转成汉语拼音");
        }
        return resultString;
    }

    /**
     * Every character is kept: those in the range 一 to 龥 become the first character of their first
     * converted string, and all others are copied as they are, punctuation included.
     */
    public static String toPinyinWithFormat(String simpChar, e.a.a.e.a_2 format) {
        String resultString = "";
        char[] chars = simpChar.trim().toCharArray();
        int i = 0;
        e.a.a.e.b_2 defaultFormat = new e.a.a.e.b_2();
        defaultFormat.a(format);
        defaultFormat.a(e.a.a.e.c_2.b);
        try {
            while (i < chars.length) {
                String regex = String.valueOf(chars[i]);
                if (regex.matches("[一-龥]+")) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(resultString);
                    stringBuilder.append(e.a.a.c_2.b(chars[i], defaultFormat)[0].substring(0, 1));
                    resultString = stringBuilder.toString();
                } else if (regex.matches("[0-9]+")) {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(resultString);
                    stringBuilder2.append(chars[i]);
                    resultString = stringBuilder2.toString();
                } else if (regex.matches("[a-zA-Z]+")) {
                    StringBuilder stringBuilder3 = new StringBuilder();
                    stringBuilder3.append(resultString);
                    stringBuilder3.append(chars[i]);
                    resultString = stringBuilder3.toString();
                } else {
                    StringBuilder stringBuilder4 = new StringBuilder();
                    stringBuilder4.append(resultString);
                    stringBuilder4.append(chars[i]);
                    resultString = stringBuilder4.toString();
                }
                i++;
            }
        } catch (e.a.a.e.e.a_2 ex) {
            System.out.println("字符不能转成汉语拼音");
        }
        return resultString;
    }
}
