// Stand-in for Minecraft's CreativeModeTabs: the vanilla tab the mod fills, registered under its vanilla id.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    /**
     * Only this one of Minecraft's vanilla tabs is registered here.
     */
    public static final ResourceKey<CreativeModeTab> f_256869_ = register("tools_and_utilities", "itemGroup.tools");

    private static ResourceKey<CreativeModeTab> register(String name, String titleKey) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, id, new CreativeModeTab(Component.m_237115_(titleKey)));
        return ResourceKey.m_135785_(Registries.CREATIVE_MODE_TAB, id);
    }

    public static List<CreativeModeTab> tabs() {
        List<CreativeModeTab> tabs = new ArrayList<>();
        BuiltInRegistries.CREATIVE_MODE_TAB.forEach(tabs::add);
        return tabs;
    }
}
