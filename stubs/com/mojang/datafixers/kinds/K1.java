// Plain stand-in for Mojang's K1 type marker (DataFixerUpper), which can't be had here: only what Fyr uses.
package com.mojang.datafixers.kinds;

public interface K1 {
}
