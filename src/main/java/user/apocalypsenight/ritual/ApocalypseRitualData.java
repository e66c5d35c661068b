/*
 * Records which ritual keys have been used, as a set of strings kept in one level's saved data.
 * get finds or creates the instance under NAME, isUsed and markUsed read and add keys, and load
 * and m_7176_ move the set to and from a "Used" list of strings. Each key is passed through
 * LegacyIdMapper.remapIdString as it is read.
 */
package user.apocalypsenight.ritual;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import user.apocalypsenight.util.LegacyIdMapper;

/**
 * Per-level storage for used apocalypse ritual keys.
 */

public class ApocalypseRitualData extends SavedData {

    private static final String NAME = "apocalypse_night_apocalypse_ritual";

    /**
     * Adding a key twice leaves one entry, and no shown code ever removes a key.
     */
    private final Set<String> used = new HashSet<>();

    public boolean isUsed(String key) {
        return used.contains(key);
    }

    public void markUsed(String key) {
        used.add(key);
        // Runs after every add, even when the key was already in the set.
        m_77762_();
    }

    public static ApocalypseRitualData get(ServerLevel level) {
        return level.m_8895_().m_164861_(ApocalypseRitualData::load, ApocalypseRitualData::new, NAME);
    }

    public static ApocalypseRitualData load(CompoundTag tag) {
        ApocalypseRitualData d = new ApocalypseRitualData();
        // 8 = string tag type
        ListTag list = tag.m_128437_("Used", 8);
        for (int i = 0; i < list.size(); i++) {
            // remap legacy ids in stored keys
            d.used.add(LegacyIdMapper.remapIdString(list.m_128778_(i)));
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        // HashSet order is unspecified, so the saved list order can change between saves; load
        // does not depend on it.
        for (String s : used)
            list.add(StringTag.m_129297_(s));
        tag.m_128365_("Used", list);
        return tag;
    }
}
