// Stand-in for Forge's KeyConflictContext: when a key mapping may take clicks (in game = no screen open).
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext {
    UNIVERSAL, GUI, IN_GAME;

    public boolean isActive() {
        Minecraft minecraft = Minecraft.m_91087_();
        // A null Minecraft counts as no open screen here; Forge throws.
        boolean screenOpen = minecraft != null && minecraft.f_91080_ != null;
        return switch (this) {
            case UNIVERSAL -> true;
            case GUI -> screenOpen;
            case IN_GAME -> !screenOpen;
        };
    }
}
