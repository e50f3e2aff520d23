// Plain stand-in for Mojang's brigadier CommandSyntaxException, which can't be had here: only what Fyr uses.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final CommandExceptionType type;
    private final Message message;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
    }

    /** A plain error with this text. */
    public static CommandSyntaxException of(String text) {
        return new SimpleCommandExceptionType(() -> text).create();
    }

    public CommandExceptionType getType() {
        return type;
    }

    public Message getRawMessage() {
        return message;
    }
}
