// Stand-in for Minecraft's AttributeInstance: a base value and modifiers by id, combined the game's way.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import org.jetbrains.annotations.Nullable;

/**
 * Unlike the game's class, this one takes no change callback, so a change never marks the owning
 * map for syncing. The value is also worked out again on every read instead of being cached.
 */
public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanentModifiers = new HashSet<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.getDefaultValue();
    }

    public void m_22100_(double value) {
        baseValue = value;
    }

    @Nullable public AttributeModifier m_22111_(UUID id) {
        return modifiers.get(id);
    }

    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.getId())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.getId(), modifier);
    }

    public void m_22125_(AttributeModifier modifier) {
        m_22118_(modifier);
        permanentModifiers.add(modifier.getId());
    }

    public void m_22120_(UUID id) {
        modifiers.remove(id);
        permanentModifiers.remove(id);
    }

    public double m_22135_() {
        double value = baseValue;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.getOperation() == AttributeModifier.Operation.ADDITION) {
                value += modifier.getAmount();
            }
        }
        double result = value;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.getOperation() == AttributeModifier.Operation.MULTIPLY_BASE) {
                result += value * modifier.getAmount();
            }
        }
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.getOperation() == AttributeModifier.Operation.MULTIPLY_TOTAL) {
                result *= 1.0D + modifier.getAmount();
            }
        }
        return attribute.sanitizeValue(result);
    }

    // Saves the base value and the permanent modifiers; transient ones are not saved, as in the game.
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", BuiltInRegistries.ATTRIBUTE.m_7981_(attribute).toString());
        tag.m_128347_("Base", baseValue);
        ListTag saved = new ListTag();
        for (UUID id : permanentModifiers) {
            saved.add(modifiers.get(id).save());
        }
        tag.m_128365_("Modifiers", saved);
        return tag;
    }

    public void load(CompoundTag tag) {
        baseValue = tag.m_128459_("Base");
        ListTag saved = tag.m_128437_("Modifiers", Tag.TAG_COMPOUND);
        for (int i = 0; i < saved.size(); i++) {
            // A saved operation index outside the enum throws here and stops the load. The game
            // logs a warning and skips that modifier instead.
            AttributeModifier modifier = AttributeModifier.load(saved.getCompound(i));
            m_22120_(modifier.getId());
            m_22125_(modifier);
        }
    }
}
