// Plain stand-in for Mojang's App (DataFixerUpper), which can't be had here: only what Fyr uses.
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}
