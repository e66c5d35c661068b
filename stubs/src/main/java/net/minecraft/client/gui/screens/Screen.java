// Stand-in for Minecraft's Screen: title, size and font, the init hook, render and closing.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    protected final Component f_96539_;
    protected Minecraft minecraft;
    protected Font f_96547_;
    public int f_96543_;
    public int height;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Called by Minecraft.setScreen with the gui-scaled window size. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.height = height;
        m_7856_();
    }

    protected void m_7856_() {
    }

    /**
     * Empty here; Minecraft's Screen.render draws the screen's renderable widgets.
     */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return false;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }
}
