/*
 * Lists the pal kinds, each with a string id, display name, base HP, attack, armor, speed
 * multiplier and texture. fromId maps a stored string back to a constant and falls back to
 * RABBNIGHT for anything it cannot match.
 */
package user.apocalypsenight.pal;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public enum PalType {

    /**
     * Constructor order is id, display name, base HP 8.0, base attack 4.5, base armor 1.0, speed
     * multiplier 1.20, texture.
     */
    RABBNIGHT(
            "rabbnight",
            "ラブナイト",
            8.0,
            4.5,
            1.0,
            1.20,
            new ResourceLocation("apocalypse_night", "textures/entity/rabbnight.png")
    );

    public final String id;
    public final String displayName;

    public final double baseHp;
    public final double baseAtk;
    public final double baseArmor;
    public final double baseSpeedMul;

    public final ResourceLocation texture;

    PalType(String id, String displayName,
            double baseHp, double baseAtk, double baseArmor, double baseSpeedMul,
            ResourceLocation texture) {
        this.id = id;
        this.displayName = displayName;
        this.baseHp = baseHp;
        this.baseAtk = baseAtk;
        this.baseArmor = baseArmor;
        this.baseSpeedMul = baseSpeedMul;
        this.texture = texture;
    }

    /**
     * Lowercases the input with Locale.ROOT before comparing, so "RabbNight" becomes "rabbnight"
     * and matches RABBNIGHT; a null or unknown id also returns RABBNIGHT, so the result is never
     * null. Only ids declared in lowercase can ever match.
     */
    public static PalType fromId(String id) {
        if (id == null) return RABBNIGHT;
        String key = id.toLowerCase(Locale.ROOT);
        for (PalType t : values()) {
            if (t.id.equals(key)) return t;
        }
        return RABBNIGHT;
    }
}
