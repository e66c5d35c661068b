// Stand-in for Brigadier's CommandDispatcher: the command tree; parses a command word by word and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR = ' ';

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ARGUMENT_SEPARATOR) {
                    throw BuiltInExceptions.create(BuiltInExceptions.EXPECTED_SEPARATOR, reader);
                }
                reader.skip();
            }
            node = parseChild(node, reader, source, arguments);
        }
        if (node.getCommand() == null) {
            throw BuiltInExceptions.create(BuiltInExceptions.UNKNOWN_COMMAND, reader);
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /** Finds the child that reads the next word: a matching literal first, else the first argument that parses. */
    private CommandNode<S> parseChild(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.matches(reader)) {
                    literal.parse(reader);
                    return literal;
                }
            } else {
                candidates.add(child);
            }
        }
        CommandSyntaxException firstError = null;
        int start = reader.getCursor();
        // The first argument that parses and ends at a separator or the end of the input is kept
        // and never retried, even if later words then fail; Brigadier tries every candidate path.
        for (CommandNode<S> child : candidates) {
            try {
                Object value = child.parse(reader);
                if (!reader.canRead() || reader.peek() == ARGUMENT_SEPARATOR) {
                    arguments.put(child.getName(), value);
                    return child;
                }
                throw BuiltInExceptions.create(BuiltInExceptions.EXPECTED_SEPARATOR, reader);
            } catch (CommandSyntaxException e) {
                reader.setCursor(start);
                if (firstError == null) {
                    firstError = e;
                }
            }
        }
        if (firstError != null) {
            // Only the first error surfaces; Brigadier rethrows an error itself only when it is
            // the sole one.
            throw firstError;
        }
        throw BuiltInExceptions.create(node == root ? BuiltInExceptions.UNKNOWN_COMMAND
                : BuiltInExceptions.UNKNOWN_ARGUMENT, reader);
    }
}
