// Stand-in for Minecraft 1.21.1's recipe.SmithingTransformRecipe (intermediary class_8060): template, base and addition kept in
// private fields, reached through the mod's accessor mixin.
package net.minecraft;

public class class_8060 implements class_1860<Object> {
    private final class_1856 template;
    private final class_1856 base;
    private final class_1856 addition;
    private final class_1799 result;

    public class_8060(class_1856 template, class_1856 base, class_1856 addition, class_1799 result) {
        this.template = template;
        this.base = base;
        this.addition = addition;
        this.result = result;
    }

    @Override
    public class_1799 method_8110(class_7225.class_7874 registries) {
        return result.copy();
    }
}
