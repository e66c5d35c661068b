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
 * Jungle variant: same eating flow as the forest steak, granting the jungle guard and slayer
 * buffs.
 */
public class SimpleJungleSteakItem extends Item {
    // 10 min
    private static final int DURATION_TICKS = 20 * 60 * 10;

    public SimpleJungleSteakItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity livingEntity) {
        // 먹는 동작 실행(스택 소모/사운드/동작 등은 super가 처리)
        ItemStack ret = super.m_5922_(stack, level, livingEntity);

        if (livingEntity instanceof Player player) {
            // Effects are applied only on the server side.
            if (level.f_46443_) return ret; // client-only 방지

            // "다른 식량 버프"는 중복 적용 금지: 기존 food_buff_* 전부 제거
            removeAllFoodBuffs(player);

            // 버프 2종 동시 부여
            player.m_7292_(new MobEffectInstance(ModEffects.FOOD_BUFF_JUNGLE_GUARD_WEAK.get(), DURATION_TICKS, 0,true, true, true));
            // Granted after removal, so the new pair replaces every earlier food_buff_ effect,
            // including a previous jungle pair.
            player.m_7292_(new MobEffectInstance(ModEffects.FOOD_BUFF_JUNGLE_SLAYER_WEAK.get(), DURATION_TICKS, 0,true, true, true));

        }

        return ret;
    }

    /**
     * Matches the registry path prefix food_buff_ regardless of namespace.
     */
    private static void removeAllFoodBuffs(Player player) {
        // 현재 들고 있는 모든 MobEffectInstance를 안전하게 수집 후 제거
        // (제거 중 concurrent modification 방지)
        List<MobEffect> toRemove = new ArrayList<>();

        // Two passes so the live effect collection is never modified during iteration.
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
