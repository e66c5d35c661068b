/*
 * Turns an owned ApocalynightEntity standing near an altar inside one of the mod's altar
 * structures into a ritual that summons a boss chosen by biome, and tracks a per-player "save
 * boss" window. Join and leave events keep a per-dimension set of these entities' UUIDs. The
 * end-of-tick handler walks each set, throttles per owner, and calls attemptRitual once the owner
 * is online. attemptRitual checks the structure, the altar and the per-altar cooldown held in
 * ApocalypseRitualSavedData, then spawns a boss from the pool for the altar's biome variant. The
 * save window lives in two static maps keyed by player UUID plus a flag in the player's persistent
 * data: openSaveWindow opens it, canSaveBossNow and lastSavableBossType read it, and
 * consumeSaveWindow clears it.
 */
package user.apocalypsenight.ritual;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import user.apocalypsenight.entity.ApocalynightEntity;
import user.apocalypsenight.entity.PalBaseEntity;
import user.apocalypsenight.entity.boss.BossBarManager;
import user.apocalypsenight.entity.boss.BossMatouBaseEntity;
import user.apocalypsenight.registry.ModBlocks;
import user.apocalypsenight.registry.ModEntities;
import user.apocalypsenight.util.LegacyIdMapper;

@Mod.EventBusSubscriber(modid = "apocalypse_night")
public class ApocalypseRitual {
   private static final String NBT_RITUAL_STARTED = "ApocRitualStarted";
   private static final String NBT_AUTO_ALTAR_DONE = "ApocAutoAltarDone";
   /**
    * Per-owner countdown in ticks between ritual checks; while it is positive, that owner's
    * entities are skipped.
    */
   private static final Map<UUID, Integer> OWNER_CHECK_COOLDOWN = new ConcurrentHashMap();
   /**
    * Game time of the last cooldown-remaining message sent to each owner; a missing entry reads as
    * 0.
    */
   private static final Map<UUID, Long> OWNER_COOLDOWN_MSG = new ConcurrentHashMap();
   /**
    * UUIDs of ApocalynightEntity instances per dimension, filled by onEntityJoin and drained by
    * onEntityLeave and tickLevel.
    */
   private static final Map<ResourceKey<Level>, Set<UUID>> TRACKED_APOCALY = new ConcurrentHashMap();
   private static final int OWNER_CHECK_INTERVAL_TICKS = 20;
   private static final int ALTAR_SEARCH_RADIUS = 48;
   private static final int ALTAR_SEARCH_HEIGHT = 12;
   private static final long COOLDOWN_MSG_INTERVAL_TICKS = 200L;
   /**
    * 1200 ticks, which is 60 seconds at the standard 20 ticks per second.
    */
   private static final long SAVE_WINDOW_TICKS = 1200L;
   /**
    * Expiry of each player's save window in overworld game time; this map and SAVE_WINDOW_BOSS are
    * in memory only, so the flag in the player's persistent data is the fallback once they are
    * gone.
    */
   private static final Map<UUID, Long> SAVE_WINDOW_EXPIRE = new ConcurrentHashMap();
   private static final Map<UUID, ResourceLocation> SAVE_WINDOW_BOSS = new ConcurrentHashMap();
   private static final String NBT_CAN_SAVE_BOSS = "apocalypse_night_can_save_boss";
   private static final String NBT_LAST_BOSS_TYPE = "apocalypse_night_last_boss_type";
   /**
    * The five altar structure keys checked by isInsideApocalypseStructure; a key absent from the
    * registry is skipped there.
    */
   private static final ResourceKey<Structure>[] APOCALYPSE_ALTAR_STRUCTURES = new ResourceKey[]{ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("apocalypse_night", "apocalypse_altar_desert")), ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("apocalypse_night", "apocalypse_altar_forest")), ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("apocalypse_night", "apocalypse_altar_jungle")), ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("apocalypse_night", "apocalypse_altar_snowy")), ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("apocalypse_night", "apocalypse_altar_plains"))};

   @SubscribeEvent
   public static void onServerTick(TickEvent.ServerTickEvent event) {
      // Server tick events fire in both START and END phases; handling only END runs the ritual
      // logic once per tick.
      if (event.phase != TickEvent.Phase.END) {
         return;
      }

      // Each server level is processed against its own dimension's tracked set, followed by
      // BossRushController's per-level tick.
      for (ServerLevel level : event.getServer().m_129785_()) {
         tickLevel(level);
         BossRushController.tick(level);
      }
   }

   @SubscribeEvent
   public static void onEntityJoin(EntityJoinLevelEvent event) {
      if (event.getEntity() instanceof ApocalynightEntity apocaly) {
         // Only server-side levels are tracked; client copies of the entity never enter the map.
         if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
         }

         // The set is created lazily per dimension key as a concurrent key set, so adds from join
         // events do not conflict with iteration and removal in tickLevel.
         TRACKED_APOCALY.computeIfAbsent(level.m_46472_(), k -> ConcurrentHashMap.newKeySet()).add(apocaly.m_20148_());
      }
   }

   @SubscribeEvent
   public static void onEntityLeave(EntityLeaveLevelEvent event) {
      if (event.getEntity() instanceof ApocalynightEntity apocaly) {
         if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
         }

         // No set means nothing has joined this dimension yet, so there is nothing to remove.
         Set<UUID> tracked = TRACKED_APOCALY.get(level.m_46472_());
         if (tracked != null) {
            tracked.remove(apocaly.m_20148_());
         }
      }
   }

   /**
    * Walks the dimension's tracked entities and drops stale UUIDs. It skips entities whose ritual
    * already started or that have no owner, then applies the per-owner throttle. attemptRitual is
    * called only when the owner resolves to an online player.
    */
   private static void tickLevel(ServerLevel level) {
      Set<UUID> tracked = TRACKED_APOCALY.get(level.m_46472_());
      if (tracked != null && !tracked.isEmpty()) {
         Iterator<UUID> it = tracked.iterator();

         while (it.hasNext()) {
            UUID id = it.next();
            Entity entity = level.m_8791_(id);
            // The UUID is pruned when the level no longer resolves it to a live
            // ApocalynightEntity, for example after attemptRitual discarded it.
            if (!(entity instanceof ApocalynightEntity apocaly) || apocaly.m_213877_()) {
               it.remove();
            } else {
               // The ApocRitualStarted flag written by attemptRitual keeps a used entity from
               // triggering a second summon before its removal is seen.
               if (apocaly.m_213877_() || apocaly.getPersistentData().m_128471_("ApocRitualStarted")) {
                  continue;
               }

               UUID ownerId = apocaly.getOwnerUUID().orElse(null);
               if (ownerId == null) {
                  continue;
               }

               // Throttle example: a check at tick T stores 20, and ticks T+1 through T+20 count
               // it down to 0, so with one tracked entity the next check happens at T+21.
               int cd = OWNER_CHECK_COOLDOWN.getOrDefault(ownerId, 0);
               if (cd > 0) {
                  OWNER_CHECK_COOLDOWN.put(ownerId, cd - 1);
                  continue;
               }

               // The countdown is reset before the owner lookup, so an offline owner is also
               // retried only after the interval.
               OWNER_CHECK_COOLDOWN.put(ownerId, OWNER_CHECK_INTERVAL_TICKS);
               // The owner is resolved through the server's player list; an offline player yields
               // null and the ritual waits.
               ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
               if (owner == null) {
                  continue;
               }

               attemptRitual(level, apocaly, owner);
            }
         }
      }
   }

   /**
    * True for instances of BossMatouBaseEntity, or for any other pal whose persistent data holds a
    * true BossMatou flag; null gives false.
    */
   public static boolean isBossMatou(PalBaseEntity pal) {
      if (pal == null) {
         return false;
      } else if (pal instanceof BossMatouBaseEntity) {
         return true;
      } else {
         return pal.getPersistentData().m_128471_("BossMatou");
      }
   }

   /**
    * Checks the in-memory window first: an expired entry is removed from both maps, and a live
    * entry counts only when a boss type is stored with it. In every other case the result is the
    * persisted flag, which openSaveWindow sets true and consumeSaveWindow sets false.
    */
   public static boolean canSaveBossNow(ServerPlayer sp) {
      if (sp == null) {
         return false;
      } else {
         MinecraftServer server = sp.m_20194_();
         if (server != null) {
            UUID id = sp.m_20148_();
            Long expire = SAVE_WINDOW_EXPIRE.get(id);
            if (expire != null) {
               // Expiry is compared against overworld game time, the same clock openSaveWindow
               // used when storing it.
               long now = server.m_129783_().m_46467_();
               if (now >= expire) {
                  SAVE_WINDOW_EXPIRE.remove(id);
                  SAVE_WINDOW_BOSS.remove(id);
               } else if (SAVE_WINDOW_BOSS.containsKey(id)) {
                  return true;
               }
            }
         }

         // Falls back to the persisted flag when the in-memory window is gone
         CompoundTag data = sp.getPersistentData();
         return data.m_128471_("apocalypse_night_can_save_boss");
      }
   }

   @Nullable
   public static ResourceLocation lastSavableBossType(ServerPlayer sp) {
      if (sp == null) {
         return null;
      } else if (canSaveBossNowViaMap(sp)) {
         return SAVE_WINDOW_BOSS.get(sp.m_20148_());
      } else {
         CompoundTag data = sp.getPersistentData();
         if (!data.m_128441_("apocalypse_night_last_boss_type")) {
            return null;
         } else {
            try {
               ResourceLocation id = ResourceLocation.m_135820_(data.m_128461_("apocalypse_night_last_boss_type"));
               return id == null ? null : LegacyIdMapper.remap(id);
            } catch (Exception e) {
               return null;
            }
         }
      }
   }

   /**
    * Ends the window in both places: both maps lose the player's entry and the persisted flag
    * becomes false, while the stored last boss type string stays in the player's data.
    */
   public static void consumeSaveWindow(ServerPlayer sp) {
      if (sp != null) {
         UUID id = sp.m_20148_();
         SAVE_WINDOW_EXPIRE.remove(id);
         SAVE_WINDOW_BOSS.remove(id);
         CompoundTag data = sp.getPersistentData();
         data.m_128379_("apocalypse_night_can_save_boss", false);
      }
   }

   /**
    * Same expiry test as canSaveBossNow but without the persisted fallback, so lastSavableBossType
    * can tell whether the map holds a current boss id; an expired entry is pruned here too.
    */
   private static boolean canSaveBossNowViaMap(ServerPlayer sp) {
      MinecraftServer server = sp.m_20194_();
      if (server == null) {
         return false;
      } else {
         UUID id = sp.m_20148_();
         Long expire = SAVE_WINDOW_EXPIRE.get(id);
         if (expire == null) {
            return false;
         } else {
            long now = server.m_129783_().m_46467_();
            if (now >= expire) {
               SAVE_WINDOW_EXPIRE.remove(id);
               SAVE_WINDOW_BOSS.remove(id);
               return false;
            } else {
               return SAVE_WINDOW_BOSS.containsKey(id);
            }
         }
      }
   }

   /**
    * Validates in order and discards the entity with a red action-bar message on each failure: the
    * entity must be inside an altar structure, an altar block must be within the search box, and
    * that altar must be inside a structure. An altar on cooldown only messages the owner and keeps
    * the entity, so the attempt repeats on later owner checks.
    */
   private static void attemptRitual(ServerLevel level, ApocalynightEntity apocaly, ServerPlayer owner) {
      BlockPos center = apocaly.m_20183_();
      if (!isInsideApocalypseStructure(level, center)) {
         owner.m_5661_(Component.m_237115_("message.apocalypse_night.ritual.not_inside_structure").m_130940_(ChatFormatting.RED), true);
         apocaly.m_146870_();
      } else {
         BlockPos altarPos = findNearbyAltar(level, center, ALTAR_SEARCH_RADIUS);
         if (altarPos == null) {
            owner.m_5661_(Component.m_237115_("message.apocalypse_night.ritual.no_altar_nearby").m_130940_(ChatFormatting.RED), true);
            apocaly.m_146870_();
         } else if (!isInsideApocalypseStructure(level, altarPos)) {
            owner.m_5661_(Component.m_237115_("message.apocalypse_night.ritual.altar_not_in_structure").m_130940_(ChatFormatting.RED), true);
            apocaly.m_146870_();
         } else {
            ApocalypseRitualSavedData cd = ApocalypseRitualSavedData.get(level);
            long now = level.m_46467_();
            // A positive value means the altar's cooldown from an earlier ritual has not run out;
            // cooldowns are stored per altar position in the level's saved data.
            long remaining = cd.getRemainingTicks(altarPos, now);
            if (remaining > 0L) {
               long lastMsg = OWNER_COOLDOWN_MSG.getOrDefault(owner.m_20148_(), 0L);
               // Limits the cooldown message to one per 200 ticks per owner; because the stored
               // default is 0, the first message is sent once game time reaches 200.
               if (now - lastMsg >= COOLDOWN_MSG_INTERVAL_TICKS) {
                  // Converts ticks to minutes and seconds at 20 ticks per second; for example,
                  // remaining 2500 gives sec 125, min 2, remSec 5.
                  long sec = remaining / 20L;
                  long min = sec / 60L;
                  long remSec = sec % 60L;
                  owner.m_5661_(
                     Component.m_237110_("message.apocalypse_night.ritual.altar_cooldown_remaining", new Object[]{min, remSec}).m_130940_(ChatFormatting.RED), true
                  );
                  OWNER_COOLDOWN_MSG.put(owner.m_20148_(), now);
               }
            } else {
               // Marked before any spawning, so tickLevel skips this entity from now on, even when
               // a later step discards it.
               apocaly.getPersistentData().m_128379_("ApocRitualStarted", true);
               Vec3 p = apocaly.m_20182_().m_82520_(0.0, 0.8, 0.0);
               // Two particle bursts just above the entity's feet, followed by a sound and a game
               // event at the altar.
               level.m_8767_(ParticleTypes.f_123762_, p.f_82479_, p.f_82480_, p.f_82481_, 80, 0.8, 0.6, 0.8, 0.02);
               level.m_8767_(ParticleTypes.f_123760_, p.f_82479_, p.f_82480_, p.f_82481_, 120, 1.0, 0.8, 1.0, 0.03);
               level.m_5594_(null, altarPos, SoundEvents.f_12563_, SoundSource.HOSTILE, 1.0F, 0.8F);
               level.m_220407_(GameEvent.f_157810_, altarPos, GameEvent.Context.m_223717_(apocaly));
               // The biome at the altar, not at the entity, decides the boss pool.
               BiomeVariant variant = getBiomeVariantAt(level, altarPos);
               EntityType<? extends BossMatouBaseEntity> bossType = pickBossType(level.f_46441_, variant);
               // A null type means the pool for this variant is empty, which getBossPool returns
               // for OTHER.
               if (bossType == null) {
                  owner.m_5661_(
                     Component.m_237110_("message.apocalypse_night.ritual.empty_boss_pool", new Object[]{String.valueOf(variant)})
                        .m_130940_(ChatFormatting.RED),
                     false
                  );
                  apocaly.m_146870_();
               } else {
                  BlockPos spawnPos = findBossSpawnPos(level, altarPos);
                  BossMatouBaseEntity boss = bossType.m_20615_(level);
                  if (boss == null) {
                     owner.m_5661_(
                        Component.m_237110_("message.apocalypse_night.ritual.failed_create_boss", new Object[]{String.valueOf(EntityType.m_20613_(bossType))})
                           .m_130940_(ChatFormatting.RED),
                        false
                     );
                     apocaly.m_146870_();
                  } else {
                     // Tags the boss with the owner UUID under two keys and with flags marking it
                     // as strong and ritual-summoned.
                     boss.getPersistentData().m_128362_("ApocalypseOwner", owner.m_20148_());
                     boss.getPersistentData().m_128379_("StrongMatouBoss", true);
                     boss.getPersistentData().m_128379_("RitualSummoned", true);
                     boss.getPersistentData().m_128362_("RitualOwner", owner.m_20148_());
                     // Centers the boss on the spawn block with a random yaw between 0 and 360
                     // degrees and zero pitch.
                     boss.m_7678_(
                        spawnPos.m_123341_() + 0.5,
                        spawnPos.m_123342_(),
                        spawnPos.m_123343_() + 0.5,
                        level.f_46441_.m_188501_() * 360.0F,
                        0.0F
                     );
                     level.m_7967_(boss);
                     // Sets the level's day time to 13000 once the boss is added.
                     level.m_8615_(13000L);
                     // The boss bar is registered for the entity's owner UUID, which tickLevel
                     // already required to be present.
                     apocaly.getOwnerUUID().ifPresent(ownerId -> BossBarManager.register(boss, ownerId));
                     ResourceLocation bossTypeId = EntityType.m_20613_(bossType);
                     if (bossTypeId != null) {
                        // The drop id is the boss type id with "_drop" appended to its path, so
                        // "ns:name" becomes "ns:name_drop", stored as a string on the boss.
                        ResourceLocation dropId = new ResourceLocation(bossTypeId.m_135827_(), bossTypeId.m_135815_() + "_drop");
                        boss.getPersistentData().m_128359_("BossDropId", dropId.toString());
                     }

                     owner.m_5661_(
                        Component.m_237110_("message.apocalypse_night.ritual.strong_mato_appeared", new Object[]{bossTypeId != null ? bossTypeId.m_135815_() : "unknown"})
                           .m_130940_(ChatFormatting.DARK_RED),
                        false
                     );
                     // The cooldown starts only after a successful spawn; the failure branches
                     // above leave the altar free.
                     cd.startCooldown(altarPos, now);
                     apocaly.m_146870_();
                  }
               }
            }
         }
      }
   }

   /**
    * Scans a box of ±radius horizontally and ±12 vertically around center for either altar block
    * and keeps the closest by squared distance; offset (3, -1, 4) gives 26. With radius 48 that is
    * 97 × 97 × 25 block reads. Ties keep the first hit, and the scan starts at the lowest layer.
    * Returns an immutable copy of the position, or null.
    */
   private static BlockPos findNearbyAltar(ServerLevel level, BlockPos center, int radius) {
      Block apocalypse = ModBlocks.APOCALYPSE_ALTAR.get();
      Block ritual = ModBlocks.RITUAL_ALTAR.get();
      // A radius below 1 is raised to 1.
      int r = Math.max(1, radius);
      int h = ALTAR_SEARCH_HEIGHT;
      BlockPos best = null;
      int bestDist = Integer.MAX_VALUE;

      for (int dy = -h; dy <= h; dy++) {
         for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
               BlockPos p = center.m_7918_(dx, dy, dz);
               BlockState st = level.m_8055_(p);
               Block b = st.m_60734_();
               if (b == apocalypse || b == ritual) {
                  int dist = dx * dx + dy * dy + dz * dz;
                  if (dist < bestDist) {
                     bestDist = dist;
                     best = p.m_7949_();
                  }
               }
            }
         }
      }

      return best;
   }

   /**
    * Uses the same 48-block radius as attemptRitual.
    */
   public static boolean hasNearbyAltar(ServerLevel level, BlockPos center) {
      return findNearbyAltar(level, center, ALTAR_SEARCH_RADIUS) != null;
   }

   /**
    * Only the structure test is applied; altar presence and cooldown are checked later in
    * attemptRitual.
    */
   public static boolean canSummonApocalynightAt(ServerLevel level, BlockPos pos) {
      return isInsideApocalypseStructure(level, pos);
   }

   /**
    * True when the biome carries any of the five has_structure altar tags in the mod namespace.
    */
   private static boolean isApocalypseAltarBiome(ServerLevel level, BlockPos pos) {
      Holder<Biome> biome = level.m_204166_(pos);
      return biome.m_203656_(tag("has_structure/apocalypse_altar_desert"))
         || biome.m_203656_(tag("has_structure/apocalypse_altar_forest"))
         || biome.m_203656_(tag("has_structure/apocalypse_altar_jungle"))
         || biome.m_203656_(tag("has_structure/apocalypse_altar_snowy"))
         || biome.m_203656_(tag("has_structure/apocalypse_altar_plains"));
   }

   /**
    * Looks up each altar structure in the structure registry and asks the structure manager for a
    * start with a piece covering pos; the first valid hit returns true.
    */
   private static boolean isInsideApocalypseStructure(ServerLevel level, BlockPos pos) {
      for (ResourceKey<Structure> key : APOCALYPSE_ALTAR_STRUCTURES) {
         Holder<Structure> structure = level.m_9598_().m_255025_(Registries.f_256944_).m_254902_(key).orElse(null);
         if (structure != null && level.m_215010_().m_220524_(pos, structure.m_203334_()).m_73603_()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Walks down from center, center included, for at most maxDown blocks and returns the first
    * non-air block. It stops above the level's minimum build height plus one and returns null when
    * nothing solid is found.
    */
   private static BlockPos findGroundBelow(ServerLevel level, BlockPos center, int maxDown) {
      int i = 0;

      for (BlockPos p = center; i < maxDown && p.m_123342_() > level.m_141937_() + 1; i++) {
         if (!level.m_8055_(p).m_60795_()) {
            return p;
         }

         p = p.m_7495_();
      }

      return null;
   }

   /**
    * Returns center if it is air; otherwise scans dy from -2 to 2 and dx, dz across ±radius and
    * returns the first air block found, or null. A negative radius is treated as 0.
    */
   private static BlockPos findPlaceableNear(ServerLevel level, BlockPos center, int radius) {
      int r = Math.max(0, radius);
      if (level.m_8055_(center).m_60795_()) {
         return center;
      } else {
         for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -r; dx <= r; dx++) {
               for (int dz = -r; dz <= r; dz++) {
                  BlockPos p = center.m_7918_(dx, dy, dz);
                  if (level.m_8055_(p).m_60795_()) {
                     return p;
                  }
               }
            }
         }

         return null;
      }
   }

   /**
    * Biome tags are tried first in the order desert, forest, jungle, snowy; after that, the
    * biome's registry path is matched by substring. Order matters: "snowy_taiga" has no desert,
    * badlands or jungle text but contains "snow", so it becomes SNOWY before "taiga" could make it
    * FOREST. A path matching none of the words, or a biome without a key, gives OTHER.
    */
   private static BiomeVariant getBiomeVariantAt(ServerLevel level, BlockPos pos) {
      Holder<Biome> biome = level.m_204166_(pos);
      if (biome.m_203656_(tag("has_structure/apocalypse_altar_desert"))) {
         return BiomeVariant.DESERT;
      } else if (biome.m_203656_(tag("has_structure/apocalypse_altar_forest"))) {
         return BiomeVariant.FOREST;
      } else if (biome.m_203656_(tag("has_structure/apocalypse_altar_jungle"))) {
         return BiomeVariant.JUNGLE;
      } else if (biome.m_203656_(tag("has_structure/apocalypse_altar_snowy"))) {
         return BiomeVariant.SNOWY;
      } else {
         ResourceLocation key = level.m_9598_().m_175515_(Registries.f_256952_).m_7981_(level.m_204166_(pos).m_203334_());
         if (key == null) {
            return BiomeVariant.OTHER;
         } else {
            String path = key.m_135815_();
            if (!path.contains("desert") && !path.contains("badlands")) {
               if (path.contains("jungle")) {
                  return BiomeVariant.JUNGLE;
               } else if (!path.contains("snow") && !path.contains("frozen") && !path.contains("ice")) {
                  return !path.contains("forest") && !path.contains("taiga") ? BiomeVariant.OTHER : BiomeVariant.FOREST;
               } else {
                  return BiomeVariant.SNOWY;
               }
            } else {
               return BiomeVariant.DESERT;
            }
         }
      }
   }

   /**
    * Builds a biome tag key in the apocalypse_night namespace, so
    * "has_structure/apocalypse_altar_desert" becomes
    * apocalypse_night:has_structure/apocalypse_altar_desert.
    */
   private static TagKey<Biome> tag(String path) {
      return TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("apocalypse_night", path));
   }

   /**
    * Tries columns around the altar in squares of growing half-width 0 to 6, finding ground up to
    * 32 blocks down from altar height and accepting the block above it if isSafeSpawn passes. At
    * half-width 0 the altar block is itself the first non-air block, so the top of the altar is
    * tried first. Each larger square rescans the inner columns too.
    */
   private static BlockPos findBossSpawnPos(ServerLevel level, BlockPos altarPos) {
      for (int r = 0; r <= 6; r++) {
         for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
               BlockPos p = altarPos.m_7918_(dx, 0, dz);
               BlockPos ground = findGroundBelow(level, p, 32);
               if (ground != null) {
                  BlockPos spawn = ground.m_7494_();
                  if (isSafeSpawn(level, spawn)) {
                     return spawn;
                  }
               }
            }
         }
      }

      // When no column passes, falls back to the block above the ground under the altar, or to the
      // altar position itself.
      BlockPos ground = findGroundBelow(level, altarPos, 32);
      return ground != null ? ground.m_7494_() : altarPos;
   }

   /**
    * Requires two air blocks for the boss and a sturdy upward face on the block below.
    */
   private static boolean isSafeSpawn(ServerLevel level, BlockPos pos) {
      return level.m_8055_(pos).m_60795_()
         && level.m_8055_(pos.m_7494_()).m_60795_()
         && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP);
   }

   /**
    * Uniform pick: with eight types the random index runs from 0 to 7, and an empty pool gives
    * null.
    */
   private static EntityType<? extends BossMatouBaseEntity> pickBossType(RandomSource rand, BiomeVariant variant) {
      List<EntityType<? extends BossMatouBaseEntity>> pool = getBossPool(variant);
      return pool.isEmpty() ? null : pool.get(rand.m_188503_(pool.size()));
   }

   /**
    * Each of the four biome variants maps to its eight registered boss types; OTHER maps to an
    * empty list.
    */
   private static List<EntityType<? extends BossMatouBaseEntity>> getBossPool(BiomeVariant variant) {
      return switch (variant) {
         case DESERT -> Arrays.asList(
            ModEntities.DESERT_BOSS_01.get(),
            ModEntities.DESERT_BOSS_02.get(),
            ModEntities.DESERT_BOSS_03.get(),
            ModEntities.DESERT_BOSS_04.get(),
            ModEntities.DESERT_BOSS_05.get(),
            ModEntities.DESERT_BOSS_06.get(),
            ModEntities.DESERT_BOSS_07.get(),
            ModEntities.DESERT_BOSS_08.get()
         );
         case FOREST -> Arrays.asList(
            ModEntities.FOREST_BOSS_01.get(),
            ModEntities.FOREST_BOSS_02.get(),
            ModEntities.FOREST_BOSS_03.get(),
            ModEntities.FOREST_BOSS_04.get(),
            ModEntities.FOREST_BOSS_05.get(),
            ModEntities.FOREST_BOSS_06.get(),
            ModEntities.FOREST_BOSS_07.get(),
            ModEntities.FOREST_BOSS_08.get()
         );
         case JUNGLE -> Arrays.asList(
            ModEntities.JUNGLE_BOSS_01.get(),
            ModEntities.JUNGLE_BOSS_02.get(),
            ModEntities.JUNGLE_BOSS_03.get(),
            ModEntities.JUNGLE_BOSS_04.get(),
            ModEntities.JUNGLE_BOSS_05.get(),
            ModEntities.JUNGLE_BOSS_06.get(),
            ModEntities.JUNGLE_BOSS_07.get(),
            ModEntities.JUNGLE_BOSS_08.get()
         );
         case SNOWY -> Arrays.asList(
            ModEntities.SNOWY_BOSS_01.get(),
            ModEntities.SNOWY_BOSS_02.get(),
            ModEntities.SNOWY_BOSS_03.get(),
            ModEntities.SNOWY_BOSS_04.get(),
            ModEntities.SNOWY_BOSS_05.get(),
            ModEntities.SNOWY_BOSS_06.get(),
            ModEntities.SNOWY_BOSS_07.get(),
            ModEntities.SNOWY_BOSS_08.get()
         );
         default -> Collections.emptyList();
      };
   }

   /**
    * Spawns one item of the boss's "_drop" item, built the same way as the BossDropId tag,
    * centered on pos and one block above it; a null id or a null registry result spawns nothing.
    */
   private static void dropRelic(ServerLevel level, BlockPos pos, ResourceLocation bossTypeId) {
      if (bossTypeId != null) {
         ResourceLocation dropId = new ResourceLocation(bossTypeId.m_135827_(), bossTypeId.m_135815_() + "_drop");
         Item dropItem = BuiltInRegistries.f_257033_.m_7745_(dropId);
         if (dropItem != null) {
            ItemEntity ent = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, new ItemStack(dropItem));
            level.m_7967_(ent);
         }
      }
   }

   /**
    * Converts the entity type to its registry id and delegates; a null type opens the window with
    * no boss id.
    */
   public static void openSaveWindow(ServerPlayer sp, @Nullable EntityType<?> bossType) {
      if (sp != null) {
         ResourceLocation id = bossType != null ? EntityType.m_20613_(bossType) : null;
         openSaveWindow(sp, id);
      }
   }

   /**
    * Stores an expiry 1200 ticks past current overworld game time, plus the boss id, removing any
    * older id when none is given. The persisted flag is set even without a server. The last boss
    * type string is written only when an id is given, so otherwise an earlier value stays.
    */
   public static void openSaveWindow(ServerPlayer sp, @Nullable ResourceLocation bossTypeId) {
      if (sp != null) {
         MinecraftServer server = sp.m_20194_();
         if (server != null) {
            long now = server.m_129783_().m_46467_();
            SAVE_WINDOW_EXPIRE.put(sp.m_20148_(), now + SAVE_WINDOW_TICKS);
            if (bossTypeId != null) {
               SAVE_WINDOW_BOSS.put(sp.m_20148_(), bossTypeId);
            } else {
               SAVE_WINDOW_BOSS.remove(sp.m_20148_());
            }
         }

         CompoundTag data = sp.getPersistentData();
         data.m_128379_("apocalypse_night_can_save_boss", true);
         if (bossTypeId != null) {
            data.m_128359_("apocalypse_night_last_boss_type", bossTypeId.toString());
         }
      }
   }

   /**
    * Biome classes used to pick the boss pool; OTHER has no bosses.
    */
   private static enum BiomeVariant {
      DESERT,
      FOREST,
      JUNGLE,
      SNOWY,
      OTHER;
   }
}
