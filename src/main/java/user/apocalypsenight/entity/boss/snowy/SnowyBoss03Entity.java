package user.apocalypsenight.entity.boss.snowy;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

import user.apocalypsenight.network.ModNetworking;
import user.apocalypsenight.network.S2C_Whiteout;

/**
 * Snowy boss built on {@link SnowyBoss02Entity}, with white particles; its elemental
 * effect sends a whiteout to hostile players.
 */
public class SnowyBoss03Entity extends SnowyBoss02Entity {

    /**
     * Pure white dust at size 1.0, shared by the breath and phase 2 particles.
     */
    private static final DustParticleOptions WHITE =
            new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 1.0f);

    public SnowyBoss03Entity(EntityType<? extends SnowyBoss03Entity> type, Level level) {
        super(type, level);
    }

    @Override
    protected ParticleOptions getBreathParticleOptions() {
        return WHITE;
    }

    @Override
    protected ParticleOptions getPhase2ParticleOptions() {
        return WHITE;
    }

    @Override
    protected Item getPhase2DropItem() {
        // Item shown on the falling phase 2 ice chunks, replacing the parent boss's item.
        return Items.f_42212_;
    }

    @Override
    protected void applyElementalEffect(LivingEntity target) {
        // This boss checks friendly pals and players instead of friendly bosses.
        if (isFriendlyPalTarget(target) || isFriendlyPlayerTarget(target)) return;
        // Only server-side players can receive the packet; other entities hit get no elemental
        // effect at all.
        if (target instanceof ServerPlayer sp) {
            // The client shows the whiteout; the value 30 travels in the packet and is read by the
            // client.
            ModNetworking.sendToPlayer(sp, new S2C_Whiteout(30));
        }
    }

}
