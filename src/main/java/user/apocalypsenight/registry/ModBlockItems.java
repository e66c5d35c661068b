/*
 * Registers a BlockItem with default properties for each of the three blocks in ModBlocks, reusing
 * each block's id. The suppliers look up the blocks through get only when items are registered, so
 * the blocks must already exist by then.
 */
package user.apocalypsenight.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.f_256913_, "apocalypse_night");

    public static final RegistryObject<Item> RITUAL_ALTAR = ITEMS.register("ritual_altar",
            () -> new BlockItem(ModBlocks.RITUAL_ALTAR.get(), new Item.Properties()));

    public static final RegistryObject<Item> APOCALYPSE_ALTAR = ITEMS.register("apocalypse_altar",
            () -> new BlockItem(ModBlocks.APOCALYPSE_ALTAR.get(), new Item.Properties()));

    public static final RegistryObject<Item> COOKING_IRON_PLATE = ITEMS.register("cooking_iron_plate",
            () -> new BlockItem(ModBlocks.COOKING_IRON_PLATE.get(), new Item.Properties()));

    /**
     * Without this call none of the three items is added to the registry.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
