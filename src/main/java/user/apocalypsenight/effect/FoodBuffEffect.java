/*
 * A beneficial mob effect whose tint color is passed in by the caller; it adds no behavior of its
 * own.
 */
package user.apocalypsenight.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class FoodBuffEffect extends MobEffect {

    public FoodBuffEffect(int color) {
        super(MobEffectCategory.BENEFICIAL, color);
    }
}
