/*
 * Pairs reading a V out of a buffer B with writing a V into one.
 */
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buf);

    void encode(B buf, V value);
}
