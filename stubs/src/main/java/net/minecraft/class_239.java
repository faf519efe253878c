// Stand-in for Minecraft 1.21.1's util.hit.HitResult (intermediary class_239): what a ray met.
package net.minecraft;

public abstract class class_239 {
    protected final class_243 pos;

    protected class_239(class_243 pos) {
        this.pos = pos;
    }

    /** getType */
    public abstract class_240 method_17783();

    /** HitResult.Type */
    public enum class_240 {
        MISS,
        /** BLOCK */ field_1332,
        ENTITY
    }
}
