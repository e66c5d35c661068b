// Stand-in for DataFixerUpper's DynamicOps: how codecs read a serialized form (decoding only).
package com.mojang.serialization;

import java.util.stream.Stream;

public interface DynamicOps<T> {
    DataResult<T> get(T input, String key);

    DataResult<Stream<T>> getStream(T input);

    <U> U convertTo(DynamicOps<U> outOps, T input);
}
