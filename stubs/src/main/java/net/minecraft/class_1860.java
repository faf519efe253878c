// Stand-in for Minecraft 1.21.1's recipe.Recipe (intermediary class_1860): a result and its ingredients.
package net.minecraft;

public interface class_1860<I> {
    /** getResult */
    class_1799 method_8110(class_7225.class_7874 registries);

    /** getIngredients (empty for recipes that keep them elsewhere) */
    default class_2371<class_1856> method_8117() {
        return class_2371.of();
    }
}
