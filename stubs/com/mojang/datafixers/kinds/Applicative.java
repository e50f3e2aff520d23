// Plain stand-in for Mojang's Applicative (DataFixerUpper), which can't be had here: only what Fyr uses.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F extends K1, Mu extends K1> {
    /** Combines the parts into one value built from all their results. */
    <R> App<F, R> combine(List<App<F, ?>> parts, Function<Object[], R> combiner);
}
