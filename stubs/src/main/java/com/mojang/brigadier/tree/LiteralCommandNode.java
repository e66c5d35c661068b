// Stand-in for Brigadier's LiteralCommandNode: a node matching one fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    /** True when the reader's next word is this literal. */
    public boolean matches(StringReader reader) {
        String remaining = reader.getRemaining();
        return remaining.startsWith(literal)
                && (remaining.length() == literal.length() || remaining.charAt(literal.length()) == ' ');
    }

    /**
     * Returns the literal, whereas Brigadier's parse takes a CommandContextBuilder, records this
     * node's range in it and returns nothing.
     */
    @Override
    public Object parse(StringReader reader) throws CommandSyntaxException {
        if (!matches(reader)) {
            throw BuiltInExceptions.create("Expected literal " + literal, reader);
        }
        reader.setCursor(reader.getCursor() + literal.length());
        return literal;
    }
}
