// Stand-in for Minecraft's Options: the vanilla key mappings with their default GLFW keys.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import org.lwjgl.glfw.GLFW;

public class Options {
    private static final String MOVEMENT = "key.categories.movement";
    private static final String INVENTORY = "key.categories.inventory";
    private static final String GAMEPLAY = "key.categories.gameplay";

    /** Every mapping the input handlers drive: these vanilla ones and those added by RegisterKeyMappingsEvent. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();

    /**
     * Only these twelve vanilla mappings exist here, kept in a list; Minecraft's Options holds
     * many more (chat, hotbar slots, screenshot and others) in an array.
     */
    public final KeyMapping f_92085_ = add(new KeyMapping("key.forward", GLFW.GLFW_KEY_W, MOVEMENT));
    public final KeyMapping f_92086_ = add(new KeyMapping("key.left", GLFW.GLFW_KEY_A, MOVEMENT));
    public final KeyMapping f_92087_ = add(new KeyMapping("key.back", GLFW.GLFW_KEY_S, MOVEMENT));
    public final KeyMapping f_92088_ = add(new KeyMapping("key.right", GLFW.GLFW_KEY_D, MOVEMENT));
    public final KeyMapping f_92089_ = add(new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, MOVEMENT));
    public final KeyMapping f_92090_ = add(new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT));
    public final KeyMapping f_92091_ = add(new KeyMapping("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, MOVEMENT));
    public final KeyMapping f_92092_ = add(new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, INVENTORY));
    public final KeyMapping f_92093_ = add(new KeyMapping("key.swapOffhand", GLFW.GLFW_KEY_F, INVENTORY));
    public final KeyMapping f_92094_ = add(new KeyMapping("key.drop", GLFW.GLFW_KEY_Q, INVENTORY));
    public final KeyMapping f_92095_ = add(new KeyMapping("key.use", InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_RIGHT, GAMEPLAY));
    public final KeyMapping f_92096_ = add(new KeyMapping("key.attack", InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_LEFT, GAMEPLAY));

    private KeyMapping add(KeyMapping mapping) {
        keyMappings.add(mapping);
        return mapping;
    }
}
