/*
 * A lookup result for one word, holding its synonym and antonym lists and a source. getDesc picks
 * one list by query type and formats it as a labeled, comma-separated line with a color wrapper.
 */
package com.elvator.dmvoice.entity;

import com.elvator.support.Fusion;
import com.elvator.util.TextUtil;

import java.util.List;

public class WordFindingEntity {
    private List<String> antonyms;//反义词列表
    private List<String> synonyms;//同义词列表
    private String source;
    private String word;
    public List<String> getAntonyms() {
        return antonyms;
    }

    /**
     * For "SYNONYM_QUERY" or "ANTONYM_QUERY", this returns null when Fusion.isEmpty reports the
     * chosen list empty. It returns a not-found message when every entry is empty. Otherwise it
     * returns the label plus the kept entries joined by commas: synonyms ["a","","b"] give "a,b".
     * Any other type skips both branches and yields an empty label plus a color-wrapped empty
     * string.
     */
    public String getDesc(String type){
        StringBuilder sb=new StringBuilder("");
        String desc="";
        List<String> list;
        if("SYNONYM_QUERY".equals(type)){
            desc=word+"的近义词:<br>";
            list=synonyms;
            if(Fusion.isEmpty(list)) return null;
            for(String str:list){
                if(Fusion.isEmpty(str)) continue;
                // The comma goes in before each kept entry except the first, so skipped blanks
                // never leave ",," or a leading comma.
                if(sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(str);
            }
            if(sb.length() == 0){
                return "没有找到"+getWord()+"的同近义词 ";
            }
        }else if("ANTONYM_QUERY".equals(type)){
            desc=word+"的反义词:<br>";
            list=antonyms;
            if(Fusion.isEmpty(list)) return null;
            for(String str:list){
                if(Fusion.isEmpty(str)) continue;
                if(sb.length() > 0){
                    sb.append(",");
                }
                sb.append(str);
            }
            if(sb.length() == 0){
                return "没有找到"+getWord()+"的反义词 ";
            }
        }
        return desc+ TextUtil.wrapColor(sb.toString(),"#00cd91");
    }

    public String getSource() {
        return source;
    }

    public List<String> getSynonyms() {
        return synonyms;
    }

    public String getWord() {
        return word;
    }

    public void setAntonyms(List<String> antonyms) {
        this.antonyms = antonyms;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSynonyms(List<String> synonyms) {
        this.synonyms = synonyms;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
