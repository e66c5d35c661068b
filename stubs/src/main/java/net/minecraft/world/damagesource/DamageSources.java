// Stand-in for Minecraft's DamageSources: makes the vanilla damage sources with their vanilla message ids.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public class DamageSources {
    public DamageSources() {
    }

    /**
     * A new source is built on every call, where the game's DamageSources returns one shared
     * instance for each type that has no entity.
     */
    private static DamageSource source(String typeName, String msgId, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(new ResourceLocation("minecraft", typeName), new DamageType(msgId), direct, causing);
    }

    public DamageSource m_269264_() {
        return source("generic", "generic", null, null);
    }

    public DamageSource m_269549_() {
        return source("on_fire", "onFire", null, null);
    }

    public DamageSource inFire() {
        return source("in_fire", "inFire", null, null);
    }

    public DamageSource lava() {
        return source("lava", "lava", null, null);
    }

    public DamageSource hotFloor() {
        return source("hot_floor", "hotFloor", null, null);
    }

    public DamageSource m_269109_() {
        return source("freeze", "freeze", null, null);
    }

    public DamageSource m_269318_() {
        return source("in_wall", "inWall", null, null);
    }

    public DamageSource fall() {
        return source("fall", "fall", null, null);
    }

    public DamageSource magic() {
        return source("magic", "magic", null, null);
    }

    public DamageSource wither() {
        return source("wither", "wither", null, null);
    }

    public DamageSource m_269104_(Entity direct, @Nullable Entity causing) {
        return source("indirect_magic", "indirectMagic", direct, causing);
    }

    public DamageSource m_269333_(LivingEntity attacker) {
        return source("mob_attack", "mob", attacker, attacker);
    }

    public DamageSource m_269299_(Entity projectile, @Nullable LivingEntity owner) {
        return source("mob_projectile", "mob", projectile, owner);
    }

    public DamageSource m_269075_(Player player) {
        return source("player_attack", "player", player, player);
    }

    public DamageSource m_269390_(Entity projectile, @Nullable Entity owner) {
        return source("thrown", "thrown", projectile, owner);
    }

    public DamageSource explosion(@Nullable Entity source, @Nullable Entity attacker) {
        if (source != null && attacker != null) {
            return source("player_explosion", "explosion.player", source, attacker);
        }
        return source("explosion", "explosion", source, attacker);
    }
}
