/*
 * Runs client-only setup inside enqueueWork, so the work happens on the main thread instead of
 * wherever the setup event fires. It binds the Llamnight and ritual altar menu types to their
 * screen constructors, and gives the ice chunk entity a thrown-item renderer at scale 1.0 with
 * full brightness.
 */
package user.apocalypsenight.client;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import user.apocalypsenight.client.screen.LlamnightScreen;
import user.apocalypsenight.client.screen.RitualAltarScreen;
import user.apocalypsenight.registry.ModEntities;
import user.apocalypsenight.registry.ModMenus;

public class ClientSetup {
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Every step inside this lambda reads registry entries through get(), so those entries
        // must already exist when the queued work runs.
        event.enqueueWork(() -> {
            // This pairs the menu type with a screen constructor, so opening that menu on the
            // client builds a LlamnightScreen.
            MenuScreens.m_96206_(ModMenus.LLAMNIGHT_MENU.get(), LlamnightScreen::new);
            MenuScreens.m_96206_(ModMenus.RITUAL_ALTAR.get(), RitualAltarScreen::new);
            // Client entity renderers
            EntityRenderers.m_174036_(ModEntities.ICE_CHUNK.get(), ctx -> new ThrownItemRenderer<>(ctx, 1.0f, true));
        });
    }
}
