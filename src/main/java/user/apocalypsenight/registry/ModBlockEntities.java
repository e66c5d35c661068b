/*
 * Declares the mod's block entity types in a deferred register under the apocalypse_night
 * namespace. register hooks it to the mod event bus, and only then do the suppliers run and build
 * each type. The suppliers call get on ModBlocks entries, so they rely on those blocks being
 * registered before block entity types.
 */
package user.apocalypsenight.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import user.apocalypsenight.block.entity.CookingIronPlateBlockEntity;
import user.apocalypsenight.block.entity.RitualAltarBlockEntity;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.f_256922_, "apocalypse_night");

    /**
     * One type serves two blocks: both the ritual altar and the apocalypse altar get a
     * RitualAltarBlockEntity.
     */
    public static final RegistryObject<BlockEntityType<RitualAltarBlockEntity>> RITUAL_ALTAR =
            BLOCK_ENTITIES.register("ritual_altar",
                    () -> BlockEntityType.Builder.m_155273_(RitualAltarBlockEntity::new,
                            ModBlocks.RITUAL_ALTAR.get(),
                            ModBlocks.APOCALYPSE_ALTAR.get()
                    ).m_58966_(null));

    /**
     * Tied to the cooking iron plate block only.
     */
    public static final RegistryObject<BlockEntityType<CookingIronPlateBlockEntity>> COOKING_IRON_PLATE =
            BLOCK_ENTITIES.register("cooking_iron_plate",
                    () -> BlockEntityType.Builder.m_155273_(CookingIronPlateBlockEntity::new,
                            ModBlocks.COOKING_IRON_PLATE.get()
                    ).m_58966_(null));

    /**
     * Has to be called with the mod bus during setup; until registration runs, get on these fields
     * has no value to return.
     */
    public static void register(IEventBus modBus) {
        BLOCK_ENTITIES.register(modBus);
    }
}
