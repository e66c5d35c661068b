// Stand-in for Minecraft's block state Property: a named property with a fixed list of values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * Identity equality here; Minecraft compares name and value class.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract List<T> getPossibleValues();

    @Override
    public String toString() {
        return name;
    }
}
