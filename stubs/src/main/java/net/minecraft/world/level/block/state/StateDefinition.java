// Stand-in for Minecraft's StateDefinition: every state of a block, one per combination of property values.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final List<S> states;

    private StateDefinition(List<S> states) {
        this.states = List.copyOf(states);
        for (S state : this.states) {
            state.setSiblings(this.states);
        }
    }

    public S any() {
        return states.get(0);
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            // Nothing is checked here; Minecraft's builder throws on a property whose name was
            // already added or does not match its allowed name pattern.
            properties.addAll(List.of(added));
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            List<Map<Property<?>, Comparable<?>>> combinations = new ArrayList<>();
            combinations.add(new HashMap<>());
            for (Property<?> property : properties) {
                List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
                for (Map<Property<?>, Comparable<?>> combination : combinations) {
                    for (Comparable<?> value : property.getPossibleValues()) {
                        Map<Property<?>, Comparable<?>> extended = new HashMap<>(combination);
                        extended.put(property, value);
                        next.add(extended);
                    }
                }
                combinations = next;
            }
            List<S> states = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combination : combinations) {
                states.add(factory.apply(owner, combination));
            }
            return new StateDefinition<>(states);
        }
    }
}
