// Stand-in for Minecraft's AttributeMap: a living entity's attribute instances, made from its type's supplier.
package net.minecraft.world.entity.ai.attributes;

import com.google.common.collect.Multimap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    @Nullable public AttributeInstance getInstance(Attribute attribute) {
        AttributeInstance instance = instances.get(attribute);
        if (instance == null) {
            instance = supplier.createInstance(attribute);
            if (instance != null) {
                instances.put(attribute, instance);
            }
        }
        return instance;
    }

    /**
     * Unlike the game, reading an attribute the map has not yet touched creates and keeps its
     * instance, so save writes it too. The game reads the supplier's value without storing an
     * instance.
     */
    public double getValue(Attribute attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.getDescriptionId());
        }
        return instance.m_22135_();
    }

    public void addTransientAttributeModifiers(Multimap<Attribute, AttributeModifier> modifiers) {
        modifiers.forEach((attribute, modifier) -> {
            AttributeInstance instance = getInstance(attribute);
            if (instance != null) {
                instance.m_22120_(modifier.getId());
                instance.m_22118_(modifier);
            }
        });
    }

    public void removeAttributeModifiers(Multimap<Attribute, AttributeModifier> modifiers) {
        modifiers.forEach((attribute, modifier) -> {
            AttributeInstance instance = getInstance(attribute);
            if (instance != null) {
                instance.m_22120_(modifier.getId());
            }
        });
    }

    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance instance : instances.values()) {
            list.add(instance.save());
        }
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            Attribute attribute = BuiltInRegistries.ATTRIBUTE.m_7745_(new ResourceLocation(tag.m_128461_("Name")));
            AttributeInstance instance = attribute != null ? getInstance(attribute) : null;
            if (instance != null) {
                instance.load(tag);
            }
        }
    }
}
