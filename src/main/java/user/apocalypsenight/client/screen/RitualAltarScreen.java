/*
 * Draws the ritual altar container screen over the vanilla dispenser background texture. It then
 * paints five of that texture's 3x3 slot frames over in flat background grey, so only the
 * remaining slot frames stay visible. Four text lines are drawn at fixed heights in dark grey
 * without shadow: the title, two altar captions and the player inventory title.
 */
package user.apocalypsenight.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import user.apocalypsenight.menu.RitualAltarMenu;

/**
 * Экран алтаря призыва.
 */
public class RitualAltarScreen extends AbstractContainerScreen<RitualAltarMenu> {

    /**
     * The window size set in the constructor is also used as the size of the region drawn from
     * this texture.
     */
    private static final ResourceLocation BG =
            new ResourceLocation("minecraft", "textures/gui/container/dispenser.png");

    /**
     * Opaque ARGB grey (alpha FF) used to cover unwanted slot frames so they look like plain
     * panel.
     */
    private static final int BG_COLOR = 0xFFC6C6C6;

    public RitualAltarScreen(RitualAltarMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        // These width and height values are passed to the texture draw in m_7286_, so changing
        // them changes how much of the texture is shown.
        this.f_97726_  = 176;
        this.f_97727_ = 166;
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        g.m_280614_(f_96547_, f_96539_, 8, 6, 0x404040, false);
        g.m_280614_(f_96547_,
                net.minecraft.network.chat.Component.m_237115_("gui.apocalypse_night.ritual_altar_altar_shadow"),
                8, 22, 0x404040, false);
        g.m_280614_(f_96547_,
                net.minecraft.network.chat.Component.m_237115_("gui.apocalypse_night.ritual_altar_summon_items"),
                8, 52, 0x404040, false);
        g.m_280614_(f_96547_, this.f_169604_, 8, 72, 0x404040, false);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        g.m_280218_(BG, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);

        // закрашиваем цветом фона рамки части слотов текстуры раздатчика
        eraseSlotFrame(g, 62, 17);
        eraseSlotFrame(g, 98, 17);
        eraseSlotFrame(g, 62, 35);
        eraseSlotFrame(g, 80, 35);
        eraseSlotFrame(g, 98, 35);
    }

    private void eraseSlotFrame(GuiGraphics g, int slotX, int slotY) {
        // The position is moved back by one pixel so the 18x18 fill covers the 16-pixel slot
        // interior plus a 1-pixel border on each side. For example, the slot at 62,17 is filled
        // from 61,16 to 79,34 relative to the window.
        int ax = f_97735_ + slotX - 1;
        int ay = f_97736_  + slotY - 1;
        g.m_280509_(ax, ay, ax + 18, ay + 18, BG_COLOR);
    }
}
