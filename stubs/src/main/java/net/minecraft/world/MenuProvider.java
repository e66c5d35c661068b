// Stand-in for Minecraft's MenuProvider: a title and a menu factory for NetworkHooks.openScreen.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component m_5446_();
}
