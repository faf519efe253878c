// Stand-in for Brigadier's CommandContext (com.mojang.brigadier.context): what a running command sees.
package com.mojang.brigadier.context;

import java.lang.invoke.MethodType;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, ParsedArgument<S, ?>> arguments;

    public CommandContext(S source, Map<String, ParsedArgument<S, ?>> arguments) {
        this.source = source;
        this.arguments = Map.copyOf(arguments);
    }

    public S getSource() {
        return source;
    }

    /** The parsed value of an argument; IllegalArgumentException if there is no such argument or it is not a clazz. */
    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        ParsedArgument<S, ?> argument = arguments.get(name);
        if (argument == null) {
            throw new IllegalArgumentException("No argument named '" + name + "' in this command");
        }
        Object result = argument.getResult();
        Class<?> boxed = MethodType.methodType(clazz).wrap().returnType();
        if (result != null && !boxed.isInstance(result)) {
            throw new IllegalArgumentException("Argument '" + name + "' is a " + result.getClass().getSimpleName()
                    + ", not a " + clazz.getSimpleName());
        }
        return (V) result;
    }
}
