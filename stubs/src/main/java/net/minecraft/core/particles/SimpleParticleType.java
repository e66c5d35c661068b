// Stand-in for Minecraft's SimpleParticleType: a particle type without options, being its own options.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {

    @Override
    public SimpleParticleType getType() {
        return this;
    }
}
