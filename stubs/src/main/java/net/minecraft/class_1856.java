// Stand-in for Minecraft 1.21.1's recipe.Ingredient (intermediary class_1856): what one recipe slot accepts.
package net.minecraft;

public class class_1856 {
    private final class_1799[] stacks;

    private class_1856(class_1799[] stacks) {
        this.stacks = stacks;
    }

    public static class_1856 ofItems(class_1792... items) {
        class_1799[] s = new class_1799[items.length];
        for (int i = 0; i < items.length; i++) s[i] = new class_1799(items[i]);
        return new class_1856(s);
    }

    /**
     * Reads the tag now; Minecraft resolves tag entries lazily, when stacks are requested.
     */
    public static class_1856 ofTag(String tag) {
        return ofItems(class_7923.field_41178.tagged(class_2960.method_12829(tag)).toArray(new class_1792[0]));
    }

    /** isEmpty */
    public boolean method_8103() {
        return stacks.length == 0;
    }

    /** getMatchingStacks */
    public class_1799[] method_8105() {
        return stacks;
    }
}
