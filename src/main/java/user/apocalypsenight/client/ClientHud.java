/*
 * Draws client overlays after the GUI renders: a fading white whiteout, a Ravanight attack
 * cooldown line, and three ability icons driven by AbilityHudClientState. startWhiteout sets
 * whiteoutTicks and whiteoutMax, onClientTick lowers the counter, and renderWhiteout turns the
 * remaining fraction into alpha, so all three share that state.
 */
package user.apocalypsenight.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import user.apocalypsenight.entity.RavanightEntity;
import user.apocalypsenight.registry.ModItems;

@Mod.EventBusSubscriber(modid = "apocalypse_night", value = Dist.CLIENT)
public final class ClientHud {

    private static final int ICON_SIZE = 16;
    private static final int ICON_GAP = 4;
    private static final int BOTTOM_MARGIN = 22;
    private static final int RIGHT_MARGIN = 8;

    private static int whiteoutTicks = 0;
    private static int whiteoutMax = 0;

    private ClientHud() {
    }

    public static void startWhiteout(int ticks) {
        // a finished whiteout must not shrink the fade of the next one
        if (whiteoutTicks <= 0) whiteoutMax = 0;
        // Requests only extend a running whiteout. With 10 of 40 ticks left, startWhiteout(20)
        // gives 20 ticks measured against 40, so the fade resumes at half strength.
        whiteoutTicks = Math.max(whiteoutTicks, ticks);
        whiteoutMax = Math.max(whiteoutMax, ticks);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so the counter drops once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (whiteoutTicks > 0) whiteoutTicks--;
    }

    @SubscribeEvent
    public static void onHud(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn while mc.f_91074_ is null, since renderRavanightCooldown reads from it.
        if (mc.f_91074_ == null) {
            return;
        }
        renderWhiteout(event.getGuiGraphics(), mc);
        renderRavanightCooldown(event.getGuiGraphics(), mc);
        renderSwordAbilityHud(event.getGuiGraphics(), mc);
    }

    private static void renderWhiteout(GuiGraphics graphics, Minecraft mc) {
        if (whiteoutTicks <= 0) return;
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();
        // Alpha follows the remaining fraction: 30 of 40 ticks gives t 0.75, alpha 191 and color
        // 0xBFFFFFFF. The 1f fallback avoids dividing by a zero whiteoutMax.
        float t = whiteoutMax > 0 ? (float) whiteoutTicks / (float) whiteoutMax : 1f;
        int alpha = (int)(255 * t);
        alpha = Math.min(255, Math.max(0, alpha));
        int color = (alpha << 24) | 0xFFFFFF;
        graphics.m_280509_(0, 0, w, h, color);
    }

    private static void renderSwordAbilityHud(GuiGraphics graphics, Minecraft mc) {
        boolean show = AbilityHudClientState.hasLeap() || AbilityHudClientState.hasDual() || AbilityHudClientState.hasUltimate();
        if (!show) return;

        // Three icons and two gaps make 56 pixels, placed 8 pixels from the right. With a GUI
        // height of 240, bottomY is 202, centerY is 112 and y is 157.
        int totalWidth = ICON_SIZE * 3 + ICON_GAP * 2;
        int x = mc.m_91268_().m_85445_() - RIGHT_MARGIN - totalWidth;
        int guiHeight = mc.m_91268_().m_85446_();
        int bottomY = guiHeight - BOTTOM_MARGIN - ICON_SIZE;
        int centerY = (guiHeight - ICON_SIZE) / 2;
        // halfway between the bottom anchor and the vertical center of the screen
        int y = (bottomY + centerY) / 2;

        boolean globalLock = AbilityHudClientState.globalLockRemainingTicks() > 0L;
        ItemStack icon1;
        ItemStack icon2;
        ItemStack icon3;
        // Any other icon set, including none, falls back to the stealth icons.
        if (AbilityHudClientState.iconSet() == AbilityHudClientState.ICON_SET_BUILDER) {
            icon1 = new ItemStack(ModItems.BUILDER_ICON_WALL.get());
            icon2 = new ItemStack(ModItems.BUILDER_ICON_FIRE.get());
            icon3 = new ItemStack(ModItems.BUILDER_ICON_STUN.get());
        } else if (AbilityHudClientState.iconSet() == AbilityHudClientState.ICON_SET_SCANNER) {
            icon1 = new ItemStack(ModItems.SCANNER_ICON_FIRST.get());
            icon2 = new ItemStack(ModItems.SCANNER_ICON_STUN.get());
            icon3 = new ItemStack(ModItems.SCANNER_ICON_OVER.get());
        } else {
            icon1 = new ItemStack(ModItems.STEALTH_ICON_ACTION.get());
            icon2 = new ItemStack(ModItems.STEALTH_ICON_ATTACK.get());
            icon3 = new ItemStack(ModItems.STEALTH_ICON_ULTIMATE.get());
        }
        // A slot is greyed when its ability is locked, its cooldown is running, or the global lock
        // is positive.
        renderAbilitySlot(graphics, x, y, icon1,
                AbilityHudClientState.hasLeap(),
                AbilityHudClientState.leapRemainingTicks() > 0L || globalLock);

        renderAbilitySlot(graphics, x + ICON_SIZE + ICON_GAP, y, icon2,
                AbilityHudClientState.hasDual(),
                AbilityHudClientState.dualRemainingTicks() > 0L || globalLock);

        // The ultimate slot uses charge instead of a cooldown and stays grey until charge reaches
        // the maximum, for example 100 of 100.
        boolean ultimateReady = AbilityHudClientState.ultimateCharge() >= AbilityHudClientState.ultimateMaxCharge();
        renderAbilitySlot(graphics, x + (ICON_SIZE + ICON_GAP) * 2, y, icon3,
                AbilityHudClientState.hasUltimate(),
                !ultimateReady || globalLock);
    }

    private static void renderRavanightCooldown(GuiGraphics graphics, Minecraft mc) {
        Entity vehicle = mc.f_91074_.m_20202_();
        if (vehicle instanceof RavanightEntity rava) {
            int cd = rava.getRideAttackCd();

            // Text appears only for a RavanightEntity with a positive cooldown, drawn at 10,10 in
            // white.
            if (cd <= 0) return;

            graphics.m_280056_(mc.f_91062_, "Ravanight Attack CD: " + cd, 10, 10, 0xFFFFFF, true);
        }
    }

    private static void renderAbilitySlot(GuiGraphics graphics, int x, int y, ItemStack icon, boolean unlocked, boolean darken) {
        graphics.m_280480_(icon, x, y);
        // The opaque grey 0xFF808080 square covers the full 16-pixel icon and is drawn after it.
        if (!unlocked || darken) {
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85837_(0.0, 0.0, 300.0);
            graphics.m_280509_(x, y, x + ICON_SIZE, y + ICON_SIZE, 0xFF808080);
            graphics.m_280168_().m_85849_();
        }
    }
}
