// Stand-in for Minecraft's AbstractContainerScreen: a menu's screen with its layout fields and background/label hooks.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    private static final int LABEL_COLOR = 0x404040;

    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97728_;
    protected int f_97729_;
    protected int f_97730_;
    protected int f_97731_;
    protected int f_97735_;
    protected int f_97736_;
    protected final T f_97732_;
    protected final Component f_169604_;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        this.f_97731_ = f_97727_ - 94;
    }

    @Override
    public T getMenu() {
        return f_97732_;
    }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (height - f_97727_) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the background and the two labels are drawn; Minecraft's version also draws the
        // slot items, the hovered-slot highlight, the carried stack and tooltips.
        m_7286_(graphics, partialTick, mouseX, mouseY);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(f_97735_, f_97736_, 0.0f);
        m_280003_(graphics, mouseX, mouseY);
        graphics.m_280168_().m_85849_();
    }

    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, LABEL_COLOR, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, LABEL_COLOR, false);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Hotbar-swap and drop keys over a hovered slot are not handled here, as they are in
        // Minecraft.
        if (minecraft.f_91066_.f_92092_.m_90832_(key, scanCode)) {
            onClose();
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    /** Closing the screen closes the menu for the local player and, as its close packet would, for the server player. */
    @Override
    public void onClose() {
        if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.closeContainer();
        }
        if (minecraft.serverPlayer() != null) {
            minecraft.serverPlayer().closeContainer();
        }
        super.onClose();
    }
}
