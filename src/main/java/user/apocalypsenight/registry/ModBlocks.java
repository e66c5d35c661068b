/*
 * Declares the mod's three blocks in a deferred register under apocalypse_night. Each is built
 * from the same chain of property calls with its own values: the two altars share a map color and
 * differ only in the float argument, 1.5f against 3.5f. The cooking iron plate uses another map
 * color and adds one more call at the end of its chain. ModBlockItems and ModBlockEntities reach
 * these blocks through get.
 */
package user.apocalypsenight.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import user.apocalypsenight.block.ApocalypseAltarBlock;
import user.apocalypsenight.block.CookingIronPlateBlock;
import user.apocalypsenight.block.RitualAltarBlock;

public class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.f_256747_, "apocalypse_night");

    /**
     * ModBlockEntities lists this block as a host for RitualAltarBlockEntity.
     */
    public static final RegistryObject<Block> RITUAL_ALTAR = BLOCKS.register("ritual_altar",
            () -> new RitualAltarBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283947_)
                    .m_60978_(1.5f)
                    .m_60999_()
            ));

    /**
     * Shares RitualAltarBlockEntity with the ritual altar, though it is built from its own block
     * class.
     */
    public static final RegistryObject<Block> APOCALYPSE_ALTAR = BLOCKS.register("apocalypse_altar",
            () -> new ApocalypseAltarBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283947_)
                    .m_60978_(3.5f)
                    .m_60999_()
            ));

    /**
     * The only block here whose property chain ends with m_60955_.
     */
    public static final RegistryObject<Block> COOKING_IRON_PLATE = BLOCKS.register("cooking_iron_plate",
            () -> new CookingIronPlateBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60978_(1.5f)
                    .m_60999_()
                    .m_60955_()
            ));

    /**
     * Must run on the mod bus before the item and block entity suppliers resolve these blocks.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
    }
}
