// Plain stand-in for Mojang's brigadier CommandExceptionType, which can't be had here: only what Fyr uses.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
