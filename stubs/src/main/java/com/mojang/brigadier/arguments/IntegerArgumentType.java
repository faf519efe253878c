// Stand-in for Brigadier's IntegerArgumentType (com.mojang.brigadier.arguments): an int within optional bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

public class IntegerArgumentType implements ArgumentType<Integer> {
    /**
     * Both bounds share this one exception type here, whereas Brigadier throws its built-in
     * integerTooLow or integerTooBig types, though the message text matches.
     */
    private static final DynamicCommandExceptionType OUT_OF_BOUNDS =
            new DynamicCommandExceptionType(text -> new LiteralMessage(String.valueOf(text)));

    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer(int min) {
        return integer(min, Integer.MAX_VALUE);
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int value = reader.readInt();
        if (value < min || value > max) {
            reader.setCursor(start);
            throw OUT_OF_BOUNDS.createWithContext(reader, "Integer must not be " + (value < min
                    ? "less than " + min : "more than " + max) + ", found " + value);
        }
        return value;
    }
}
