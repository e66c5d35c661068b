// Stand-in for Minecraft's EffectRenderingInventoryScreen: a container screen that lists the player's effects beside it.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class EffectRenderingInventoryScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    protected EffectRenderingInventoryScreen(T menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderEffects(graphics);
    }

    /** One 32-pixel row per effect right of the container; the name is written when the column is 120 wide. */
    private void renderEffects(GuiGraphics graphics) {
        int x = f_97735_ + f_97726_ + 2;
        int space = f_96543_ - x;
        List<MobEffectInstance> effects = new ArrayList<>(minecraft.f_91074_.m_21220_());
        if (effects.isEmpty() || space < 32) {
            return;
        }
        Collections.sort(effects);
        boolean wide = space >= 120;
        int rowHeight = effects.size() <= 5 ? 33 : 132 / (effects.size() - 1);
        int y = f_97736_;
        for (MobEffectInstance effect : effects) {
            // A grey fill replaces the textured background, and no icon, duration text or hover
            // tooltip is drawn, unlike Minecraft's renderEffects.
            graphics.m_280509_(x, y, x + (wide ? 120 : 32), y + 32, 0xFF8B8B8B);
            if (wide) {
                Component name = Component.m_237115_(effect.m_19544_().m_19481_());
                graphics.m_280614_(f_96547_, name, x + 28, y + 6, 0xFFFFFF, true);
            }
            y += rowHeight;
        }
    }
}
