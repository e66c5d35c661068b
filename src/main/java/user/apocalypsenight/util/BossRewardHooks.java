/*
 * Hands out rewards when a player captures a boss, but only for entities whose type carries the
 * STRONG_MATO tag. Five named types in the mod's namespace get a fixed item plus a random number
 * of END_SHADOW. Any other tagged type gets the relic that ModItems maps to its registry id, 1 to
 * 4 of them. Every stack goes into the player's inventory, or is dropped when it can't be added.
 */
package user.apocalypsenight.util;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import user.apocalypsenight.registry.ModItems;
import user.apocalypsenight.registry.ModTags;

/**
 * ボス捕獲時の報酬ドロップ処理
 *
 * <p>目標ボスを捕獲した際に遺物を
 * ランダムな個数付与する。ドロップ数は1〜4個のランダム。
 * </p>
 */
public class BossRewardHooks {
    public static void onBossCaptured(Player player, Entity target) {
        if (player == null || target == null) return;
        // The tag check comes first, so even the code_* types are rewarded only if they are also
        // tagged.
        if (!target.m_6095_().m_204039_(ModTags.EntityTypes.STRONG_MATO)) return;
        ResourceLocation entityId = BuiltInRegistries.f_256780_.m_7981_(target.m_6095_());
        if (entityId == null) return;

        // コード系ボスの個別報酬
        if (dropCodeCaptureRewards(player, entityId)) {
            return;
        }

        // 目標ボスに対応する遺物をランダムな個数付与
        Item relic = ModItems.getRelicForBoss(entityId);
        // A tagged type with no mapped relic gives nothing.
        if (relic == null) return;
        int count = 1 + player.m_217043_().m_188503_(4); // 1〜4個のランダム
        ItemStack stack = new ItemStack(relic, count);
        giveOrDrop(player, stack);
    }

    /**
     * コード系ボス捕獲時の個別報酬ドロップ
     * @return 処理した場合true
     */
    private static boolean dropCodeCaptureRewards(Player player, ResourceLocation id) {
        // Ids from other namespaces return false and fall through to the relic lookup.
        if (!"apocalypse_night".equals(id.m_135827_())) return false;
        String p = id.m_135815_();

        if ("code_red".equals(p)) {
            // 遺物 + END_SHADOW 2〜5個
            giveOrDrop(player, new ItemStack(ModItems.CODE_RED_RELIC.get(), 1));
            giveOrDrop(player, new ItemStack(ModItems.END_SHADOW.get(), 2 + player.m_217043_().m_188503_(4)));
            return true;
        }
        if ("code_blue".equals(p)) {
            // 遺物 + END_SHADOW 2〜5個
            giveOrDrop(player, new ItemStack(ModItems.CODE_BLUE_RELIC.get(), 1));
            giveOrDrop(player, new ItemStack(ModItems.END_SHADOW.get(), 2 + player.m_217043_().m_188503_(4)));
            return true;
        }
        if ("code_green".equals(p)) {
            // 遺物 + END_SHADOW 2〜5個
            giveOrDrop(player, new ItemStack(ModItems.CODE_GREEN_RELIC.get(), 1));
            giveOrDrop(player, new ItemStack(ModItems.END_SHADOW.get(), 2 + player.m_217043_().m_188503_(4)));
            return true;
        }
        if ("code_white".equals(p)) {
            // CODE_WHITE_SHADOW + END_SHADOW 5〜10個
            giveOrDrop(player, new ItemStack(ModItems.CODE_WHITE_SHADOW.get(), 1));
            giveOrDrop(player, new ItemStack(ModItems.END_SHADOW.get(), 5 + player.m_217043_().m_188503_(6)));
            return true;
        }
        if ("code_black".equals(p)) {
            // CODE_BLACK_SHADOW + END_SHADOW 5〜10個
            giveOrDrop(player, new ItemStack(ModItems.CODE_BLACK_SHADOW.get(), 1));
            giveOrDrop(player, new ItemStack(ModItems.END_SHADOW.get(), 5 + player.m_217043_().m_188503_(6)));
            return true;
        }
        // An unlisted path in this namespace also falls back to the relic lookup.
        return false;
    }

    private static void giveOrDrop(Player player, ItemStack stack) {
        // Empty stacks and air are skipped so that nothing is given or dropped for them.
        if (stack.m_41619_() || stack.m_41720_() == Items.f_41852_) return;
        // When m_36356_ reports failure, the stack is dropped with m_36176_ instead.
        if (!player.m_36356_(stack)) {
            player.m_36176_(stack, false);
        }
    }
}
