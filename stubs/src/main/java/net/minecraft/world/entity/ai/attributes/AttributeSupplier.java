// Stand-in for Minecraft's AttributeSupplier: the attributes an entity type has and their base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

public class AttributeSupplier {
    private final Map<Attribute, Double> baseValues;

    private AttributeSupplier(Map<Attribute, Double> baseValues) {
        this.baseValues = Map.copyOf(baseValues);
    }

    @Nullable public AttributeInstance createInstance(Attribute attribute) {
        Double baseValue = baseValues.get(attribute);
        if (baseValue == null) {
            return null;
        }
        AttributeInstance instance = new AttributeInstance(attribute);
        instance.m_22100_(baseValue);
        return instance;
    }

    public static AttributeSupplier.Builder builder() {
        return new AttributeSupplier.Builder();
    }

    public static class Builder {
        private final Map<Attribute, Double> baseValues = new LinkedHashMap<>();

        public AttributeSupplier.Builder add(Attribute attribute) {
            return m_22268_(attribute, attribute.getDefaultValue());
        }

        public AttributeSupplier.Builder m_22268_(Attribute attribute, double value) {
            baseValues.put(attribute, value);
            return this;
        }

        /**
         * Unlike the game, building does not freeze the builder, so later adds still work instead
         * of throwing.
         */
        public AttributeSupplier m_22265_() {
            return new AttributeSupplier(baseValues);
        }
    }
}
