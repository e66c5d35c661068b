// Stand-in for Minecraft's EntityType: factory, category and size of an entity kind, its builder and vanilla types.
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class EntityType<T extends Entity> {
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = register("area_effect_cloud",
            Builder.<AreaEffectCloud>m_20704_(AreaEffectCloud::new, MobCategory.MISC).fireImmune().m_20699_(6.0F, 0.5F));
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>createNothing(MobCategory.MISC).m_20699_(0.6F, 1.8F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    @Nullable private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.f_256780_, new ResourceLocation("minecraft", name), builder.m_20712_(name));
    }

    public static ResourceLocation m_20613_(EntityType<?> type) {
        return BuiltInRegistries.f_256780_.m_7981_(type);
    }

    public static Optional<EntityType<?>> m_20632_(String name) {
        ResourceLocation id = ResourceLocation.m_135820_(name);
        if (id == null || !BuiltInRegistries.f_256780_.containsKey(id)) {
            return Optional.empty();
        }
        return Optional.of(BuiltInRegistries.f_256780_.m_7745_(id));
    }

    @Nullable public T m_20615_(Level level) {
        // Minecraft returns null here when the type is not enabled by the level's feature flags;
        // this stub always calls the factory, which still gives null for a type built by
        // createNothing, such as PLAYER.
        return factory.create(this, level);
    }

    /** Creates the entity at the block's centre-bottom, finalizes a Mob's spawn and adds it to the level. */
    @Nullable public T spawn(ServerLevel level, BlockPos pos, MobSpawnType spawnType) {
        T entity = m_20615_(level);
        if (entity == null) {
            return null;
        }
        float yRot = level.f_46441_.m_188501_() * 360.0F - 180.0F;
        entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
        if (entity instanceof Mob mob) {
            mob.yHeadRot = yRot;
            mob.yBodyRot = yRot;
            mob.m_6518_(level, level.m_6436_(pos), spawnType, null, null);
        }
        // Minecraft adds the entity together with its passengers and lets a mob play its ambient
        // sound; this stub adds only the entity itself.
        level.m_7967_(entity);
        return entity;
    }

    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return TagLoader.contains(tag, m_20613_(this));
    }

    public String m_20675_() {
        if (descriptionId == null) {
            ResourceLocation id = m_20613_(this);
            descriptionId = "entity." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    public Component getDescription() {
        return Component.m_237115_(m_20675_());
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public MobCategory getCategory() {
        return category;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    @Override
    public String toString() {
        ResourceLocation id = m_20613_(this);
        return id != null ? id.toString() : "unregistered entity type";
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> EntityType.Builder<T> m_20704_(EntityType.EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> EntityType.Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        public EntityType.Builder<T> m_20699_(float width, float height) {
            dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        public EntityType.Builder<T> fireImmune() {
            fireImmune = true;
            return this;
        }

        /** Only network tracking; the stand-in has no tracking range. */
        public EntityType.Builder<T> m_20702_(int range) {
            return this;
        }

        /** Only network tracking; the stand-in sends no entity updates. */
        public EntityType.Builder<T> m_20717_(int interval) {
            return this;
        }

        public EntityType<T> m_20712_(String name) {
            return new EntityType<>(factory, category, dimensions, fireImmune);
        }
    }

    @FunctionalInterface public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
