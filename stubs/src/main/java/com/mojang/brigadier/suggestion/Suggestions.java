// Stand-in for Brigadier's Suggestions (com.mojang.brigadier.suggestion): a set of completions.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());

    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public List<Suggestion> getList() {
        return list;
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** All suggestions of all inputs together, without duplicates. */
    public static Suggestions merge(String command, Collection<Suggestions> input) {
        List<Suggestion> all = new ArrayList<>();
        input.forEach(suggestions -> all.addAll(suggestions.getList()));
        return create(command, all);
    }

    /** The suggestions (in order, without duplicates), all widened to the range covering every one of them. */
    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        if (suggestions.isEmpty()) {
            return EMPTY;
        }
        int start = suggestions.stream().mapToInt(s -> s.getRange().getStart()).min().getAsInt();
        int end = suggestions.stream().mapToInt(s -> s.getRange().getEnd()).max().getAsInt();
        StringRange range = new StringRange(start, end);
        // Brigadier sorts the widened suggestions case-insensitively by text; this stub keeps them
        // in the order given, keeping the first copy of each.
        Set<Suggestion> unique = new LinkedHashSet<>();
        suggestions.forEach(s -> unique.add(s.expand(command, range)));
        return new Suggestions(new ArrayList<>(unique));
    }
}
