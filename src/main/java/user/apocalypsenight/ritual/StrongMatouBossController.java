/*
 * Keeps a registry of living boss mobs, those flagged with PD_BOSS, and checks each one's health
 * every 10 server ticks to switch it into a second phase. Join events add a boss's UUID and
 * dimension to TRACKED_LEVELS, and leave events remove it. Each sweep walks that map, drops any
 * entry whose dimension or entity can no longer be resolved, and reads each remaining boss's
 * health fraction. At or below half health the boss gets a one-time phase-2 flag, a speed and a
 * damage modifier, a miasma burst, and a message to its owner if one is recorded.
 */
package user.apocalypsenight.ritual;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import user.apocalypsenight.fx.PalFx;
import user.apocalypsenight.util.AttributeCompat;

@Mod.EventBusSubscriber(modid = "apocalypse_night")
public class StrongMatouBossController {
    /**
     * Persistent-data flag marking a mob as this boss; only flagged mobs are tracked. Their bar is
     * BossBarManager's.
     */
    private static final String PD_BOSS = "StrongMatouBoss";
    /**
     * Set in the mob's persistent data the first time phase 2 fires, so the upgrade happens at
     * most once per mob.
     */
    private static final String PD_P2 = "StrongMatouPhase2";
    /**
     * Optional owner UUID in the boss's persistent data. When it is absent, or that player is
     * offline, no awakening message is sent.
     */
    private static final String PD_OWNER = "ApocalypseOwner";

    /**
     * Maps each tracked boss's UUID to the dimension it joined, so the sweep knows which
     * ServerLevel to search. Only join and leave events and the sweep's own iterator change it.
     */
    private static final Map<UUID, ResourceKey<Level>> TRACKED_LEVELS = new ConcurrentHashMap<>();

    private static final ResourceLocation P2_SPEED_ID = new ResourceLocation("apocalypse_night", "strong_matou_p2_speed");
    private static final ResourceLocation P2_DAMAGE_ID = new ResourceLocation("apocalypse_night", "strong_matou_p2_damage");
    /**
     * MULTIPLY_TOTAL with 0.25 scales the attribute's final value by 1.25, so a value of 0.3
     * becomes 0.375.
     */
    private static final AttributeModifier P2_SPEED = AttributeCompat.modifier(P2_SPEED_ID, 0.25, AttributeModifier.Operation.MULTIPLY_TOTAL);
    /**
     * ADDITION adds a flat 4.0 to the attribute before any multipliers are applied.
     */
    private static final AttributeModifier P2_DAMAGE = AttributeCompat.modifier(P2_DAMAGE_ID, 4.0, AttributeModifier.Operation.ADDITION);

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // Tick events arrive once per phase, so filtering to END runs the sweep once per tick
        // instead of twice.
        if (e.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // Update every 10 ticks.
        if (server.m_129921_() % 10 != 0) return;

        // An explicit iterator lets stale entries be removed with it.remove() while the loop is
        // running.
        Iterator<Map.Entry<UUID, ResourceKey<Level>>> it = TRACKED_LEVELS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, ResourceKey<Level>> entry = it.next();
            UUID id = entry.getKey();
            ServerLevel level = server.m_129880_(entry.getValue());
            // Dimension no longer loaded: drop tracking.
            if (level == null) {
                it.remove();
                continue;
            }
            Entity ent = level.m_8791_(id);
            // An entry is untracked when the entity is missing, is not a Mob, fails the m_6084_
            // check, or no longer carries the boss flag. A later join event adds it back.
            if (!(ent instanceof Mob mob) || !mob.m_6084_() || !mob.getPersistentData().m_128471_(PD_BOSS)) {
                it.remove();
                continue;
            }

            float max = mob.m_21233_();
            float cur = mob.m_21223_();
            // Guards against division by zero when max health is 0 or less.
            float pct = (max <= 0) ? 0 : (cur / max);

            // Phase 2 @ 50% HP
            if (!mob.getPersistentData().m_128471_(PD_P2) && pct <= 0.5f) {
                mob.getPersistentData().m_128379_(PD_P2, true);

                AttributeInstance spd = mob.m_21051_(Attributes.f_22279_);
                // Each modifier is added only if no modifier with the same derived id is already
                // on the attribute, so it never stacks, for instance on a mob that already has it.
                if (spd != null && AttributeCompat.getModifier(spd, P2_SPEED_ID) == null) spd.m_22125_(P2_SPEED);
                AttributeInstance dmg = mob.m_21051_(Attributes.f_22281_);
                if (dmg != null && AttributeCompat.getModifier(dmg, P2_DAMAGE_ID) == null) dmg.m_22125_(P2_DAMAGE);

                // The burst is centred one block above the mob's position.
                spawnBigMiasma(level, mob.m_20185_(), mob.m_20186_() + 1.0, mob.m_20189_());

                if (mob.getPersistentData().m_128403_(PD_OWNER)) {
                     UUID owner = mob.getPersistentData().m_128342_(PD_OWNER);
                     ServerPlayer ownerSp = server.m_6846_().m_11259_(owner);
                     if (ownerSp != null) {
                         ownerSp.m_5661_(Component.m_237115_("message.apocalypse_night.strong_mato.awakened"), true);
                     }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent e) {
        if (!(e.getEntity() instanceof Mob mob)) return;
        if (!(mob.m_9236_() instanceof ServerLevel level)) return;
        if (!mob.getPersistentData().m_128471_(PD_BOSS)) return;
        // Keyed by UUID, so a boss that joins another dimension overwrites its old dimension key
        // instead of creating a second entry.
        TRACKED_LEVELS.put(mob.m_20148_(), level.m_46472_());
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent e) {
        if (e.getEntity() == null) return;
        // Fires for every entity type; for untracked ids the call is a harmless no-op.
        TRACKED_LEVELS.remove(e.getEntity().m_20148_());
    }

    private static void spawnBigMiasma(ServerLevel level, double x, double y, double z) {
        // One central burst plus 24 scattered within +/-4 blocks horizontally.
        PalFx.spawnBlackMiasma(level, new Vec3(x, y, z));
        for (int i = 0; i < 24; i++) {
            // (r - 0.5) * 8 maps a value in [0,1) to [-4,4). For example, 0.9 gives an offset of
            // 3.2 blocks.
            double ox = (level.f_46441_.m_188500_() - 0.5) * 8.0;
            double oz = (level.f_46441_.m_188500_() - 0.5) * 8.0;
            PalFx.spawnBlackMiasma(level, new Vec3(x + ox, y, z + oz));
        }
    }
}
