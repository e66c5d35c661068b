/*
 * Tracks a cooldown per altar as a map from the altar key position, packed into a long, to the
 * game time at which that cooldown ends. startCooldown sets the end to now plus COOLDOWN_TICKS,
 * and getRemainingTicks reports how far off it is. The map is saved as two parallel long arrays,
 * Keys and Until, matched by index. get always uses the overworld's copy, whichever level it is
 * given.
 */
package user.apocalypsenight.ritual;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Cooldown per apocalypse altar, keyed by the altar key position. */
public class ApocalypseRitualSavedData extends SavedData {

    private static final String DATA_NAME = "apocalypse_night_apocalypse_altar_cd";
    private static final String KEY_KEYS = "Keys";
    private static final String KEY_UNTIL = "Until";
    /**
     * 36000 ticks, which is half an hour of game time at 20 ticks a second.
     */
    public static final long COOLDOWN_TICKS = 36000L;

    private final Long2LongOpenHashMap cooldownUntil = new Long2LongOpenHashMap();

    public long getRemainingTicks(BlockPos altarKeyPos, long nowGameTime) {
        // A position that never started a cooldown reads as 0, so it reports no cooldown for any
        // game time of 0 or more.
        long until = cooldownUntil.getOrDefault(altarKeyPos.m_121878_(), 0L);
        long rem = until - nowGameTime;
        // Example: an end time of 36100 at time 100 gives 36000, and at time 40000 it gives -3900,
        // which is clamped to 0.
        return Math.max(0L, rem);
    }

    public void startCooldown(BlockPos altarKeyPos, long nowGameTime) {
        // Overwrites any earlier end time, even one that is still running.
        cooldownUntil.put(altarKeyPos.m_121878_(), nowGameTime + COOLDOWN_TICKS);
        this.m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        long[] keys = cooldownUntil.keySet().toLongArray();
        long[] until = new long[keys.length];
        for (int i = 0; i < keys.length; i++) {
            until[i] = cooldownUntil.get(keys[i]);
        }
        tag.m_128388_(KEY_KEYS, keys);
        tag.m_128388_(KEY_UNTIL, until);
        return tag;
    }

    public static ApocalypseRitualSavedData load(CompoundTag tag) {
        ApocalypseRitualSavedData data = new ApocalypseRitualSavedData();
        long[] keys = tag.m_128467_(KEY_KEYS);
        long[] until = tag.m_128467_(KEY_UNTIL);
        // If the two arrays differ in length, entries beyond the shorter one are dropped, so
        // indexing never runs past either array.
        int n = Math.min(keys.length, until.length);
        for (int i = 0; i < n; i++) {
            data.cooldownUntil.put(keys[i], until[i]);
        }
        return data;
    }

    public static ApocalypseRitualSavedData get(ServerLevel anyLevel) {
        ServerLevel overworld = anyLevel.m_7654_().m_129783_();
        return overworld.m_8895_().m_164861_(
                ApocalypseRitualSavedData::load,
                ApocalypseRitualSavedData::new,
                DATA_NAME);
    }
}
