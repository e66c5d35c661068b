/*
 * Snowy steak food item: super.m_5922_ handles normal eating. Then, for a player where
 * level.f_46443_ is false, any active effect whose looked-up path starts with food_buff_ is
 * cleared, and the snowy guard and snowy slayer effects from ModEffects are added for
 * DURATION_TICKS each. Non-player eaters just get the super result.
 */
package user.apocalypsenight.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import user.apocalypsenight.registry.ModEffects;

public class DeliciousSnowySteakItem extends Item {
    private static final int DURATION_TICKS = 12000;

    public DeliciousSnowySteakItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity livingEntity) {
        ItemStack ret = super.m_5922_(stack, level, livingEntity);

        if (livingEntity instanceof Player player) {
            if (level.f_46443_) return ret;

            // Removal comes before the two additions, so new effects whose paths start with
            // food_buff_ are not cleared by this same call.
            removeAllFoodBuffs(player);
            player.m_7292_(new MobEffectInstance(ModEffects.FOOD_BUFF_SNOWY_GUARD.get(), DURATION_TICKS, 0, true, true, true));
            player.m_7292_(new MobEffectInstance(ModEffects.FOOD_BUFF_SNOWY_SLAYER.get(), DURATION_TICKS, 0, true, true, true));
        }
        return ret;
    }

    private static void removeAllFoodBuffs(Player player) {
        List<MobEffect> toRemove = new ArrayList<>();
        for (MobEffectInstance inst : player.m_21220_()) {
            MobEffect effect = inst.m_19544_();
            String path = BuiltInRegistries.f_256974_.m_7981_(effect).m_135815_();
            // Example: food_buff_x matches the prefix and is removed, while x_food_buff does not
            // match.
            if (path.startsWith("food_buff_")) toRemove.add(effect);
        }
        for (MobEffect e : toRemove) player.m_21195_(e);
    }
}
