package com.norralor.commerce.mixin;

import net.minecraft.class_1856;
import net.minecraft.class_8060;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accès aux trois ingrédients privés d'une recette de transformation à la forge. */
@Mixin(class_8060.class)
public interface SmithingTransformRecipeAccessor {
    /**
     * Each string must match the recipe's private field name, or the mixin fails to apply.
     */
    @Accessor("template")
    class_1856 dynasty$template();

    @Accessor("base")
    class_1856 dynasty$base();

    @Accessor("addition")
    class_1856 dynasty$addition();
}
