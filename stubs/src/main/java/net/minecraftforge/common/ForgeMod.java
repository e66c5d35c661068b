// Stand-in for Forge's ForgeMod: the entity gravity attribute Forge adds, registered as forge:entity_gravity.
package net.minecraftforge.common;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {
    public static final RegistryObject<Attribute> ENTITY_GRAVITY = registerGravity();

    private static RegistryObject<Attribute> registerGravity() {
        ResourceLocation id = new ResourceLocation("forge", "entity_gravity");
        // This stub registers the attribute directly when the class loads, while Forge uses its
        // deferred register and also marks the attribute syncable.
        BuiltInRegistries.ATTRIBUTE.register(id, new RangedAttribute("forge.entity_gravity", 0.08D, -8.0D, 8.0D));
        return RegistryObject.create(id, Registries.ATTRIBUTE);
    }
}
