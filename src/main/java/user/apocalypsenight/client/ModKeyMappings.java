/*
 * Declares ten client key mappings, split between snowy movement and sword actions, all grouped
 * under one controls category. Each uses the IN_GAME conflict context and a keyboard key code as
 * its default binding. The class only creates these KeyMapping objects and cannot be instantiated.
 */
package user.apocalypsenight.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

public final class ModKeyMappings {
    /**
     * Category translation key that groups all ten mappings together in the controls screen.
     */
    public static final String CATEGORY = "key.categories.apocalypse_night";

    /**
     * Defaults to R; like every mapping here, IN_GAME makes Forge treat it as active only during
     * gameplay and check conflicts only against other in-game keys.
     */
    public static final KeyMapping SNOWY_ASCEND = new KeyMapping(
            "key.apocalypse_night.snowy_ascend",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R,
            CATEGORY
    );

    /**
     * Defaults to F.
     */
    public static final KeyMapping SNOWY_DESCEND = new KeyMapping(
            "key.apocalypse_night.snowy_descend",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F,
            CATEGORY
    );

    /**
     * Defaults to V.
     */
    public static final KeyMapping SNOWY_DISMOUNT = new KeyMapping(
            "key.apocalypse_night.snowy_dismount",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V,
            CATEGORY
    );

    /**
     * Defaults to Y.
     */
    public static final KeyMapping SWORD_LEAP_SLASH = new KeyMapping(
            "key.apocalypse_night.sword_leap_slash",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Y,
            CATEGORY
    );

    /**
     * Defaults to H.
     */
    public static final KeyMapping SWORD_DUAL_SLASH = new KeyMapping(
            "key.apocalypse_night.sword_dual_slash",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            CATEGORY
    );

    /**
     * Defaults to N.
     */
    public static final KeyMapping SWORD_SLASH_STEP = new KeyMapping(
            "key.apocalypse_night.sword_slash_step",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_N,
            CATEGORY
    );

    /**
     * Defaults to O.
     */
    public static final KeyMapping SWORD_EVASIVE_DODGE = new KeyMapping(
            "key.apocalypse_night.sword_evasive_dodge",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_O,
            CATEGORY
    );

    /**
     * Defaults to U.
     */
    public static final KeyMapping SWORD_STEALTH_ACTION = new KeyMapping(
            "key.apocalypse_night.sword_stealth_action",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_U,
            CATEGORY
    );

    /**
     * Defaults to J.
     */
    public static final KeyMapping SWORD_STEALTH_ATTACK = new KeyMapping(
            "key.apocalypse_night.sword_stealth_attack",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_J,
            CATEGORY
    );

    /**
     * Defaults to M.
     */
    public static final KeyMapping SWORD_STEALTH_ULTIMATE = new KeyMapping(
            "key.apocalypse_night.sword_stealth_ultimate",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_M,
            CATEGORY
    );

    private ModKeyMappings() {
    }
}
