/*
 * Stores one pal inside an item stack's NBT and moves it between the book and the world. When
 * serverPlayer.m_6144_() holds, using the book on a downed pal saves the pal into the book, and
 * using it on an owned pal that is standing levels it up for a cost. Using it on a block either
 * recalls the pal the book has summoned or spawns the stored pal beside the clicked face. All
 * shared state lives in the stack's tag, read and written through NbtCompat. That tag holds the
 * saved entity tag and its owner, a PalActiveUUID marker naming the summoned entity, and a
 * last-recall UUID with its game time, which the recall paths honour for 40 ticks.
 */
package user.apocalypsenight.item;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import user.apocalypsenight.entity.LlamnightEntity;
import user.apocalypsenight.entity.PalBaseEntity;
import user.apocalypsenight.entity.boss.BossMatouBaseEntity;
import user.apocalypsenight.fx.PalFx;
import user.apocalypsenight.registry.ModEntities;
import user.apocalypsenight.registry.ModItems;
import user.apocalypsenight.ritual.ApocalypseRitual;
import user.apocalypsenight.util.BossRewardHooks;
import user.apocalypsenight.util.LegacyIdMapper;
import user.apocalypsenight.util.NbtCompat;

public class PalBookItem extends Item {

    /**
     * Keys in the book's own compound tag. PalHas, PalType and PalNbt together decide whether a
     * pal is stored (see hasStored). PalOwner and PalActiveUUID hold UUIDs.
     */
    private static final String KEY_HAS = "PalHas";
    private static final String KEY_TYPE = "PalType";
    private static final String KEY_NBT = "PalNbt";
    private static final String KEY_OWNER = "PalOwner";
    private static final String KEY_ACTIVE = "PalActiveUUID";

    /**
     * Written only by markRecalled. They let recallActivePalFromEntity skip a book it just
     * emptied, and let clearActiveIfJustRecalled drop a matching marker within 40 ticks.
     */
    private static final String KEY_LAST_RECALLED = "PalLastRecalledUUID";
    private static final String KEY_LAST_RECALLED_AT = "PalLastRecalledAt";

    /**
     * Snapshot values copied from the live pal by savePalIntoBook. No entity is ever loaded from
     * them, so they affect only the tooltip and getDisplayedBookMaxHp.
     */
    private static final String KEY_NAME = "PalName";
    private static final String KEY_LEVEL = "PalLevel";
    private static final String KEY_MAXHP = "PalMaxHp";
    private static final String KEY_ATK = "PalAtk";
    private static final String KEY_ARM = "PalArm";
    private static final String KEY_SPD = "PalSpd";

    public PalBookItem(Properties props) {
        super(props);
    }

    /**
     * The order of checks decides the outcome. Clones are refused first. An owned pal that is not
     * downed goes to tryLevelUp and is never captured. Only a downed pal reaches the capture
     * checks, and it must also pass canBeCapturedBy.
     */
    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // When f_46443_ is set on the player's level, this returns SUCCESS without touching
        // anything. Every book edit below needs a ServerPlayer.
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;

        if (!(target instanceof PalBaseEntity pal)) return InteractionResult.PASS;

        // Without m_6144_() the interaction is passed on, so plain use on a pal does nothing here.
        if (!serverPlayer.m_6144_()) return InteractionResult.PASS;

        if (pal.isClone()) {
            serverPlayer.m_5661_(Component.m_237115_("message.apocalypse_night.pal_book.clone_cannot_save_or_upgrade")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.CONSUME;
        }

        if (isOwnedBy(serverPlayer, pal) && !pal.isDowned()) {
            return tryLevelUp(stack, serverPlayer, pal);
        }

        if (!pal.isDowned()) return InteractionResult.PASS;

        if (!pal.canBeCapturedBy(serverPlayer)) {
            serverPlayer.m_5661_(Component.m_237115_("message.apocalypse_night.pal_book.capture_requirements_not_met")
                    .m_130940_(ChatFormatting.YELLOW), true);
            return InteractionResult.CONSUME;
        }

        UUID owner = serverPlayer.m_20148_();

        // A book that already holds a pal never captures a second one. The owner check only
        // chooses between the not_your_book and already_stored messages.
        if (hasStored(stack)) {
            UUID bookOwner = getStoredOwner(stack).orElse(null);
            if (bookOwner == null || !bookOwner.equals(owner)) {
                serverPlayer.m_5661_(Component.m_237115_("message.apocalypse_night.pal_book.not_your_book")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResult.CONSUME;
            }
        }

        if (hasStored(stack)) {
            serverPlayer.m_5661_(Component.m_237115_("message.apocalypse_night.pal_book.already_stored")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.CONSUME;
        }

        // The pal is saved while it still exists. The boss hook and the ritual window then run
        // against that same pal before it is discarded.
        savePalIntoBook(stack, pal, owner);

        BossRewardHooks.onBossCaptured(serverPlayer, pal);

        if (ApocalypseRitual.isBossMatou(pal)) {
            ApocalypseRitual.consumeSaveWindow(serverPlayer);
        }

        PalFx.spawnBlackMiasma(serverPlayer.m_284548_(), pal.m_20182_());

        // The modified stack is put back in the hand before m_6596_ and m_38946_ run, the same
        // pair used after each book change in this class.
        serverPlayer.m_21008_(hand, stack);
        serverPlayer.m_150109_().m_6596_();
        serverPlayer.f_36095_.m_38946_();

        // Clones of the pal's family are dropped with it. The book keeps only this pal's data,
        // since clones cannot be saved (see the clone check above).
        pal.discardFamilyClonesPublic();
        pal.m_146870_();

        serverPlayer.m_5661_(Component.m_237115_("message.apocalypse_night.pal_book.saved_success")
                .m_130940_(ChatFormatting.GREEN), true);
        return InteractionResult.CONSUME;
    }

    /**
     * Block use has a fixed order. It checks the owner only when a pal is stored, then drops stale
     * active markers, and recalls if the marked pal is still alive. Otherwise it needs stored
     * data, no active marker, no family cooldown and, for the apocalynight, an accepted altar
     * position before it spawns anything.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level baseLevel = ctx.m_43725_();
        if (baseLevel.f_46443_) return InteractionResult.SUCCESS;

        Player player = ctx.m_43723_();
        if (!(player instanceof ServerPlayer serverPlayer))
            return InteractionResult.PASS;

        ItemStack stack = ctx.m_43722_();

        if (!serverPlayer.m_6144_())
            return InteractionResult.PASS;

        ServerLevel level = serverPlayer.m_284548_();

        if (hasStored(stack)) {
            UUID owner = getStoredOwner(stack).orElse(null);
            if (owner == null || !owner.equals(serverPlayer.m_20148_())) {
                serverPlayer.m_5661_(Component.m_237115_("message.apocalypse_night.pal_book.not_your_book")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResult.CONSUME;
            }
        }

        // Both cleanups must run before isActiveAlive. cleanupDanglingActive drops a marker whose
        // UUID is not found in this ServerLevel, or whose entity fails m_6084_().
        // clearActiveIfJustRecalled drops a marker for an entity recalled in the last 40 ticks.
        cleanupDanglingActive(level, stack);

        clearActiveIfJustRecalled(stack, level.m_46467_());

        // A living active pal makes this use a recall, whether or not the book also holds data.
        // recallActivePal returns false when the UUID resolves to a non-pal entity, or when the
        // ownership rule refuses.
        if (isActiveAlive(level, stack)) {
            boolean ok = recallActivePal(level, serverPlayer, stack);
            if (ok) {
                serverPlayer.m_150109_().m_6596_();
                serverPlayer.f_36095_.m_38946_();
                serverPlayer.m_5661_(Component.m_237115_("message.apocalypse_night.pal_book.recalled")
                        .m_130940_(ChatFormatting.GREEN), true);
            } else {
                serverPlayer.m_150109_().m_6596_();
                serverPlayer.f_36095_.m_38946_();
                serverPlayer.m_5661_(Component.m_237115_("message.apocalypse_night.pal_book.recall_failed")
                        .m_130940_(ChatFormatting.YELLOW), true);
            }
            return InteractionResult.CONSUME;
        }

        if (!hasStored(stack)) {
            serverPlayer.m_5661_(Component.m_237115_("message.apocalypse_night.pal_book.empty")
                    .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResult.CONSUME;
        }

        // A book tracks at most one summoned entity through PalActiveUUID.
        if (hasActive(stack)) {
            serverPlayer.m_5661_(Component.m_237115_("message.apocalypse_night.pal_book.already_active")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.CONSUME;
        }

        // The cooldown is keyed by the FamilyRoot inside the saved entity tag, so a pal without
        // one skips this check. Ticks convert at 20 per second. For example, 2500 remaining gives
        // sec 125, then min 2 and remSec 5 as the message arguments.
        UUID familyRoot = getFamilyRootFromBook(stack);
        if (familyRoot != null) {
            long remaining = PalBaseEntity.getRemainingCooldownTicks(serverPlayer, familyRoot, level);
            if (remaining > 0) {
                long sec = remaining / 20L;
                long min = sec / 60L;
                long remSec = sec % 60L;
                serverPlayer.m_5661_(Component.m_237110_(
                                "message.apocalypse_night.pal_book.cooldown_remaining",
                                min, remSec)
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResult.CONSUME;
            }
        }

        // The spawn block is the clicked block offset by ctx.m_43719_(), centred horizontally. If
        // the click is on (10, 64, -3) and the offset is one step up, pos is (10, 65, -3) and the
        // spawn point is (10.5, 65, -2.5).
        BlockPos pos = ctx.m_8083_().m_121945_(ctx.m_43719_());
        double x = pos.m_123341_() + 0.5;
        double y = pos.m_123342_();
        double z = pos.m_123343_() + 0.5;

        // A legacy type id is rewritten into PalType first, so the apocalynight comparison sees
        // the current id. Only that type needs ApocalypseRitual.canSummonApocalynightAt to accept
        // pos.
        CompoundTag book = NbtCompat.getTag(stack);
        if (book != null) {
            String rawTypeId = book.m_128461_(KEY_TYPE);
            String typeId = LegacyIdMapper.remapIdString(rawTypeId);
            if (!rawTypeId.equals(typeId)) book.m_128359_(KEY_TYPE, typeId);

            String apocalyId = EntityType.m_20613_(ModEntities.APOCALYNIGHT.get()).toString();
            if (apocalyId.equals(typeId)) {
                if (!ApocalypseRitual.canSummonApocalynightAt(level, pos)) {
                    serverPlayer.m_5661_(Component.m_237115_("message.apocalypse_night.pal_book.apocalynight_requires_altar")
                            .m_130940_(ChatFormatting.RED), true);
                    return InteractionResult.CONSUME;
                }
            }
        }

        // On null, nothing is marked active. spawnFromBook may still have rewritten PalType.
        Entity spawned = spawnFromBook(level, stack, x, y, z, serverPlayer);
        if (spawned == null) {
            serverPlayer.m_5661_(Component.m_237115_("message.apocalypse_night.pal_book.summon_failed")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.CONSUME;
        }

        // Recording the new entity's UUID is what turns the next block use of this book into a
        // recall.
        setActiveUUID(stack, spawned.m_20148_());
        serverPlayer.m_150109_().m_6596_();
        serverPlayer.f_36095_.m_38946_();

        serverPlayer.m_5661_(Component.m_237115_("message.apocalypse_night.pal_book.summoned")
                .m_130940_(ChatFormatting.GREEN), true);

        return InteractionResult.CONSUME;
    }

    /**
     * A book that fails hasStored, or that has no tag, shows only the empty line. Health comes
     * from getDisplayedBookMaxHp rather than from PalMaxHp directly, so code_ types can show more
     * than was saved.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (!hasStored(stack)) {
            tooltip.add(Component.m_237115_("tooltip.apocalypse_night.pal_book.empty")
                    .m_130940_(ChatFormatting.GRAY));
            return;
        }

        CompoundTag tag = NbtCompat.getTag(stack);
        if (tag == null) {
            tooltip.add(Component.m_237115_("tooltip.apocalypse_night.pal_book.empty")
                    .m_130940_(ChatFormatting.GRAY));
            return;
        }
        String name = tag.m_128461_(KEY_NAME);
        int palLevel = tag.m_128451_(KEY_LEVEL);
        double hp = getDisplayedBookMaxHp(tag);
        double atk = tag.m_128459_(KEY_ATK);
        double arm = tag.m_128459_(KEY_ARM);
        double spd = tag.m_128459_(KEY_SPD);

        tooltip.add(Component.m_237115_("tooltip.apocalypse_night.pal_book.stored")
                .m_130940_(ChatFormatting.GREEN));
        tooltip.add(Component.m_237113_(name.isEmpty() ? "(no name)" : name)
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Lv: " + palLevel)
                .m_130940_(ChatFormatting.WHITE));
        tooltip.add(Component.m_237113_(String.format("HP: %.1f", hp))
                .m_130940_(ChatFormatting.WHITE));
        tooltip.add(Component.m_237113_(String.format("ATK: %.2f  ARM: %.2f  SPD: %.3f", atk, arm, spd))
                .m_130940_(ChatFormatting.GRAY));

        // The active line depends only on the marker being present. No entity lookup happens here.
        if (tag.m_128403_(KEY_ACTIVE)) {
            tooltip.add(Component.m_237115_("tooltip.apocalypse_night.pal_book.active")
                    .m_130940_(ChatFormatting.YELLOW));
        }
    }

    /**
     * The cost is req = 2 + max(1, level), doubled for ids in the apocalypse_night namespace whose
     * path starts with code_. At level 5 the cost is 7, or 14 for a code_ pal; level 0 also costs
     * 3 because of the max. The cost check comes before the cap, so at level 30 a player short of
     * req sees level_too_low, not level_max. Neither refusal charges anything.
     */
    private InteractionResult tryLevelUp(ItemStack stack, ServerPlayer serverPlayer, PalBaseEntity pal) {
        int palLevel = pal.getPalLevel();

        int req = 2 + Math.max(1, palLevel);

        ResourceLocation typeId = EntityType.m_20613_(pal.m_6095_());
        boolean isCode = typeId != null
                && "apocalypse_night".equals(typeId.m_135827_())
                && typeId.m_135815_().startsWith("code_");

        if (isCode) req *= 2;

        if (serverPlayer.f_36078_ < req) {
            serverPlayer.m_5661_(Component.m_237115_("message.apocalypse_night.pal_book.level_too_low")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.CONSUME;
        }

        if (palLevel >= 30) {
            serverPlayer.m_5661_(Component.m_237115_("message.apocalypse_night.pal_book.level_max")
                    .m_130940_(ChatFormatting.YELLOW), true);
            return InteractionResult.CONSUME;
        }

        // The charge is applied only after both checks pass, as m_6749_ with the negated cost.
        serverPlayer.m_6749_(-req);

        // refreshAllStats runs after the level change, so m_21233_() returns the value recomputed
        // for the new level before it is passed to m_21153_. Llamnight also gets its own level
        // hook.
        pal.setPalLevel(palLevel + 1);
        pal.refreshAllStats();
        pal.m_21153_(pal.m_21233_());

        if (pal instanceof LlamnightEntity llama) {
            llama.onLevelChangedServer();
        }

        serverPlayer.m_5661_(Component.m_237115_("message.apocalypse_night.pal_book.level_up")
                .m_130940_(ChatFormatting.GREEN), true);
        return InteractionResult.CONSUME;
    }

    /**
     * A pal with no owner UUID counts as not owned.
     */
    private static boolean isOwnedBy(ServerPlayer serverPlayer, PalBaseEntity pal) {
        return pal.getOwnerUUID().isPresent() && pal.getOwnerUUID().get().equals(serverPlayer.m_20148_());
    }

    /**
     * Looks up the marker only in the given level. A found pal failing m_6084_() just has its
     * marker cleared and counts as a success, with no save. A pal owned by someone else is
     * refused. An ownerless pal is recalled only when the book's stored owner is this player. A
     * recall overwrites whatever the book held and leaves it inactive. A UUID that resolves to a
     * non-pal, or not at all, returns false and keeps the marker.
     */
    private static boolean recallActivePal(ServerLevel level, ServerPlayer serverPlayer, ItemStack book) {
        UUID active = getActiveUUID(book).orElse(null);
        if (active == null) return false;

        Entity e = level.m_8791_(active);
        if (e instanceof PalBaseEntity pal) {
            if (!pal.m_6084_()) {
                clearActive(book);
                return true;
            }

            if (!isOwnedBy(serverPlayer, pal)) {
                UUID owner = pal.getOwnerUUID().orElse(null);
                UUID bookOwner = getStoredOwner(book).orElse(null);
                if (owner != null || bookOwner == null || !bookOwner.equals(serverPlayer.m_20148_())) {
                    return false;
                }
            }

            savePalIntoBook(book, pal, serverPlayer.m_20148_());

            pal.discardFamilyClonesPublic();

            PalFx.spawnBlackMiasma(level, pal.m_20182_());
            pal.m_146870_();
            clearActive(book);
            return true;
        }

        return false;
    }

    /**
     * Removes PalActiveUUID when the entity is missing from this level or fails m_6084_(). A
     * marked pal in another level therefore counts as missing here.
     */
    private static void cleanupDanglingActive(ServerLevel level, ItemStack stack) {
        CompoundTag tag = NbtCompat.getTag(stack);
        if (tag == null) return;
        if (!tag.m_128403_(KEY_ACTIVE)) return;

        UUID uuid = tag.m_128342_(KEY_ACTIVE);
        Entity entity = level.m_8791_(uuid);
        if (entity == null || !entity.m_6084_()) {
            clearActive(stack);
        }
    }

    /**
     * All three parts must be present. PalHas set to true with PalType or PalNbt absent still
     * counts as empty.
     */
    private static boolean hasStored(ItemStack stack) {
        CompoundTag tag = NbtCompat.getTag(stack);
        return tag != null
                && tag.m_128471_(KEY_HAS)
                && tag.m_128441_(KEY_TYPE)
                && tag.m_128441_(KEY_NBT);
    }

    /**
     * Empty when there is no tag or no PalOwner. Callers treat empty as not this player's book.
     */
    private static Optional<UUID> getStoredOwner(ItemStack stack) {
        CompoundTag tag = NbtCompat.getTag(stack);
        if (tag == null) return Optional.empty();
        if (!tag.m_128403_(KEY_OWNER)) return Optional.empty();
        return Optional.of(tag.m_128342_(KEY_OWNER));
    }

    /**
     * FamilyRoot is read from inside the saved entity tag, not from the book's own keys. This
     * returns null when either tag is absent.
     */
    @Nullable
    private static UUID getFamilyRootFromBook(ItemStack stack) {
        CompoundTag book = NbtCompat.getTag(stack);
        if (book == null) return null;
        if (!book.m_128441_(KEY_NBT)) return null;

        CompoundTag saved = book.m_128469_(KEY_NBT);
        if (saved.m_128403_("FamilyRoot")) {
            return saved.m_128342_("FamilyRoot");
        }
        return null;
    }

    /**
     * Serializes the pal with m_20240_ and strips per-instance keys such as UUID, position,
     * motion, timers and flags. The stored tag therefore carries none of them into spawnFromBook,
     * which supplies the position itself. Each call overwrites every stored key for the previous
     * pal.
     */
    private static void savePalIntoBook(ItemStack stack, PalBaseEntity pal, UUID owner) {
        CompoundTag book = NbtCompat.getOrCreateTag(stack);

        CompoundTag entityTag = new CompoundTag();
        pal.m_20240_(entityTag);

        entityTag.m_128473_("UUID");
        entityTag.m_128473_("Pos");
        entityTag.m_128473_("Motion");
        entityTag.m_128473_("Rotation");
        entityTag.m_128473_("FallDistance");
        entityTag.m_128473_("Fire");
        entityTag.m_128473_("Air");
        entityTag.m_128473_("PortalCooldown");
        entityTag.m_128473_("Passengers");
        entityTag.m_128473_("Invulnerable");
        entityTag.m_128473_("NoAI");
        entityTag.m_128473_("Glowing");
        entityTag.m_128473_("Silent");

        entityTag.m_128473_("OnGround");
        entityTag.m_128473_("HurtTime");
        entityTag.m_128473_("HurtByTimestamp");
        entityTag.m_128473_("DeathTime");

        book.m_128379_(KEY_HAS, true);
        book.m_128359_(KEY_TYPE, EntityType.m_20613_(pal.m_6095_()).toString());
        book.m_128365_(KEY_NBT, entityTag);
        book.m_128362_(KEY_OWNER, owner);

        book.m_128359_(KEY_NAME, pal.m_7755_().getString());
        book.m_128405_(KEY_LEVEL, pal.getPalLevel());

        // Bosses store getDisplayedMaxHealth() instead of m_21233_(), so for them PalMaxHp can
        // differ from the entity's own value.
        double shownMaxHp = pal.m_21233_();
        if (pal instanceof BossMatouBaseEntity boss) {
            shownMaxHp = boss.getDisplayedMaxHealth();
        }
        book.m_128347_(KEY_MAXHP, shownMaxHp);

        book.m_128347_(KEY_ATK, pal.m_21133_(Attributes.f_22281_));
        book.m_128347_(KEY_ARM, pal.m_21133_(Attributes.f_22284_));
        book.m_128347_(KEY_SPD, pal.m_21133_(Attributes.f_22279_));

        // Saving always leaves the book inactive, whichever path calls it.
        book.m_128473_(KEY_ACTIVE);

        NbtCompat.setTag(stack, book);
    }

    /**
     * Works on a copy (m_6426_) of PalNbt, so remapping legacy strings and loading never alter the
     * book's stored entity tag. Owner and clone flags are set again after m_20258_ loads the copy,
     * so the summoning player and non-clone status win over the tag's values. Downed state and
     * summon reset run both before and after m_7967_. It returns null if nothing is stored, the id
     * is unknown to EntityType.m_20632_, or creation yields null.
     */
    @Nullable
    private static Entity spawnFromBook(ServerLevel level, ItemStack stack, double x, double y, double z, ServerPlayer ownerPlayer) {
        if (!hasStored(stack)) return null;

        CompoundTag book = NbtCompat.getTag(stack);
        if (book == null) return null;

        String rawTypeId = book.m_128461_(KEY_TYPE);
        String typeId = LegacyIdMapper.remapIdString(rawTypeId);
        if (!rawTypeId.equals(typeId)) book.m_128359_(KEY_TYPE, typeId);

        CompoundTag saved = book.m_128469_(KEY_NBT).m_6426_();

        LegacyIdMapper.remapTagStringsInPlace(saved);

        EntityType<?> type = EntityType.m_20632_(typeId).orElse(null);
        if (type == null) return null;

        Entity entity = type.m_20615_(level);
        if (entity == null) return null;

        if (entity instanceof PalBaseEntity pal) {
            pal.setOwnerUUID(ownerPlayer.m_20148_());
            pal.setClone(false);
            pal.setDeployed(true);
        }

        entity.m_20258_(saved);
        // Position comes from the computed spawn point, and rotation from the player's m_146908_()
        // and m_146909_().
        entity.m_7678_(x, y, z, ownerPlayer.m_146908_(), ownerPlayer.m_146909_());

        if (entity instanceof PalBaseEntity pal) {
            pal.setOwnerUUID(ownerPlayer.m_20148_());
            pal.setClone(false);
            pal.clearDownedState();
            pal.resetAfterSummon();
            pal.refreshAllStats();
            pal.m_21153_(pal.m_21233_());
            pal.m_20331_(false);
            if (pal instanceof LlamnightEntity llama) llama.onLevelChangedServer();
        }

        level.m_7967_(entity);

        if (entity instanceof PalBaseEntity pal) {
            pal.clearDownedState();
            pal.resetAfterSummon();

            pal.m_20331_(false);
            if (pal instanceof LlamnightEntity llama) llama.onLevelChangedServer();
        }

        PalFx.spawnBlackMiasma(level, new Vec3(x, y, z));
        return entity;
    }

    /**
     * Uses getOrCreateTag and then setTag, so this works on a stack that has no tag yet. Any
     * earlier marker is replaced.
     */
    private static void setActiveUUID(ItemStack stack, UUID uuid) {
        CompoundTag book = NbtCompat.getOrCreateTag(stack);
        book.m_128362_(KEY_ACTIVE, uuid);
        NbtCompat.setTag(stack, book);
    }

    /**
     * Leaves the stored pal and the recall record untouched. Only the marker goes.
     */
    private static void clearActive(ItemStack stack) {
        CompoundTag book = NbtCompat.getOrCreateTag(stack);
        book.m_128473_(KEY_ACTIVE);
        NbtCompat.setTag(stack, book);
    }

    /**
     * Starts from the entity rather than a book. It scans every inventory slot for a pal book
     * whose PalActiveUUID equals the pal's UUID and takes the first match. A book that recalled
     * this same entity within 40 ticks is skipped. The recall is stamped with the current game
     * time before the marker is cleared, and wasJustRecalledFromBook and clearActiveIfJustRecalled
     * later recognise that stamp. It returns false, changing nothing, when no book matches.
     */
    public static boolean recallActivePalFromEntity(ServerPlayer serverPlayer, PalBaseEntity pal) {
        if (serverPlayer == null || pal == null) return false;

        ItemStack found = ItemStack.f_41583_;
        for (int i = 0; i < serverPlayer.m_150109_().m_6643_(); i++) {
            ItemStack slotStack = serverPlayer.m_150109_().m_8020_(i);
            if (!slotStack.m_150930_(ModItems.PAL_BOOK.get())) continue;
            if (wasJustRecalledFromBook(slotStack, pal.m_20148_(), serverPlayer.m_284548_().m_46467_())) continue;
            if (hasActiveForEntity(slotStack, pal.m_20148_())) {
                found = slotStack;
                break;
            }
        }
        if (found.m_41619_()) return false;

        savePalIntoBook(found, pal, serverPlayer.m_20148_());

        pal.discardFamilyClonesPublic();

        PalFx.spawnBlackMiasma(serverPlayer.m_284548_(), pal.m_20182_());
        pal.m_146870_();

        markRecalled(found, pal.m_20148_(), serverPlayer.m_284548_().m_46467_());
        clearActive(found);

        serverPlayer.m_150109_().m_6596_();
        serverPlayer.f_36095_.m_38946_();

        return true;
    }

    /**
     * True only when the marker exists and names exactly this entity.
     */
    private static boolean hasActiveForEntity(ItemStack stack, UUID entityId) {
        CompoundTag tag = NbtCompat.getTag(stack);
        return tag != null
                && tag.m_128403_(KEY_ACTIVE)
                && tag.m_128342_(KEY_ACTIVE).equals(entityId);
    }

    /**
     * Keeps a single record per book, so a new recall overwrites the previous entity and time.
     */
    private static void markRecalled(ItemStack stack, UUID entityId, long gameTime) {
        CompoundTag tag = NbtCompat.getOrCreateTag(stack);
        tag.m_128362_(KEY_LAST_RECALLED, entityId);
        tag.m_128356_(KEY_LAST_RECALLED_AT, gameTime);
        NbtCompat.setTag(stack, tag);
    }

    // A recall counts as recent for 40 ticks.
    private static boolean wasJustRecalledFromBook(ItemStack stack, UUID entityId, long now) {
        // False unless the last recorded recall is for this entity. If the recall was stamped at
        // tick 1000, a check at 1039 returns true and one at 1040 returns false.
        CompoundTag tag = NbtCompat.getTag(stack);
        if (tag == null) return false;
        if (!tag.m_128403_(KEY_LAST_RECALLED)) return false;
        if (!entityId.equals(tag.m_128342_(KEY_LAST_RECALLED))) return false;

        long at = tag.m_128454_(KEY_LAST_RECALLED_AT);
        return (now - at) < 40L;
    }

    /**
     * Acts only when both UUIDs exist and name the same entity. If the book recorded a recall of
     * that UUID at tick 1000 and is marked active for it, a block use at tick 1020 clears the
     * marker and one at 1045 leaves it.
     */
    private static void clearActiveIfJustRecalled(ItemStack stack, long now) {
        CompoundTag tag = NbtCompat.getTag(stack);
        if (tag == null) return;
        if (!tag.m_128403_(KEY_ACTIVE)) return;
        if (!tag.m_128403_(KEY_LAST_RECALLED)) return;
        if (!tag.m_128342_(KEY_ACTIVE).equals(tag.m_128342_(KEY_LAST_RECALLED))) return;

        long at = tag.m_128454_(KEY_LAST_RECALLED_AT);
        // Only a recall of the marked entity within the last 40 ticks clears the marker.
        if ((now - at) >= 40L) return;

        clearActive(stack);
    }

    /**
     * Checks only that the marker is present, with no entity lookup. Compare isActiveAlive.
     */
    private static boolean hasActive(ItemStack stack) {
        CompoundTag book = NbtCompat.getTag(stack);
        return book != null && book.m_128403_(KEY_ACTIVE);
    }

    /**
     * Alive means found in this ServerLevel and passing m_6084_(). An entity in another level
     * reads as not alive.
     */
    private static boolean isActiveAlive(ServerLevel level, ItemStack stack) {
        CompoundTag book = NbtCompat.getTag(stack);
        if (book == null) return false;
        if (!book.m_128403_(KEY_ACTIVE)) return false;
        UUID uuid = book.m_128342_(KEY_ACTIVE);
        Entity entity = level.m_8791_(uuid);
        return entity != null && entity.m_6084_();
    }

    /**
     * Returns the raw marker, which may name an entity that no longer exists. Callers resolve it
     * themselves.
     */
    private static Optional<UUID> getActiveUUID(ItemStack stack) {
        CompoundTag tag = NbtCompat.getTag(stack);
        if (tag == null) return Optional.empty();
        if (!tag.m_128403_(KEY_ACTIVE)) return Optional.empty();
        return Optional.of(tag.m_128342_(KEY_ACTIVE));
    }

    // For the code_* types, shows at least the health scaled from their base, stage, level and HP IV.
    private static double getDisplayedBookMaxHp(CompoundTag bookTag) {
        // typePath is the stored id's path, or the raw string when ResourceLocation.m_135820_
        // returns null. Any type other than the five code_ paths gets the saved value unchanged.
        double savedHp = bookTag.m_128459_(KEY_MAXHP);
        String rawType = bookTag.m_128461_(KEY_TYPE);
        String typePath = rawType;

        ResourceLocation id = ResourceLocation.m_135820_(rawType);
        if (id != null) typePath = id.m_135815_();
        double base;
        if ("code_red".equals(typePath) || "code_blue".equals(typePath) || "code_green".equals(typePath)) {
            base = 1500.0;
        } else if ("code_white".equals(typePath)) {
            base = 3000.0;
        } else if ("code_black".equals(typePath)) {
            base = 6000.0;
        } else {
            return savedHp;
        }

        // In m_128425_, 10 and 3 are the NBT compound and int tag ids. Level prefers the book's
        // PalLevel, then the entity tag's, then 1. Stage and IV_HP come only from the entity tag
        // and default to 1 and 0.
        CompoundTag savedEntity = bookTag.m_128425_(KEY_NBT, 10) ? bookTag.m_128469_(KEY_NBT) : new CompoundTag();

        int palLevel = bookTag.m_128425_(KEY_LEVEL, 3) ? bookTag.m_128451_(KEY_LEVEL)
                : (savedEntity.m_128425_("PalLevel", 3) ? savedEntity.m_128451_("PalLevel") : 1);

        int stage = savedEntity.m_128425_("PalStage", 3) ? savedEntity.m_128451_("PalStage") : 1;

        int ivHp = savedEntity.m_128425_("IV_HP", 3) ? savedEntity.m_128451_("IV_HP") : 0;

        // Level is clamped to 1..30 and stage to 1..5. For code_white (3000) with IV_HP 20, stage
        // 3 and level 11: stageMul is 1.3 and levelMul is 1.04^10 ≈ 1.4802. The result is (3000 +
        // 10) × 1.3 × 1.4802 ≈ 5792.2, shown unless PalMaxHp is larger.
        palLevel = Math.max(1, Math.min(30, palLevel));
        stage = Math.max(1, Math.min(5, stage));

        double stageMul = 1.0 + (stage - 1) * 0.15;
        double levelMul = Math.pow(1.04, (palLevel - 1));

        double effectiveHp = (base + ivHp * 0.5) * stageMul * levelMul;

        return Math.max(savedHp, effectiveHp);
    }

    /**
     * Builds a book holding a fresh level 1, stage 1 apocalynight owned by the player. The entity
     * is created only as a source for savePalIntoBook and is never passed to m_7967_. If creation
     * does not yield a PalBaseEntity, the returned book is empty.
     */
    public static ItemStack createApocalynightContract(ServerLevel level, ServerPlayer owner) {
        ItemStack book = new ItemStack(ModItems.PAL_BOOK.get());

        Entity entity = ModEntities.APOCALYNIGHT.get().m_20615_(level);
        if (!(entity instanceof PalBaseEntity pal)) return book;

        pal.setOwnerUUID(owner.m_20148_());
        pal.setClone(false);
        pal.setDeployed(false);

        pal.setPalLevel(1);
        pal.setPalStage(1);
        pal.ensureFamilyRootSelfIfMissing();

        pal.refreshAllStats();
        pal.m_21153_(pal.m_21233_());

        pal.m_6593_(Component.m_237113_("apocalynight"));
        pal.m_20340_(false);

        savePalIntoBook(book, pal, owner.m_20148_());
        return book;
    }

    /**
     * Unlike recallActivePal, this searches every ServerLevel from m_129785_(). The first level
     * where the UUID resolves decides the result. A pal with another owner or of another type
     * returns false and keeps the marker. A non-pal entity clears the marker and returns false. An
     * owned apocalynight is saved back, its clones dropped and the marker cleared.
     */
    public static boolean forceRecallActiveApocalynight(ServerPlayer owner, ItemStack book) {
        if (owner == null) return false;

        UUID active = getActiveUUID(book).orElse(null);
        if (active == null) return false;

        for (ServerLevel level : owner.m_20194_().m_129785_()) {
            Entity e = level.m_8791_(active);
            if (e == null) continue;

            if (e instanceof PalBaseEntity pal) {
                if (!isOwnedBy(owner, pal)) return false;

                if (pal.m_6095_() != ModEntities.APOCALYNIGHT.get()) return false;

                savePalIntoBook(book, pal, owner.m_20148_());
                pal.discardFamilyClonesPublic();
                PalFx.spawnBlackMiasma(level, pal.m_20182_());
                pal.m_146870_();
                clearActive(book);
                return true;
            }

            clearActive(book);
            return false;
        }
        // No level held the entity, so the marker is dropped and the book can summon again.
        clearActive(book);
        return false;
    }
}
