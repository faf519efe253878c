// Stand-in for Brigadier's CommandDispatcher (com.mojang.brigadier): holds the command tree, parses, runs and completes input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType INCORRECT_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR =
            new SimpleCommandExceptionType(new LiteralMessage("Expected a space after this argument"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the literal under the root; an existing literal of the same name receives its children instead. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        // Returns the node now under the root, which is the older merged node when this literal
        // was already registered; Brigadier returns the newly built node instead.
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContextBuilder<>(source));
    }

    /**
     * Tries the children of node from the reader's cursor. Returns the first branch that consumes the whole
     * input, else the branch that got furthest, else (no child parsed) the per-child errors at this position.
     */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> context) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        // The first branch that reads all the input wins at once, otherwise the one that reads
        // furthest; Brigadier gathers every branch and sorts them, and also follows redirects and
        // forks.
        for (CommandNode<S> child : candidates(node, original, context.getSource())) {
            CommandContextBuilder<S> ctx = context.copy();
            StringReader reader = new StringReader(original.getString());
            reader.setCursor(original.getCursor());
            try {
                child.parse(reader, ctx);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw EXPECTED_SEPARATOR.createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            ctx.withCommand(child.getCommand());
            ParseResults<S> result;
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, ctx);
            } else {
                result = new ParseResults<>(ctx, reader, Map.of());
            }
            if (!result.getReader().canRead()) {
                return result;
            }
            if (best == null || result.getReader().getCursor() > best.getReader().getCursor()) {
                best = result;
            }
        }
        return best != null ? best : new ParseResults<>(context, original, errors);
    }

    /** A visible literal named exactly like the next word hides every other child; else the visible arguments. */
    private List<CommandNode<S>> candidates(CommandNode<S> node, StringReader reader, S source) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        CommandNode<S> literal = node.getChild(space < 0 ? rest : rest.substring(0, space));
        // Here a literal the source may not use falls through to the argument children; in
        // Brigadier a matching literal still hides them and is then skipped, leaving no candidate.
        if (literal instanceof LiteralCommandNode && literal.canUse(source)) {
            return List.of(literal);
        }
        return node.getChildren().stream()
                .filter(child -> child instanceof ArgumentCommandNode && child.canUse(source))
                .toList();
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        CommandContextBuilder<S> context = parse.getContext();
        if (reader.canRead()) {
            if (!parse.getExceptions().isEmpty()) {
                // Rethrows the first stored error even when several children failed; Brigadier
                // rethrows only when exactly one failed.
                throw parse.getExceptions().values().iterator().next();
            }
            throw (context.getNodes().isEmpty() ? UNKNOWN_COMMAND : INCORRECT_ARGUMENT).createWithContext(reader);
        }
        if (context.getCommand() == null) {
            throw UNKNOWN_COMMAND.createWithContext(reader);
        }
        return context.getCommand().run(context.build());
    }

    /** Completions for the text after the last node that is followed by a space, from every visible child of it. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        CommandContextBuilder<S> parsed = parse.getContext();
        CommandContextBuilder<S> sofar = new CommandContextBuilder<>(parsed.getSource());
        CommandNode<S> parent = root;
        int start = 0;
        for (ParsedCommandNode<S> step : parsed.getNodes()) {
            if (step.getRange().getEnd() < input.length()) {
                parent = step.getNode();
                start = step.getRange().getEnd() + 1;
                sofar.withNode(step.getNode(), step.getRange());
            }
        }
        int partialStart = start;
        parsed.getArguments().forEach((name, argument) -> {
            if (argument.getRange().getEnd() < partialStart) {
                sofar.withArgument(name, argument);
            }
        });
        CommandContext<S> context = sofar.build();
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (child.canUse(parsed.getSource())) {
                try {
                    futures.add(child.listSuggestions(context, new SuggestionsBuilder(input, start)));
                } catch (CommandSyntaxException ignored) {
                    // a provider that cannot suggest anything here simply contributes nothing
                }
            }
        }
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new)).thenApply(done ->
                Suggestions.merge(input, futures.stream().map(CompletableFuture::join).toList()));
    }
}
