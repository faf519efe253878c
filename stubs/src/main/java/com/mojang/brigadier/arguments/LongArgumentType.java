// Stand-in for Brigadier's LongArgumentType (com.mojang.brigadier.arguments): a long within optional bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

/**
 * Unlike Brigadier's class, this stub has no getMinimum, getMaximum, getExamples or equals, and no
 * longArg overload without arguments.
 */
public class LongArgumentType implements ArgumentType<Long> {
    /**
     * Out-of-range values throw this local exception type, carrying one pre-composed message,
     * where Brigadier throws its built-in longTooLow or longTooHigh exception.
     */
    private static final DynamicCommandExceptionType OUT_OF_BOUNDS =
            new DynamicCommandExceptionType(text -> new LiteralMessage(String.valueOf(text)));

    private final long min;
    private final long max;

    private LongArgumentType(long min, long max) {
        this.min = min;
        this.max = max;
    }

    public static LongArgumentType longArg(long min) {
        return longArg(min, Long.MAX_VALUE);
    }

    public static LongArgumentType longArg(long min, long max) {
        return new LongArgumentType(min, max);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        long value = reader.readLong();
        if (value < min || value > max) {
            reader.setCursor(start);
            throw OUT_OF_BOUNDS.createWithContext(reader, "Long must not be " + (value < min
                    ? "less than " + min : "more than " + max) + ", found " + value);
        }
        return value;
    }
}
