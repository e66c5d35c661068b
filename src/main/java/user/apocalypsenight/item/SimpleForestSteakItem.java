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

/**
 * Food item that, when a player finishes eating it on the server, drops every food_buff_ effect
 * and grants the forest guard and slayer buffs.
 */
public class SimpleForestSteakItem extends Item {

    /**
     * 20 ticks per second * 60 * 10 = 12000 ticks, ten minutes.
     */
    private static final int DURATION_TICKS = 20 * 60 * 10; // 10 min

    public SimpleForestSteakItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity livingEntity) {
        // 먹는 동작 실행(스택 소모/사운드/동작 등은 super가 처리)
        ItemStack ret = super.m_5922_(stack, level, livingEntity);

        if (livingEntity instanceof Player player) {
            // Effects are applied only on the server side; the client returns the consumed stack
            // unchanged.
            if (level.f_46443_) return ret; // client-only 방지

            // "다른 식량 버프"는 중복 적용 금지: 기존 food_buff_* 전부 제거
            removeAllFoodBuffs(player);

            // 버프 2종 동시 부여
            player.m_7292_(new MobEffectInstance(ModEffects.FOOD_BUFF_FOREST_GUARD_WEAK.get(), DURATION_TICKS, 0,true, true, true));
            // Removal runs before these calls, so these two buffs are never stripped by it and
            // always replace any other food buff.
            player.m_7292_(new MobEffectInstance(ModEffects.FOOD_BUFF_FOREST_SLAYER_WEAK.get(), DURATION_TICKS, 0,true, true, true));
        }

        return ret;
    }

    /**
     * Matches on the registry path only, so any namespace's effect whose path starts with
     * food_buff_ is removed.
     */
    private static void removeAllFoodBuffs(Player player) {
        // 현재 들고 있는 모든 MobEffectInstance를 안전하게 수집 후 제거
        // (제거 중 concurrent modification 방지)
        List<MobEffect> toRemove = new ArrayList<>();

        // Effects are collected first and removed afterwards so the active-effect collection is
        // not changed while iterating.
        for (MobEffectInstance inst : player.m_21220_()) {
            MobEffect eff = inst.m_19544_();
            ResourceLocation id = BuiltInRegistries.f_256974_.m_7981_(eff); // MobEffect 등록 ID

            if (id.m_135815_().startsWith("food_buff_")) {
                toRemove.add(eff);
            }
        }

        for (MobEffect eff : toRemove) {
            player.m_21195_(eff);
        }
    }

}
