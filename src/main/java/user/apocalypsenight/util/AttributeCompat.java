/*
 * Lets callers name attribute modifiers by ResourceLocation while the attribute API is keyed by
 * UUID. Every ResourceLocation overload first derives a name-based UUID from the id's string form.
 * Because creation, lookup and removal all use the same derivation, a modifier built from an id
 * can later be found or removed with that same id.
 */
package user.apocalypsenight.util;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.jetbrains.annotations.Nullable;

public final class AttributeCompat {
    private AttributeCompat() {}

    public static UUID toUuid(ResourceLocation id) {
        // Name-based UUIDs are deterministic, so the same ResourceLocation always yields the same
        // UUID, including across server restarts.
        return UUID.nameUUIDFromBytes(id.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static AttributeModifier modifier(UUID id, String name, double amount, AttributeModifier.Operation operation) {
        return new AttributeModifier(id, name, amount, operation);
    }

    public static AttributeModifier modifier(ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        // The id's string form also becomes the modifier's name.
        return modifier(toUuid(id), id.toString(), amount, operation);
    }

    @Nullable
    public static AttributeModifier getModifier(AttributeInstance instance, UUID id) {
        return instance.m_22111_(id);
    }

    @Nullable
    public static AttributeModifier getModifier(AttributeInstance instance, ResourceLocation id) {
        return getModifier(instance, toUuid(id));
    }

    public static void removeModifier(AttributeInstance instance, UUID id) {
        instance.m_22120_(id);
    }

    public static void removeModifier(AttributeInstance instance, ResourceLocation id) {
        removeModifier(instance, toUuid(id));
    }
}
