package user.apocalypsenight.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import user.apocalypsenight.util.SwordAttachmentUtil;

/**
 * In first person, for a short time, draws the main-hand sword in the off-hand to show a dual
 * slash.
 */
@Mod.EventBusSubscriber(modid = "apocalypse_night", value = Dist.CLIENT)
public final class DualSlashClientVisuals {
    private static int visualTicks = 0;

    private DualSlashClientVisuals() {}

    public static void startVisual(int ticks) {
        // A new request only ever lengthens the current visual and never cuts it short. Negative
        // input counts as 0, so startVisual(5) during a 12-tick run keeps it at 12.
        visualTicks = Math.max(visualTicks, Math.max(0, ticks));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // The count drops once per client tick, so ticks maps directly to game ticks.
        if (visualTicks > 0) visualTicks--;
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (visualTicks <= 0) return;
        // Only the off-hand pass is replaced; the main hand renders as normal.
        if (event.getHand() != InteractionHand.OFF_HAND) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        ItemStack main = mc.f_91074_.m_21205_();
        // If the main hand holds no sword, the real off-hand item is drawn instead.
        if (!SwordAttachmentUtil.isSword(main)) return;

        // Draw the main-hand sword in the off-hand slot instead of the real off-hand item. The
        // event's pose stack lacks the arm offset that the cancelled pass would apply, so the left
        // arm's offset at the current equip progress is applied here.
        event.setCanceled(true);
        event.getPoseStack().m_85836_();
        event.getPoseStack().m_252880_(-0.56F, -0.52F + event.getEquipProgress() * -0.6F, -0.72F);
        mc.f_91063_.f_109055_.m_269530_(
                mc.f_91074_,
            main,
            ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
            true,
            event.getPoseStack(),
            event.getMultiBufferSource(),
            event.getPackedLight()
        );
        event.getPoseStack().m_85849_();
    }
}
