// Stand-in for Minecraft 1.21.1's component.DataComponentTypes (intermediary class_9334): the kinds of item data the mod reads or writes.
package net.minecraft;

public final class class_9334 {
    private class_9334() {
    }

    /** ENTITY_DATA */
    public static final class_9331<class_9279> field_49609 = new class_9331<>("minecraft:entity_data");
    /** CONTAINER */
    public static final class_9331<class_9288> field_49622 = new class_9331<>("minecraft:container");
    /** CUSTOM_NAME */
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name");
    /** ENCHANTMENTS */
    public static final class_9331<class_9304> field_49633 = new class_9331<>("minecraft:enchantments");
    /** STORED_ENCHANTMENTS */
    public static final class_9331<class_9304> field_49643 = new class_9331<>("minecraft:stored_enchantments");
    /** BUNDLE_CONTENTS */
    public static final class_9331<class_9276> field_49650 = new class_9331<>("minecraft:bundle_contents");
    /** FOOD (its value here: the nutrition) */
    public static final class_9331<Integer> field_50075 = new class_9331<>("minecraft:food");
}
