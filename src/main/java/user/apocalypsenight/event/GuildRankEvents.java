/*
 * Awards guild rank points to guild members near a defeated boss. Once every 20 ticks of level
 * time, it also refreshes each server player's guild rank effect, attribute bonuses and standing
 * within the guild. awardOnBossDefeated is called from outside, while onPlayerTick and
 * onPlayerLoggedOut are subscribed event handlers. The tick handler builds a snapshot of points,
 * level, stars and in-guild rank and compares it with the last one sent, kept per player UUID in
 * LAST_SYNC. A packet goes out only when the snapshot changed, and logging out drops the entry so
 * the next session starts with a fresh send.
 */
package user.apocalypsenight.event;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import user.apocalypsenight.entity.boss.BossMatouBaseEntity;
import user.apocalypsenight.network.ModNetworking;
import user.apocalypsenight.network.S2C_GuildRankSync;
import user.apocalypsenight.registry.ModEffects;
import user.apocalypsenight.util.AttributeCompat;
import user.apocalypsenight.util.GuildRankUtil;
import user.apocalypsenight.util.GuildUtil;

@Mod.EventBusSubscriber(modid = "apocalypse_night")
public class GuildRankEvents {
    /**
     * Fixed ids let each refresh find and replace the same modifiers instead of stacking new ones
     * on every pass.
     */
    private static final ResourceLocation GUILD_RANK_HP_ID = new ResourceLocation("apocalypse_night", "guild_rank_bonus_hp");
    private static final ResourceLocation GUILD_RANK_ATK_ID = new ResourceLocation("apocalypse_night", "guild_rank_bonus_atk");
    /**
     * Last snapshot sent to each player, keyed by UUID; entries are removed on logout.
     */
    private static final Map<UUID, GuildSyncState> LAST_SYNC = new ConcurrentHashMap<>();

    /**
     * Grants 70 points when the boss type's registry path starts with "code_" and 20 otherwise, to
     * each player matched in the range box who belongs to a guild. The BossRush persistent flag
     * must equal onDeath, so boss-rush bosses award only on the death call and all others only on
     * the non-death call.
     */
    public static void awardOnBossDefeated(BossMatouBaseEntity boss, boolean onDeath, DamageSource source) {
        if (boss == null) {
            return;
        }
        if (boss.m_9236_().f_46443_) {
            return;
        }
        if (!(boss.m_9236_() instanceof ServerLevel sl)) {
            return;
        }

        if (boss.isCaptured()) {
            return;
        }

        boolean isBossRush = boss.getPersistentData().m_128471_("BossRush");
        if (isBossRush != onDeath) {
            return;
        }
        // Outside boss rush, clones give nothing; inside boss rush they count like any other boss.
        if (!isBossRush && boss.isClone()) {
            return;
        }

        String path = EntityType.m_20613_(boss.m_6095_()).m_135815_();
        // Example: any path beginning with "code_" gives 70; every other path, including null,
        // gives 20.
        int add = path != null && path.startsWith("code_") ? 70 : 20;

        AABB range = boss.m_20191_().m_82400_(20.0D);
        List<ServerPlayer> nearby = sl.m_6443_(ServerPlayer.class, range, p -> p.m_6084_());
        for (ServerPlayer sp : nearby) {
            String guild = GuildUtil.getGuildId(sp);
            // Players without a guild are skipped and get no message.
            if (guild.isBlank()) {
                continue;
            }
            GuildRankUtil.addPoints(sp, add);
            sp.m_5661_(Component.m_237113_("Guild Rank +" + add), true);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer sp)) {
            return;
        }
        if (sp.m_9236_().f_46443_) {
            return;
        }

        // Everything below runs only when the level time is a multiple of 20, so one tick in
        // twenty.
        long now = sp.m_284548_().m_46467_();
        if (now % 20L != 0L) {
            return;
        }

        applyGuildRankEffect(sp);
        applyGuildRankStats(sp);

        String guild = GuildUtil.getGuildId(sp);
        // Players outside a guild report a rank of 0.
        int levelRank = guild.isBlank() ? 0 : computeGuildLevelRank(sp, guild);
        int points = GuildRankUtil.getPoints(sp);
        int level = GuildRankUtil.getLevel(sp);
        int stars = GuildRankUtil.getStars(sp);

        // Only send a sync packet when the player's rank data changed
        GuildSyncState current = new GuildSyncState(points, level, stars, levelRank);
        GuildSyncState previous = LAST_SYNC.get(sp.m_20148_());
        // Record equality compares all four fields, so a change in any one of them, or a missing
        // previous entry, triggers a send.
        if (!current.equals(previous)) {
            LAST_SYNC.put(sp.m_20148_(), current);
            ModNetworking.sendToPlayer(sp, new S2C_GuildRankSync(points, level, stars, levelRank));
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Without this removal, a rejoining player with unchanged data would match the stale entry
        // and receive no initial sync.
        LAST_SYNC.remove(event.getEntity().m_20148_());
    }

    /**
     * Returns 1 for the guild leader. Otherwise the rank starts at 2 when a leader exists (the
     * leader holds 1) or at 1 when none is found. It then rises by one for each other online guild
     * member, leader excluded, who ranks above self; offline members never affect the result.
     */
    private static int computeGuildLevelRank(ServerPlayer self, String guild) {
        UUID leaderUuid = GuildUtil.getLeaderUuid(self.m_284548_(), guild);
        if (leaderUuid != null && self.m_20148_().equals(leaderUuid)) {
            return 1;
        }

        // Stars weigh 100 times a level: 2 stars at level 5 give 205, which beats 1 star at level
        // 99 (199).
        int selfTotal = GuildRankUtil.getStars(self) * 100 + GuildRankUtil.getLevel(self);
        int selfPoints = GuildRankUtil.getPoints(self);

        // Example: with a leader known and self at 205 with 40 points, one member at 305 and
        // another at 205 with 60 points give 2 + 1 + 1 = 4.
        int rank = leaderUuid == null ? 1 : 2;
        for (ServerPlayer other : self.f_8924_.m_6846_().m_11314_()) {
            if (other == self) {
                continue;
            }
            if (!guild.equals(GuildUtil.getGuildId(other))) {
                continue;
            }
            if (leaderUuid != null && leaderUuid.equals(other.m_20148_())) {
                continue;
            }
            int otherTotal = GuildRankUtil.getStars(other) * 100 + GuildRankUtil.getLevel(other);
            int otherPoints = GuildRankUtil.getPoints(other);

            // Ordered by stars/level, then points, then UUID as a tie-breaker
            if (otherTotal > selfTotal) {
                rank++;
                continue;
            }
            if (otherTotal == selfTotal && otherPoints > selfPoints) {
                rank++;
                continue;
            }
            // The UUID comparison settles full ties, so two tied members get different ranks.
            if (otherTotal == selfTotal && otherPoints == selfPoints && other.m_20148_().compareTo(self.m_20148_()) < 0) {
                rank++;
            }
        }
        return rank;
    }

    /**
     * Without a guild the effect is removed. With one, a new instance is added when the effect is
     * absent or its m_19557_ value is below 40: duration 6000, amplifier 0, ambient, not visible,
     * icon shown. This avoids replacing it on every pass.
     */
    private static void applyGuildRankEffect(ServerPlayer sp) {
        String guild = GuildUtil.getGuildId(sp);
        if (guild.isBlank()) {
            sp.m_21195_(ModEffects.GUILD_RANK.get());
            return;
        }

        MobEffectInstance current = sp.m_21124_(ModEffects.GUILD_RANK.get());
        if (current == null || current.m_19557_() < 40) {
            sp.m_7292_(new MobEffectInstance(ModEffects.GUILD_RANK.get(), 6000, 0, true, false, true));
        }
    }

    private static void applyGuildRankStats(ServerPlayer sp) {
        // Each bonus tier adds 10 to both attributes: tier 3 gives +30 each, and tier 0 removes
        // both modifiers.
        int tier = GuildRankUtil.bonusTier(sp);
        double bonus = tier * 10.0D;

        AttributeInstance hp = sp.m_21051_(Attributes.f_22276_);
        applyOrRemove(hp, GUILD_RANK_HP_ID, bonus);

        AttributeInstance atk = sp.m_21051_(Attributes.f_22281_);
        applyOrRemove(atk, GUILD_RANK_ATK_ID, bonus);

        // Shrinking or removing the bonus lowers the max, so a value from m_21223_ above it is
        // clamped down.
        float max = sp.m_21233_();
        if (sp.m_21223_() > max) {
            sp.m_21153_(max);
        }
    }

    private static void applyOrRemove(AttributeInstance inst, ResourceLocation id, double amount) {
        if (inst == null) {
            return;
        }

        // Dropping the old modifier first keeps one modifier per id and lets a changed amount
        // replace the previous one; a non-positive amount leaves the attribute with none.
        AttributeModifier old = AttributeCompat.getModifier(inst, id);
        if (old != null) {
            AttributeCompat.removeModifier(inst, id);
        }
        if (amount <= 0.0D) {
            return;
        }
        inst.m_22125_(AttributeCompat.modifier(id, amount, AttributeModifier.Operation.ADDITION));
    }

    private record GuildSyncState(int points, int level, int stars, int rank) {
    }
}
