// Stand-in for Minecraft's MenuScreens: which screen each menu type opens, and opening it on the client.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void m_96206_(
            MenuType<? extends M> menuType, MenuScreens.ScreenConstructor<M, U> screenConstructor) {
        if (SCREENS.containsKey(menuType)) {
            throw new IllegalStateException("Duplicate attempt to register a screen for " + menuType);
        }
        SCREENS.put(menuType, screenConstructor);
    }

    /**
     * Opens the registered screen for a menu the server opened: the local player's containerMenu when it is that menu
     * (made from the server's extra data), else a new one from the type; returns false if no screen is registered.
     */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> boolean create(MenuType<T> type, Minecraft minecraft, int id,
            Component title) {
        ScreenConstructor<T, ?> constructor = (ScreenConstructor<T, ?>) SCREENS.get(type);
        LocalPlayer player = minecraft.f_91074_;
        if (constructor == null || player == null) {
            return false;
        }
        AbstractContainerMenu open = player.f_36096_;
        // Reusing the player's open menu of the same type and id is this stub's own; Minecraft
        // always makes a new menu from the type.
        T menu = open != null && open.getType() == type && open.containerId == id
                ? (T) open
                : type.create(id, player.m_150109_());
        Screen screen = constructor.create(menu, player.m_150109_(), title);
        player.f_36096_ = menu;
        minecraft.setScreen(screen);
        return true;
    }

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        U create(T menu, Inventory inventory, Component title);
    }
}
