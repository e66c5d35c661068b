// Stand-in for DataFixerUpper's Applicative: maps the value inside an App (all the record codec builder needs).
package com.mojang.datafixers.kinds;

import java.util.function.Function;

public interface Applicative<F extends K1, Mu> {
    <A, R> App<F, R> map(Function<? super A, ? extends R> function, App<F, A> value);
}
