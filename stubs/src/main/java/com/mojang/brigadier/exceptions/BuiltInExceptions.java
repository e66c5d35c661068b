// Stand-in for Brigadier's built-in exceptions: the reader, argument and dispatcher errors, with Brigadier's texts.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;

public final class BuiltInExceptions {
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    public static final String UNKNOWN_ARGUMENT = "Incorrect argument for command";
    public static final String EXPECTED_SEPARATOR = "Expected whitespace to end one argument, but found trailing data";

    private BuiltInExceptions() {
    }

    public static CommandSyntaxException create(String text, StringReader reader) {
        // Each call makes a new exception type, so two errors' getType() never match, unlike
        // Brigadier's shared built-in types.
        return new SimpleCommandExceptionType(new LiteralMessage(text)).createWithContext(reader);
    }

    public static CommandSyntaxException integerTooLow(StringReader reader, int found, int min) {
        return create("Integer must not be less than " + min + ", found " + found, reader);
    }

    public static CommandSyntaxException integerTooHigh(StringReader reader, int found, int max) {
        return create("Integer must not be more than " + max + ", found " + found, reader);
    }
}
