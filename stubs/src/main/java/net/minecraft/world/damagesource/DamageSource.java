// Stand-in for Minecraft's DamageSource: a damage type with its direct and causing entities.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private static final Set<String> FIRE_TYPES =
            Set.of("in_fire", "on_fire", "lava", "hot_floor", "fireball", "unattributed_fireball");
    private static final Set<String> ARMOR_BYPASSING_TYPES = Set.of("on_fire", "in_wall", "generic", "wither", "fall",
            "freeze", "magic", "indirect_magic", "starve", "drown", "out_of_world", "generic_kill");

    private final ResourceLocation typeId;
    private final DamageType type;
    @Nullable private final Entity directEntity;
    @Nullable private final Entity causingEntity;

    public DamageSource(ResourceLocation typeId, DamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.typeId = typeId;
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageType m_269415_() {
        return type;
    }

    public ResourceLocation typeId() {
        return typeId;
    }

    @Nullable public Entity m_7640_() {
        return directEntity;
    }

    @Nullable public Entity m_7639_() {
        return causingEntity;
    }

    /** Vanilla's is_fire members are known here; other tags come from the data files. */
    public boolean m_269533_(TagKey<DamageType> tag) {
        // is_fire is answered from the fixed name list in isFire, so is_fire tag files are never
        // read, unlike the game.
        if (tag.location().equals(DamageTypeTags.f_268745_.location())) {
            return isFire();
        }
        return TagLoader.contains(tag, typeId);
    }

    public boolean isFire() {
        return typeId.m_135827_().equals("minecraft") && FIRE_TYPES.contains(typeId.m_135815_());
    }

    public boolean bypassesArmor() {
        // A fixed name list, not the bypasses_armor tag the game checks.
        return typeId.m_135827_().equals("minecraft") && ARMOR_BYPASSING_TYPES.contains(typeId.m_135815_());
    }

    public boolean isCreativePlayer() {
        return causingEntity instanceof Player player && player.m_150110_().f_35937_;
    }

    @Override
    public String toString() {
        return "DamageSource (" + type.f_268677_() + ")";
    }
}
