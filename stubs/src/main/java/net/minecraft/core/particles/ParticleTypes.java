// Stand-in for Minecraft's ParticleTypes: the vanilla particle types the mod shows, registered under vanilla ids.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    /**
     * Only these types are registered here; Minecraft's registry holds every vanilla particle
     * type.
     */
    public static final SimpleParticleType f_123796_ = simple("cloud");
    public static final SimpleParticleType ENTITY_EFFECT = simple("entity_effect");
    public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<>() { });
    public static final SimpleParticleType f_123813_ = simple("explosion");
    public static final SimpleParticleType f_123812_ = simple("explosion_emitter");
    public static final SimpleParticleType f_123755_ = simple("large_smoke");
    public static final SimpleParticleType f_123760_ = simple("portal");
    public static final SimpleParticleType f_123762_ = simple("smoke");
    public static final SimpleParticleType f_175821_ = simple("snowflake");
    public static final SimpleParticleType f_123745_ = simple("soul_fire_flame");
    public static final SimpleParticleType f_123765_ = simple("squid_ink");
    public static final SimpleParticleType f_123766_ = simple("sweep_attack");
    public static final SimpleParticleType f_175828_ = simple("wax_on");

    private static SimpleParticleType simple(String id) {
        return register(id, new SimpleParticleType());
    }

    private static <T extends ParticleType<?>> T register(String id, T type) {
        BuiltInRegistries.PARTICLE_TYPE.register(new ResourceLocation("minecraft", id), type);
        return type;
    }
}
