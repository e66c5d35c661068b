/*
 * Implements a guild join book whose binding lives in the stack's tag. A never-bound book is bound
 * by shift-use to the holder's guild and makes the holder its leader. A bound book lets a
 * guildless player join that guild, lets members leave it, and lets members toggle the Lv100 level
 * mode. A leader leaves only by holding shift-use for LEADER_LEAVE_HOLD_TICKS, checked in m_5929_.
 * That leave either hands leadership to a successor and rewrites matching books held by listed
 * players, or disbands the guild and marks those books destroyed. Membership and leader records
 * live in GuildUtil, join order in GuildJoinOrderSavedData.
 */
package user.apocalypsenight.item;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import user.apocalypsenight.data.GuildJoinOrderSavedData;
import user.apocalypsenight.registry.ModItems;
import user.apocalypsenight.util.GuildRankUtil;
import user.apocalypsenight.util.GuildUtil;
import user.apocalypsenight.util.NbtCompat;

public class GuildJoinBookItem extends Item {
    /**
     * Tag keys for the book's state. A blank JoinGuildId is what the use handler and the tooltip
     * treat as unbound. BoundOnce and Destroyed stay set after the binding is cleared, so a used
     * book can't be bound again.
     */
    private static final String KEY_JOIN_GUILD_ID = "JoinGuildId";
    private static final String KEY_LEADER_NAME = "JoinLeaderName";
    private static final String KEY_LEADER_UUID = "JoinLeaderUUID";
    private static final String KEY_BOUND_ONCE = "JoinBookBoundOnce";
    private static final String KEY_DESTROYED = "JoinBookDestroyed";
    /**
     * Hold threshold for a leader's leave, 40 ticks, which is two seconds at 20 ticks per second.
     * It is compared against the ticks elapsed since the 72000-tick use started.
     */
    private static final int LEADER_LEAVE_HOLD_TICKS = 40;

    public GuildJoinBookItem(Item.Properties props) {
        super(props);
    }

    /**
     * Dispatches on the book's state on the server. An unbound book takes the bind path. A bound
     * book joins, leaves or toggles the mode, depending on the holder's current guild and shift
     * state. Every server branch for a ServerPlayer returns m_19096_ with the same stack, changed
     * only by tag edits.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the client, only shift-use starts using the item, which matches the leader's leave
        // hold on the server. All guild checks happen on the server.
        if (level.f_46443_) {
            if (player.m_6144_()) {
                player.m_6672_(hand);
                return InteractionResultHolder.m_19096_(stack);
            }
            return InteractionResultHolder.m_19090_(stack);
        }

        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        String joinGuild = getString(stack, KEY_JOIN_GUILD_ID);
        // Unbound path. A destroyed book and a previously bound book are refused before the shift
        // check, so these flags take precedence over everything else.
        if (joinGuild.isBlank()) {
            if (getBoolean(stack, KEY_DESTROYED)) {
                sp.m_5661_(Component.m_237113_("This guild join book was destroyed and cannot be reused.")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResultHolder.m_19096_(stack);
            }
            if (getBoolean(stack, KEY_BOUND_ONCE)) {
                sp.m_5661_(Component.m_237113_("This guild join book cannot be rebound.")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResultHolder.m_19096_(stack);
            }

            if (!sp.m_6144_()) {
                sp.m_5661_(Component.m_237113_("Shift+RightClick to create guild join book.")
                        .m_130940_(ChatFormatting.YELLOW), true);
                return InteractionResultHolder.m_19096_(stack);
            }

            // A player already in a guild may bind only if that guild's recorded leader is
            // themselves or no leader is recorded (null). A member of a leaderless guild can
            // therefore claim it.
            String existingGuild = GuildUtil.getGuildId(sp);
            if (!existingGuild.isBlank()) {
                UUID existingLeader = GuildUtil.getLeaderUuid(sp.m_284548_(), existingGuild);
                if (existingLeader != null && !existingLeader.equals(sp.m_20148_())) {
                    sp.m_5661_(Component.m_237113_("Only the guild leader can create a guild join book.")
                            .m_130940_(ChatFormatting.RED), true);
                    return InteractionResultHolder.m_19096_(stack);
                }
            }

            // The binder is recorded as leader of the id from ensureGuildId before the book is
            // written, so the book's leader fields and the saved leader record agree.
            String gid = GuildUtil.ensureGuildId(sp);
            GuildUtil.setLeaderUuid(sp.m_284548_(), gid, sp.m_20148_());
            putString(stack, KEY_JOIN_GUILD_ID, gid);
            putString(stack, KEY_LEADER_NAME, sp.m_7755_().getString());
            putString(stack, KEY_LEADER_UUID, sp.m_20148_().toString());
            // BoundOnce is set now, so if markBookDestroyed later clears the binding, the unbound
            // path refuses to bind the book again. Destroyed is reset explicitly.
            putBoolean(stack, KEY_BOUND_ONCE, true);
            putBoolean(stack, KEY_DESTROYED, false);
            sp.m_5661_(Component.m_237113_("Guild join book created: " + gid).m_130940_(ChatFormatting.GREEN), true);
            return InteractionResultHolder.m_19096_(stack);
        }

        // Bound path. Backfill runs before any branch, so it also happens when the holder only
        // leaves or toggles the mode.
        String currentGuild = GuildUtil.getGuildId(sp);
        backfillLeaderIfMissing(sp, stack, currentGuild, joinGuild);

        // Being in a different guild blocks every action. A holder with no guild falls through to
        // the join at the end.
        if (!currentGuild.isBlank() && !currentGuild.equals(joinGuild)) {
            sp.m_5661_(Component.m_237113_("Already in another guild. Leave first.").m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19096_(stack);
        }

        // Shift-use by a current member. A leader starts the hold that m_5929_ counts toward
        // leaving, while any other member toggles the Lv100 mode at once.
        if (sp.m_6144_() && currentGuild.equals(joinGuild)) {
            if (GuildUtil.isLeader(sp)) {
                sp.m_6672_(hand);
                sp.m_5661_(Component.m_237113_("Hold to leave guild as leader...").m_130940_(ChatFormatting.GOLD), true);
            } else {
                boolean stop = GuildRankUtil.toggleStopAt100(sp);
                if (stop) {
                    sp.m_5661_(Component.m_237113_("Guild level mode: Stop at Lv100").m_130940_(ChatFormatting.GOLD), true);
                } else {
                    sp.m_5661_(Component.m_237113_("Guild level mode: Add a star at Lv100 and reset to Lv1")
                            .m_130940_(ChatFormatting.AQUA), true);
                }
            }
            return InteractionResultHolder.m_19096_(stack);
        }

        // Plain use by a member leaves the guild. A leader is refused here because a leader's
        // leave must reassign or disband the guild, which is done only by handleLeaderLeave.
        if (currentGuild.equals(joinGuild)) {
            if (GuildUtil.isLeader(sp)) {
                sp.m_5661_(Component.m_237113_("Leader leave requires Shift+RightClick hold.").m_130940_(ChatFormatting.YELLOW), true);
                return InteractionResultHolder.m_19096_(stack);
            }

            // Leaving clears only the player's guild id. The book keeps its binding and can be
            // used to rejoin.
            GuildUtil.setGuildId(sp, "");
            sp.m_5661_(Component.m_237113_("Left guild: " + joinGuild).m_130940_(ChatFormatting.YELLOW), false);
            return InteractionResultHolder.m_19096_(stack);
        }

        // Join path for a guildless holder. If the guild has no recorded leader, the book's leader
        // UUID restores one. It falls back to the joiner when the stored UUID is blank or
        // malformed.
        GuildUtil.setGuildId(sp, joinGuild);
        if (GuildUtil.getLeaderUuid(sp.m_284548_(), joinGuild) == null) {
            UUID leaderUuidFromBook = parseUuid(getString(stack, KEY_LEADER_UUID));
            GuildUtil.setLeaderUuid(sp.m_284548_(), joinGuild, leaderUuidFromBook != null ? leaderUuidFromBook : sp.m_20148_());
        }
        int joinRank = GuildJoinOrderSavedData.assignJoinRank(sp.m_284548_(), sp, joinGuild);
        String leader = getString(stack, KEY_LEADER_NAME);
        if (leader.isBlank()) leader = "unknown";
        sp.m_5661_(Component.m_237113_("Joined guild: " + joinGuild + " (Leader: " + leader + ") Rank #" + joinRank)
                .m_130940_(ChatFormatting.AQUA), false);
        return InteractionResultHolder.m_19096_(stack);
    }

    /**
     * Checks the same states in the same order as the use handler: destroyed, then used, then
     * unbound. A bound book shows its guild, its leader ("unknown" when blank) and both ways to
     * leave.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        String joinGuild = getString(stack, KEY_JOIN_GUILD_ID);
        String leader = getString(stack, KEY_LEADER_NAME);
        boolean destroyed = getBoolean(stack, KEY_DESTROYED);
        boolean boundOnce = getBoolean(stack, KEY_BOUND_ONCE);
        if (joinGuild.isBlank()) {
            if (destroyed) {
                tooltip.add(Component.m_237113_("\u7834\u68c4\u3055\u308c\u305f\u52a0\u5165\u66f8").m_130940_(ChatFormatting.RED));
                tooltip.add(Component.m_237113_("Destroyed Guild Join Book").m_130940_(ChatFormatting.DARK_RED));
            } else if (boundOnce) {
                tooltip.add(Component.m_237113_("Used Guild Join Book").m_130940_(ChatFormatting.GRAY));
                tooltip.add(Component.m_237113_("This book cannot be rebound").m_130940_(ChatFormatting.DARK_GRAY));
            } else {
                tooltip.add(Component.m_237113_("Unbound Guild Join Book").m_130940_(ChatFormatting.GRAY));
                tooltip.add(Component.m_237113_("Shift+RightClick to bind").m_130940_(ChatFormatting.DARK_GRAY));
            }
            return;
        }
        if (leader.isBlank()) leader = "unknown";
        tooltip.add(Component.m_237113_("Guild: " + joinGuild).m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Leader: " + leader).m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("Member: RightClick to leave").m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237113_("Leader: hold Shift+RightClick to leave").m_130940_(ChatFormatting.YELLOW));
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    /**
     * The long duration means a hold is ended by release or by the leave in m_5929_ rather than by
     * timing out. Both handlers derive elapsed ticks from this value.
     */
    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    /**
     * Runs for each tick of the hold on the server. Membership and leadership are re-checked every
     * tick, so a holder who is no longer the leader of the book's guild keeps holding without
     * effect.
     */
    @Override
    public void m_5929_(Level level, LivingEntity living, ItemStack stack, int remainingUseDuration) {
        if (level.f_46443_) return;
        if (!(living instanceof ServerPlayer sp)) return;

        String guild = GuildUtil.getGuildId(sp);
        String joinGuild = getString(stack, KEY_JOIN_GUILD_ID);
        if (guild.isBlank() || !guild.equals(joinGuild)) return;
        if (!GuildUtil.isLeader(sp)) return;

        // Elapsed ticks are the duration minus the remaining ticks, clamped to [0, duration]. For
        // example, 72000 - 71960 = 40 reaches the threshold and triggers the leave.
        int heldTicks = Mth.m_14045_(this.m_8105_(stack) - remainingUseDuration, 0, this.m_8105_(stack));
        if (heldTicks >= LEADER_LEAVE_HOLD_TICKS) {
            handleLeaderLeave(sp, stack, guild);
            // After handleLeaderLeave the leader's guild id is blank, so the membership check
            // above would also stop a repeat on later ticks.
            sp.m_5810_();
        }
    }

    /**
     * On release, a leader's hold shorter than the threshold counts as a tap. A hold that reached
     * the threshold has already left the guild in m_5929_, so the membership check returns early
     * here. Non-leaders get nothing on release.
     */
    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity living, int timeLeft) {
        if (level.f_46443_) return;
        if (!(living instanceof ServerPlayer sp)) return;

        String guild = GuildUtil.getGuildId(sp);
        String joinGuild = getString(stack, KEY_JOIN_GUILD_ID);
        if (guild.isBlank() || !guild.equals(joinGuild)) return;

        if (GuildUtil.isLeader(sp)) {
            int heldTicks = Mth.m_14045_(this.m_8105_(stack) - timeLeft, 0, this.m_8105_(stack));
            // A short press toggles the level mode; a long hold is handled as leaving in the tick handler
            if (heldTicks < LEADER_LEAVE_HOLD_TICKS) {
                boolean stop = GuildRankUtil.toggleStopAt100(sp);
                if (stop) {
                    sp.m_5661_(Component.m_237113_("Guild level mode: Stop at Lv100").m_130940_(ChatFormatting.GOLD), true);
                } else {
                    sp.m_5661_(Component.m_237113_("Guild level mode: Add a star at Lv100 and reset to Lv1")
                            .m_130940_(ChatFormatting.AQUA), true);
                }
            }
        }
    }

    /**
     * The successor is chosen before the leader's guild id is cleared. With no successor, the
     * leader record is cleared and matching books plus the used stack are marked destroyed.
     * Otherwise the record moves to the successor and matching books get the successor's name and
     * UUID.
     */
    private static void handleLeaderLeave(ServerPlayer leader, ItemStack usedStack, String guildId) {
        ServerPlayer newLeader = GuildUtil.selectTopRankedMemberExcludingLeader(leader, guildId, leader.m_20148_());
        GuildUtil.setGuildId(leader, "");
        if (newLeader == null) {
            GuildUtil.clearLeader(leader.m_284548_(), guildId);
            markGuildBooksDestroyed(leader, guildId);
            markBookDestroyed(usedStack);
            leader.m_5661_(Component.m_237113_("Left guild. Guild disbanded.").m_130940_(ChatFormatting.YELLOW), false);
            return;
        }
        GuildUtil.setLeaderUuid(leader.m_284548_(), guildId, newLeader.m_20148_());
        rewriteGuildJoinBooks(leader, guildId, newLeader);
        leader.m_5661_(Component.m_237113_("Left guild. New leader: " + newLeader.m_7755_().getString())
                .m_130940_(ChatFormatting.YELLOW), false);
        newLeader.m_5661_(Component.m_237113_("You are now the guild leader.")
                .m_130940_(ChatFormatting.GOLD), false);
    }

    /**
     * Scans both containers of each player in operator.f_8924_.m_6846_().m_11314_(). Each
     * container is marked changed afterwards, whether or not anything was rewritten. Books outside
     * these containers keep the old leader fields.
     */
    private static void rewriteGuildJoinBooks(ServerPlayer operator, String guildId, ServerPlayer newLeader) {
        String newLeaderName = newLeader.m_7755_().getString();
        String newLeaderUuid = newLeader.m_20148_().toString();
        for (ServerPlayer p : operator.f_8924_.m_6846_().m_11314_()) {
            for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
                ItemStack s = p.m_150109_().m_8020_(i);
                rewriteBookIfTargetGuild(s, guildId, newLeaderName, newLeaderUuid);
            }
            for (int i = 0; i < p.m_36327_().m_6643_(); i++) {
                ItemStack s = p.m_36327_().m_8020_(i);
                rewriteBookIfTargetGuild(s, guildId, newLeaderName, newLeaderUuid);
            }
            p.m_150109_().m_6596_();
            p.m_36327_().m_6596_();
        }
    }

    /**
     * Only the two leader fields change. The guild id, BoundOnce and Destroyed are kept.
     */
    private static void rewriteBookIfTargetGuild(ItemStack stack, String guildId, String leaderName, String leaderUuid) {
        if (stack.m_41619_()) return;
        if (stack.m_41720_() != ModItems.GUILD_JOIN_BOOK.get()) return;
        String joinGuild = getString(stack, KEY_JOIN_GUILD_ID);
        if (!guildId.equals(joinGuild)) return;
        putString(stack, KEY_LEADER_NAME, leaderName);
        putString(stack, KEY_LEADER_UUID, leaderUuid);
    }

    /**
     * Returns null for null, blank or malformed input instead of throwing, so callers can fall
     * back to another UUID.
     */
    private static UUID parseUuid(String raw) {
        if (raw == null || raw.isBlank()) return null;
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Removes only the binding keys and leaves BoundOnce and Destroyed, so the stack then reads as
     * unbound but used.
     */
    private static void clearBookBinding(ItemStack stack) {
        removeKey(stack, KEY_JOIN_GUILD_ID);
        removeKey(stack, KEY_LEADER_NAME);
        removeKey(stack, KEY_LEADER_UUID);
    }

    /**
     * Repairs a missing leader record only when the holder is in the book's guild. The stored UUID
     * is preferred. Otherwise, if the stored leader name equals the holder's name, the holder is
     * recorded and their UUID is written into the book. With neither, the record stays empty.
     */
    private static void backfillLeaderIfMissing(ServerPlayer sp, ItemStack stack, String currentGuild, String joinGuild) {
        if (currentGuild.isBlank() || !currentGuild.equals(joinGuild)) return;
        if (GuildUtil.getLeaderUuid(sp.m_284548_(), currentGuild) != null) return;

        UUID byUuid = parseUuid(getString(stack, KEY_LEADER_UUID));
        if (byUuid != null) {
            GuildUtil.setLeaderUuid(sp.m_284548_(), currentGuild, byUuid);
            return;
        }

        String leaderName = getString(stack, KEY_LEADER_NAME);
        if (!leaderName.isBlank() && leaderName.equals(sp.m_7755_().getString())) {
            GuildUtil.setLeaderUuid(sp.m_284548_(), currentGuild, sp.m_20148_());
            putString(stack, KEY_LEADER_UUID, sp.m_20148_().toString());
        }
    }

    private static void markBookDestroyed(ItemStack stack) {
        clearBookBinding(stack);
        putBoolean(stack, KEY_BOUND_ONCE, true);
        putBoolean(stack, KEY_DESTROYED, true);
    }

    /**
     * Uses the same player scan as rewriteGuildJoinBooks, but strips each matching book and flags
     * it destroyed.
     */
    private static void markGuildBooksDestroyed(ServerPlayer operator, String guildId) {
        for (ServerPlayer p : operator.f_8924_.m_6846_().m_11314_()) {
            for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
                ItemStack s = p.m_150109_().m_8020_(i);
                if (isTargetGuildBook(s, guildId)) markBookDestroyed(s);
            }
            for (int i = 0; i < p.m_36327_().m_6643_(); i++) {
                ItemStack s = p.m_36327_().m_8020_(i);
                if (isTargetGuildBook(s, guildId)) markBookDestroyed(s);
            }
            p.m_150109_().m_6596_();
            p.m_36327_().m_6596_();
        }
    }

    /**
     * A book matches only if the stack is non-empty, holds the registered GUILD_JOIN_BOOK item,
     * and stores exactly this guild id.
     */
    private static boolean isTargetGuildBook(ItemStack stack, String guildId) {
        if (stack.m_41619_()) return false;
        if (stack.m_41720_() != ModItems.GUILD_JOIN_BOOK.get()) return false;
        String joinGuild = getString(stack, KEY_JOIN_GUILD_ID);
        return guildId.equals(joinGuild);
    }

    /**
     * A stack with no tag reads as an empty string here and as false in getBoolean, which is why
     * blank means unbound throughout.
     */
    private static String getString(ItemStack stack, String key) {
        CompoundTag tag = NbtCompat.getTag(stack);
        return tag == null ? "" : tag.m_128461_(key);
    }

    private static boolean getBoolean(ItemStack stack, String key) {
        CompoundTag tag = NbtCompat.getTag(stack);
        return tag != null && tag.m_128471_(key);
    }

    /**
     * Creates a tag when the stack has none, and writes it back through NbtCompat.setTag after
     * each change.
     */
    private static void putString(ItemStack stack, String key, String value) {
        CompoundTag tag = NbtCompat.getTag(stack);
        if (tag == null) tag = new CompoundTag();
        tag.m_128359_(key, value);
        NbtCompat.setTag(stack, tag);
    }

    private static void putBoolean(ItemStack stack, String key, boolean value) {
        CompoundTag tag = NbtCompat.getTag(stack);
        if (tag == null) tag = new CompoundTag();
        tag.m_128379_(key, value);
        NbtCompat.setTag(stack, tag);
    }

    /**
     * A stack with no tag has nothing to remove and is left untouched.
     */
    private static void removeKey(ItemStack stack, String key) {
        CompoundTag tag = NbtCompat.getTag(stack);
        if (tag == null) return;
        tag.m_128473_(key);
        NbtCompat.setTag(stack, tag);
    }
}
