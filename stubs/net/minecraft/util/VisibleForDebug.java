// Plain stand-in for Minecraft's VisibleForDebug annotation, which can't be had here: only what Fyr uses.
package net.minecraft.util;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface VisibleForDebug {
}
