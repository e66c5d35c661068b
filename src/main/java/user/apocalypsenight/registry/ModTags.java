/*
 * Declares two entity type tag keys in the "apocalypse_night" namespace, nested under EntityTypes.
 * Creating a key defines no members: which entity types belong to each tag comes from tag data
 * files with the matching paths.
 */
package user.apocalypsenight.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public class ModTags {

    public static class EntityTypes {
        /**
         * Both keys use the same registry key, Registries.f_256939_, and differ only in path, so
         * "basic_mato" and "strong_mato" are separate tags.
         */
        public static final TagKey<EntityType<?>> BASIC_MATO = TagKey.m_203882_(
                Registries.f_256939_,
                new ResourceLocation("apocalypse_night", "basic_mato")
        );

        public static final TagKey<EntityType<?>> STRONG_MATO = TagKey.m_203882_(
                Registries.f_256939_,
                new ResourceLocation("apocalypse_night", "strong_mato")
        );
    }

}
