// Stand-in for Minecraft's KeyboardHandler: a key event sets the key mappings (or goes to the open screen), then InputEvent.Key.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Host action: a GLFW key event (action GLFW_PRESS, GLFW_REPEAT or GLFW_RELEASE). */
    public void keyPress(int key, int scanCode, int action, int modifiers) {
        if (minecraft.f_91080_ != null) {
            // Screens get presses only; the game also sends repeats and releases.
            if (action == GLFW.GLFW_PRESS) {
                minecraft.f_91080_.keyPressed(key, scanCode, modifiers);
            }
        } else {
            InputConstants.Key input = InputConstants.getKey(key, scanCode);
            if (action == GLFW.GLFW_RELEASE) {
                KeyMapping.set(input, false);
            } else {
                KeyMapping.set(input, true);
                KeyMapping.click(input);
            }
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action, modifiers));
    }
}
