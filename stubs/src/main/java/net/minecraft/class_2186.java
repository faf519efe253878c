// Stand-in for Minecraft 1.21.1's command.argument.EntityArgumentType (intermediary class_2186), for players: a name, @s,
// @p or @a.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class class_2186 implements ArgumentType<class_2186.Selector> {
    private static final SimpleCommandExceptionType NOT_FOUND =
            new SimpleCommandExceptionType(class_2561.method_43470("No player was found"));

    /** What was typed: a player name or a selector. */
    public record Selector(String text) {
    }

    /** players */
    public static class_2186 method_9308() {
        return new class_2186();
    }

    @Override
    public Selector parse(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        return new Selector(reader.getString().substring(start, reader.getCursor()));
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> names = new ArrayList<>(List.of("@a", "@p", "@s"));
        if (context.getSource() instanceof class_2168 src) {
            for (class_3222 p : src.method_9211().method_3760().method_14571()) names.add(p.method_5477().getString());
        }
        return class_2172.method_9265(names, builder);
    }

    /** getPlayers */
    public static Collection<class_3222> method_9312(CommandContext<class_2168> ctx, String name)
            throws CommandSyntaxException {
        class_2168 src = ctx.getSource();
        List<class_3222> all = src.method_9211().method_3760().method_14571();
        String text = ctx.getArgument(name, Selector.class).text();
        List<class_3222> out = new ArrayList<>();
        switch (text) {
            case "@a" -> out.addAll(all);
            case "@s" -> out.add(src.method_9207());
            case "@p" -> all.stream().filter(p -> src.method_44023() == null || p.method_37908() == src.method_44023().method_37908())
                    .min(Comparator.comparingDouble(p -> src.method_44023() == null ? 0 : p.method_5858(src.method_44023())))
                    .ifPresent(out::add);
            // Any other text, @r and @e included, is treated as a player name; Minecraft resolves
            // those selectors.
            default -> {
                class_3222 p = src.method_9211().method_3760().method_14566(text);
                if (p != null) out.add(p);
            }
        }
        if (out.isEmpty()) throw NOT_FOUND.create();
        return out;
    }
}
