// Stand-in for Minecraft 1.21.1's component.type.ContainerComponent (intermediary class_9288): the stacks inside a container item.
package net.minecraft;

import java.util.List;
import java.util.stream.Stream;

public record class_9288(List<class_1799> stacks) {
    /** stream */
    public Stream<class_1799> method_57489() {
        return stacks.stream();
    }
}
