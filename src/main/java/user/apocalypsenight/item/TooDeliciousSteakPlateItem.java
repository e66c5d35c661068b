/*
 * Food item that, once the superclass has finished eating, clears every food buff the player has
 * and grants FOOD_BUFF_ALL_GUARD and FOOD_BUFF_ALL_SLAYER for ten minutes each. The clear runs
 * before the grants, so the new pair is not removed and earlier food buffs don't stack with it.
 */
package user.apocalypsenight.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import user.apocalypsenight.registry.ModEffects;

public class TooDeliciousSteakPlateItem extends Item {
    /**
     * At 20 ticks per second: 20 × 60 × 10 = 12000 ticks.
     */
    private static final int DURATION_TICKS = 20 * 60 * 10; // 10 min

    public TooDeliciousSteakPlateItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity livingEntity) {
        ItemStack ret = super.m_5922_(stack, level, livingEntity);

        if (livingEntity instanceof Player player) {
            // Effects change only when level.f_46443_ is false. The stack from super is returned
            // either way.
            if (level.f_46443_) return ret;

            removeAllFoodBuffs(player);

            // 버프 2종 동시 부여
            player.m_7292_(new MobEffectInstance(ModEffects.FOOD_BUFF_ALL_GUARD.get(), DURATION_TICKS, 0, true, true, true));
            player.m_7292_(new MobEffectInstance(ModEffects.FOOD_BUFF_ALL_SLAYER.get(), DURATION_TICKS, 0, true, true, true));
        }

        return ret;
    }

    /**
     * Matches are collected first and removed in a second loop, so the active-effect collection is
     * not changed while it is iterated. Only effects whose registry ID path begins with food_buff_
     * are removed.
     */
    private static void removeAllFoodBuffs(Player player) {
        List<MobEffect> toRemove = new ArrayList<>();

        for (MobEffectInstance inst : player.m_21220_()) {
            MobEffect eff = inst.m_19544_();
            ResourceLocation id = BuiltInRegistries.f_256974_.m_7981_(eff);

            if (id.m_135815_().startsWith("food_buff_")) {
                toRemove.add(eff);
            }
        }

        for (MobEffect eff : toRemove) player.m_21195_(eff);
    }

}
