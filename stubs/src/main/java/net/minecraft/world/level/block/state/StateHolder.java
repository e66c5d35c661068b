// Stand-in for Minecraft's StateHolder: a property -> value map, with its sibling states for setValue.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private List<S> siblings = List.of();

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Map.copyOf(values);
    }

    void setSiblings(List<S> siblings) {
        this.siblings = siblings;
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        @SuppressWarnings("unchecked")
        T typed = (T) value;
        return typed;
    }

    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        Map<Property<?>, Comparable<?>> wanted = new HashMap<>(values);
        wanted.put(property, value);
        for (S sibling : siblings) {
            if (((StateHolder<?, ?>) sibling).values.equals(wanted)) {
                return sibling;
            }
        }
        throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
    }

    @Override
    public String toString() {
        // Values print in Java map form, in braces and in any order, not as Minecraft's bracketed
        // name=value list.
        return values.isEmpty() ? String.valueOf(owner) : owner + "" + values;
    }
}
