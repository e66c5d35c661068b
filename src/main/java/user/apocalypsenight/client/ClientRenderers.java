/*
 * Registers client renderers for one block entity and for each mod entity listed, all in a single
 * handler for the renderer-registration event. Each entity entry is guarded by isPresent, so a
 * type absent from the registry is skipped instead of stopping the handler. Most bosses reuse a
 * small set of shared renderer classes and differ only by the texture location passed to the
 * constructor. A few bosses, the code entities and the projectiles get dedicated renderer classes
 * built from the context alone. The class keeps no state, and the factories handed to the event
 * run later, when the game creates its renderers.
 */
package user.apocalypsenight.client;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import user.apocalypsenight.ApocalypseNightMod;
import user.apocalypsenight.client.renderer.ApocalynightRenderer;
import user.apocalypsenight.client.renderer.Boss01VariantRenderer;
import user.apocalypsenight.client.renderer.Boss07VariantRenderer;
import user.apocalypsenight.client.renderer.CodeBlackRenderer;
import user.apocalypsenight.client.renderer.CodeBlueRenderer;
import user.apocalypsenight.client.renderer.CodeGreenRenderer;
import user.apocalypsenight.client.renderer.CodeRedRenderer;
import user.apocalypsenight.client.renderer.CodeWhiteRenderer;
import user.apocalypsenight.client.renderer.CookingIronPlateBlockEntityRenderer;
import user.apocalypsenight.client.renderer.DesertBoss0406VariantRenderer;
import user.apocalypsenight.client.renderer.ForestBoss04Renderer;
import user.apocalypsenight.client.renderer.ForestBoss05Renderer;
import user.apocalypsenight.client.renderer.ForestBoss06Renderer;
import user.apocalypsenight.client.renderer.ForestniteShieldRenderer;
import user.apocalypsenight.client.renderer.ForestniteSwordRenderer;
import user.apocalypsenight.client.renderer.JungleBoss0406VariantRenderer;
import user.apocalypsenight.client.renderer.LlamnightRenderer;
import user.apocalypsenight.client.renderer.RabbnightRenderer;
import user.apocalypsenight.client.renderer.RavanightRenderer;
import user.apocalypsenight.client.renderer.SnowyBoss02Renderer;
import user.apocalypsenight.client.renderer.SnowyBoss0406VariantRenderer;
import user.apocalypsenight.client.renderer.SnowyBossVariantRenderer;
import user.apocalypsenight.registry.ModBlockEntities;
import user.apocalypsenight.registry.ModEntities;

/**
 * The class has no fields and only the static handler below, so repeated events register the same
 * pairs again and keep no leftovers between them.
 */
public class ClientRenderers {

    /**
     * Each call pairs a type with a factory that takes the renderer context; the factory is
     * stored, not run, here. The isPresent checks matter because get() on an absent registry entry
     * throws. An exception partway through would leave every type after it in this method without
     * a renderer.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Cooking iron plate block entity renderer
        event.registerBlockEntityRenderer(ModBlockEntities.COOKING_IRON_PLATE.get(), CookingIronPlateBlockEntityRenderer::new);
        // Register Rabbnight renderer
        if (ModEntities.RABBNIGHT.isPresent()) {
            // A constructor reference fits here because this renderer needs only the context; no
            // texture is chosen from this class.
            event.registerEntityRenderer(ModEntities.RABBNIGHT.get(), RabbnightRenderer::new);
        } else {
            // Only the first four entity entries log when absent; every boss, code and projectile
            // entry below is skipped without any message.
            ApocalypseNightMod.LOGGER.warn("[ClientRenderers] RABBNIGHT not present during renderer registration");
        }
        // Register Llamnight renderer only if present
        if (ModEntities.LLAMNIGHT.isPresent()) {
            // Same pattern as Rabbnight: the type is read once through get() only after isPresent
            // has confirmed it exists.
            event.registerEntityRenderer(ModEntities.LLAMNIGHT.get(), LlamnightRenderer::new);
        } else {
            // The bracketed tag names this class, so the warning can be traced to renderer setup
            // rather than to entity registration.
            ApocalypseNightMod.LOGGER.warn("[ClientRenderers] LLAMNIGHT not present during renderer registration");
        }
        // Register Ravanight renderer only if present
        if (ModEntities.RAVANIGHT.isPresent()) {
            // The renderer receives only the context, so any texture or model choice is made
            // inside RavanightRenderer.
            event.registerEntityRenderer(ModEntities.RAVANIGHT.get(), RavanightRenderer::new);
        } else {
            // Missing this type produces a warning but leaves the entries after it unaffected.
            ApocalypseNightMod.LOGGER.warn("[ClientRenderers] RAVANIGHT not present during renderer registration");
        }
        // Register Apocalynight renderer only if present
        if (ModEntities.APOCALYNIGHT.isPresent()) {
            // This is the last of the four guarded entries that log a warning when they are
            // absent.
            event.registerEntityRenderer(ModEntities.APOCALYNIGHT.get(), ApocalynightRenderer::new);
        } else {
            // After this warning the handler carries on, so one missing entity never blocks the
            // renderers that follow.
            ApocalypseNightMod.LOGGER.warn("[ClientRenderers] APOCALYNIGHT not present during renderer registration");
        }
        // Desert Boss 01 renderer (dedicated texture; same model as Forest 01)
        if (ModEntities.DESERT_BOSS_01.isPresent()) {
            // With the standard resource layout, this id points to
            // assets/apocalypse_night/textures/entity/desert_boss_01.png. A wrong path shows up as
            // a missing texture in game rather than as an error here. A fresh ResourceLocation is
            // built each time the factory runs.
            event.registerEntityRenderer(ModEntities.DESERT_BOSS_01.get(), ctx -> new user.apocalypsenight.client.renderer.Boss01VariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/desert_boss_01.png")));
        }
        // Desert Boss 02 renderer (snowy variant model, desert texture)
        if (ModEntities.DESERT_BOSS_02.isPresent()) {
            // SnowyBossVariantRenderer serves seven entities: Desert, Forest and Jungle 02 and 03,
            // and Snowy 03. Changing its model changes all seven, and only the texture argument
            // tells them apart.
            event.registerEntityRenderer(ModEntities.DESERT_BOSS_02.get(), ctx -> new SnowyBossVariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/desert_boss_02.png")
            ));
        }
        // Desert Boss 03 renderer (snowy variant model, desert texture)
        if (ModEntities.DESERT_BOSS_03.isPresent()) {
            // This entry differs from Desert 02 only in the file name, so the two bosses look
            // identical apart from their skin.
            event.registerEntityRenderer(ModEntities.DESERT_BOSS_03.get(), ctx -> new SnowyBossVariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/desert_boss_03.png")
            ));
        }
        // Desert Boss 04 renderer (shared custom model, desert texture)
        if (ModEntities.DESERT_BOSS_04.isPresent()) {
            // DesertBoss0406VariantRenderer is used only by Desert 04, 05 and 06; the <> lets the
            // generic entity type be inferred from the registered type.
            event.registerEntityRenderer(ModEntities.DESERT_BOSS_04.get(), ctx -> new DesertBoss0406VariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/desert_boss_04.png")
            ));
        }
        // Desert Boss 05 renderer (shared custom model, desert texture)
        if (ModEntities.DESERT_BOSS_05.isPresent()) {
            // Same class as Desert 04; only the texture file name changes, from _04 to _05.
            event.registerEntityRenderer(ModEntities.DESERT_BOSS_05.get(), ctx -> new DesertBoss0406VariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/desert_boss_05.png")
            ));
        }
        // Desert Boss 06 renderer (shared custom model, desert texture)
        if (ModEntities.DESERT_BOSS_06.isPresent()) {
            // Last of the three Desert bosses that share this renderer class.
            event.registerEntityRenderer(ModEntities.DESERT_BOSS_06.get(), ctx -> new DesertBoss0406VariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/desert_boss_06.png")
            ));
        }
        // Desert Boss 07 renderer (shared Boss 07 model, desert texture)
        if (ModEntities.DESERT_BOSS_07.isPresent()) {
            // Boss07VariantRenderer has eight users: the 07 and 08 entries for the desert, forest,
            // jungle and snowy bosses. Each passes its own biome and number texture.
            event.registerEntityRenderer(ModEntities.DESERT_BOSS_07.get(), ctx -> new Boss07VariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/desert_boss_07.png")
            ));
        }
        // Desert Boss 08 renderer (shared Boss 07 model, desert texture)
        if (ModEntities.DESERT_BOSS_08.isPresent()) {
            // Boss 08 uses the Boss 07 renderer class, so its model cannot differ from Desert 07
            // without a new renderer.
            event.registerEntityRenderer(ModEntities.DESERT_BOSS_08.get(), ctx -> new Boss07VariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/desert_boss_08.png")
            ));
        }

        // Forest Boss 01 renderer (texture variant)
        if (ModEntities.FOREST_BOSS_01.isPresent()) {
            // Boss01VariantRenderer has four users: Desert, Forest, Jungle and Snowy 01. The fully
            // qualified name resolves to the same class as the import.
            event.registerEntityRenderer(ModEntities.FOREST_BOSS_01.get(), ctx -> new user.apocalypsenight.client.renderer.Boss01VariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/forest_boss_01.png")
            ));
        }
        // Forest Boss 02 renderer (texture variant)
        if (ModEntities.FOREST_BOSS_02.isPresent()) {
            // Same renderer class as Desert 02, so a Forest-specific model would need its own
            // renderer class.
            event.registerEntityRenderer(ModEntities.FOREST_BOSS_02.get(), ctx -> new SnowyBossVariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/forest_boss_02.png")
            ));
        }
        // Forest Boss 03 renderer (texture variant)
        if (ModEntities.FOREST_BOSS_03.isPresent()) {
            // Only the texture path separates this boss from Forest 02 and the other users of this
            // class.
            event.registerEntityRenderer(ModEntities.FOREST_BOSS_03.get(), ctx -> new SnowyBossVariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/forest_boss_03.png")
            ));
        }
        // Forest Boss 04 renderer (dedicated renderer)
        if (ModEntities.FOREST_BOSS_04.isPresent()) {
            // Forest 04 to 06 are the only boss tiers above 03 with their own renderer classes. No
            // texture is passed from here, so changing their look means editing those classes.
            event.registerEntityRenderer(ModEntities.FOREST_BOSS_04.get(), ForestBoss04Renderer::new);
        }
        // Forest Boss 05 renderer (dedicated renderer)
        if (ModEntities.FOREST_BOSS_05.isPresent()) {
            // A constructor reference, like Forest 04; the class must offer a constructor that
            // takes the context alone.
            event.registerEntityRenderer(ModEntities.FOREST_BOSS_05.get(), ForestBoss05Renderer::new);
        }
        // Forest Boss 06 renderer (dedicated renderer)
        if (ModEntities.FOREST_BOSS_06.isPresent()) {
            // Unlike Desert, Jungle and Snowy 06, which share one renderer per biome, Forest 06
            // has its own class.
            event.registerEntityRenderer(ModEntities.FOREST_BOSS_06.get(), ForestBoss06Renderer::new);
        }
        // Forest Boss 07 renderer (shared Boss 07 model, forest texture)
        if (ModEntities.FOREST_BOSS_07.isPresent()) {
            // Forest texture on the shared Boss 07 renderer; the path follows the same
            // biome_boss_NN pattern as every texture in this method.
            event.registerEntityRenderer(ModEntities.FOREST_BOSS_07.get(), ctx -> new Boss07VariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/forest_boss_07.png")
            ));
        }
        // Forest Boss 08 renderer (shared Boss 07 model, forest texture)
        if (ModEntities.FOREST_BOSS_08.isPresent()) {
            // Boss 08 again reuses the Boss 07 renderer with its own texture file.
            event.registerEntityRenderer(ModEntities.FOREST_BOSS_08.get(), ctx -> new Boss07VariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/forest_boss_08.png")
            ));
        }
        // Jungle Boss 01 renderer (texture variant; same model as Forest 01)
        if (ModEntities.JUNGLE_BOSS_01.isPresent()) {
            // Third of the four users of Boss01VariantRenderer.
            event.registerEntityRenderer(ModEntities.JUNGLE_BOSS_01.get(), ctx -> new user.apocalypsenight.client.renderer.Boss01VariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/jungle_boss_01.png")
            ));
        }
        // Jungle Boss 02 renderer (texture variant; snowy variant model)
        if (ModEntities.JUNGLE_BOSS_02.isPresent()) {
            // Jungle 02 shares its renderer class with Jungle 03 and with both Desert and Forest
            // 02 and 03.
            event.registerEntityRenderer(ModEntities.JUNGLE_BOSS_02.get(), ctx -> new SnowyBossVariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/jungle_boss_02.png")
            ));
        }
        // Jungle Boss 03 renderer (texture variant; same model as Snowy 03)
        if (ModEntities.JUNGLE_BOSS_03.isPresent()) {
            // Snowy 03 is registered with this same class further down, which is why the two share
            // a model.
            event.registerEntityRenderer(ModEntities.JUNGLE_BOSS_03.get(), ctx -> new SnowyBossVariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/jungle_boss_03.png")
            ));
        }
        // Jungle Boss 04 renderer (shared custom model, jungle texture)
        if (ModEntities.JUNGLE_BOSS_04.isPresent()) {
            // JungleBoss0406VariantRenderer is used only by Jungle 04, 05 and 06, so it parallels
            // the Desert and Snowy 04 to 06 classes.
            event.registerEntityRenderer(ModEntities.JUNGLE_BOSS_04.get(), ctx -> new JungleBoss0406VariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/jungle_boss_04.png")
            ));
        }
        // Jungle Boss 05 renderer (shared custom model, jungle texture)
        if (ModEntities.JUNGLE_BOSS_05.isPresent()) {
            // Same renderer as Jungle 04; only the _05 texture differs.
            event.registerEntityRenderer(ModEntities.JUNGLE_BOSS_05.get(), ctx -> new JungleBoss0406VariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/jungle_boss_05.png")
            ));
        }
        // Jungle Boss 06 renderer (shared custom model, jungle texture)
        if (ModEntities.JUNGLE_BOSS_06.isPresent()) {
            // Last user of the Jungle 04 to 06 renderer class.
            event.registerEntityRenderer(ModEntities.JUNGLE_BOSS_06.get(), ctx -> new JungleBoss0406VariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/jungle_boss_06.png")
            ));
        }
        // Jungle Boss 07 renderer (shared Boss 07 model, jungle texture)
        if (ModEntities.JUNGLE_BOSS_07.isPresent()) {
            // Jungle 07 and 08 join the six other bosses that use the shared Boss 07 renderer.
            event.registerEntityRenderer(ModEntities.JUNGLE_BOSS_07.get(), ctx -> new Boss07VariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/jungle_boss_07.png")
            ));
        }
        // Jungle Boss 08 renderer (shared Boss 07 model, jungle texture)
        if (ModEntities.JUNGLE_BOSS_08.isPresent()) {
            // Reuses the Boss 07 renderer like every other 08 boss registered here.
            event.registerEntityRenderer(ModEntities.JUNGLE_BOSS_08.get(), ctx -> new Boss07VariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/jungle_boss_08.png")
            ));
        }
        // Snowy Boss 01 renderer (texture variant)
        if (ModEntities.SNOWY_BOSS_01.isPresent()) {
            // Last of the four Boss01VariantRenderer users; all four differ only by texture.
            event.registerEntityRenderer(ModEntities.SNOWY_BOSS_01.get(), ctx -> new user.apocalypsenight.client.renderer.Boss01VariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/snowy_boss_01.png")
            ));
        }
        // Snowy Boss 02 renderer (dedicated renderer)
        if (ModEntities.SNOWY_BOSS_02.isPresent()) {
            // Snowy 02 is the only 02 boss with a dedicated renderer. The Desert, Forest and
            // Jungle 02 entries all go through SnowyBossVariantRenderer instead.
            event.registerEntityRenderer(ModEntities.SNOWY_BOSS_02.get(), SnowyBoss02Renderer::new);
        }
        // Snowy Boss 03 renderer (texture variant)
        if (ModEntities.SNOWY_BOSS_03.isPresent()) {
            // This fully qualified name is the same class as the imported SnowyBossVariantRenderer
            // used in the other 02 and 03 entries.
            event.registerEntityRenderer(ModEntities.SNOWY_BOSS_03.get(), ctx -> new user.apocalypsenight.client.renderer.SnowyBossVariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/snowy_boss_03.png")
            ));
        }
        // Snowy Boss 04 renderer (shared custom model, snowy texture)
        if (ModEntities.SNOWY_BOSS_04.isPresent()) {
            // SnowyBoss0406VariantRenderer is used only by Snowy 04, 05 and 06.
            event.registerEntityRenderer(ModEntities.SNOWY_BOSS_04.get(), ctx -> new SnowyBoss0406VariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/snowy_boss_04.png")
            ));
        }
        // Snowy Boss 05 renderer (shared custom model, snowy texture)
        if (ModEntities.SNOWY_BOSS_05.isPresent()) {
            // Same class as Snowy 04, with the _05 texture.
            event.registerEntityRenderer(ModEntities.SNOWY_BOSS_05.get(), ctx -> new SnowyBoss0406VariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/snowy_boss_05.png")
            ));
        }
        // Snowy Boss 06 renderer (shared custom model, snowy texture)
        if (ModEntities.SNOWY_BOSS_06.isPresent()) {
            // Last of the Snowy bosses that share the 04 to 06 renderer.
            event.registerEntityRenderer(ModEntities.SNOWY_BOSS_06.get(), ctx -> new SnowyBoss0406VariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/snowy_boss_06.png")
            ));
        }
        // Snowy Boss 07 renderer (shared Boss 07 model, snowy texture)
        if (ModEntities.SNOWY_BOSS_07.isPresent()) {
            // Snowy 07 uses the shared Boss 07 renderer with the snowy texture.
            event.registerEntityRenderer(ModEntities.SNOWY_BOSS_07.get(), ctx -> new Boss07VariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/snowy_boss_07.png")
            ));
        }
        // Snowy Boss 08 renderer (shared Boss 07 model, snowy texture)
        if (ModEntities.SNOWY_BOSS_08.isPresent()) {
            // Eighth and last user of Boss07VariantRenderer.
            event.registerEntityRenderer(ModEntities.SNOWY_BOSS_08.get(), ctx -> new Boss07VariantRenderer<>(
                    ctx, new ResourceLocation("apocalypse_night", "textures/entity/snowy_boss_08.png")
            ));
        }
        // Code entities
        if (ModEntities.CODE_RED.isPresent()) {
            // Each code entity gets its own renderer class, built from the context only.
            event.registerEntityRenderer(ModEntities.CODE_RED.get(), CodeRedRenderer::new);
        }
        // From here to the end of the method, an absent type is skipped with no log, unlike the
        // first four entities.
        if (ModEntities.CODE_BLUE.isPresent()) {
            // A constructor reference: the renderer is created only when the game asks for it, not
            // here.
            event.registerEntityRenderer(ModEntities.CODE_BLUE.get(), CodeBlueRenderer::new);
        }
        // Each code entity is guarded on its own, so one missing type does not stop the others.
        if (ModEntities.CODE_GREEN.isPresent()) {
            // Registered like the other code entities, with no texture argument.
            event.registerEntityRenderer(ModEntities.CODE_GREEN.get(), CodeGreenRenderer::new);
        }
        // The white entity follows the same guard and constructor-reference pattern.
        if (ModEntities.CODE_WHITE.isPresent()) {
            // Its texture and model are decided entirely inside CodeWhiteRenderer.
            event.registerEntityRenderer(ModEntities.CODE_WHITE.get(), CodeWhiteRenderer::new);
        }
        // Last of the five code entity entries.
        if (ModEntities.CODE_BLACK.isPresent()) {
            // Registered like the other four code renderers.
            event.registerEntityRenderer(ModEntities.CODE_BLACK.get(), CodeBlackRenderer::new);
        }
        // Forestnite projectiles
        if (ModEntities.FORESTNITE_SHIELD.isPresent()) {
            // Projectile renderers follow the same isPresent guard as the bosses.
            event.registerEntityRenderer(ModEntities.FORESTNITE_SHIELD.get(), ForestniteShieldRenderer::new);
        }
        // This guard is checked separately from the shield's, so either projectile can be absent
        // on its own.
        if (ModEntities.FORESTNITE_SWORD.isPresent()) {
            // Last registration in the handler; nothing runs after it.
            event.registerEntityRenderer(ModEntities.FORESTNITE_SWORD.get(), ForestniteSwordRenderer::new);
        }
    }
}
