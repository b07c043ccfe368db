/*
 * Maps the suggestion reply onto a list of Word holders, and keywords flattens them into plain
 * strings while dropping absent entries.
 */
package com.rallezo.pocketplayer.entitys.search;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索建议词，由fastjson解析: {"r":[{"w":"建议词"},...]}
 */
public class SearchSuggestResult {

    private List<Word> r;

    public List<Word> getR() {
        return r;
    }

    public void setR(List<Word> r) {
        this.r = r;
    }

    /**
     * 所有建议词，没有时为空列表
     */
    public List<String> keywords() {
        // A new list on each call, so callers may change it without touching r; a null r, null
        // entries and entries with a null w add nothing, e.g. [{"w":"a"},null,{}] gives ["a"].
        List<String> words = new ArrayList<String>();
        if (r != null) {
            for (Word word : r) {
                if (word != null && word.getW() != null) {
                    words.add(word.getW());
                }
            }
        }
        return words;
    }

    /**
     * Static, so the parser can create it without an enclosing SearchSuggestResult.
     */
    public static class Word {
        private String w;

        public String getW() {
            return w;
        }

        public void setW(String w) {
            this.w = w;
        }
    }
}
