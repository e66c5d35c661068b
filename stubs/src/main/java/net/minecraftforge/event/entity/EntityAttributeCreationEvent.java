// Stand-in for Forge's EntityAttributeCreationEvent: collects the base attributes of each living entity type.
package net.minecraftforge.event.entity;

import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeCreationEvent extends Event {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes;

    public EntityAttributeCreationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes) {
        this.attributes = attributes;
    }

    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        if (attributes.containsKey(type)) {
            throw new IllegalStateException("Duplicate attribute registration for " + type);
        }
        attributes.put(type, supplier);
    }
}
