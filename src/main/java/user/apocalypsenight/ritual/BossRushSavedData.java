/*
 * Holds the single boss rush record: whether a rush runs, the altar's dimension and position, the
 * owner, a random group id that tags each wave's bosses, the stage, whether the stage has spawned,
 * and platinum eligibility. start fills these in at stage 1. nextStage moves on and calls stop
 * after stage 10, and stop returns every field to its idle value. get always returns the
 * overworld's copy, and load and m_7176_ map each field to its own tag key.
 */
package user.apocalypsenight.ritual;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent Boss Rush state, stored in the overworld.
 * Stages 1-8 biome waves, 9 code-color wave, 10 white+black.
 */

public class BossRushSavedData extends SavedData {

    private static final String DATA_NAME = "apocalypse_night_boss_rush";

    private boolean active;
    /**
     * Empty while idle; the controller compares it with the level key's string form.
     */
    private String dimension = "";
    private BlockPos altarPos = BlockPos.f_121853_;
    private UUID ownerId;
    private UUID groupId;
    private int stage = 0;
    private boolean spawned = false;
    private boolean platinumEligible = true;

    public static BossRushSavedData get(ServerLevel anyLevel) {
        ServerLevel overworld = anyLevel.m_7654_().m_129783_();
        return overworld.m_8895_().m_164861_(BossRushSavedData::load, BossRushSavedData::new, DATA_NAME);
    }

    public static BossRushSavedData load(CompoundTag tag) {
        BossRushSavedData d = new BossRushSavedData();
        d.active = tag.m_128471_("active");
        d.dimension = tag.m_128461_("dimension");
        // A missing coordinate reads as 0.
        d.altarPos = new BlockPos(tag.m_128451_("altarX"), tag.m_128451_("altarY"), tag.m_128451_("altarZ"));
        // owner and group are written only when set, so a missing key loads as null.
        if (tag.m_128403_("owner")) d.ownerId = tag.m_128342_("owner");
        if (tag.m_128403_("group")) d.groupId = tag.m_128342_("group");
        d.stage = tag.m_128451_("stage");
        d.spawned = tag.m_128471_("spawned");
        // A tag without a platinumEligible entry loads as eligible, matching the field's default;
        // otherwise the stored value is used.
        d.platinumEligible = !tag.m_128441_("platinumEligible") || tag.m_128471_("platinumEligible");
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("active", active);
        // A null dimension is saved as an empty string.
        tag.m_128359_("dimension", dimension == null ? "" : dimension);
        tag.m_128405_("altarX", altarPos.m_123341_());
        tag.m_128405_("altarY", altarPos.m_123342_());
        tag.m_128405_("altarZ", altarPos.m_123343_());
        if (ownerId != null) tag.m_128362_("owner", ownerId);
        if (groupId != null) tag.m_128362_("group", groupId);
        tag.m_128405_("stage", stage);
        tag.m_128379_("spawned", spawned);
        tag.m_128379_("platinumEligible", platinumEligible);
        return tag;
    }

    public boolean isActive() { return active; }
    public String getDimension() { return dimension; }
    public BlockPos getAltarPos() { return altarPos; }
    public UUID getOwnerId() { return ownerId; }
    public UUID getGroupId() { return groupId; }
    public int getStage() { return stage; }
    public boolean isSpawned() { return spawned; }
    public boolean isPlatinumEligible() { return platinumEligible; }

    public void start(ServerLevel level, BlockPos altarPos, UUID ownerId) {
        this.active = true;
        this.dimension = level.m_46472_().m_135782_().toString();
        this.altarPos = altarPos.m_7949_();
        this.ownerId = ownerId;
        // Each start makes a fresh group id, so bosses left from any earlier rush do not match
        // this one.
        this.groupId = UUID.randomUUID();
        this.stage = 1;
        this.spawned = false;
        this.platinumEligible = true;
        m_77762_();
    }

    public void stop() {
        this.active = false;
        this.dimension = "";
        this.altarPos = BlockPos.f_121853_;
        this.ownerId = null;
        this.groupId = null;
        this.stage = 0;
        this.spawned = false;
        this.platinumEligible = true;
        m_77762_();
    }

    public void setPlatinumEligible(boolean platinumEligible) {
        // An unchanged value returns early without calling m_77762_.
        if (this.platinumEligible == platinumEligible) return;
        this.platinumEligible = platinumEligible;
        m_77762_();
    }

    public void markSpawned() { this.spawned = true; m_77762_(); }

    /**
     * Example: stage 10 becomes 11, which is above 10, so stop runs and the stage returns to 0.
     * Stage 4 becomes 5 with spawned false, so the controller spawns stage 5 on its next tick.
     */
    public void nextStage() {
        stage++;
        spawned = false;
        if (stage > 10) {
            stop();
        } else {
            m_77762_();
        }
    }
}
