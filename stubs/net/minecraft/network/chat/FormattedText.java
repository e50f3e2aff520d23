// Plain stand-in for Minecraft's FormattedText, which can't be had here: only what Fyr uses.
package net.minecraft.network.chat;

import net.minecraft.util.Unit;

import java.util.Optional;

public interface FormattedText {
    Optional<Unit> STOP_ITERATION = Optional.of(Unit.INSTANCE);
    /**
     * This EMPTY calls its consumer once with empty text, unlike Minecraft's EMPTY, which never
     * calls the consumer.
     */
    FormattedText EMPTY = of("");

    <T> Optional<T> visit(ContentConsumer<T> consumer);

    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    default String getString() {
        StringBuilder b = new StringBuilder();
        visit(text -> {
            b.append(text);
            return Optional.empty();
        });
        return b.toString();
    }

    static FormattedText of(String text) {
        return of(text, Style.EMPTY);
    }

    static FormattedText of(String text, Style ownStyle) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(ContentConsumer<T> consumer) {
                return consumer.accept(text);
            }

            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
                return consumer.accept(ownStyle.applyTo(style), text);
            }
        };
    }

    @FunctionalInterface
    interface ContentConsumer<T> {
        Optional<T> accept(String content);
    }

    @FunctionalInterface
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String content);
    }
}
