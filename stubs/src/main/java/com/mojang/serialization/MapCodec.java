// Stand-in for DataFixerUpper's MapCodec: decodes a value from the fields of a map (decoding only).
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public abstract class MapCodec<A> {

    /**
     * Takes the raw input, where DataFixerUpper's MapCodec decodes from a MapLike.
     */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, T input);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
                return ops.get(input, name).flatMap(value -> codec.parse(ops, value));
            }

            @Override
            public String toString() {
                return "Field[" + name + "]";
            }
        };
    }
}
