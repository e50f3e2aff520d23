// Plain stand-in for Minecraft's GameTest annotation, which can't be had here: only what Fyr uses.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {

    String template() default "";

    int timeoutTicks() default 100;

    String batch() default "defaultBatch";
}
