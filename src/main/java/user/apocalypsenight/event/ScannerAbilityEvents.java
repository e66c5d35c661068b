/*
 * Runs three scanner abilities that callers trigger directly, plus an ultimate-point meter that
 * Forge events fill. Each ability handler first checks the player's "scanner" state in
 * PlayerAbilityUtil and the global activation lock. It then checks its own cooldown or the point
 * meter and applies a MobEffectInstance to nearby non-allied players from findEnemyPlayers.
 * Finally it starts its cooldown and the global lock. Block breaks, block placements and damaging
 * hits by a scanner-active player add points, stored as an int in persistent data and clamped to
 * 0..150 on every read and write. Over-scan needs a full meter and resets it to zero.
 */
package user.apocalypsenight.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import user.apocalypsenight.util.AbilityActivationLockUtil;
import user.apocalypsenight.util.AttachmentAbilityCooldownUtil;
import user.apocalypsenight.util.GuildUtil;
import user.apocalypsenight.util.PlayerAbilityUtil;

@Mod.EventBusSubscriber(modid = "apocalypse_night")
public final class ScannerAbilityEvents {
    /**
     * Persistent-data key for the meter; reads clamp through getUltimatePoints, so a stored value
     * outside 0..150 still reads in range.
     */
    private static final String KEY_ULTIMATE_POINTS = "apocalypse_night_scanner_ultimate_points";

    private static final int ULTIMATE_MAX_POINTS = 150;

    /**
     * Radii in blocks; findEnemyPlayers compares against their square, so 125 gives a limit of
     * 15625.
     */
    private static final int FIRST_SCAN_RADIUS = 125;
    private static final int SEARCH_STUN_RADIUS = 30;
    private static final int OVER_SCAN_RADIUS = 125;

    /**
     * Effect durations in ticks; at 20 ticks per second, 200 is 10 seconds and 300 is 15.
     */
    private static final int FIRST_SCAN_GLOW_TICKS = 200;
    private static final int OVER_SCAN_GLOW_TICKS = 300;
    private static final int SEARCH_STUN_TICKS = 20;

    /**
     * Cooldowns in ticks passed to AttachmentAbilityCooldownUtil.start under the keys
     * "scanner_first" and "scanner_stun".
     */
    private static final int FIRST_COOLDOWN = 600;
    private static final int STUN_COOLDOWN = 400;

    /**
     * From an empty meter, 50 damaging hits or 150 block breaks or placements reach the 150 cap.
     */
    private static final int POINTS_BREAK = 1;
    private static final int POINTS_PLACE = 1;
    private static final int POINTS_HIT = 3;

    private ScannerAbilityEvents() {
    }

    public static void handleFirstScan(ServerPlayer sp) {
        if (!hasScannerWeaponInHand(sp)) {
            return;
        }
        if (AbilityActivationLockUtil.isLocked(sp)) {
            return;
        }

        if (AttachmentAbilityCooldownUtil.isCoolingDown(sp, "scanner_first")) {
            return;
        }

        // With no enemy in range the cooldown is still spent, but the global lock is not started.
        List<ServerPlayer> targets = findEnemyPlayers(sp, FIRST_SCAN_RADIUS);
        if (targets.isEmpty()) {
            AttachmentAbilityCooldownUtil.start(sp, "scanner_first", FIRST_COOLDOWN);
            return;
        }

        // Picks one enemy by an index from sp's random source bounded by the list size; with 3
        // targets the index is 0, 1 or 2.
        ServerPlayer target = targets.get(sp.m_217043_().m_188503_(targets.size()));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, FIRST_SCAN_GLOW_TICKS, 0, false, true, true));

        AttachmentAbilityCooldownUtil.start(sp, "scanner_first", FIRST_COOLDOWN);
        AbilityActivationLockUtil.startGlobalLock(sp);
    }

    /**
     * Only enemies within 30 blocks that already carry the f_19619_ effect get f_19610_. The
     * cooldown and global lock start even when nobody matched.
     */
    public static void handleSearchStun(ServerPlayer sp) {
        if (!hasScannerWeaponInHand(sp)) {
            return;
        }
        if (AbilityActivationLockUtil.isLocked(sp)) {
            return;
        }

        if (AttachmentAbilityCooldownUtil.isCoolingDown(sp, "scanner_stun")) {
            return;
        }

        for (ServerPlayer target : findEnemyPlayers(sp, SEARCH_STUN_RADIUS)) {
            // Targets without the effect the scans apply are skipped, so this ability depends on
            // an earlier first scan or over-scan.
            if (!target.m_21023_(MobEffects.f_19619_)) {
                continue;
            }
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, SEARCH_STUN_TICKS, 0, false, true, true));
        }

        AttachmentAbilityCooldownUtil.start(sp, "scanner_stun", STUN_COOLDOWN);
        AbilityActivationLockUtil.startGlobalLock(sp);
    }

    /**
     * Has no cooldown and is gated only by a full meter. It marks every enemy within 125 blocks
     * for 300 ticks, then empties the meter and starts the lock, even if no enemy was found.
     */
    public static void handleOverScan(ServerPlayer sp) {
        if (!hasScannerWeaponInHand(sp)) {
            return;
        }
        if (AbilityActivationLockUtil.isLocked(sp)) {
            return;
        }
        // Points are clamped to at most 150, so this passes only when the meter is exactly full.
        if (getUltimatePoints(sp) < ULTIMATE_MAX_POINTS) {
            return;
        }

        for (ServerPlayer target : findEnemyPlayers(sp, OVER_SCAN_RADIUS)) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, OVER_SCAN_GLOW_TICKS, 0, false, true, true));
        }

        setUltimatePoints(sp, 0);
        AbilityActivationLockUtil.startGlobalLock(sp);
    }

    /* ================= 积分与触发 ================= */

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer sp)) {
            return;
        }
        if (!hasScannerWeaponInHand(sp)) {
            return;
        }
        addUltimatePoints(sp, POINTS_BREAK);
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        if (!hasScannerWeaponInHand(sp)) {
            return;
        }
        addUltimatePoints(sp, POINTS_PLACE);
    }

    @SubscribeEvent
    public static void onHit(LivingHurtEvent event) {
        // Credit goes to the ServerPlayer returned by the source's m_7639_; any other source
        // entity earns nothing.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer sp)) {
            return;
        }
        if (!hasScannerWeaponInHand(sp)) {
            return;
        }
        // Written as a negation so a NaN amount is rejected along with zero and negatives.
        if (!(event.getAmount() > 0.0F)) {
            return;
        }
        addUltimatePoints(sp, POINTS_HIT);
    }

    public static int getUltimatePoints(ServerPlayer sp) {
        int v = sp.getPersistentData().m_128451_(KEY_ULTIMATE_POINTS);
        return Math.max(0, Math.min(ULTIMATE_MAX_POINTS, v));
    }

    public static int getUltimateMaxPoints() {
        return ULTIMATE_MAX_POINTS;
    }

    /**
     * Unlike addUltimatePoints, this accepts negative values. At 140, adding 20 stores 150 and
     * adding -200 stores 0; the clamped stored value is returned.
     */
    public static int addUltimatePointsByCommand(ServerPlayer sp, int add) {
        if (add == 0) {
            return getUltimatePoints(sp);
        }
        setUltimatePoints(sp, getUltimatePoints(sp) + add);
        return getUltimatePoints(sp);
    }

    public static boolean isMovementOnlyMode(ServerPlayer sp) {
        return false;
    }

    public static boolean isUltimateActive(ServerPlayer sp) {
        return false;
    }

    /**
     * Walks the server's player list, skipping null, the source itself, players whose m_284548_
     * level is a different object, players beyond the radius and allies.
     */
    private static List<ServerPlayer> findEnemyPlayers(ServerPlayer source, double radius) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer candidate : source.f_8924_.m_6846_().m_11314_()) {
            if (candidate == null || candidate == source) {
                continue;
            }
            if (candidate.m_284548_() != source.m_284548_()) {
                continue;
            }
            // m_20280_ is compared to radius squared; for radius 30 the limit is 900.
            if (candidate.m_20280_(source) > radius * radius) {
                continue;
            }
            if (isAllyPlayer(source, candidate)) {
                continue;
            }
            out.add(candidate);
        }
        return out;
    }

    /**
     * A matching m_20148_ value counts as allied before GuildUtil.sameGuild is consulted.
     */
    private static boolean isAllyPlayer(ServerPlayer self, Player other) {
        if (self.m_20148_().equals(other.m_20148_())) {
            return true;
        }
        return GuildUtil.sameGuild(self, other);
    }

    /* ================= 内部工具 ================= */

    private static boolean hasScannerWeaponInHand(ServerPlayer sp) {
        return PlayerAbilityUtil.isActive(sp, "scanner");
    }

    /**
     * Non-positive amounts are ignored, so event handlers can only raise the meter.
     */
    private static void addUltimatePoints(ServerPlayer sp, int add) {
        if (add <= 0) {
            return;
        }
        setUltimatePoints(sp, getUltimatePoints(sp) + add);
    }

    /**
     * Clamps before writing, so the stored value stays within 0..150.
     */
    private static void setUltimatePoints(ServerPlayer sp, int value) {
        sp.getPersistentData().m_128405_(KEY_ULTIMATE_POINTS, Math.max(0, Math.min(ULTIMATE_MAX_POINTS, value)));
    }
}
