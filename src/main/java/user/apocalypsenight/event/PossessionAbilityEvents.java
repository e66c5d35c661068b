/*
 * Runs server-side combat abilities for a player who holds a possession book in either hand. Which
 * effects fire depends on the ability strings stored on the book, compared as normalized
 * substrings. The public click and dash handlers trigger a pulse, a breath attack or a rush
 * window. The end-of-tick handler drives rush speed and contact hits, the landing slam, the desert
 * aura and expiry of summoned clones, and the hurt handler summons clones. All state lives in
 * persistent data as game-time deadlines in ticks and flags, compared against the level's game
 * time.
 */
package user.apocalypsenight.event;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import user.apocalypsenight.entity.PalBaseEntity;
import user.apocalypsenight.entity.RabbnightEntity;
import user.apocalypsenight.item.PossessionBookItem;
import user.apocalypsenight.registry.ModEntities;
import user.apocalypsenight.registry.ModItems;
import user.apocalypsenight.util.AttributeCompat;
import user.apocalypsenight.util.GuildUtil;

@Mod.EventBusSubscriber(modid = "apocalypse_night")
public class PossessionAbilityEvents {

    /**
     * Deadlines and the slam flag stored on the player. The long getter yields 0 for a missing
     * key, so a player who has never used an ability has no active cooldown.
     */
    private static final String KEY_RUSH_UNTIL = "apocalypse_night_possession_rush_until";
    private static final String KEY_RUSH_CD_UNTIL = "apocalypse_night_possession_rush_cd_until";
    private static final String KEY_SLAM_ARMED = "apocalypse_night_possession_slam_armed";
    private static final String KEY_SLAM_CD_UNTIL = "apocalypse_night_possession_slam_cd_until";
    private static final String KEY_BREATH_CD_UNTIL = "apocalypse_night_possession_breath_cd_until";

    /**
     * Stamped on each summoned clone: the owning player's UUID and the game time at which the
     * clone expires.
     */
    private static final String KEY_PLAYER_CLONE_OWNER = "apocalypse_night_player_clone_owner";
    private static final String KEY_PLAYER_CLONE_UNTIL = "apocalypse_night_player_clone_until";

    /**
     * Fixed id so the rush speed modifier can be found, kept from being added twice, and removed.
     */
    private static final ResourceLocation RUSH_SPEED_ID = new ResourceLocation("apocalypse_night", "possession_rush_speed");

    /**
     * Only the boss_01 pulse exists for this input. The token normalizes to "boss1", so any
     * ability containing it matches, for example "desert_boss_01" or "boss_10".
     */
    public static void handlePrimaryClick(ServerPlayer sp) {
        if (!hasPossessionBookEquipped(sp)) return;
        if (hasAbility(sp, "boss_01")) {
            doBoss01Pulse(sp);
            return;
        }
    }

    /**
     * The cooldown is checked before the ability. The 20-tick cooldown is written only when a
     * breath actually fires.
     */
    public static void handleSecondaryClick(ServerPlayer sp) {
        if (!hasPossessionBookEquipped(sp)) return;
        long now = sp.m_284548_().m_46467_();
        long cdUntil = sp.getPersistentData().m_128454_(KEY_BREATH_CD_UNTIL);
        if (now < cdUntil) return;

        if (hasBreathAbility(sp)) {
            doSnowy02Breath(sp);
            sp.getPersistentData().m_128356_(KEY_BREATH_CD_UNTIL, now + 20L);
            return;
        }
    }

    /**
     * Starting at game time T, the rush lasts until T+100 and the next dash is allowed at T+140,
     * leaving 40 ticks between the end of one rush and the start of the next.
     */
    public static void handleDashStart(ServerPlayer sp) {
        if (!hasPossessionBookEquipped(sp)) return;
        if (!hasRushAbility(sp)) return;
        long now = sp.m_284548_().m_46467_();
        long cdUntil = sp.getPersistentData().m_128454_(KEY_RUSH_CD_UNTIL);
        if (now < cdUntil) return;
        sp.getPersistentData().m_128356_(KEY_RUSH_UNTIL, now + 100L);
        sp.getPersistentData().m_128356_(KEY_RUSH_CD_UNTIL, now + 140L);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Work only once per tick, in the END phase, and only on the server.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        if (sp.m_9236_().f_46443_) return;

        long now = sp.m_284548_().m_46467_();
        boolean equipped = hasPossessionBookEquipped(sp);
        // Clone cleanup runs once every 20 ticks, on ticks where game time is a multiple of 20,
        // whether or not the book is held.
        if (now % 20L == 0L) {
            cleanupPlayerClones(sp, now);
        }
        // Dropping the book cancels any rush in progress and disarms a pending slam, so neither
        // carries over when the book is picked up again.
        if (!equipped) {
            clearRushSpeed(sp);
            sp.getPersistentData().m_128356_(KEY_RUSH_UNTIL, 0L);
            sp.getPersistentData().m_128379_(KEY_SLAM_ARMED, false);
            return;
        }

        if (hasAbility(sp, "forest_boss_06")) {
            handleForest06Slam(sp, now);
        }

        if (hasRushAbility(sp)) {
            handleRushState(sp, now);
        } else {
            clearRushSpeed(sp);
        }

        // The aura also runs once every 20 ticks.
        if (hasDesertAuraAbility(sp) && (now % 20L == 0L)) {
            applyDesertAura(sp);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        if (sp.m_9236_().f_46443_) return;
        if (!hasPossessionBookEquipped(sp)) return;
        if (!hasAbility(sp, "forest_boss_04")) return;
        spawnForest04Clone(sp);
    }

    /**
     * Hits living enemies within 3 blocks of the player's box for 3 damage. Each is pushed 1.4
     * horizontally along the line from the player to it and given 0.45 upward velocity.
     */
    private static void doBoss01Pulse(ServerPlayer sp) {
        ServerLevel level = sp.m_284548_();
        AABB area = sp.m_20191_().m_82400_(3.0);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area, target -> target != sp && target.m_6084_() && isEnemy(sp, target));
        DamageSource src = sp.m_269291_().m_269075_(sp);
        for (LivingEntity t : targets) {
            t.m_6469_(src, 3.0f);
            Vec3 kb = t.m_20182_().m_82546_(sp.m_20182_()).m_82541_().m_82490_(1.4);
            t.m_5997_(kb.f_82479_, 0.45, kb.f_82481_);
        }
    }

    /**
     * A 24-block line from the eyes along the look direction. Candidates come from the player's
     * box swept along that line and inflated by 1. Only entities whose own box the segment
     * actually crosses are hit.
     */
    private static void doSnowy02Breath(ServerPlayer sp) {
        ServerLevel level = sp.m_284548_();
        Vec3 start = sp.m_146892_();
        Vec3 dir = sp.m_20154_().m_82541_();
        double range = 24.0;
        Vec3 end = start.m_82549_(dir.m_82490_(range));
        AABB box = sp.m_20191_().m_82369_(dir.m_82490_(range)).m_82400_(1.0);
        DamageSource src = sp.m_269291_().m_269104_(sp, sp);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, box, target -> target != sp && target.m_6084_() && isEnemy(sp, target) && target.m_20191_().m_82371_(start, end).isPresent());

        boolean snowy02 = hasAbility(sp, "snowyboss02");
        boolean snowy03 = hasAbility(sp, "snowyboss03");
        boolean desert02 = hasAbility(sp, "desertboss02");
        boolean desert03 = hasAbility(sp, "desertboss03");
        boolean forest02 = hasAbility(sp, "forestboss02");
        boolean forest03 = hasAbility(sp, "forestboss03");
        boolean jungle02 = hasAbility(sp, "jungleboss02");
        boolean jungle03 = hasAbility(sp, "jungleboss03");

        // Counted over all biomes: every ability containing "boss2" or "boss3" after normalization
        // adds one.
        int stack02 = countAbility(sp, "boss02");
        int stack03 = countAbility(sp, "boss03");

        // Worked example: a book with snowy_boss_02 and desert_boss_03 gives power 2, so damage
        // 5.5, debuffAmp 1, freezeTicks 160 and fireSeconds 4. With no matches, power is held at
        // 1, giving 4 damage, amplifier 0, 120 freeze ticks and 3 fire seconds. The amplifier caps
        // at 2 once power reaches 3, and fire caps at 10 seconds once power reaches 8.
        int power = Math.max(1, stack02 + stack03);
        float damage = 4.0f + (power - 1) * 1.5f;
        int debuffAmp = Math.min(2, power - 1);
        int freezeTicks = 120 + Math.max(0, power - 1) * 40;
        int fireSeconds = Math.min(10, 3 + Math.max(0, power - 1));

        for (LivingEntity t : targets) {
            t.m_6469_(src, damage);
            if (snowy02) {
                // Keeps the larger freeze value, so a breath never shortens an existing freeze.
                t.m_146917_(Math.max(t.m_146888_(), freezeTicks));
            }
            if (snowy03) {
                t.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, debuffAmp));
            }
            if (desert02 || desert03) {
                t.m_20254_(fireSeconds);
            }
            if (forest02) {
                t.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 60, debuffAmp));
            }
            if (jungle02) {
                // The jungle02 effect runs one amplifier level above the other debuffs.
                t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1 + debuffAmp));
            }
            if (jungle03) {
                t.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, debuffAmp));
            }
        }

        if (forest03) {
            // Heals 3% of max health per boss03 ability, at least one share, capped at max health.
            // For example, 20 max health with two boss03 abilities heals 1.2.
            float heal = (float) (sp.m_21233_() * 0.03 * Math.max(1, stack03));
            sp.m_21153_(Math.min(sp.m_21233_(), sp.m_21223_() + heal));
        }

        // Draws particles at 25 points spaced one block apart along the breath line, whether or
        // not anything was hit.
        for (int i = 0; i <= 24; i += 1) {
            Vec3 point = start.m_82549_(dir.m_82490_(i));
            level.m_8767_(ParticleTypes.f_175821_, point.f_82479_, point.f_82480_, point.f_82481_, 4, 0.15, 0.15, 0.15, 0.01);
        }
    }

    /**
     * Arms while airborne and either rising faster than 0.08 or already falling. It fires on a
     * grounded tick once the cooldown has passed. A landing during the cooldown leaves the flag
     * armed, so the slam fires as soon as the cooldown ends if the player is still grounded.
     */
    private static void handleForest06Slam(ServerPlayer sp, long now) {
        if (!sp.m_20096_()) {
            double vy = sp.m_20184_().f_82480_;
            if (vy > 0.08 || sp.f_19789_ > 0.0f) {
                sp.getPersistentData().m_128379_(KEY_SLAM_ARMED, true);
            }
        }
        long cd = sp.getPersistentData().m_128454_(KEY_SLAM_CD_UNTIL);
        boolean armed = sp.getPersistentData().m_128471_(KEY_SLAM_ARMED);
        if (!armed || !sp.m_20096_() || now < cd) return;

        sp.getPersistentData().m_128379_(KEY_SLAM_ARMED, false);
        // Disarms and sets a 40-tick cooldown before dealing damage, so the slam triggers once per
        // landing.
        sp.getPersistentData().m_128356_(KEY_SLAM_CD_UNTIL, now + 40L);

        ServerLevel level = sp.m_284548_();
        AABB area = sp.m_20191_().m_82400_(4.0);
        DamageSource src = sp.m_269291_().m_269075_(sp);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area, target -> target != sp && target.m_6084_() && isEnemy(sp, target));
        // 5 damage within 4 blocks, pushed 1.6 horizontally and 0.55 upward.
        for (LivingEntity t : targets) {
            t.m_6469_(src, 5.0f);
            Vec3 kb = t.m_20182_().m_82546_(sp.m_20182_()).m_82541_().m_82490_(1.6);
            t.m_5997_(kb.f_82479_, 0.55, kb.f_82481_);
        }
    }

    /**
     * Called every tick while a rush ability is held. Once the rush deadline passes, only the
     * speed modifier is removed.
     */
    private static void handleRushState(ServerPlayer sp, long now) {
        long until = sp.getPersistentData().m_128454_(KEY_RUSH_UNTIL);
        if (now >= until) {
            clearRushSpeed(sp);
            return;
        }
        AttributeInstance speed = sp.m_21051_(Attributes.f_22279_);
        // The lookup makes sure the modifier is added once per rush. MULTIPLY_TOTAL with 9.0
        // scales movement speed by 1 + 9, that is ten times.
        if (speed != null && AttributeCompat.getModifier(speed, RUSH_SPEED_ID) == null) {
            speed.m_22118_(AttributeCompat.modifier(RUSH_SPEED_ID, 9.0, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        // A 40-tick effect is renewed every tick, so it lasts as long as the rush; both flags hide
        // its particles and icon.
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0, false, false));

        AABB touch = sp.m_20191_().m_82400_(0.75);
        List<LivingEntity> hit = sp.m_284548_().m_6443_(LivingEntity.class, touch, target -> target != sp && target.m_6084_() && isEnemy(sp, target));
        for (LivingEntity t : hit) {
            // A per-target cooldown stored on the victim means each enemy is hit at most once
            // every 15 ticks, even when it stays in contact.
            long touched = t.getPersistentData().m_128454_("apocalypse_night_rush_touch_cd");
            if (now < touched) continue;
            t.getPersistentData().m_128356_("apocalypse_night_rush_touch_cd", now + 15L);
            t.m_6469_(sp.m_269291_().m_269075_(sp), 8.0f);
            // A non-fire explosion of radius 1.6 at the target's lower body, with interaction NONE
            // so no blocks are affected.
            sp.m_284548_().m_255391_(sp, t.m_20185_(), t.m_20227_(0.2), t.m_20189_(), 1.6f, false, Level.ExplosionInteraction.NONE);
        }
    }

    /**
     * Called on every tick the rush is not running, so it removes the modifier only when one is
     * present.
     */
    private static void clearRushSpeed(ServerPlayer sp) {
        AttributeInstance speed = sp.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        AttributeModifier old = AttributeCompat.getModifier(speed, RUSH_SPEED_ID);
        if (old != null) AttributeCompat.removeModifier(speed, RUSH_SPEED_ID);
    }

    /**
     * Every 20 ticks, enemies within 7 blocks burn for 3 seconds, get a 60-tick effect at
     * amplifier 1, and are frozen for at least 120 ticks.
     */
    private static void applyDesertAura(ServerPlayer sp) {
        ServerLevel level = sp.m_284548_();
        AABB aura = sp.m_20191_().m_82400_(7.0);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, aura, target -> target != sp && target.m_6084_() && isEnemy(sp, target));
        for (LivingEntity t : targets) {
            t.m_20254_(3);
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
            t.m_146917_(Math.max(t.m_146888_(), 120));
        }
    }

    /**
     * Fires on every hurt event the player causes. Clones already owned by this player within 24
     * blocks are counted, and nothing spawns when there are 3 or more.
     */
    private static void spawnForest04Clone(ServerPlayer sp) {
        ServerLevel level = sp.m_284548_();
        int current = level.m_6443_(PalBaseEntity.class, sp.m_20191_().m_82400_(24.0), pal -> pal.isClone() && pal.getPersistentData().m_128403_(KEY_PLAYER_CLONE_OWNER) && sp.m_20148_().equals(pal.getPersistentData().m_128342_(KEY_PLAYER_CLONE_OWNER))).size();
        if (current >= 3) return;
        RabbnightEntity clone = ModEntities.RABBNIGHT.get().m_20615_(level);
        if (clone == null) return;

        // Random offset in the range -1.25 to +1.25 on both x and z around the player.
        double ox = (level.f_46441_.m_188500_() - 0.5) * 2.5;
        double oz = (level.f_46441_.m_188500_() - 0.5) * 2.5;
        clone.m_7678_(sp.m_20185_() + ox, sp.m_20186_(), sp.m_20189_() + oz, sp.m_146908_(), 0f);
        clone.setOwnerUUID(sp.m_20148_());
        clone.setClone(true);
        clone.setDeployed(true);
        clone.setPalLevel(20);
        clone.setPalStage(3);
        // Stats are recalculated from level 20 and stage 3 before health is set, so the clone
        // starts at the full health of its new maximum.
        clone.refreshAllStats();
        clone.m_21153_(clone.m_21233_());
        clone.getPersistentData().m_128362_(KEY_PLAYER_CLONE_OWNER, sp.m_20148_());
        // The clone expires 200 ticks after spawning. cleanupPlayerClones removes it only on a
        // multiple-of-20 tick, so it can linger up to 19 ticks longer.
        clone.getPersistentData().m_128356_(KEY_PLAYER_CLONE_UNTIL, level.m_46467_() + 200L);
        level.m_7967_(clone);
    }

    /**
     * Only clones within 48 blocks that carry both the expiry and the owner keys for this player
     * are found. Expired ones are discarded.
     */
    private static void cleanupPlayerClones(ServerPlayer owner, long now) {
        ServerLevel level = owner.m_284548_();
        List<PalBaseEntity> clones = level.m_6443_(PalBaseEntity.class, owner.m_20191_().m_82400_(48.0), pal ->
            pal.getPersistentData().m_128441_(KEY_PLAYER_CLONE_UNTIL) &&
            pal.getPersistentData().m_128403_(KEY_PLAYER_CLONE_OWNER) && owner.m_20148_().equals(pal.getPersistentData().m_128342_(KEY_PLAYER_CLONE_OWNER))
        );
        for (PalBaseEntity pal : clones) {
            long until = pal.getPersistentData().m_128454_(KEY_PLAYER_CLONE_UNTIL);
            if (now >= until) {
                pal.m_146870_();
            }
        }
    }

    private static boolean hasPossessionBookEquipped(Player p) {
        return p.m_21206_().m_150930_(ModItems.POSSESSION_BOOK.get()) || p.m_21205_().m_150930_(ModItems.POSSESSION_BOOK.get());
    }

    /**
     * Checks the offhand first and returns the empty stack when neither hand holds the book, which
     * hasAbility and countAbility treat as having no abilities.
     */
    private static ItemStack getPossessionBookStack(Player p) {
        if (p.m_21206_().m_150930_(ModItems.POSSESSION_BOOK.get())) return p.m_21206_();
        if (p.m_21205_().m_150930_(ModItems.POSSESSION_BOOK.get())) return p.m_21205_();
        return ItemStack.f_41583_;
    }

    /**
     * True when any stored ability, after normalization, contains the normalized token. A token
     * can therefore match several abilities across biomes.
     */
    private static boolean hasAbility(ServerPlayer sp, String token) {
        ItemStack book = getPossessionBookStack(sp);
        if (book.m_41619_()) return false;
        String normalizedToken = normalizeAbilityToken(token);
        for (String ability : PossessionBookItem.getAbilities(book)) {
            if (normalizeAbilityToken(ability).contains(normalizedToken)) return true;
        }
        return false;
    }

    private static int countAbility(ServerPlayer sp, String token) {
        ItemStack book = getPossessionBookStack(sp);
        if (book.m_41619_()) return 0;
        String normalizedToken = normalizeAbilityToken(token);
        int count = 0;
        for (String ability : PossessionBookItem.getAbilities(book)) {
            if (normalizeAbilityToken(ability).contains(normalizedToken)) count += 1;
        }
        return count;
    }

    // Lowercases, strips the namespace and separators, and drops leading zeros after "boss".
    private static String normalizeAbilityToken(String raw) {
        if (raw == null) return "";
        String s = raw.toLowerCase();
        s = s.replace("apocalypse_night:", "");
        s = s.replace("_", "");
        s = s.replace(":", "");
        // For example, "Apocalypse_Night:Snowy_Boss_02" becomes "snowyboss2". "boss10" is left
        // unchanged because the pattern requires a zero immediately after "boss".
        s = s.replaceAll("boss0+([1-9])", "boss$1");
        return s;
    }

    private static boolean hasRushAbility(ServerPlayer sp) {
        return hasAbility(sp, "snowy_boss_04") || hasAbility(sp, "snowy_boss_05") || hasAbility(sp, "snowy_boss_06") ||
            hasAbility(sp, "jungle_boss_04") || hasAbility(sp, "jungle_boss_05") || hasAbility(sp, "jungle_boss_06");
    }

    private static boolean hasDesertAuraAbility(ServerPlayer sp) {
        return hasAbility(sp, "desert_boss_04") || hasAbility(sp, "desert_boss_05") || hasAbility(sp, "desert_boss_06");
    }

    private static boolean hasBreathAbility(ServerPlayer sp) {
        return hasAbility(sp, "boss_02") || hasAbility(sp, "boss_03");
    }

    /**
     * Players count as enemies unless they share a guild with the owner. Pals are enemies unless
     * they belong to the owner or to an online player in the owner's guild. Any other entity
     * counts only when it implements Enemy.
     */
    private static boolean isEnemy(ServerPlayer owner, LivingEntity t) {
        if (t == owner) return false;
        if (t instanceof ServerPlayer other) return !GuildUtil.sameGuild(owner, other);
        if (t instanceof PalBaseEntity pal) {
            if (pal.getOwnerUUID().isPresent()) {
                UUID palOwnerId = pal.getOwnerUUID().get();
                if (owner.m_20148_().equals(palOwnerId)) return false;
                // The pal's owner is looked up in the server's player list. When no such player is
                // found there, the pal is treated as an enemy.
                ServerPlayer palOwner = owner.f_8924_.m_6846_().m_11259_(palOwnerId);
                if (palOwner != null && GuildUtil.sameGuild(owner, palOwner)) return false;
            }
            return true;
        }
        return t instanceof Enemy;
    }
}
