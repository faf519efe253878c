// Stand-in for Minecraft 1.21.1's crafting recipes: one ingredient per slot, and a result.
package net.minecraft;

public record ShapelessRecipe(class_2371<class_1856> ingredients, class_1799 result) implements class_1860<Object> {
    @Override
    public class_1799 method_8110(class_7225.class_7874 registries) {
        return result.copy();
    }

    @Override
    public class_2371<class_1856> method_8117() {
        return ingredients;
    }
}
