/*
 * Sends each server player's ability HUD data to their client at most once every 5 game ticks, and
 * only when that data differs from what was last sent. One ability is chosen, with scanner taking
 * precedence over builder and builder over stealth. Its two cooldowns, ultimate charge and
 * maximum, and mode flags, plus the activation lock time and an icon set number, form a
 * HudSyncState snapshot. LAST_SENT keeps the last snapshot per player UUID, and logout clears that
 * player's entry.
 */
package user.apocalypsenight.event;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import user.apocalypsenight.network.ModNetworking;
import user.apocalypsenight.network.S2C_AbilityHudSync;
import user.apocalypsenight.util.AbilityActivationLockUtil;
import user.apocalypsenight.util.AttachmentAbilityCooldownUtil;
import user.apocalypsenight.util.PlayerAbilityUtil;

/**
 * 能力状态同步：按节流节奏向客户端同步技能冷却与大招进度，仅在状态变化时发送。
 */
@Mod.EventBusSubscriber(modid = "apocalypse_night")
public final class SwordAbilityHudSyncEvents {
    /**
     * The sync period, in game ticks.
     */
    private static final int HUD_SYNC_INTERVAL_TICKS = 5;

    /**
     * The last snapshot sent for each player UUID; with no entry, the next due tick always sends.
     */
    private static final Map<UUID, HudSyncState> LAST_SENT = new ConcurrentHashMap<>();

    private SwordAbilityHudSyncEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        if (sp.m_9236_().f_46443_) return;

        long now = sp.m_284548_().m_46467_();
        // The check uses the level's game time, so all players sync on the same ticks, and a
        // change can reach the client up to 4 ticks late.
        if (now % HUD_SYNC_INTERVAL_TICKS != 0L) return;

        boolean hasBuilder = PlayerAbilityUtil.isActive(sp, "builder");
        boolean hasStealth = PlayerAbilityUtil.isActive(sp, "stealth");
        boolean hasScanner = PlayerAbilityUtil.isActive(sp, "scanner");

        long firstRemaining;
        long secondRemaining;
        int ultimateCharge;
        int ultimateMax;
        boolean hasAny;
        boolean movementOnly;
        boolean ultimateActive;
        int iconSet;
        // A player with several abilities active is shown only one: scanner, then builder, then
        // stealth, with iconSet 3, 2 or 1 telling which.
        if (hasScanner) {
            firstRemaining = AttachmentAbilityCooldownUtil.getRemainingTicks(sp, "scanner_first");
            secondRemaining = AttachmentAbilityCooldownUtil.getRemainingTicks(sp, "scanner_stun");
            ultimateCharge = ScannerAbilityEvents.getUltimatePoints(sp);
            ultimateMax = ScannerAbilityEvents.getUltimateMaxPoints();
            hasAny = true;
            movementOnly = ScannerAbilityEvents.isMovementOnlyMode(sp);
            ultimateActive = ScannerAbilityEvents.isUltimateActive(sp);
            iconSet = 3;
        } else if (hasBuilder) {
            firstRemaining = AttachmentAbilityCooldownUtil.getRemainingTicks(sp, "builder_wall");
            secondRemaining = AttachmentAbilityCooldownUtil.getRemainingTicks(sp, "builder_fire");
            ultimateCharge = BuilderAbilityEvents.getUltimatePoints(sp);
            ultimateMax = BuilderAbilityEvents.getUltimateMaxPoints();
            hasAny = true;
            movementOnly = BuilderAbilityEvents.isMovementOnlyMode(sp);
            ultimateActive = BuilderAbilityEvents.isUltimateActive(sp);
            iconSet = 2;
        } else if (hasStealth) {
            firstRemaining = AttachmentAbilityCooldownUtil.getRemainingTicks(sp, "stealth_action");
            secondRemaining = AttachmentAbilityCooldownUtil.getRemainingTicks(sp, "stealth_attack");
            ultimateCharge = StealthAbilityEvents.getUltimatePoints(sp);
            ultimateMax = StealthAbilityEvents.getUltimateMaxPoints();
            hasAny = true;
            movementOnly = StealthAbilityEvents.isMovementOnlyMode(sp);
            ultimateActive = StealthAbilityEvents.isUltimateActive(sp);
            iconSet = 1;
        } else {
            firstRemaining = 0L;
            secondRemaining = 0L;
            ultimateCharge = 0;
            ultimateMax = 150;
            hasAny = false;
            movementOnly = false;
            ultimateActive = false;
            iconSet = 0;
        }
        // This is read for every player, whichever branch ran.
        long lockRemaining = AbilityActivationLockUtil.getRemainingTicks(sp);

        HudSyncState current = new HudSyncState(firstRemaining, secondRemaining, ultimateCharge, ultimateMax, hasAny, movementOnly, ultimateActive, iconSet, lockRemaining);
        HudSyncState previous = LAST_SENT.get(sp.m_20148_());
        // Record equality compares all nine components; while a cooldown counts down, its
        // remaining ticks change between syncs, so a packet goes out every 5 ticks until every
        // value is steady.
        if (current.equals(previous)) {
            return;
        }
        LAST_SENT.put(sp.m_20148_(), current);

        // hasAny fills three packet positions but is stored only once in the snapshot.
        ModNetworking.sendToPlayer(sp,
                new S2C_AbilityHudSync(
                        firstRemaining,
                        secondRemaining,
                        ultimateCharge,
                        ultimateMax,
                        hasAny,
                        hasAny,
                        hasAny,
                        movementOnly,
                        ultimateActive,
                        iconSet,
                        lockRemaining));
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing the entry makes the first due tick after a rejoin send a full update.
        LAST_SENT.remove(event.getEntity().m_20148_());
    }

    /**
     * The value-equality key for change detection; it mirrors the packet fields without the
     * repeated hasAny.
     */
    private record HudSyncState(
            long firstRemaining,
            long secondRemaining,
            int ultimateCharge,
            int ultimateMax,
            boolean hasAny,
            boolean movementOnly,
            boolean ultimateActive,
            int iconSet,
            long lockRemaining) {
    }
}
