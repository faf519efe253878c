// Stand-in for Minecraft 1.21.1's recipe.RecipeManager (intermediary class_1863): the recipes the server loaded.
package net.minecraft;

import java.util.Collection;
import java.util.List;

public record class_1863(List<class_8786<?>> recipes) {
    /** values */
    public Collection<class_8786<?>> method_8126() {
        return recipes;
    }
}
