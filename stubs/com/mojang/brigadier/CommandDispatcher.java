// Plain stand-in for Mojang's brigadier CommandDispatcher, which can't be had here: only what Fyr uses.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Parses a typed command word by word along the registered tree and runs the command it ends at. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Mojang's brigadier needs exactly one space between words and reports specific syntax errors.
     * This stub skips any run of whitespace and reports one generic message for every failure.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> end = find(root, reader, source, arguments);
        if (end == null) throw CommandSyntaxException.of("Unknown or incomplete command: " + input);
        return end.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /**
     * Literals are tried before arguments, as in brigadier. But when a matched literal leads
     * nowhere, this stub backtracks into argument nodes, where brigadier considers only the
     * matching literal.
     */
    private CommandNode<S> find(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        reader.skipWhitespace();
        if (!reader.canRead()) return node != root && node.getCommand() != null ? node : null;
        List<CommandNode<S>> children = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) if (child instanceof LiteralCommandNode) children.add(child);
        for (CommandNode<S> child : node.getChildren()) if (!(child instanceof LiteralCommandNode)) children.add(child);
        int start = reader.getCursor();
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> tried = new LinkedHashMap<>(arguments);
            if (!child.parse(reader, tried)) continue;
            if (reader.canRead() && !Character.isWhitespace(reader.peek())) continue;
            CommandNode<S> end = find(child, reader, source, tried);
            if (end != null) {
                arguments.putAll(tried);
                return end;
            }
        }
        reader.setCursor(start);
        return null;
    }
}
