// Stand-in for Minecraft 1.21.1's screen.ScreenHandlerType (intermediary class_3917): the kinds of screens, by slot count.
package net.minecraft;

public record class_3917(int size) {
    /** GENERIC_9X3 */
    public static final class_3917 field_17326 = new class_3917(27);
    /** GENERIC_9X6 */
    public static final class_3917 field_17327 = new class_3917(54);
    public static final class_3917 ANVIL = new class_3917(3);
}
