// Stand-in for Minecraft 1.21.1's item.Items (intermediary class_1802): a plain set of vanilla items and blocks, with their item tags.
package net.minecraft;

/**
 * Registers only a small subset of vanilla items and blocks, with the same stack sizes,
 * durabilities and nutrition as Minecraft; any other vanilla id, such as stone_sword or
 * written_book, is not registered here.
 */
public final class class_1802 {
    private class_1802() {
    }

    /** AIR */
    public static final class_1792 field_8162 = item("air", 64);
    /** SUNFLOWER */
    public static final class_1792 field_17525 = block("sunflower");
    /** SPYGLASS (search button of the anvil screen) */
    public static final class_1792 field_27070 = item("spyglass", 1);
    /** BARRIER */
    public static final class_1792 field_8077 = block("barrier");
    /** VILLAGER_SPAWN_EGG */
    public static final class_1792 field_8086 = egg("villager_spawn_egg", class_1299.field_6077);
    /** CHEST */
    public static final class_1792 field_8106 = block("chest", new class_2281());
    /** ARROW */
    public static final class_1792 field_8107 = item("arrow", 64);
    /** HOPPER */
    public static final class_1792 field_8239 = block("hopper");
    /** GRAY_DYE (sell button when nothing sells) */
    public static final class_1792 field_8240 = item("gray_dye", 64);
    /** COMPASS (search button) */
    public static final class_1792 field_8251 = item("compass", 64);
    /** PAPER */
    public static final class_1792 field_8407 = item("paper", 64);
    /** BOOK */
    public static final class_1792 field_8529 = item("book", 64);
    /** LIME_DYE (active buy or sell button) */
    public static final class_1792 field_8581 = item("lime_dye", 64);
    /** ENCHANTED_BOOK */
    public static final class_1792 field_8598 = class_7923.field_41178.register("enchanted_book", new class_1772());
    /** EMERALD */
    public static final class_1792 field_8687 = item("emerald", 64);
    /** OAK_DOOR */
    public static final class_1792 field_8691 = block("oak_door");
    /** LEAD */
    public static final class_1792 field_8719 = item("lead", 64);
    /** GRAY_STAINED_GLASS_PANE */
    public static final class_1792 field_8871 = block("gray_stained_glass_pane");
    /** RED_STAINED_GLASS_PANE */
    public static final class_1792 field_8879 = block("red_stained_glass_pane");

    static {
        class_7923.field_41175.register("air", new class_2248());
        for (String b : new String[]{"stone", "cobblestone", "dirt", "sand", "gravel", "oak_log", "birch_log",
                "spruce_log", "oak_planks", "birch_planks", "spruce_planks", "glass", "white_wool", "iron_ore",
                "gold_ore", "coal_ore", "diamond_ore", "iron_block", "crafting_table", "furnace", "melon", "pumpkin",
                "bookshelf", "torch", "bedrock", "sugar_cane"}) {
            block(b);
        }
        block("barrel", new class_3708());
        class_7923.field_41178.register("shulker_box", new class_1747(class_7923.field_41175.register("shulker_box",
                new class_2248()), 1));
        class_7923.field_41178.register("cake", new class_1747(class_7923.field_41175.register("cake",
                new class_2248()), 1));
        for (String i : new String[]{"coal", "raw_iron", "iron_ingot", "gold_ingot", "diamond", "redstone",
                "lapis_lazuli", "stick", "string", "leather", "feather", "flint", "netherite_ingot",
                "netherite_upgrade_smithing_template", "wheat", "wheat_seeds", "sugar"}) {
            item(i, 64);
        }
        for (String i : new String[]{"writable_book", "potion", "saddle", "bundle"}) item(i, 1);
        item("egg", 16);
        String[] foods = {"apple", "4", "bread", "5", "cookie", "2", "carrot", "3", "potato", "1", "beetroot", "1",
                "melon_slice", "2", "beef", "3", "cooked_beef", "8", "porkchop", "3", "cod", "2"};
        for (int i = 0; i < foods.length; i += 2) {
            class_7923.field_41178.register(foods[i], new class_1792(64, 0, Integer.parseInt(foods[i + 1])));
        }
        String[] tools = {"wooden_sword", "59", "iron_sword", "250", "diamond_sword", "1561", "netherite_sword", "2031",
                "iron_pickaxe", "250", "diamond_pickaxe", "1561", "bow", "384", "shield", "336"};
        for (int i = 0; i < tools.length; i += 2) {
            class_7923.field_41178.register(tools[i], new class_1792(1, Integer.parseInt(tools[i + 1]), null));
        }
        egg("cow_spawn_egg", class_1299.COW);
        egg("sheep_spawn_egg", class_1299.SHEEP);
        egg("pig_spawn_egg", class_1299.PIG);
        egg("chicken_spawn_egg", class_1299.CHICKEN);
        egg("horse_spawn_egg", class_1299.HORSE);

        class_2378<class_1792> items = class_7923.field_41178;
        // Tags hold only items registered here, so minecraft:swords lacks stone and golden swords
        // and minecraft:logs lists three kinds of log, fewer than Minecraft's tags.
        items.tag("minecraft:logs", "oak_log", "birch_log", "spruce_log");
        items.tag("minecraft:planks", "oak_planks", "birch_planks", "spruce_planks");
        items.tag("minecraft:swords", "wooden_sword", "iron_sword", "diamond_sword", "netherite_sword");
        items.tag("minecraft:pickaxes", "iron_pickaxe", "diamond_pickaxe");
        items.tag("minecraft:wool", "white_wool");
        items.tag("minecraft:bookshelf_books", "book", "enchanted_book", "writable_book");
        items.tag("c:crops", "wheat", "carrot", "potato", "beetroot");
        items.tag("c:ores", "iron_ore", "gold_ore", "coal_ore", "diamond_ore");
        items.tag("c:ingots", "iron_ingot", "gold_ingot", "netherite_ingot");
        items.tag("c:raw_materials", "raw_iron");
        items.tag("c:potions", "potion");
        items.tag("c:foods/bread", "bread");
        items.tag("c:foods/cookie", "cookie");
        items.tag("c:chests/wooden", "chest");
        items.tag("c:barrels/wooden", "barrel");
        // Only one block tag is defined, minecraft:logs; Minecraft has many more block tags.
        class_7923.field_41175.tag("minecraft:logs", "oak_log", "birch_log", "spruce_log");
    }

    private static class_1792 item(String id, int maxCount) {
        return class_7923.field_41178.register(id, new class_1792(maxCount, 0, null));
    }

    private static class_1792 block(String id) {
        return block(id, new class_2248());
    }

    private static class_1792 block(String id, class_2248 block) {
        return class_7923.field_41178.register(id, new class_1747(class_7923.field_41175.register(id, block), 64));
    }

    private static class_1792 egg(String id, class_1299<?> type) {
        return class_7923.field_41178.register(id, new class_1826(type));
    }
}
