// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a record codec from its fields (decoding only).
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final MapCodec<F> decoder;

    private RecordCodecBuilder(MapCodec<F> decoder) {
        this.decoder = decoder;
    }

    // Decoding only: the getter, which encoding would use, is not kept.
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(codec);
    }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
        return (RecordCodecBuilder<O, F>) box;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        MapCodec<O> decoder = unbox(builder.apply(new Instance<>())).decoder;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<O, T>> decode(DynamicOps<T> ops, T input) {
                return decoder.decode(ops, input).map(value -> Pair.of(value, input));
            }
        };
    }

    public static final class Mu<O> implements K1 {
    }

    public static final class Instance<O> implements Applicative<Mu<O>, Instance.Mu<O>> {

        /**
         * Only one-field groups exist in this stub; DataFixerUpper's Instance offers group for up
         * to sixteen fields, along with other applicative operations.
         */
        public <T1> Products.P1<RecordCodecBuilder.Mu<O>, T1> group(RecordCodecBuilder<O, T1> t1) {
            return new Products.P1<>(t1);
        }

        @Override
        public <A, R> App<RecordCodecBuilder.Mu<O>, R> map(Function<? super A, ? extends R> function,
                App<RecordCodecBuilder.Mu<O>, A> value) {
            MapCodec<A> source = unbox(value).decoder;
            return new RecordCodecBuilder<>(new MapCodec<R>() {
                @Override
                public <T> DataResult<R> decode(DynamicOps<T> ops, T input) {
                    return source.decode(ops, input).map(function);
                }
            });
        }

        public static final class Mu<O> {
        }
    }
}
