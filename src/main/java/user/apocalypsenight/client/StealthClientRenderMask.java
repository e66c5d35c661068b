/*
 * Hides players on the client by cancelling their render events whenever shouldHide holds,
 * including the local player's first-person hand. All three handlers apply the same test, so a
 * hidden player disappears whichever of these events is posted.
 */
package user.apocalypsenight.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "apocalypse_night", value = Dist.CLIENT)
public final class StealthClientRenderMask {
    private StealthClientRenderMask() {
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        if (shouldHide(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        // Non-player entities fall through untouched; players are checked here as well as in
        // onRenderPlayerPre.
        if (event.getEntity() instanceof Player player) {
            if (shouldHide(player)) {
                event.setCanceled(true);
            }
            return;
        }
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // No local player exists outside a world, so there is no hand to hide.
        if (mc.f_91074_ == null) {
            return;
        }
        if (shouldHide(mc.f_91074_)) {
            event.setCanceled(true);
        }
    }

    private static boolean shouldHide(Player player) {
        // True when m_20145_() holds or the entity's m_19880_ set contains the full-stealth tag
        // string.
        return player.m_20145_() || player.m_19880_().contains("apocalypse_night_full_stealth_hide");
    }
}
