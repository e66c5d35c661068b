// Stand-in for Brigadier's Suggestions: the completions offered for the word being typed.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> list;

    /**
     * This holds plain strings, whereas Brigadier keeps Suggestion objects with a text range.
     */
    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public List<String> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}
