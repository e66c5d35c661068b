// Stand-in for Minecraft's LootContextParams: the loot parameters an entity's death fills in.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Only five of vanilla's loot parameters exist in this stub; vanilla also defines others, such as
 * direct_killer_entity, block_state, block_entity, tool and explosion_radius.
 */
public class LootContextParams {
    public static final LootContextParam<Entity> f_81455_ = create("this_entity");
    public static final LootContextParam<Player> LAST_DAMAGE_PLAYER = create("last_damage_player");
    public static final LootContextParam<DamageSource> DAMAGE_SOURCE = create("damage_source");
    public static final LootContextParam<Entity> KILLER_ENTITY = create("killer_entity");
    public static final LootContextParam<Vec3> ORIGIN = create("origin");

    private static <T> LootContextParam<T> create(String name) {
        return new LootContextParam<>(new ResourceLocation(name));
    }
}
