// Stand-in for the vanilla data pack of Minecraft 1.21.1: a few enchantments (with the curse tag) and recipes.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ShapelessRecipe;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1863;
import net.minecraft.class_1887;
import net.minecraft.class_2371;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8060;
import net.minecraft.class_8786;

/**
 * Builds a small fixed set of enchantments and recipes, far fewer than the vanilla data pack.
 */
final class VanillaData {
    private VanillaData() {
    }

    static class_2378<class_1887> enchantments() {
        class_2378<class_1887> r = new class_2378<>(class_7924.field_41265);
        String[] levels = {"binding_curse", "1", "efficiency", "5", "mending", "1", "protection", "4",
                "sharpness", "5", "unbreaking", "3", "vanishing_curse", "1"};
        for (int i = 0; i < levels.length; i += 2) r.register(levels[i], new class_1887(Integer.parseInt(levels[i + 1])));
        r.tag("minecraft:curse", "binding_curse", "vanishing_curse");
        return r;
    }

    /** Each recipe: "result count <- ingredient ingredient ..."; "#tag" is any item of the tag. */
    static class_1863 recipes() {
        // Every line becomes a shapeless recipe, though the vanilla crafting table, chest,
        // furnace, tools and others are shaped; glass here is crafted from sand instead of
        // smelted, and cake needs no milk buckets.
        String[] lines = {
                "oak_planks 4 <- oak_log", "birch_planks 4 <- birch_log", "spruce_planks 4 <- spruce_log",
                "stick 4 <- #minecraft:planks #minecraft:planks", "crafting_table 1 <- " + "#minecraft:planks ".repeat(4),
                "chest 1 <- " + "#minecraft:planks ".repeat(8), "furnace 1 <- " + "cobblestone ".repeat(8),
                "torch 4 <- coal stick", "iron_block 1 <- " + "iron_ingot ".repeat(9), "iron_ingot 9 <- iron_block",
                "bread 1 <- wheat wheat wheat", "paper 3 <- sugar_cane sugar_cane sugar_cane", "sugar 1 <- sugar_cane",
                "book 1 <- paper paper paper leather", "bookshelf 1 <- " + "#minecraft:planks ".repeat(6) + "book book book",
                "iron_sword 1 <- iron_ingot iron_ingot stick", "diamond_sword 1 <- diamond diamond stick",
                "iron_pickaxe 1 <- iron_ingot iron_ingot iron_ingot stick stick", "glass 1 <- sand",
                "hopper 1 <- " + "iron_ingot ".repeat(5) + "chest", "cake 1 <- wheat wheat wheat sugar sugar egg"};
        List<class_8786<?>> out = new ArrayList<>();
        for (String line : lines) {
            String[] parts = line.split(" <- ");
            String[] result = parts[0].split(" ");
            List<class_1856> ingredients = new ArrayList<>();
            for (String i : parts[1].trim().split(" +")) {
                ingredients.add(i.startsWith("#") ? class_1856.ofTag(i.substring(1)) : class_1856.ofItems(item(i)));
            }
            out.add(new class_8786<>(class_2960.method_12829(result[0]), new ShapelessRecipe(
                    class_2371.of(ingredients.toArray(new class_1856[0])),
                    new class_1799(item(result[0]), Integer.parseInt(result[1])))));
        }
        out.add(new class_8786<>(class_2960.method_12829("netherite_sword_smithing"), new class_8060(
                class_1856.ofItems(item("netherite_upgrade_smithing_template")), class_1856.ofItems(item("diamond_sword")),
                class_1856.ofItems(item("netherite_ingot")), new class_1799(item("netherite_sword")))));
        return new class_1863(out);
    }

    private static class_1792 item(String id) {
        return class_7923.field_41178.method_10223(class_2960.method_12829(id));
    }
}
