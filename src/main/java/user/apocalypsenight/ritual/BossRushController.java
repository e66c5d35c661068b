/*
 * Runs the boss rush from the server tick. start begins a rush in BossRushSavedData unless one is
 * already active, and tick then drives it in the altar's dimension. On a stage's first tick, tick
 * spawns that wave around a point ten blocks above the altar and sets the time to 13000. On later
 * ticks it finds the living bosses tagged with the rush's group id, re-aims them every tenth game
 * tick, and advances the stage once none are left. Clearing stage 10 ends the rush and drops a
 * gold trophy, plus a platinum one unless at some tick more than one living non-spectator player
 * was within 50 blocks. The rush ends, and its bosses are removed, when the owner cannot be found
 * or is not alive.
 */
package user.apocalypsenight.ritual;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import user.apocalypsenight.entity.boss.BossMatouBaseEntity;
import user.apocalypsenight.registry.ModEntities;
import user.apocalypsenight.registry.ModItems;

/**
 * Server-side controller for Boss Rush: spawns waves and advances stages when
 * all bosses are dead.
 */

public final class BossRushController {
    /**
     * Unused; getAliveRushBosses searches a fixed 384-block box (192 blocks each way) instead.
     */
    private static final double RUSH_BOSS_SCAN_RADIUS = 192.0D;
    /**
     * Bosses are re-aimed only on game ticks divisible by this value, for example 10, 20 and 30.
     */
    private static final int HOSTILE_TARGET_UPDATE_INTERVAL_TICKS = 10;

    private BossRushController() {
    }

    /**
     * Returns false and changes nothing while a rush is active; because the state is one overworld
     * record, only one rush can run at a time.
     */
    public static boolean start(ServerLevel level, BlockPos altarPos, UUID ownerId) {
        BossRushSavedData d = BossRushSavedData.get(level);
        if (d.isActive())
            return false;
        d.start(level, altarPos, ownerId);
        return true;
    }

    public static void tick(ServerLevel level) {
        // Every level reads the same overworld record, so the dimension check below lets only the
        // altar's level act on it.
        BossRushSavedData d = BossRushSavedData.get(level);
        if (!d.isActive())
            return;
        // only in same dimension as altar
        if (!level.m_46472_().m_135782_().toString().equals(d.getDimension()))
            return;

        // Checked before any spawning, so a lost owner ends the rush on the next tick. Bosses are
        // removed before stop, because clearRushBosses reads the altar position that stop resets.
        if (isOwnerDead(level, d.getOwnerId())) {
            clearRushBosses(level, d.getGroupId());
            d.stop();
            return;
        }

        // Once cleared, eligibility stays false for the rest of the rush, because only start and
        // stop set it back to true.
        if (d.isPlatinumEligible() && countAliveNonSpectatorPlayersWithinRadius(level, d.getAltarPos(), 50.0D) > 1) {
            d.setPlatinumEligible(false);
        }

        // Spawning uses a whole tick: the wave is spawned and flagged, and the defeat check below
        // only runs on a later tick.
        if (!d.isSpawned()) {
            spawnStage(level, d);
            d.markSpawned();
            // Set the time to night for the new wave
            level.m_8615_(13000L);
            return;
        }

        // If all spawned bosses are dead -> next stage
        List<BossMatouBaseEntity> bosses = getAliveRushBosses(level, d.getGroupId(), d.getAltarPos());
        if (level.m_46467_() % HOSTILE_TARGET_UPDATE_INTERVAL_TICKS == 0L) {
            forceHostileTargets(level, bosses);
        }
        if (bosses.isEmpty()) {
            // Stage, eligibility and altar position are captured before nextStage, because after
            // stage 10 nextStage calls stop, which sets the stage to 0, eligibility to true and
            // the altar to the origin.
            int clearedStage = d.getStage();
            boolean platinumEligibleAtCompletion = d.isPlatinumEligible();
            BlockPos rewardPos = d.getAltarPos();
            d.nextStage();
            // Example: clearing stage 10 raises the stage to 11, which stops the rush, so isActive
            // is false and clearedStage is 10, and the trophies drop. Clearing stage 3 leaves the
            // rush active and drops nothing.
            if (!d.isActive() && clearedStage >= 10) {
                dropNightTrophyGold(level, rewardPos);
                if (platinumEligibleAtCompletion) {
                    dropNightTrophyPlatinum(level, rewardPos);
                }
            }
            // Only when another stage follows; nextStage cleared spawned, so the next tick spawns
            // that stage.
            if (d.isActive()) {
                level.m_8615_(13000L);
            }
        }
    }

    /**
     * Places one gold trophy at the centre of the altar block, 1.2 above its base.
     */
    private static void dropNightTrophyGold(ServerLevel level, BlockPos altarPos) {
        ItemStack trophy = new ItemStack(ModItems.NIGHT_TROPHY_GOLD.get(), 1);
        double x = altarPos.m_123341_() + 0.5D;
        double y = altarPos.m_123342_() + 1.2D;
        double z = altarPos.m_123343_() + 0.5D;
        ItemEntity item = new ItemEntity(level, x, y, z, trophy);
        item.m_32060_();
        item.m_20334_(0.0D, 0.0D, 0.0D);
        level.m_7967_(item);
    }

    /**
     * Uses the same spot as the gold trophy, so both trophies appear together.
     */
    private static void dropNightTrophyPlatinum(ServerLevel level, BlockPos altarPos) {
        ItemStack trophy = new ItemStack(ModItems.NIGHT_TROPHY_PLATINUM.get(), 1);
        double x = altarPos.m_123341_() + 0.5D;
        double y = altarPos.m_123342_() + 1.2D;
        double z = altarPos.m_123343_() + 0.5D;
        ItemEntity item = new ItemEntity(level, x, y, z, trophy);
        item.m_32060_();
        item.m_20334_(0.0D, 0.0D, 0.0D);
        level.m_7967_(item);
    }

    /**
     * A null owner never ends the rush. Otherwise the owner counts as dead when the server's
     * player lookup returns null or the player is not alive.
     */
    private static boolean isOwnerDead(ServerLevel level, UUID ownerId) {
        if (ownerId == null)
            return false;
        ServerPlayer sp = level.m_7654_().m_6846_().m_11259_(ownerId);
        return sp == null || !sp.m_6084_();
    }

    /**
     * A boss whose current target passes isBossRushHostileTarget is left alone. Otherwise it takes
     * the matching player with the smallest b::m_20280_ value, found in a box built around the
     * boss with a 96.0 margin.
     */
    private static void forceHostileTargets(ServerLevel level, List<BossMatouBaseEntity> bosses) {
        for (BossMatouBaseEntity b : bosses) {
            if (b.isBossRushHostileTarget(b.m_5448_())) {
                continue;
            }

            List<Player> players = level.m_6443_(
                    Player.class,
                    b.m_20191_().m_82400_(96.0D),
                    b::isBossRushHostileTarget);
            LivingEntity nearestPlayer = players.stream()
                    .min(Comparator.comparingDouble(b::m_20280_))
                    .orElse(null);
            if (nearestPlayer != null) {
                b.m_6710_(nearestPlayer);
                continue;
            }

            // Falls back to any matching living entity only when no player matched, so players win
            // even when a non-player scores lower.
            List<LivingEntity> candidates = level.m_6443_(
                    LivingEntity.class,
                    b.m_20191_().m_82400_(96.0D),
                    b::isBossRushHostileTarget);
            LivingEntity nearest = candidates.stream()
                    .min(Comparator.comparingDouble(b::m_20280_))
                    .orElse(null);
            if (nearest != null) {
                b.m_6710_(nearest);
            } else if (b.m_5448_() != null) {
                b.m_6710_(null);
            }
        }
    }

    /**
     * Discards each living boss of the group found near the stored altar. A null group does
     * nothing.
     */
    private static void clearRushBosses(ServerLevel level, UUID group) {
        if (group == null)
            return;
        List<BossMatouBaseEntity> bosses = getAliveRushBosses(level, group,
                BossRushSavedData.get(level).getAltarPos());
        for (BossMatouBaseEntity b : bosses) {
            b.m_146870_();
        }
    }

    /**
     * Matches bosses by the BossRush flag and the BossRushGroup id written in spawnStage, so
     * bosses from a rush with another group id are ignored. A null group gives an empty list,
     * which tick treats as a cleared stage.
     */
    private static List<BossMatouBaseEntity> getAliveRushBosses(ServerLevel level, UUID group, BlockPos altarPos) {
        if (group == null)
            return List.of();
        AABB box = AABB.m_165882_(altarPos.m_252807_(), 384, 384, 384);
        return level.m_6443_(BossMatouBaseEntity.class, box,
                b -> b.m_6084_()
                        && b.getPersistentData().m_128471_("BossRush")
                        && b.getPersistentData().m_128403_("BossRushGroup")
                        && group.equals(b.getPersistentData().m_128342_("BossRushGroup")));
    }

    /**
     * The box has a side of 2r around the block centre and is then narrowed by squared distance,
     * so it counts a sphere. For example, with radius 50, a player 45 away on x and 45 on z is
     * about 63.6 away: inside the box but not counted.
     */
    private static int countAliveNonSpectatorPlayersWithinRadius(ServerLevel level, BlockPos center, double radius) {
        AABB box = AABB.m_165882_(center.m_252807_(), radius * 2.0D, radius * 2.0D, radius * 2.0D);
        double r2 = radius * radius;
        return level.m_6443_(Player.class, box,
                p -> p.m_6084_()
                        && !p.m_5833_()
                        && p.m_20275_(center.m_123341_() + 0.5D, center.m_123342_() + 0.5D, center.m_123343_() + 0.5D) <= r2)
                .size();
    }

    /**
     * Builds the wave for the current stage: four biome bosses of that number for stages 1 to 8,
     * three for 9, and two for 10. Any other stage spawns nothing, and tick then finds no bosses
     * and moves on.
     */
    private static void spawnStage(ServerLevel level, BossRushSavedData d) {
        BlockPos base = d.getAltarPos().m_6630_(10);
        int stage = d.getStage();

        List<EntityType<? extends BossMatouBaseEntity>> wave = new ArrayList<>();
        if (stage >= 1 && stage <= 8) {
            wave.add(getBiomeBoss("desert", stage));
            wave.add(getBiomeBoss("forest", stage));
            wave.add(getBiomeBoss("jungle", stage));
            wave.add(getBiomeBoss("snowy", stage));
        } else if (stage == 9) {
            wave.add(ModEntities.CODE_RED.get());
            wave.add(ModEntities.CODE_BLUE.get());
            wave.add(ModEntities.CODE_GREEN.get());
        } else if (stage == 10) {
            wave.add(ModEntities.CODE_WHITE.get());
            wave.add(ModEntities.CODE_BLACK.get());
        } else {
            return;
        }

        int n = wave.size();
        for (int i = 0; i < n; i++) {
            EntityType<? extends BossMatouBaseEntity> t = wave.get(i);
            BossMatouBaseEntity boss = t.m_20615_(level);
            // A type that yields null is skipped, so the wave can be smaller than listed; the
            // angles still divide the circle by n.
            if (boss == null)
                continue;

            // Spreads the bosses evenly on a circle. With n = 4 they sit at 0, 90, 180 and 270
            // degrees at radius 7; with n = 2 they sit at 0 and 180 degrees at radius 5.
            double ang = (Math.PI * 2.0) * (i / (double) Math.max(1, n));
            double r = (n <= 2) ? 5.0 : 7.0;
            double x = base.m_123341_() + 0.5 + Math.cos(ang) * r;
            double z = base.m_123343_() + 0.5 + Math.sin(ang) * r;
            boss.m_7678_(x, base.m_123342_(), z, level.f_46441_.m_188501_() * 360.0f, 0.0f);

            boss.setClone(true);
            // getAliveRushBosses matches on these tags; a boss without them would not count toward
            // its stage.
            boss.getPersistentData().m_128379_("BossRush", true);
            boss.getPersistentData().m_128362_("BossRushGroup", d.getGroupId());
            boss.getPersistentData().m_128379_("RitualSummoned", true);
            if (d.getOwnerId() != null)
                boss.getPersistentData().m_128362_("RitualOwner", d.getOwnerId());
            level.m_7967_(boss);
        }
    }

    private static EntityType<? extends BossMatouBaseEntity> getBiomeBoss(String biome, int idx) {
        // Pads the index to two digits, so 3 becomes "desert_03". Any key not listed, including
        // snowy_08, an unknown biome or an index outside 1 to 8, falls through to SNOWY_BOSS_08.
        String n = String.format("%02d", idx);
        return switch (biome + "_" + n) {
            case "desert_01" -> ModEntities.DESERT_BOSS_01.get();
            case "desert_02" -> ModEntities.DESERT_BOSS_02.get();
            case "desert_03" -> ModEntities.DESERT_BOSS_03.get();
            case "desert_04" -> ModEntities.DESERT_BOSS_04.get();
            case "desert_05" -> ModEntities.DESERT_BOSS_05.get();
            case "desert_06" -> ModEntities.DESERT_BOSS_06.get();
            case "desert_07" -> ModEntities.DESERT_BOSS_07.get();
            case "desert_08" -> ModEntities.DESERT_BOSS_08.get();

            case "forest_01" -> ModEntities.FOREST_BOSS_01.get();
            case "forest_02" -> ModEntities.FOREST_BOSS_02.get();
            case "forest_03" -> ModEntities.FOREST_BOSS_03.get();
            case "forest_04" -> ModEntities.FOREST_BOSS_04.get();
            case "forest_05" -> ModEntities.FOREST_BOSS_05.get();
            case "forest_06" -> ModEntities.FOREST_BOSS_06.get();
            case "forest_07" -> ModEntities.FOREST_BOSS_07.get();
            case "forest_08" -> ModEntities.FOREST_BOSS_08.get();

            case "jungle_01" -> ModEntities.JUNGLE_BOSS_01.get();
            case "jungle_02" -> ModEntities.JUNGLE_BOSS_02.get();
            case "jungle_03" -> ModEntities.JUNGLE_BOSS_03.get();
            case "jungle_04" -> ModEntities.JUNGLE_BOSS_04.get();
            case "jungle_05" -> ModEntities.JUNGLE_BOSS_05.get();
            case "jungle_06" -> ModEntities.JUNGLE_BOSS_06.get();
            case "jungle_07" -> ModEntities.JUNGLE_BOSS_07.get();
            case "jungle_08" -> ModEntities.JUNGLE_BOSS_08.get();

            case "snowy_01" -> ModEntities.SNOWY_BOSS_01.get();
            case "snowy_02" -> ModEntities.SNOWY_BOSS_02.get();
            case "snowy_03" -> ModEntities.SNOWY_BOSS_03.get();
            case "snowy_04" -> ModEntities.SNOWY_BOSS_04.get();
            case "snowy_05" -> ModEntities.SNOWY_BOSS_05.get();
            case "snowy_06" -> ModEntities.SNOWY_BOSS_06.get();
            case "snowy_07" -> ModEntities.SNOWY_BOSS_07.get();
            default -> ModEntities.SNOWY_BOSS_08.get();
        };
    }
}
