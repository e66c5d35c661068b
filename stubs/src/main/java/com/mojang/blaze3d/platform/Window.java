// Stand-in for Blaze3D's Window: only the gui-scaled size the HUD lays itself out with.
package com.mojang.blaze3d.platform;

public class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public int m_85446_() {
        return guiScaledHeight;
    }

    public int m_85445_() {
        return guiScaledWidth;
    }
}
