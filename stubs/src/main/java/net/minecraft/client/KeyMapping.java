// Stand-in for Minecraft's KeyMapping: a named key with held state and a click counter, set by the input handlers.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Comparator;
import java.util.List;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping implements Comparable<KeyMapping> {
    private final String name;
    private final String category;
    private final KeyConflictContext conflictContext;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, keyCode, category);
    }

    public KeyMapping(String name, KeyConflictContext conflictContext, InputConstants.Type type, int keyCode,
            String category) {
        this.name = name;
        this.category = category;
        this.conflictContext = conflictContext;
        this.key = type.getOrCreate(keyCode);
    }

    private static List<KeyMapping> registered() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft == null ? List.of() : minecraft.f_91066_.keyMappings;
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : registered()) {
            if (mapping.key == key) {
                mapping.m_7249_(down);
            }
        }
    }

    /**
     * Every active mapping bound to the key gets a click here, whereas Forge's KeyMapping gives
     * the click only to the single active mapping its lookup returns.
     */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : registered()) {
            if (mapping.key == key && mapping.conflictContext.isActive()) {
                mapping.clickCount++;
            }
        }
    }

    public static void releaseAll() {
        for (KeyMapping mapping : registered()) {
            mapping.m_7249_(false);
            mapping.clickCount = 0;
        }
    }

    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean m_90857_() {
        return isDown && conflictContext.isActive();
    }

    public boolean m_90832_(int keyCode, int scanCode) {
        if (keyCode == InputConstants.UNKNOWN.getValue()) {
            return key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode;
        }
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }

    public void m_7249_(boolean down) {
        isDown = down;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Compares raw category and name strings; the game sorts by its fixed category order first,
     * then by translated names.
     */
    @Override
    public int compareTo(KeyMapping other) {
        return Comparator.comparing(KeyMapping::getCategory).thenComparing(KeyMapping::getName).compare(this, other);
    }

    @Override
    public String toString() {
        return name + "(" + key + ")";
    }
}
