// Stand-in for DataFixerUpper's Codec: decodes a value from a serialized form (decoding only).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public interface Codec<A> {
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    /**
     * Stops at the first failing element and keeps no partial list; DataFixerUpper's list codec
     * decodes every element and returns the good ones as a partial result.
     */
    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> decodeAll(ops, stream, input));
            }

            private <T> DataResult<Pair<List<A>, T>> decodeAll(DynamicOps<T> ops, Stream<T> stream, T input) {
                List<A> values = new ArrayList<>();
                for (T item : (Iterable<T>) stream::iterator) {
                    DataResult<A> result = element.parse(ops, item);
                    if (result.error().isPresent()) {
                        String message = result.error().get().message();
                        return DataResult.error(() -> message);
                    }
                    values.add(result.result().orElse(null));
                }
                return DataResult.success(Pair.of(values, input));
            }
        };
    }
}
