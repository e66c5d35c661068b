/*
 * Runs the ritual altar: a four-slot item inventory whose contents are checked for recipes when a
 * slot changes and once every 20 ticks in tickServer. tickServer tries its rituals in a fixed
 * order and stops at the first that succeeds: Pal ability extraction into a Possession Book, sword
 * attachments, the boss-rush start, and then either a code-boss summon ten blocks above the altar
 * or relic enhancement of the top item. The slot-change callback runs only the sword attachments
 * and the enhancement. Code summons share one cooldown kept in CodeRitualCooldownSavedData. The
 * inventory is saved under the "Items" tag, and inputs are consumed only after a ritual's effect
 * has gone through.
 */
package user.apocalypsenight.block.entity;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import user.apocalypsenight.entity.boss.BossBarManager;
import user.apocalypsenight.entity.boss.BossMatouBaseEntity;
import user.apocalypsenight.item.PossessionBookItem;
import user.apocalypsenight.menu.RitualAltarMenu;
import user.apocalypsenight.registry.ModBlockEntities;
import user.apocalypsenight.registry.ModEntities;
import user.apocalypsenight.registry.ModItems;
import user.apocalypsenight.ritual.BossRushController;
import user.apocalypsenight.ritual.CodeRitualCooldownSavedData;
import user.apocalypsenight.util.RelicEnhancementUtil;
import user.apocalypsenight.util.SwordAttachmentUtil;

public class RitualAltarBlockEntity extends BlockEntity implements MenuProvider {

  /**
   * Indices into the four-slot handler; SLOT_SHADOW is the top slot that holds the fuel, target or
   * book, and the other three hold the ingredients.
   */
  public static final int SLOT_LEFT   = 0;
  public static final int SLOT_MID    = 1;
  public static final int SLOT_RIGHT  = 2;
  public static final int SLOT_SHADOW = 3;

  /**
   * Tag keys read from Pal Book stacks: PAL_HAS must be true and PAL_TYPE names the stored
   * ability.
   */
  private static final String PAL_HAS  = "PalHas";
  private static final String PAL_TYPE = "PalType";

  /**
   * Backs both the menu and the rituals; the rituals read stacks from it and write back only when
   * a stack has run out.
   */
  private final ItemStackHandler items = new ItemStackHandler(4) {
    @Override
    public boolean isItemValid(int slot, @NotNull ItemStack stack) {
      // Only the top slot is restricted, to shadow fuels, enhancement targets and Possession
      // Books; the side slots accept anything.
      if (slot == SLOT_SHADOW) {
        return isShadowItem(stack)
            || RelicEnhancementUtil.isEnhanceTarget(stack)
            || stack.m_150930_(ModItems.POSSESSION_BOOK.get());
      }
      return true;
    }

    @Override
    protected void onContentsChanged(int slot) {
  m_6596_();

  // The ritual checks below are skipped when there is no level or its f_46443_ flag is set.
  if (f_58857_ == null || f_58857_.f_46443_) return;

  // All four stacks are read after the change, whichever slot fired the callback, so any recipe is
  // matched against the whole altar.
  ItemStack sS   = items.getStackInSlot(SLOT_SHADOW);
  ItemStack sL   = items.getStackInSlot(SLOT_LEFT);
  ItemStack sM   = items.getStackInSlot(SLOT_MID);
  ItemStack sR   = items.getStackInSlot(SLOT_RIGHT);

  // 1) Sword attachment attempt
  if (tryAttachSwordLeapSlash(f_58857_, m_58899_(), RitualAltarBlockEntity.this, sS, sL, sM, sR)) {
    m_6596_(); return;
  }
  if (tryAttachSwordDualSlash(f_58857_, m_58899_(), RitualAltarBlockEntity.this, sS, sL, sM, sR)) {
    m_6596_(); return;
  }
  if (tryAttachSwordSlashStep(f_58857_, m_58899_(), RitualAltarBlockEntity.this, sS, sL, sM, sR)) {
    m_6596_(); return;
  }
  if (tryAttachSwordEvasiveDodge(f_58857_, m_58899_(), RitualAltarBlockEntity.this, sS, sL, sM, sR)) {
    m_6596_(); return;
  }
  if (tryAttachSwordStealth(f_58857_, m_58899_(), RitualAltarBlockEntity.this, sS, sL, sM, sR)) {
    m_6596_(); return;
  }
  if (tryAttachSwordBuilder(f_58857_, m_58899_(), RitualAltarBlockEntity.this, sS, sL, sM, sR)) {
    m_6596_(); return;
  }
  if (tryAttachSwordScanner(f_58857_, m_58899_(), RitualAltarBlockEntity.this, sS, sL, sM, sR)) {
    m_6596_(); return;
  }

  // 2) Changes to the top slot itself don't trigger enhancement; the top item must be a non-shadow target
  if (slot == SLOT_SHADOW) return;
  // A shadow item on top is summon fuel, which only tickServer handles, and enhancement needs all
  // three relic slots filled.
  if (sS.m_41619_() || isShadowItem(sS)) return;
  if (sL.m_41619_() || sM.m_41619_() || sR.m_41619_()) return;

  // 3) Try weapon enhancement
  if (tryEnhanceItem(RitualAltarBlockEntity.this, sS, sL, sM, sR)) {
    m_6596_();
  }
}
  };

  public RitualAltarBlockEntity(BlockPos pos, BlockState state) {
    super(ModBlockEntities.RITUAL_ALTAR.get(), pos, state);
  }

  public ItemStackHandler getItems() {
    return items;
  }

  @Override
  public @NotNull Component m_5446_() {
    return Component.m_237115_("container.apocalypse_night.ritual_altar");
  }

  @Override
  public @Nullable AbstractContainerMenu m_7208_(int id, @NotNull Inventory inv, @NotNull Player player) {
    return new RitualAltarMenu(id, inv, this);
  }

  @Override
  public void m_142466_(@NotNull CompoundTag tag) {
    super.m_142466_(tag);
    if (tag.m_128441_("Items")) {
      this.items.deserializeNBT(tag.m_128469_("Items"));
    }
  }

  @Override
  protected void m_183515_(@NotNull CompoundTag tag) {
    super.m_183515_(tag);
    tag.m_128365_("Items", this.items.serializeNBT());
  }

  // ----------------- SERVER TICK -----------------

  public static void tickServer(Level level, BlockPos pos, BlockState state, RitualAltarBlockEntity be) {
    // Returns on any tick whose m_46467_ value is not a multiple of 20, so the rituals below run
    // at most once per 20 ticks; a recipe left in the slots can therefore fire again on later
    // passes.
    if (level.f_46443_) return;
    if (level.m_46467_() % 20L != 0L) return;

    ItemStack sL = be.items.getStackInSlot(SLOT_LEFT);
    ItemStack sM = be.items.getStackInSlot(SLOT_MID);
    ItemStack sR = be.items.getStackInSlot(SLOT_RIGHT);
    ItemStack sS = be.items.getStackInSlot(SLOT_SHADOW);

    // Pal book extraction:
    // place Possession Book in top slot and the same Pal Book type in all 3 slots.
    if (tryExtractPalAbility(level, pos, be, sS, sL, sM, sR)) {
      // Extraction has the highest priority, so a Possession Book on top never reaches the summon
      // or enhancement paths below.
      be.m_6596_();
      return;
    }

    // Sword attachment rituals.
    if (tryAttachSwordLeapSlash(level, pos, be, sS, sL, sM, sR)) {
      be.m_6596_();
      return;
    }
    if (tryAttachSwordDualSlash(level, pos, be, sS, sL, sM, sR)) {
      be.m_6596_();
      return;
    }
    if (tryAttachSwordSlashStep(level, pos, be, sS, sL, sM, sR)) {
      be.m_6596_();
      return;
    }
    if (tryAttachSwordEvasiveDodge(level, pos, be, sS, sL, sM, sR)) {
      be.m_6596_();
      return;
    }
    if (tryAttachSwordStealth(level, pos, be, sS, sL, sM, sR)) {
      be.m_6596_();
      return;
    }
    if (tryAttachSwordBuilder(level, pos, be, sS, sL, sM, sR)) {
      be.m_6596_();
      return;
    }
    if (tryAttachSwordScanner(level, pos, be, sS, sL, sM, sR)) {
      be.m_6596_();
      return;
    }

    // Boss rush start ritual.
    if (tryStartBossRush(level, pos, be, sS, sL, sM, sR)) {
      // The boss rush needs a Code Black Shadow with all three code relics and is checked before
      // the summon path. The top-only Code Black summon below needs empty side slots, so the two
      // can't match the same contents.
      be.m_6596_();
      return;
    }

    // This is the one summon that needs no side ingredients, so it has to be worked out before the
    // all-slots-filled gate that would otherwise reject it.
    boolean codeBlackTopOnlyAttempt =
        sS.m_150930_(ModItems.CODE_BLACK_SHADOW.get())
        && sS.m_41613_() >= 1
        && sL.m_41619_()
        && sM.m_41619_()
        && sR.m_41619_();

    // Normal ritual summons require all four slots filled.
    if (!codeBlackTopOnlyAttempt && (sL.m_41619_() || sM.m_41619_() || sR.m_41619_() || sS.m_41619_())) return;
    // A non-shadow top item goes to enhancement instead of a summon, and the tick ends here
    // whether or not the enhancement matched.
    if (!isShadowItem(sS)) {
      // Not a summon fuel item -> try enhancing the top item with the relics.
      if (tryEnhanceItem(be, sS, sL, sM, sR)) {
        be.m_6596_();
      }
      return;
    }

    // Bosses appear ten blocks straight above the altar.
    BlockPos spawnPos = pos.m_6630_(10);

    // These relic items feed only the triad recipes below. An unknown boss id falls back to
    // Items.f_41852_.
    Item desertHead = relic("desert_boss_01");
    Item jungleHead = relic("jungle_boss_01");
    Item snowyHead  = relic("snowy_boss_01");

    Item desertChest = relic("desert_boss_02");
    Item jungleChest = relic("jungle_boss_02");
    Item snowyChest  = relic("snowy_boss_02");

    Item desertWaist = relic("desert_boss_03");
    Item jungleWaist = relic("jungle_boss_03");
    Item snowyWaist  = relic("snowy_boss_03");

    // Code Red/Blue/Green accept any three relics from the matching biome.
    boolean codeRedAttempt =
        sS.m_150930_(ModItems.END_SHADOW.get())
        && sS.m_41613_() >= 5
        && matchesBiomeRelicsLoose(sL, sM, sR, "desert");
    // The loose biome checks test only the top count of 5. The 10-per-slot relic counts are
    // checked later, so a slot holding 9 desert relics still gets the cooldown and air-block
    // messages and then returns silently at the count check.
    boolean codeBlueAttempt =
        sS.m_150930_(ModItems.END_SHADOW.get())
        && sS.m_41613_() >= 5
        && matchesBiomeRelicsLoose(sL, sM, sR, "snowy");
    boolean codeGreenAttempt =
        sS.m_150930_(ModItems.END_SHADOW.get())
        && sS.m_41613_() >= 5
        && matchesBiomeRelicsLoose(sL, sM, sR, "jungle");

    // Code White and Code Black require exact items in each side slot, with at least 10 and 30 End
    // Shadow on top.
    boolean codeWhiteAttempt =
        sS.m_150930_(ModItems.END_SHADOW.get())
        && sS.m_41613_() >= 10
        && sL.m_150930_(ModItems.CODE_RED_RELIC.get())
        && sM.m_150930_(ModItems.CODE_BLUE_RELIC.get())
        && sR.m_150930_(ModItems.CODE_GREEN_RELIC.get());

    boolean codeBlackAttempt =
        sS.m_150930_(ModItems.END_SHADOW.get())
        && sS.m_41613_() >= 30
        && sL.m_150930_(ModItems.OLD_APOCALYPSE.get())
        && sM.m_150930_(ModItems.CODE_WHITE_SHADOW.get())
        && sR.m_150930_(ModItems.OLD_APOCALYPSE.get());

    // Allows summoning Code Black with only Code Black Shadow in the top slot.
    boolean codeBlackShadowOnlyAttempt = codeBlackTopOnlyAttempt;

    // The 1-each exact recipes: End Shadow over one head, chest or waist relic of each biome.
    boolean codeRedTriadAttempt = sS.m_150930_(ModItems.END_SHADOW.get()) && sL.m_150930_(desertHead) && sM.m_150930_(jungleHead) && sR.m_150930_(snowyHead);
    // The triads are exact by slot: left must be the desert relic, middle the jungle one and right
    // the snowy one, with one of each taken.
    boolean codeBlueTriadAttempt = sS.m_150930_(ModItems.END_SHADOW.get()) && sL.m_150930_(desertChest) && sM.m_150930_(jungleChest) && sR.m_150930_(snowyChest);
    boolean codeGreenTriadAttempt = sS.m_150930_(ModItems.END_SHADOW.get()) && sL.m_150930_(desertWaist) && sM.m_150930_(jungleWaist) && sR.m_150930_(snowyWaist);

    // Any recognised code recipe makes this true. It decides whether the cooldown applies and
    // whether a blocked spawn point is reported to the player.
    boolean codeAttempt = codeRedAttempt || codeBlueAttempt || codeGreenAttempt
        || codeRedTriadAttempt || codeBlueTriadAttempt || codeGreenTriadAttempt
        || codeWhiteAttempt || codeBlackAttempt || codeBlackShadowOnlyAttempt;
    // Remaining cooldown is reported in whole seconds, rounded up.
    if (codeAttempt && level instanceof ServerLevel serverLevel) {
      CodeRitualCooldownSavedData cooldown = CodeRitualCooldownSavedData.get(serverLevel);
      long remTicks = cooldown.getRemainingTicks(level.m_46467_());
      if (remTicks > 0L) {
        // For example, 25 remaining ticks give (25 + 19) / 20 = 2 seconds, and exactly 20 ticks
        // give 1 second.
        long remSec = (remTicks + 19L) / 20L;
        notifyNearestPlayer(level, pos, Component.m_237110_(
            "message.apocalypse_night.ritual_altar.resummon_in_seconds", new Object[]{remSec}));
        return;
      }
    }

    // Spawn position must be air.
    if (!level.m_8055_(spawnPos).m_60795_()) {
      // The nearest player is told only when a code recipe was present; any other blocked spawn is
      // ignored without a message.
      if (codeAttempt) {
        notifyNearestPlayer(level, pos,
            Component.m_237115_("message.apocalypse_night.ritual_altar.not_ready"));
      }
      return;
    }

    // Per-slot amounts to consume. They stay zero when no branch matches, and toSpawn stays null.
    EntityType<? extends Mob> toSpawn = null;
    int needL = 0, needM = 0, needR = 0, needS = 0;

    // The branches are checked in order and the first match wins. The loose biome recipes come
    // before the exact triads, and the top-only Code Black comes last.
    if (codeRedAttempt) {
      toSpawn = ModEntities.CODE_RED.get();
      needL = 10;
      needM = 10;
      needR = 10;
      needS = 5;
    } else if (codeBlueAttempt) {
      toSpawn = ModEntities.CODE_BLUE.get();
      needL = 10;
      needM = 10;
      needR = 10;
      needS = 5;
    } else if (codeGreenAttempt) {
      toSpawn = ModEntities.CODE_GREEN.get();
      needL = 10;
      needM = 10;
      needR = 10;
      needS = 5;
    } else if (codeRedTriadAttempt) {
      // A triad consumes one item from each of the four slots.
      toSpawn = ModEntities.CODE_RED.get();
      needL = needM = needR = needS = 1;
    } else if (codeBlueTriadAttempt) {
      toSpawn = ModEntities.CODE_BLUE.get();
      needL = needM = needR = needS = 1;
    } else if (codeGreenTriadAttempt) {
      toSpawn = ModEntities.CODE_GREEN.get();
      needL = needM = needR = needS = 1;
    } else if (sS.m_150930_(ModItems.END_SHADOW.get())
        && sS.m_41613_() >= 10
        && sL.m_150930_(ModItems.CODE_RED_RELIC.get())
        && sM.m_150930_(ModItems.CODE_BLUE_RELIC.get())
        && sR.m_150930_(ModItems.CODE_GREEN_RELIC.get())) {
      toSpawn = ModEntities.CODE_WHITE.get();
      needL = needM = needR = 1;
      needS = 10;
    } else if (sS.m_150930_(ModItems.END_SHADOW.get())
        && sS.m_41613_() >= 30
        && sL.m_150930_(ModItems.OLD_APOCALYPSE.get())
        && sM.m_150930_(ModItems.CODE_WHITE_SHADOW.get())
        && sR.m_150930_(ModItems.OLD_APOCALYPSE.get())) {
      toSpawn = ModEntities.CODE_BLACK.get();
      needL = needM = needR = 1;
      needS = 30;
    } else if (codeBlackShadowOnlyAttempt) {
      toSpawn = ModEntities.CODE_BLACK.get();
      needL = needM = needR = 0;
      needS = 1;
    }

    // A top stack of SHADOW or CODE_WHITE_SHADOW passes isShadowItem but matches no branch above,
    // so the tick ends here.
    if (toSpawn == null) return;

    // Final amount check. For example, Code Red with 10/10/9 relics and 5 shadows fails here and
    // consumes nothing.
    if (sL.m_41613_() < needL || sM.m_41613_() < needM || sR.m_41613_() < needR || sS.m_41613_() < needS) {
      return;
    }

    boolean isCodeSummon = (toSpawn == ModEntities.CODE_RED.get())
        || (toSpawn == ModEntities.CODE_BLUE.get())
        || (toSpawn == ModEntities.CODE_GREEN.get())
        || (toSpawn == ModEntities.CODE_WHITE.get())
        || (toSpawn == ModEntities.CODE_BLACK.get());

    // Spawn first; consume only if spawn succeeds.
    if (spawn(level, pos, spawnPos, toSpawn)) {
      // All four slots are reduced by their needed amount, which is zero for the side slots in the
      // top-only Code Black summon. A slot is then reset only if its stack ran out.
      sL.m_41774_(needL);
      sM.m_41774_(needM);
      sR.m_41774_(needR);
      sS.m_41774_(needS);

      if (sL.m_41619_()) be.items.setStackInSlot(SLOT_LEFT, ItemStack.f_41583_);
      if (sM.m_41619_()) be.items.setStackInSlot(SLOT_MID, ItemStack.f_41583_);
      if (sR.m_41619_()) be.items.setStackInSlot(SLOT_RIGHT, ItemStack.f_41583_);
      if (sS.m_41619_()) be.items.setStackInSlot(SLOT_SHADOW, ItemStack.f_41583_);

      be.m_6596_();

      // The shared cooldown starts only after a code boss has actually been added to the level.
      if (isCodeSummon && level instanceof ServerLevel serverLevel) {
        CodeRitualCooldownSavedData.get(serverLevel).startCooldown(level.m_46467_());
      }
    }
  }

  // ----------------- HELPERS -----------------

  private static boolean matchesRelicTriadRecipe(ItemStack sL, ItemStack sM, ItemStack sR,
                                                 Item firstRelic, Item secondRelic, Item thirdRelic) {
    Set<Item> required = Set.of(firstRelic, secondRelic, thirdRelic);
    Set<Item> input = Set.of(sL.m_41720_(), sM.m_41720_(), sR.m_41720_());
    return input.equals(required);
  }

  private static boolean matchesBiomeAnyThreeRelics(ItemStack sL, ItemStack sM, ItemStack sR, String biome) {
    Integer leftIndex = relicIndexForBiome(sL, biome);
    Integer midIndex = relicIndexForBiome(sM, biome);
    Integer rightIndex = relicIndexForBiome(sR, biome);
    if (leftIndex == null || midIndex == null || rightIndex == null) return false;
    Set<Integer> indexes = Set.of(leftIndex, midIndex, rightIndex);
    return indexes.size() == 3;
  }

  // Accepts any three relics from the same biome, duplicates allowed.
  private static boolean matchesBiomeRelicsLoose(ItemStack sL, ItemStack sM, ItemStack sR, String biome) {
    return relicIndexForBiome(sL, biome) != null
        && relicIndexForBiome(sM, biome) != null
        && relicIndexForBiome(sR, biome) != null;
  }

  /**
   * Gets the relic number from an item's registry path, which must be in the apocalypse_night
   * namespace and shaped "<biome>_boss_<n>_relic". For example, snowy_boss_3_relic with biome
   * "snowy" yields 3.
   */
  private static Integer relicIndexForBiome(ItemStack stack, String biome) {
    if (stack.m_41619_()) return null;
    ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
    if (key == null || !"apocalypse_night".equals(key.m_135827_())) return null;
    String path = key.m_135815_();
    String prefix = biome + "_boss_";
    String suffix = "_relic";
    if (!path.startsWith(prefix) || !path.endsWith(suffix)) return null;
    // Takes the text between the prefix and the suffix. For example, "03" parses to 3, while a
    // non-numeric part throws NumberFormatException and gives null.
    String num = path.substring(prefix.length(), path.length() - suffix.length());
    try {
      int idx = Integer.parseInt(num);
      // Only relic numbers 1 through 8 count; anything outside that range is treated as not a
      // relic of the biome.
      if (idx < 1 || idx > 8) return null;
      return idx;
    } catch (NumberFormatException ex) {
      return null;
    }
  }

  /**
   * Looks for a player within 10 blocks of the altar's centre and sends the message only if one is
   * found.
   */
  private static void notifyNearestPlayer(Level level, BlockPos pos, Component message) {
    if (level.f_46443_) return;
    Player p = level.m_45924_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 10.0D, false);
    if (p != null) p.m_5661_(message, true);
  }

  /**
   * Returns false if the entity can't be created or m_7967_ rejects it. The caller relies on this
   * to keep the ingredients.
   */
  private static boolean spawn(Level level, BlockPos altarPos, BlockPos spawnPos, EntityType<? extends Mob> type) {
    Entity entity = type.m_20615_(level);
    if (entity == null) return false;

    // Centred on the spawn block's x and z at its exact y, facing a random yaw of up to 360
    // degrees.
    entity.m_7678_(
        spawnPos.m_123341_() + 0.5,
        spawnPos.m_123342_(),
        spawnPos.m_123343_() + 0.5,
        level.m_213780_().m_188501_() * 360.0F,
        0.0F
    );

    boolean added = level.m_7967_(entity);
    if (!added) return false;

    // Only BossMatouBaseEntity bosses get ritual tags, boss-bar registration and the time change.
    if (entity instanceof BossMatouBaseEntity boss && !level.f_46443_) {
      Player nearest = level.m_45924_(altarPos.m_123341_() + 0.5, altarPos.m_123342_() + 0.5,
          altarPos.m_123343_() + 0.5, 64.0D, false);
      // The owner is the nearest player within 64 blocks of the altar. If there is none, a random
      // UUID still registers the boss bar, but no RitualOwner tag is written.
      UUID ownerId = (nearest != null) ? nearest.m_20148_() : UUID.randomUUID();
      boss.getPersistentData().m_128379_("RitualSummoned", true);
      if (nearest != null) {
        boss.getPersistentData().m_128362_("RitualOwner", ownerId);
      }
      BossBarManager.register(boss, ownerId);
      if (level instanceof ServerLevel serverLevel) {
        // Set the time of day to night.
        serverLevel.m_8615_(13000L);
      }
    }
    return true;
  }

  /**
   * Decides the summon path: any of these four items on top sends tickServer toward a boss summon
   * and away from enhancement.
   */
  private static boolean isShadowItem(ItemStack stack) {
    return stack.m_150930_(ModItems.END_SHADOW.get())
        || stack.m_150930_(ModItems.CODE_WHITE_SHADOW.get())
        || stack.m_150930_(ModItems.CODE_BLACK_SHADOW.get())
        || stack.m_150930_(ModItems.SHADOW.get());
  }

  private static boolean tryExtractPalAbility(
      Level level,
      BlockPos pos,
      RitualAltarBlockEntity be,
      ItemStack top,
      ItemStack left,
      ItemStack mid,
      ItemStack right
  ) {
    // Requires a Possession Book on top and three Pal Books that each have PalHas true and a
    // PalType.
    if (!top.m_150930_(ModItems.POSSESSION_BOOK.get())) return false;
    if (!isPalBookWithStored(left) || !isPalBookWithStored(mid) || !isPalBookWithStored(right)) return false;

    String leftType = getCustomTag(left).m_128461_(PAL_TYPE);
    String midType = getCustomTag(mid).m_128461_(PAL_TYPE);
    String rightType = getCustomTag(right).m_128461_(PAL_TYPE);
    // All three books must store the same non-blank type; books with mixed types are ignored.
    if (leftType.isBlank() || !leftType.equals(midType) || !leftType.equals(rightType)) return false;

    String abilityId = PossessionBookItem.normalizeAbilityId(leftType);
    // Lowercases the normalized id and strips underscores so the filters below ignore formatting.
    // For example, an id of desert_boss_01 becomes desertboss01, which passes the "boss" check.
    String normalized = abilityId.toLowerCase().replace("_", "");
    if (!normalized.contains("boss")) return false;

    // These types cannot be extracted.
    if (normalized.contains("rabbnight")
        || normalized.contains("ravanight")
        || normalized.contains("llamnight")
        || normalized.contains("apocalynight")) {
      // Blocked types send the nearest player a message every 20-tick pass while the books stay in
      // place, and nothing is consumed.
      Player p = level.m_45924_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 10.0D, false);
      if (p != null) {
        p.m_5661_(Component.m_237113_("This type cannot be extracted."), false);
      }
      return false;
    }

    if (normalized.contains("forestboss05")) {
      Player p = level.m_45924_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 10.0D, false);
      if (p != null) {
        p.m_5661_(Component.m_237113_("forestboss05 cannot be extracted."), false);
      }
      return false;
    }

    // The raw type is checked for "code_" and the normalized id for a "code" prefix, so both
    // spellings are rejected.
    if (leftType.contains("code_") || normalized.startsWith("code")) {
      Player p = level.m_45924_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 10.0D, false);
      if (p != null) {
        p.m_5661_(Component.m_237113_("code abilities cannot be extracted."), false);
      }
      return false;
    }

    // Extraction needs a player within 10 blocks to receive the feedback, even when all the books
    // match.
    Player p = level.m_45924_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 10.0D, false);
    if (p == null) return false;

    // addAbility returning false means the book already has this ability. The Pal Books are kept
    // in that case, so later passes only repeat the message.
    if (!PossessionBookItem.addAbility(top, abilityId)) {
      p.m_5661_(Component.m_237113_("This ability is already in the possession book."), false);
      return false;
    }

    // Consume one Pal Book from each slot.
    left.m_41774_(1);
    // Each Pal Book stack loses one, and a slot is cleared only when its stack is used up.
    mid.m_41774_(1);
    right.m_41774_(1);
    if (left.m_41619_()) be.items.setStackInSlot(SLOT_LEFT, ItemStack.f_41583_);
    if (mid.m_41619_()) be.items.setStackInSlot(SLOT_MID, ItemStack.f_41583_);
    if (right.m_41619_()) be.items.setStackInSlot(SLOT_RIGHT, ItemStack.f_41583_);

    // The player gets a 60-tick effect at amplifier 0 as a sign of success.
    p.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 60, 0, false, false));
    p.m_5661_(Component.m_237113_("Ability added to possession book: " + abilityId), false);
    return true;
  }

  /**
   * Gives callers a tag to read keys from even when m_41783_ returns null; in that case a fresh
   * empty tag is returned.
   */
  private static CompoundTag getCustomTag(ItemStack stack) {
    CompoundTag tag = stack.m_41783_();
    return tag == null ? new CompoundTag() : tag.m_6426_();
  }

  /**
   * A Pal Book counts only when its tag has PalHas set to true and also contains a PalType key.
   */
  private static boolean isPalBookWithStored(ItemStack stack) {
    if (!stack.m_150930_(ModItems.PAL_BOOK.get())) return false;
    CompoundTag tag = getCustomTag(stack);
    return tag != null
        && tag.m_128471_(PAL_HAS)
        && tag.m_128441_(PAL_TYPE);
  }

  /**
   * Upgrades the top item using three matching relic stacks and returns true only when the upgrade
   * was applied.
   */
  private static boolean tryEnhanceItem(
      RitualAltarBlockEntity be,
      ItemStack target,
      ItemStack left,
      ItemStack mid,
      ItemStack right
  ) {
    // All three side stacks must be the same item, so the left stack alone is parsed as the relic.
    if (!left.m_150930_(mid.m_41720_()) || !left.m_150930_(right.m_41720_())) return false;

    RelicEnhancementUtil.RelicInfo relicInfo = RelicEnhancementUtil.parseRelic(left);
    if (relicInfo == null) return false;
    // The relic's index must fit the target item according to RelicEnhancementUtil.
    if (!RelicEnhancementUtil.matchesTarget(target, relicInfo.index())) return false;

    // Each slot must hold the per-slot amount the target needs. For example, with 3 required and
    // counts of 5/3/4, the slots are left at 2/0/1 and the middle slot is cleared.
    int required = RelicEnhancementUtil.getRequiredPerSlot(target);
    if (left.m_41613_() < required || mid.m_41613_() < required || right.m_41613_() < required) return false;

    RelicEnhancementUtil.addEnhancement(target, relicInfo.biome());
    // The target is written back into the top slot before the relics are consumed. The nested
    // slot-change callback for the top slot returns before its enhancement step, so the upgrade is
    // not applied twice.
    be.items.setStackInSlot(SLOT_SHADOW, target);

    left.m_41774_(required);
    mid.m_41774_(required);
    right.m_41774_(required);
    if (left.m_41619_()) be.items.setStackInSlot(SLOT_LEFT, ItemStack.f_41583_);
    if (mid.m_41619_()) be.items.setStackInSlot(SLOT_MID, ItemStack.f_41583_);
    if (right.m_41619_()) be.items.setStackInSlot(SLOT_RIGHT, ItemStack.f_41583_);
    return true;
  }

  private static boolean tryStartBossRush(
      Level level,
      BlockPos pos,
      RitualAltarBlockEntity be,
      ItemStack top,
      ItemStack left,
      ItemStack mid,
      ItemStack right
  ) {
    // Only runs on a ServerLevel and needs at least one of each input: Code Black Shadow on top,
    // and the red, blue and green code relics on the left, middle and right.
    if (!(level instanceof ServerLevel sl)) return false;
    if (!top.m_150930_(ModItems.CODE_BLACK_SHADOW.get()) || top.m_41613_() < 1) return false;
    if (!left.m_150930_(ModItems.CODE_RED_RELIC.get())) return false;
    if (!mid.m_150930_(ModItems.CODE_BLUE_RELIC.get())) return false;
    if (!right.m_150930_(ModItems.CODE_GREEN_RELIC.get())) return false;
    if (left.m_41613_() < 1 || mid.m_41613_() < 1 || right.m_41613_() < 1) return false;

    // The rush owner is the nearest player within 256 blocks; with no player in range the ritual
    // does nothing.
    Player p = level.m_45924_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 256.0D, false);
    if (p == null) return false;

    UUID owner = p.m_20148_();
    // When BossRushController.start refuses, the player is told a rush is already active and
    // nothing is consumed.
    boolean started = BossRushController.start(sl, pos, owner);
    if (!started) {
      if (p != null) p.m_5661_(Component.m_237113_("Boss rush is already active."), true);
      return false;
    }

    // A successful start takes one item from each of the four slots.
    top.m_41774_(1);
    left.m_41774_(1);
    mid.m_41774_(1);
    right.m_41774_(1);

    if (top.m_41619_()) be.items.setStackInSlot(SLOT_SHADOW, ItemStack.f_41583_);
    if (left.m_41619_()) be.items.setStackInSlot(SLOT_LEFT, ItemStack.f_41583_);
    if (mid.m_41619_()) be.items.setStackInSlot(SLOT_MID, ItemStack.f_41583_);
    if (right.m_41619_()) be.items.setStackInSlot(SLOT_RIGHT, ItemStack.f_41583_);

    if (p != null) p.m_5661_(Component.m_237113_("Boss rush started."), false);
    return true;
  }

  /**
   * Attaches Leap Slash to a sword on top, using the attachment item in the middle slot.
   */
  private static boolean tryAttachSwordLeapSlash(
      Level level,
      BlockPos pos,
      RitualAltarBlockEntity be,
      ItemStack top,
      ItemStack left,
      ItemStack mid,
      ItemStack right
  ) {
    if (!SwordAttachmentUtil.isSword(top)) return false;
    if (!mid.m_150930_(ModItems.SWORD_ATTACHMENT_LEAP_SLASH.get()) || mid.m_41613_() < 1) return false;

    // Diamond-or-higher swords also cost one End Shadow from each of the left and right slots. For
    // lower swords those slots aren't checked and nothing is taken from them.
    boolean diamondOrHigher = SwordAttachmentUtil.isDiamondOrHigherSword(top);
    if (diamondOrHigher) {
      if (!left.m_150930_(ModItems.END_SHADOW.get()) || !right.m_150930_(ModItems.END_SHADOW.get())) return false;
      if (left.m_41613_() < 1 || right.m_41613_() < 1) return false;
    }

    Player p = level.m_45924_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 10.0D, false);
    // addLeapSlash returning false means the ability is already on the sword: a message is shown
    // and nothing is consumed.
    if (!SwordAttachmentUtil.addLeapSlash(top)) {
      if (p != null) p.m_5661_(
          Component.m_237115_("message.apocalypse_night.sword_ability.already_attached"), false);
      return false;
    }

    // One attachment item is used. End Shadows are taken only in the diamond-or-higher case
    // checked above.
    mid.m_41774_(1);
    if (mid.m_41619_()) be.items.setStackInSlot(SLOT_MID, ItemStack.f_41583_);

    if (diamondOrHigher) {
      left.m_41774_(1);
      right.m_41774_(1);
      if (left.m_41619_()) be.items.setStackInSlot(SLOT_LEFT, ItemStack.f_41583_);
      if (right.m_41619_()) be.items.setStackInSlot(SLOT_RIGHT, ItemStack.f_41583_);
    }

    if (p != null) p.m_5661_(
        Component.m_237115_("message.apocalypse_night.sword_ability.leap_slash_attached"), false);
    return true;
  }

  /**
   * Works like the Leap Slash ritual, with the Dual Slash attachment in the middle slot and
   * addDualSlash applied to the sword.
   */
  private static boolean tryAttachSwordDualSlash(
      Level level,
      BlockPos pos,
      RitualAltarBlockEntity be,
      ItemStack top,
      ItemStack left,
      ItemStack mid,
      ItemStack right
  ) {
    if (!SwordAttachmentUtil.isSword(top)) return false;
    if (!mid.m_150930_(ModItems.SWORD_ATTACHMENT_DUAL_SLASH.get()) || mid.m_41613_() < 1) return false;

    boolean diamondOrHigher = SwordAttachmentUtil.isDiamondOrHigherSword(top);
    if (diamondOrHigher) {
      if (!left.m_150930_(ModItems.END_SHADOW.get()) || !right.m_150930_(ModItems.END_SHADOW.get())) return false;
      if (left.m_41613_() < 1 || right.m_41613_() < 1) return false;
    }

    Player p = level.m_45924_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 10.0D, false);
    if (!SwordAttachmentUtil.addDualSlash(top)) {
      if (p != null) p.m_5661_(
          Component.m_237115_("message.apocalypse_night.sword_ability.already_attached"), false);
      return false;
    }

    mid.m_41774_(1);
    if (mid.m_41619_()) be.items.setStackInSlot(SLOT_MID, ItemStack.f_41583_);

    if (diamondOrHigher) {
      left.m_41774_(1);
      right.m_41774_(1);
      if (left.m_41619_()) be.items.setStackInSlot(SLOT_LEFT, ItemStack.f_41583_);
      if (right.m_41619_()) be.items.setStackInSlot(SLOT_RIGHT, ItemStack.f_41583_);
    }

    if (p != null) p.m_5661_(
        Component.m_237115_("message.apocalypse_night.sword_ability.dual_slash_attached"), false);
    return true;
  }

  /**
   * Works like the Leap Slash ritual, with the Slash Step attachment in the middle slot and
   * addSlashStep applied to the sword.
   */
  private static boolean tryAttachSwordSlashStep(
      Level level,
      BlockPos pos,
      RitualAltarBlockEntity be,
      ItemStack top,
      ItemStack left,
      ItemStack mid,
      ItemStack right
  ) {
    if (!SwordAttachmentUtil.isSword(top)) return false;
    if (!mid.m_150930_(ModItems.SWORD_ATTACHMENT_SLASH_STEP.get()) || mid.m_41613_() < 1) return false;

    boolean diamondOrHigher = SwordAttachmentUtil.isDiamondOrHigherSword(top);
    if (diamondOrHigher) {
      if (!left.m_150930_(ModItems.END_SHADOW.get()) || !right.m_150930_(ModItems.END_SHADOW.get())) return false;
      if (left.m_41613_() < 1 || right.m_41613_() < 1) return false;
    }

    Player p = level.m_45924_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 10.0D, false);
    if (!SwordAttachmentUtil.addSlashStep(top)) {
      if (p != null) p.m_5661_(
          Component.m_237115_("message.apocalypse_night.sword_ability.already_attached"), false);
      return false;
    }

    mid.m_41774_(1);
    if (mid.m_41619_()) be.items.setStackInSlot(SLOT_MID, ItemStack.f_41583_);

    if (diamondOrHigher) {
      left.m_41774_(1);
      right.m_41774_(1);
      if (left.m_41619_()) be.items.setStackInSlot(SLOT_LEFT, ItemStack.f_41583_);
      if (right.m_41619_()) be.items.setStackInSlot(SLOT_RIGHT, ItemStack.f_41583_);
    }

    if (p != null) p.m_5661_(
        Component.m_237115_("message.apocalypse_night.sword_ability.slash_step_attached"), false);
    return true;
  }

  /**
   * Works like the Leap Slash ritual, with the Evasive Dodge attachment in the middle slot and
   * addEvasiveDodge applied to the sword.
   */
  private static boolean tryAttachSwordEvasiveDodge(
      Level level,
      BlockPos pos,
      RitualAltarBlockEntity be,
      ItemStack top,
      ItemStack left,
      ItemStack mid,
      ItemStack right
  ) {
    if (!SwordAttachmentUtil.isSword(top)) return false;
    if (!mid.m_150930_(ModItems.SWORD_ATTACHMENT_EVASIVE_DODGE.get()) || mid.m_41613_() < 1) return false;

    boolean diamondOrHigher = SwordAttachmentUtil.isDiamondOrHigherSword(top);
    if (diamondOrHigher) {
      if (!left.m_150930_(ModItems.END_SHADOW.get()) || !right.m_150930_(ModItems.END_SHADOW.get())) return false;
      if (left.m_41613_() < 1 || right.m_41613_() < 1) return false;
    }

    Player p = level.m_45924_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 10.0D, false);
    if (!SwordAttachmentUtil.addEvasiveDodge(top)) {
      if (p != null) p.m_5661_(
          Component.m_237115_("message.apocalypse_night.sword_ability.already_attached"), false);
      return false;
    }

    mid.m_41774_(1);
    if (mid.m_41619_()) be.items.setStackInSlot(SLOT_MID, ItemStack.f_41583_);

    if (diamondOrHigher) {
      left.m_41774_(1);
      right.m_41774_(1);
      if (left.m_41619_()) be.items.setStackInSlot(SLOT_LEFT, ItemStack.f_41583_);
      if (right.m_41619_()) be.items.setStackInSlot(SLOT_RIGHT, ItemStack.f_41583_);
    }

    if (p != null) p.m_5661_(
        Component.m_237115_("message.apocalypse_night.sword_ability.evasive_dodge_attached"), false);
    return true;
  }

  private static boolean tryAttachSwordStealth(
      Level level,
      BlockPos pos,
      RitualAltarBlockEntity be,
      ItemStack top,
      ItemStack left,
      ItemStack mid,
      ItemStack right
  ) {
    return false;
  }

  private static boolean tryAttachSwordBuilder(
      Level level,
      BlockPos pos,
      RitualAltarBlockEntity be,
      ItemStack top,
      ItemStack left,
      ItemStack mid,
      ItemStack right
  ) {
    return false;
  }

  private static boolean tryAttachSwordScanner(
      Level level,
      BlockPos pos,
      RitualAltarBlockEntity be,
      ItemStack top,
      ItemStack left,
      ItemStack mid,
      ItemStack right
  ) {
    return false;
  }

  /**
   * Looks up the relic item for a boss id in the apocalypse_night namespace, falling back to
   * Items.f_41852_ so callers always get a non-null Item to compare against.
   */
  private static Item relic(String bossEntityPath) {
    Item item = ModItems.getRelicForBoss(new ResourceLocation("apocalypse_night", bossEntityPath));
    return item == null ? Items.f_41852_ : item;
  }
}
