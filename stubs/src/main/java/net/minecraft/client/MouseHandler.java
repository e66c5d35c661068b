// Stand-in for Minecraft's MouseHandler: cursor position and button events (InputEvent.MouseButton.Pre first).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Host action: a GLFW mouse button event; a cancelled MouseButton.Pre leaves the key mappings as they were. */
    public void onPress(int button, int action, int modifiers) {
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, modifiers))) {
            return;
        }
        // Screens get no clicks here; the game passes presses and releases to them.
        if (minecraft.f_91080_ != null) {
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        boolean pressed = action == GLFW.GLFW_PRESS;
        KeyMapping.set(key, pressed);
        if (pressed) {
            KeyMapping.click(key);
        }
    }

    /** Host action: the cursor moves to (x, y) in gui-scaled pixels. */
    public void onMove(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }
}
