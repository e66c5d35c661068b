/*
 * Keeps one end time, which all levels share through the overworld copy, until which the code
 * ritual is on cooldown. startCooldown sets it to now plus COOLDOWN_TICKS, and getRemainingTicks
 * returns the remaining ticks, never below zero. The value is saved under CooldownUntil.
 */
package user.apocalypsenight.ritual;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Persistent global cooldown for the code ritual, stored in the overworld. */
public class CodeRitualCooldownSavedData extends SavedData {

    private static final String DATA_NAME = "apocalypse_night_code_ritual_cooldown";
    private static final String KEY_COOLDOWN_UNTIL = "CooldownUntil";
    /**
     * 12000 ticks, which is ten minutes at 20 ticks a second.
     */
    public static final long COOLDOWN_TICKS = 12000L;

    private long cooldownUntilGameTime = 0L;

    public long getRemainingTicks(long nowGameTime) {
        // Example: an end time of 12500 at time 500 gives 12000. A fresh instance holds 0, so any
        // non-negative time gives 0.
        return Math.max(0L, cooldownUntilGameTime - nowGameTime);
    }

    public void startCooldown(long nowGameTime) {
        this.cooldownUntilGameTime = nowGameTime + COOLDOWN_TICKS;
        this.m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128356_(KEY_COOLDOWN_UNTIL, cooldownUntilGameTime);
        return tag;
    }

    public static CodeRitualCooldownSavedData load(CompoundTag tag) {
        CodeRitualCooldownSavedData data = new CodeRitualCooldownSavedData();
        // A missing key loads as 0, which means no cooldown.
        data.cooldownUntilGameTime = tag.m_128454_(KEY_COOLDOWN_UNTIL);
        return data;
    }

    public static CodeRitualCooldownSavedData get(ServerLevel anyLevel) {
        ServerLevel overworld = anyLevel.m_7654_().m_129783_();
        return overworld.m_8895_().m_164861_(
                CodeRitualCooldownSavedData::load, CodeRitualCooldownSavedData::new, DATA_NAME);
    }
}
