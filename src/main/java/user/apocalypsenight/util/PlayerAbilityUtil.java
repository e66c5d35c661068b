/*
 * Keeps the player's single active ability as one string in the player's persistent data under a
 * fixed key, so setting a new ability replaces the old one.
 */
package user.apocalypsenight.util;

import net.minecraft.world.entity.player.Player;

/**
 * Habilidad única activa por jugador (campo text).
 * Solo una puede estar activa a la vez.
 */
public final class PlayerAbilityUtil {

    public static final String ABILITY_NONE = "";
    public static final String ABILITY_STEALTH = "stealth";
    public static final String ABILITY_BUILDER = "builder";
    public static final String ABILITY_SCANNER = "scanner";

    private static final String KEY_ACTIVE_ABILITY = "apocalypse_night_active_ability";

    private PlayerAbilityUtil() {}

    public static String getActiveAbility(Player player) {
        // A missing key reads as the empty string, which equals ABILITY_NONE.
        return player.getPersistentData().m_128461_(KEY_ACTIVE_ABILITY);
    }

    public static void setActiveAbility(Player player, String ability) {
        // Null is stored as "", so clearing an ability and never setting one read the same.
        player.getPersistentData().m_128359_(KEY_ACTIVE_ABILITY, ability == null ? "" : ability);
    }

    public static boolean isActive(Player player, String ability) {
        // ability must not be null, since equals is called on it.
        return ability.equals(getActiveAbility(player));
    }

    public static String keyActiveAbility() {
        return KEY_ACTIVE_ABILITY;
    }
}
