/*
 * Tracks which pal entity each owner currently has out, as a map from owner UUID to pal UUID that
 * is saved under "Active". spawnFromBook builds an entity from a type id and a stored tag, places
 * it, binds it to the owner and records it. hasActivePal checks that record against the live world
 * and drops stale entries. m_7176_ and load convert the map to and from NBT.
 */
package user.apocalypsenight.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.saveddata.SavedData;

import user.apocalypsenight.entity.PalBaseEntity;
import user.apocalypsenight.util.LegacyIdMapper;

public class PalStorageSavedData extends SavedData {

    private static final String NAME = "apocalypse_night_pal_runtime";

    /**
     * Each owner has at most one recorded pal, so a new spawn replaces the previous mapping.
     */
    private final Map<UUID, UUID> active = new HashMap<>();

    public static PalStorageSavedData get(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        return level.m_8895_().m_164861_(PalStorageSavedData::load, PalStorageSavedData::new, NAME);
    }

    public boolean hasActivePal(ServerPlayer sp) {
        UUID palId = active.get(sp.m_20148_());
        if (palId == null) {
            return false;
        } else {
            // The pal is looked up by UUID in the owner's current level. If it is not found there
            // or fails m_6084_, the record is treated as stale.
            Entity entity = sp.m_284548_().m_8791_(palId);
            if (entity != null && entity.m_6084_()) {
                return true;
            } else {
                // Removing the stale entry and marking the data dirty lets later calls skip the
                // lookup and drops the entry from the next save.
                this.active.remove(sp.m_20148_());
                this.m_77762_();
                return false;
            }
        }
    }

    /** Создаёт пала по типу и сохранённому состоянию (id сущности задаётся по типу). */
    public net.minecraft.world.entity.Entity spawnFromBook(ServerLevel level, ServerPlayer owner,
                                                             String typeId, CompoundTag savedNoId,
                                                             double x, double y, double z) {
        // Old ids are remapped first so that the type lookup and the "id" written into the tag use
        // the same name. An unknown type returns null and records nothing.
        typeId = user.apocalypsenight.util.LegacyIdMapper.remapIdString(typeId);
        EntityType<?> type = EntityType.m_20632_(typeId).orElse(null);
        if (type == null) return null;
        net.minecraft.world.entity.Entity ent = type.m_20615_(level);
        if (ent == null) return null;
        // The method works on a copy, so the remapping and the id and Pos changes do not touch the
        // caller's tag.
        CompoundTag tag = savedNoId.m_6426_();
        user.apocalypsenight.util.LegacyIdMapper.remapTagStringsInPlace(tag);
        tag.m_128359_("id", typeId);
        // применяем сохранённое состояние
        var list = new ListTag();
        list.add(DoubleTag.m_128500_(x));
        list.add(DoubleTag.m_128500_(y));
        list.add(DoubleTag.m_128500_(z));
        tag.m_128365_("Pos", list);
        ent.m_20258_(tag);
        ent.m_7678_(x, y, z, ent.m_146908_(), ent.m_146909_());
        // For pals, the owner is set to the summoning player and stats are refreshed before health
        // is set to m_21233_. This ordering means the maximum reflects the recomputed stats, and
        // the stored health is not kept.
        if (ent instanceof PalBaseEntity pal) {
            pal.setOwnerUUID(owner.m_20148_());
            pal.refreshAllStats();
            pal.m_21153_(pal.m_21233_());
        }

        // The entity is added to the level before it is recorded as the owner's active pal, then
        // the data is marked dirty.
        level.m_7967_(ent);
        active.put(owner.m_20148_(), ent.m_20148_());
        m_77762_();
        return ent;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag activeTag = new CompoundTag();

        for(Map.Entry<UUID, UUID> entry : this.active.entrySet()) {
            // Each entry is saved with the owner UUID string as its key and the pal UUID as its
            // value.
            activeTag.m_128362_(entry.getKey().toString(), entry.getValue());
        }

        tag.m_128365_("Active", activeTag);
        return tag;
    }

    public static PalStorageSavedData load(CompoundTag tag) {
        PalStorageSavedData data = new PalStorageSavedData();
        CompoundTag activeTag = tag.m_128469_("Active");

        for(String key : activeTag.m_128431_()) {
            // An entry whose key or value cannot be read as a UUID is skipped without failing the
            // whole load.
            try {
                UUID ownerId = UUID.fromString(key);
                UUID palId = activeTag.m_128342_(key);
                data.active.put(ownerId, palId);
            } catch (Exception ignored) { }
        }

        return data;
    }
}
