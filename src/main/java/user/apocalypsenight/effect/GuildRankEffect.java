/*
 * A beneficial mob effect with a fixed light-blue color whose m_6584_ override returns false for
 * every duration and amplifier, keeping it passive.
 */
package user.apocalypsenight.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class GuildRankEffect extends MobEffect {

    public GuildRankEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x4FC3F7); // mavi ton
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return false; // pasif
    }
}
