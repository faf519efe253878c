// Stand-in for Brigadier's SuggestionsBuilder (com.mojang.brigadier.suggestion): collects completions for the input from start to end.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final String remaining;
    private final List<Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
        this.remaining = input.substring(start);
    }

    public int getStart() {
        return start;
    }

    public String getRemaining() {
        return remaining;
    }

    public String getRemainingLowerCase() {
        return remaining.toLowerCase(Locale.ROOT);
    }

    /** Adds text as a completion of the remaining input, unless it is exactly the remaining input already. */
    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(remaining)) {
            result.add(new Suggestion(new StringRange(start, input.length()), text));
        }
        return this;
    }

    /** The tooltip is shown by the client only; nothing on the server reads it. */
    public SuggestionsBuilder suggest(String text, Message tooltip) {
        return suggest(text);
    }

    public Suggestions build() {
        return Suggestions.create(input, result);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }

    /** A fresh builder on the same input, starting at the given absolute offset. */
    public SuggestionsBuilder createOffset(int start) {
        return new SuggestionsBuilder(input, start);
    }
}
