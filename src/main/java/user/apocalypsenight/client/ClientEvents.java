/*
 * Registers renderers for three mod entity types when the renderer registration event fires,
 * pairing each registered entity with its renderer constructor.
 */
package user.apocalypsenight.client;

import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import user.apocalypsenight.ApocalypseNightMod;
import user.apocalypsenight.client.renderer.LlamnightRenderer;
import user.apocalypsenight.client.renderer.RabbnightRenderer;
import user.apocalypsenight.client.renderer.SnowyBoss02Renderer;
import user.apocalypsenight.registry.ModEntities;

public class ClientEvents {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each entity is checked and registered on its own. A missing one only logs a warning, and
        // the later ones are still attempted.
        if (ModEntities.RABBNIGHT.isPresent()) {
            event.registerEntityRenderer(ModEntities.RABBNIGHT.get(), RabbnightRenderer::new);
        } else {
            ApocalypseNightMod.LOGGER.warn("[ClientEvents] RABBNIGHT not present during renderer registration");
        }
        if (ModEntities.LLAMNIGHT.isPresent()) {
            event.registerEntityRenderer(ModEntities.LLAMNIGHT.get(), LlamnightRenderer::new);
        } else {
            ApocalypseNightMod.LOGGER.warn("[ClientEvents] LLAMNIGHT not present during renderer registration");
        }
        if (ModEntities.SNOWY_BOSS_02.isPresent()) {
            event.registerEntityRenderer(ModEntities.SNOWY_BOSS_02.get(), SnowyBoss02Renderer::new);
        } else {
            ApocalypseNightMod.LOGGER.warn("[ClientEvents] SNOWY_BOSS_02 not present during renderer registration");
        }
    }
}
