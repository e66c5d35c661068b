// Stand-in for DataFixerUpper's Pair: two values, as codecs return a decoded value with the rest of the input.
package com.mojang.datafixers.util;

/**
 * Pairs compare by identity here, unlike DataFixerUpper's Pair.
 */
public final class Pair<F, S> {
    private final F first;
    private final S second;

    private Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
