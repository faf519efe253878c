// Stand-in for Minecraft 1.21.1's component.type.BundleContentsComponent (intermediary class_9276): the stacks inside a bundle.
package net.minecraft;

import java.util.List;

public record class_9276(List<class_1799> stacks) {
    /** isEmpty */
    public boolean method_57429() {
        return stacks.isEmpty();
    }
}
