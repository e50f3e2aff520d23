// Plain stand-in for Mojang's DataFixerUpper Type, which can't be had here: only what Fyr uses (passed on, never read).
package com.mojang.datafixers.types;

public interface Type<A> {
}
