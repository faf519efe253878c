// Stand-in for Brigadier's StringArgumentType (com.mojang.brigadier.arguments): a word or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class StringArgumentType implements ArgumentType<String> {
    private static final SimpleCommandExceptionType EXPECTED_WORD =
            new SimpleCommandExceptionType(new LiteralMessage("Expected a word (letters, digits, _ - . +)"));

    private enum Kind { WORD, GREEDY }

    private final Kind kind;

    private StringArgumentType(Kind kind) {
        this.kind = kind;
    }

    /** One unquoted word (characters 0-9 A-Z a-z _ - . +). */
    public static StringArgumentType word() {
        return new StringArgumentType(Kind.WORD);
    }

    /** Everything left in the input, spaces included. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(Kind.GREEDY);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        return switch (kind) {
            case WORD -> {
                String word = reader.readUnquotedString();
                // An empty word is an error in this stub; Brigadier's word() returns the empty
                // string without throwing.
                if (word.isEmpty()) {
                    throw EXPECTED_WORD.createWithContext(reader);
                }
                yield word;
            }
            case GREEDY -> {
                String rest = reader.getRemaining();
                reader.setCursor(reader.getString().length());
                yield rest;
            }
        };
    }
}
