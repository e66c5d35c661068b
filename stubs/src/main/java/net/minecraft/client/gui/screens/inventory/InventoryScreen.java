// Stand-in for Minecraft's InventoryScreen: the player's own inventory screen (the one that shows effects).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends EffectRenderingInventoryScreen<InventoryMenu> {
    private static final ResourceLocation INVENTORY_LOCATION =
            new ResourceLocation("minecraft", "textures/gui/container/inventory.png");

    public InventoryScreen(Player player) {
        super(player.f_36095_, player.m_150109_(), Component.m_237115_("container.crafting"));
        this.f_97728_ = 97;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Only the background texture is drawn; Minecraft's InventoryScreen also draws the player
        // model and the recipe book.
        graphics.m_280218_(INVENTORY_LOCATION, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
    }
}
