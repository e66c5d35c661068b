/*
 * Registers two menu types in a deferred register under the "apocalypse_night" namespace. Each is
 * built with IForgeMenuType.create from a menu class constructor, and register attaches the
 * register to an event bus.
 */
package user.apocalypsenight.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import user.apocalypsenight.menu.LlamnightMenu;
import user.apocalypsenight.menu.RitualAltarMenu;

public class ModMenus {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.f_256798_, "apocalypse_night");

    /**
     * IForgeMenuType.create takes a factory of window id, player inventory and extra buffer, so
     * LlamnightMenu::new and RitualAltarMenu::new must resolve to constructors of that shape.
     */
    public static final RegistryObject<MenuType<LlamnightMenu>> LLAMNIGHT_MENU =
            MENUS.register("llamnight_menu", () -> IForgeMenuType.create(LlamnightMenu::new));

    public static final RegistryObject<MenuType<RitualAltarMenu>> RITUAL_ALTAR =
            MENUS.register("ritual_altar", () -> IForgeMenuType.create(RitualAltarMenu::new));

    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
