// Stand-in for Minecraft 1.21.1's nbt.NbtList (intermediary class_2499).
package net.minecraft;

import java.util.ArrayList;

public class class_2499 extends ArrayList<class_2520> implements class_2520 {
}
