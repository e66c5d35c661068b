/*
 * A food item that, once eaten on the server by a player, removes every active effect whose
 * registry path starts with food_buff_. It then applies the two weak desert buffs from ModEffects,
 * each for DURATION_TICKS at amplifier 0.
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

public class SimpleDesertSteakItem extends Item {
    /**
     * 20 ticks per second times 60 seconds times 10 minutes gives 12000 ticks.
     */
    private static final int DURATION_TICKS = 20 * 60 * 10;

    public SimpleDesertSteakItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity livingEntity) {
        // The parent does the eating itself. The buffs are added only for players and only when
        // not on the client.
        ItemStack ret = super.m_5922_(stack, level, livingEntity);
        if (livingEntity instanceof Player player) {
            if (level.f_46443_) {
                return ret;
            }

            removeAllFoodBuffs(player);
            player.m_7292_(new MobEffectInstance(ModEffects.FOOD_BUFF_DESERT_GUARD_WEAK.get(), DURATION_TICKS, 0, true, true, true));
            player.m_7292_(new MobEffectInstance(ModEffects.FOOD_BUFF_DESERT_SLAYER_WEAK.get(), DURATION_TICKS, 0, true, true, true));
            return ret;
        }
        return ret;
    }

    /**
     * Matches are collected first and removed in a second loop, so the active-effects collection
     * isn't changed while it is being iterated. Only the registry path is tested, so food_buff_
     * effects from any namespace are removed.
     */
    private static void removeAllFoodBuffs(Player player) {
        List<MobEffect> toRemove = new ArrayList<>();
        for (MobEffectInstance inst : player.m_21220_()) {
            MobEffect effect = inst.m_19544_();
            String path = BuiltInRegistries.f_256974_.m_7981_(effect).m_135815_();
            if (path.startsWith("food_buff_")) {
                toRemove.add(effect);
            }
        }
        for (MobEffect e : toRemove) {
            player.m_21195_(e);
        }
    }
}
